// Stand-in for Cordova 2.x's CordovaWebView: a WebView whose sendJavascript runs a script in the page,
// and whose loadUrl may be called from any thread. Only the members this app calls.
package org.apache.cordova;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

public class CordovaWebView extends WebView {
	private final Handler ui = new Handler(Looper.getMainLooper());

	public CordovaWebView(Context context) {
		super(context);
	}

	public void sendJavascript(final String js) {
		ui.post(new Runnable() {
			public void run() {
				evaluateJavascript(js, null);
			}
		});
	}

	@Override
	public void loadUrl(final String url) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.loadUrl(url);
			return;
		}
		ui.post(new Runnable() {
			public void run() {
				CordovaWebView.super.loadUrl(url);
			}
		});
	}
}
