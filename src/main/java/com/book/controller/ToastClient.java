/*
 * Exposes maketoast to WebView JavaScript through @JavascriptInterface and shows the given text as
 * a short toast in the stored context.
 */
package com.book.controller;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class ToastClient {
	private Context context = null;
	public ToastClient(Context context){
		this.context = context;
	}
	@JavascriptInterface
	public void maketoast(String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
