// Stand-in for Cordova's cordova.js (page side), with only what this app's Java scripts call:
// navigator.notification.alert(message, callback, title, buttonName) of the Notification plugin.
// It adds the message as a line to the page's message element (#msg), or shows it with
// window.alert when the page has none, and then calls the callback, as Cordova does once the
// dialog is closed.
navigator.notification = {
	alert: function (message, callback, title, buttonName) {
		var m = document.getElementById('msg');
		if (m) {
			var line = document.createElement('div');
			line.textContent = message;
			m.appendChild(line);
		} else {
			window.alert(message);
		}
		if (typeof callback === 'function') {
			callback();
		}
	}
};
