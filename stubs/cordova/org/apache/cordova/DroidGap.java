// Stand-in for Cordova 2.x's DroidGap (no registry serves Cordova 2.x): an Activity that shows one
// CordovaWebView. Only the members this app calls.
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;

public class DroidGap extends Activity {
	protected CordovaWebView appView;

	public void init() {
		appView = new CordovaWebView(this);
		setContentView(appView);
	}

	public void loadUrl(String url) {
		appView.loadUrl(url);
	}

	public Context getContext() {
		return this;
	}
}
