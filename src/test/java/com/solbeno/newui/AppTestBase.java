package com.solbeno.newui;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import android.webkit.JavascriptInterface;

import bookserver.BookServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.book.dao.implement.BaseDAOImpl;
import com.book.dao.implement.DBUtils;

import org.apache.commons.io.FileUtils;
import org.apache.cordova.CordovaWebView;
import org.junit.After;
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
	protected BookServer server;
	protected CordovaWebView web;

	@Before
	public void startApp() throws Exception {
		ScriptLog.scripts.clear();
		// each test has new storage: close and drop the DAOs' static database handle left by an earlier test
		Field dbUtils = BaseDAOImpl.class.getDeclaredField("dbUtils");
		dbUtils.setAccessible(true);
		if (dbUtils.get(null) != null)
			((DBUtils) dbUtils.get(null)).closeDB();
		dbUtils.set(null, null);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		web = (CordovaWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Starts the book-server replacement on 127.0.0.1 with "name:password" users and points the app at it. */
	protected BookServer startServer(String... users) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String u : users)
			map.put(u.substring(0, u.indexOf(':')), u.substring(u.indexOf(':') + 1));
		server = new BookServer(0, null, map);
		server.start();
		MainActivity.httpPath = server.getBaseUrl();
		return server;
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	/**
	 * Goes on with a chain as the page does: calls the bridge method that the last sent script names, with
	 * the script's arguments, until a script names none. Returns every script sent on the way.
	 */
	protected List<String> chain(Object bridge) throws Exception {
		List<String> all = new ArrayList<String>();
		for (List<String> s = sent(); !s.isEmpty(); s = sent()) {
			all.addAll(s);
			Method next = null;
			List<String> args = null;
			Matcher m = CALL.matcher(s.get(s.size() - 1));
			while (m.find()) {
				List<String> a = arguments(m.group(2));
				if (m.group(1).equals("uploadSoleChapterDecoration") && a.size() == 4)
					a.add(2, ""); // the page supplies the unused blevel
				for (Method c : bridge.getClass().getMethods())
					if (c.getName().equals(m.group(1)) && c.getParameterTypes().length == a.size()
							&& c.isAnnotationPresent(JavascriptInterface.class)) {
						next = c;
						args = a;
					}
			}
			if (next == null)
				break;
			next.invoke(bridge, args.toArray());
		}
		return all;
	}

	private static final Pattern CALL = Pattern.compile("(\\w+)\\(((?:'(?:[^'\\\\]|\\\\.)*'|\"(?:[^\"\\\\]|\\\\.)*\"|[^()'\"])*)\\)");
	private static final Pattern ARG = Pattern.compile("\\s*((['\"])((?:(?!\\2)[^\\\\]|\\\\.)*)\\2|[^,]*?)\\s*(,|$)");

	private static List<String> arguments(String list) {
		List<String> out = new ArrayList<String>();
		if (list.trim().isEmpty())
			return out;
		Matcher m = ARG.matcher(list);
		while (m.find() && m.end() > m.start()) {
			String v = m.group(3) != null ? m.group(3).replaceAll("\\\\(.)", "$1") : m.group(1);
			out.add("null".equals(v) && m.group(3) == null ? null : v);
			if (m.group(4).isEmpty())
				break;
		}
		return out;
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
		SQLiteDatabase d = db();
		try {
			Cursor c = d.rawQuery(sql, texts(args));
			try {
				return c.moveToFirst() ? c.getString(0) : null;
			} finally {
				c.close();
			}
		} finally {
			d.close();
		}
	}

	/** Empties the local library: deletes the data folder and starts the app again, which copies the bundled database. */
	protected void wipeLibrary() throws Exception {
		FileUtils.deleteDirectory(new File(dataDir()));
		startApp();
	}

	/** A local book with the given name. */
	protected long book(String name) {
		return insert("insert into book(bookname,createtime,btid,authority) values(?,datetime('now'),8,1)", name);
	}

	/** A chapter of the book whose UTF-8 text file exists under books/. */
	protected long chapter(long bookId, int sequence, String name, String text) throws IOException {
		File f = new File(dataDir() + "books/" + bookId + "_" + sequence + ".txt");
		FileUtils.writeStringToFile(f, text, "UTF-8");
		return insert("insert into chapter(chaptername,chaptersequence,bookid,chapterurl) values(?,?,?,?)",
				name, sequence, bookId, f.getPath());
	}

	/**
	 * A local book with a cover and one chapter holding all that an upload sends, rows as the app writes
	 * them: a correction ("world" becomes "there"), a picture, a read-aloud audio, a video, a locked voice
	 * note, a locked comment and two styles, each file a few distinct bytes. Returns {bookId, chapterId}.
	 */
	protected long[] richChapter() throws IOException {
		long b = book("Rich book");
		insert("update book set img=? where bookid=?", file("resource/cover1.jpg", 1), b);
		long c = chapter(b, 1, "Rich chapter", "Hello world, a rich chapter.");
		insert("insert into repair(chapterid,start,end,iscur,record,orecord,adjustment,createtime)"
				+ " values(?,6,11,1,'there','world',0,datetime('now','localtime'))", c);
		insert("insert into pics(chapterid,startcount,picurl,picintr,height) values(?,2,?,'',120)", c, file("resource/pic1.png", 2));
		insert("insert into iaudio(chapterid,startcount,audiourl,audiointr) values(?,3,?,'read')", c, file("resource/ia1.mp3", 3));
		insert("insert into ivideo(chapterid,startcount,videourl,videointr) values(?,4,?,'film')", c, file("resource/iv1.mp4", 4));
		String now = "strftime('%Y-%m-%d %H:%M:%f','now','localtime')";
		insert("insert into audios(chapterid,startcount,audiourl,addtime,ltime,locked) values(?,5,?," + now + ",7,1)",
				c, file("SoundRecord/v1.mp3", 5));
		insert("insert into record(chapterid,startcount,record,addtime,locked) values(?,6,'a comment'," + now + ",1)", c);
		insert("insert into decoration(chapterid,start,end,decotype) values(?,0,5,1),(?,13,14,2)", c, c);
		return new long[] { b, c };
	}

	/** A file of a few bytes that differ with seed, under the data folder; returns its path. */
	protected String file(String path, int seed) throws IOException {
		File f = new File(dataDir() + path);
		FileUtils.writeByteArrayToFile(f, new byte[] { (byte) seed, 0, (byte) 0xFF, (byte) (seed * 37), 10 });
		return f.getPath();
	}

	private static String[] texts(Object[] args) {
		String[] a = new String[args.length];
		for (int i = 0; i < args.length; i++)
			a[i] = String.valueOf(args[i]);
		return a;
	}

	/** The rows of a query, one a line; a value naming a file is shown as the file's bytes. */
	protected String rows(String sql, Object... args) throws IOException {
		String out = "";
		SQLiteDatabase d = db();
		Cursor c = d.rawQuery(sql, texts(args));
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				String v = c.getString(i);
				out += (v != null && v.startsWith("/") && new File(v).isFile()
						? Arrays.toString(FileUtils.readFileToByteArray(new File(v))) : v) + "|";
			}
			out += "\n";
		}
		c.close();
		d.close();
		return out;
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
