// Stand-in for Cordova 2.x's CordovaWebViewClient: a plain WebViewClient built from the activity and its
// CordovaWebView. Only the members this app calls.
package org.apache.cordova;

import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {
	public CordovaWebViewClient(DroidGap ctx, CordovaWebView view) {
	}
}
