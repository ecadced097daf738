package com.solbeno.newui;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Starts MainActivity as Android does and reaches its bridges, scripts and database. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.ScriptLog.class)
public abstract class AppTestBase {
	/** Records every script the page is handed, in order. */
	@Implements(WebView.class)
	public static class ScriptLog extends ShadowWebView {
		static final List<String> scripts = new ArrayList<String>();

		@Implementation
		protected void evaluateJavascript(String script, ValueCallback<String> callback) {
			scripts.add(script);
			super.evaluateJavascript(script, callback);
		}
	}

	protected MainActivity activity;
	protected CordovaWebView web;

	@Before
	public void startApp() {
		ScriptLog.scripts.clear();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		web = (CordovaWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@SuppressWarnings("unchecked")
	protected <T> T bridge(String name) {
		return (T) shadowOf(web).getJavascriptInterface(name);
	}

	/** Runs the posted work and returns the scripts sent since the last call. */
	protected List<String> sent() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> out = new ArrayList<String>(ScriptLog.scripts);
		ScriptLog.scripts.clear();
		return out;
	}

	/** The last script sent, after running the posted work. */
	protected String lastScript() {
		List<String> s = sent();
		return s.isEmpty() ? null : s.get(s.size() - 1);
	}

	protected String dataDir() {
		return MainActivity.dataPath + "/ysdataNU/";
	}

	protected SQLiteDatabase db() {
		return SQLiteDatabase.openDatabase(dataDir() + "ysbook.db", null, SQLiteDatabase.OPEN_READWRITE);
	}

	/** The first column of the first row, or null. */
	protected String query(String sql, Object... args) {
		String[] a = new String[args.length];
		for (int i = 0; i < args.length; i++)
			a[i] = String.valueOf(args[i]);
		SQLiteDatabase d = db();
		try {
			Cursor c = d.rawQuery(sql, a);
			try {
				return c.moveToFirst() ? c.getString(0) : null;
			} finally {
				c.close();
			}
		} finally {
			d.close();
		}
	}

	protected long insert(String sql, Object... args) {
		SQLiteDatabase d = db();
		try {
			d.execSQL(sql, args);
			Cursor c = d.rawQuery("select last_insert_rowid()", null);
			c.moveToFirst();
			long id = c.getLong(0);
			c.close();
			return id;
		} finally {
			d.close();
		}
	}
}
