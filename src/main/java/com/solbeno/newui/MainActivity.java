/*
 * Starts a Cordova DroidGap activity whose web view loads the bundled index.html. Before loading,
 * it sets a default font, intercepts some web requests to serve local assets, runs an install
 * check and exposes several Java objects to page scripts under fixed names. Requests for .ttf, .js
 * and .css files that are not file: URLs are answered from the app's assets. All other requests go
 * to the Cordova client's default handling.
 */
package com.solbeno.newui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.book.controller.ActionControll;
import com.book.controller.AddBookDialog;
import com.book.controller.AddResourceDialog;
import com.book.controller.CheckInstall;
import com.book.controller.DownloadControll;
import com.book.controller.ReadView;
import com.book.controller.ToastClient;
import com.book.controller.UploadControll;

import java.io.IOException;

import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.DroidGap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MainActivity extends DroidGap {
	private static final int FILECHOOSER_RESULTCODE = 1;
	public static String dataPath = "";
	/**
	 * Prefix cut from script and stylesheet URLs to map them onto the net asset folder.
	 */
	public static String httpPath="http://www.books.example";
	private String lastUrl = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// init() sets up the Cordova web view, appView, which the following lines configure.
		super.init();
		
		
		
		CalligraphyConfig.initDefault("fonts/simsunb.ttf");
		
		appView.getSettings().setJavaScriptEnabled(true);
		appView.setWebViewClient(new CordovaWebViewClient(this, appView) {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				WebResourceResponse response;

				// file: URLs are checked first, so local files ending in .ttf, .js or .css still
				// get the default handling.
				if (url != null && url.startsWith("file:"))
					return super.shouldInterceptRequest(view, url);
				else if (url != null && url.endsWith(".ttf")) {
					// Every intercepted .ttf request, whatever its file name, gets the same
					// bundled font.
					String assetPath = "fonts/simsunb.ttf";

					try {
						response = new WebResourceResponse("application/x-font-ttf", "UTF8", getAssets().open(assetPath));
					} catch (IOException e) {
						e.printStackTrace();
						// If the asset cannot be opened, a response with a null stream is returned
						// instead of passing the request on.
						response = new WebResourceResponse("application/textplain", "UTF8", null);
					}
				} else if (url != null && url.endsWith(".js")) {
					String assetPath = "net" + url.substring(MainActivity.httpPath.length());

					try {
						response = new WebResourceResponse("application/javascript", "UTF8", getAssets().open(assetPath));
					} catch (IOException e) {
						e.printStackTrace();
						response = new WebResourceResponse("application/textplain", "UTF8", null);
					}
				} else if (url != null && url.endsWith(".css")) {
					String assetPath = "net" + url.substring(MainActivity.httpPath.length());

					try {
						response = new WebResourceResponse("text/css", "UTF8", getAssets().open(assetPath));
					} catch (IOException e) {
						e.printStackTrace();
						response = new WebResourceResponse("application/textplain", "UTF8", null);
					}
				} else
					return super.shouldInterceptRequest(view, url);

				return response;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}); 

		new CheckInstall(this.getContext(), appView).check();

		// Each object becomes reachable from page scripts as Read, Action, AddResource, AddBook,
		// DCon, UCon or ToastClient. They are registered before loadUrl so the page can call them
		// once it is loaded.
		appView.addJavascriptInterface(new ReadView(this.getContext(), appView), "Read");
		appView.addJavascriptInterface(new ActionControll(this.getContext(), appView), "Action");
		appView.addJavascriptInterface(new AddResourceDialog(this.getContext(), appView), "AddResource");
		appView.addJavascriptInterface(new AddBookDialog(this.getContext(), appView), "AddBook");
		appView.addJavascriptInterface(new DownloadControll(this.getContext(), appView), "DCon");
		appView.addJavascriptInterface(new UploadControll(this.getContext(), appView), "UCon");
		appView.addJavascriptInterface(new ToastClient(this.getContext()), "ToastClient");

		super.loadUrl("file:///android_asset/index.html");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

}
