/*
 * Stand-in (replacement) for the book-sharing server that the app reaches at MainActivity.httpPath.
 * The real server can't be had; this one answers, on POST, the endpoints that the registered
 * bridges (DCon, UCon, Action, AddBook, AddResource) call, as their code reads the replies
 * (shared notes: protocol.md). What is uploaded is kept (Library) and is what downloads serve back.
 * HTTP and multipart parsing are NanoHTTPD's. It listens on 127.0.0.1 only.
 *
 * Command line: BookServer <port> <dataDir|-> user:password ...   (port 0 = any free port,
 * "-" = a new temp folder). In-process: new BookServer(0, dir, users).start(); getBaseUrl(); stop().
 */
package bookserver;

import bookserver.Library.Book;
import bookserver.Library.Chapter;
import bookserver.Library.Item;
import bookserver.Library.Res;
import bookserver.Library.User;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BookServer extends NanoHTTPD {

	private static final String JSON_TYPE = "application/json;charset=UTF-8";
	private static final String TEXT_TYPE = "text/plain;charset=UTF-8";
	private static final String DATE_RE = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

	/** A login: who, and the book/chapter named to /bookUpload/setSession.do. */
	private static final class Session {
		final User user;
		long bookId = -1;
		long chapterId = -1;

		Session(User user) {
			this.user = user;
		}
	}

	/** The answer "this user may not read this book": 403. */
	private static final class Denied extends Exception {
		private static final long serialVersionUID = 1L;
	}

	private final Library lib;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	/** reading marks from /action/SaveFlagRecord.do: "userId/chapterId" -> startCount, record, pagetime */
	private final Map<String, String[]> flags = new HashMap<String, String[]>();

	/**
	 * @param port 0 for any free port
	 * @param dataDir folder for uploaded files, null for a new temp folder
	 * @param users user name -> password; user ids are 1, 2, ... in the map's order
	 */
	public BookServer(int port, File dataDir, Map<String, String> users) throws IOException {
		super("127.0.0.1", port);
		if (dataDir == null)
			dataDir = Files.createTempDirectory("bookserver").toFile();
		dataDir.mkdirs();
		lib = new Library(dataDir);
		long id = 1;
		for (Map.Entry<String, String> e : users.entrySet())
			this.users.put(e.getKey(), new User(id++, e.getKey(), e.getValue()));
	}

	/** "http://127.0.0.1:<port>", the value for MainActivity.httpPath (after start()). */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getListeningPort();
	}

	/** Keys of files stored from now on start with prefix instead of "res/", as a server may name its files by a path. */
	public synchronized void setKeyPrefix(String prefix) {
		lib.keyPrefix = prefix;
	}

	/**
	 * Opens a session for a user, as a login does, and returns its JSESSIONID. For tests of
	 * Action.netAudioSave, whose session id comes from a server page this stand-in does not serve.
	 */
	public synchronized String openSession(String userName) {
		User u = users.get(userName);
		if (u == null)
			throw new IllegalArgumentException("no user " + userName);
		return newSession(u);
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: BookServer <port> <dataDir|-> user:password ...");
			System.exit(2);
		}
		Map<String, String> users = new LinkedHashMap<String, String>();
		for (int i = 2; i < args.length; i++) {
			int c = args[i].indexOf(':');
			if (c <= 0) {
				System.err.println("user must be given as name:password, not " + args[i]);
				System.exit(2);
			}
			users.put(args[i].substring(0, c), args[i].substring(c + 1));
		}
		BookServer server = new BookServer(Integer.parseInt(args[0]), args[1].equals("-") ? null : new File(args[1]), users);
		server.start(SOCKET_READ_TIMEOUT, false);
		System.out.println("book server stand-in at " + server.getBaseUrl() + ", files in " + server.lib.dataDir
				+ ", users " + users.keySet());
	}

	// ---------------------------------------------------------------------------------------------

	/** One request: its form fields (urlencoded or multipart text parts), uploaded files and session. */
	private static final class Req {
		final Map<String, String> parms;
		final Map<String, String> files;
		final Session sess;

		Req(Map<String, String> parms, Map<String, String> files, Session sess) {
			this.parms = parms;
			this.files = files;
			this.sess = sess;
		}

		String s(String k) {
			String v = parms.get(k);
			return v == null ? "" : v;
		}

		/** A lenient number: "12", " 12 ", "12.0" give 12; "", "null", text give null. */
		Long n(String k) {
			String v = s(k).trim();
			try {
				return Long.valueOf(v);
			} catch (NumberFormatException e) {
				try {
					double d = Double.parseDouble(v);
					return d == Math.rint(d) ? Long.valueOf((long) d) : null;
				} catch (NumberFormatException e2) {
					return null;
				}
			}
		}

		int i(String k) {
			Long v = n(k);
			return v == null ? 0 : v.intValue();
		}

		Integer opt(String k) {
			Long v = n(k);
			return v == null ? null : Integer.valueOf(v.intValue());
		}

		/** A comma list of ids; tokens that are not numbers (such as "null") are ignored. */
		Set<Long> ids(String k) {
			Set<Long> set = new HashSet<Long>();
			for (String t : s(k).split(",")) {
				try {
					set.add(Long.valueOf(t.trim()));
				} catch (NumberFormatException e) {
					// not an id
				}
			}
			return set;
		}

		/** The temp path of the uploaded part fileToUpload, or null. */
		String upload() {
			return files.get("fileToUpload");
		}

		/** The real file name: the UTF-8 text part given, else the name in the file part's header. */
		String fileName(String k) {
			String v = s(k);
			return v.length() > 0 ? v : parms.get("fileToUpload");
		}

		User user() {
			return sess == null ? null : sess.user;
		}
	}

	@Override
	protected boolean useGzipWhenAccepted(Response r) {
		return false;
	}

	@Override
	public Response serve(IHTTPSession http) {
		try {
			if (http.getMethod() != Method.POST)
				return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, TEXT_TYPE, "POST only");
			// The app's multipart bodies name no charset, and NanoHTTPD would read their text
			// parts as US-ASCII; the app writes them in UTF-8.
			Map<String, String> headers = http.getHeaders();
			String ct = headers.get("content-type");
			if (ct != null && ct.toLowerCase(Locale.US).startsWith("multipart/") && ct.toLowerCase(Locale.US).indexOf("charset") < 0)
				headers.put("content-type", ct + "; charset=UTF-8");
			Map<String, String> files = new HashMap<String, String>();
			http.parseBody(files);
			Map<String, String> parms = new HashMap<String, String>();
			for (Map.Entry<String, List<String>> e : http.getParameters().entrySet())
				if (!e.getValue().isEmpty())
					parms.put(e.getKey(), e.getValue().get(0));
			synchronized (this) {
				Req r = new Req(parms, files, findSession(headers.get("cookie")));
				return route(http.getUri(), r);
			}
		} catch (Denied e) {
			return newFixedLengthResponse(Response.Status.FORBIDDEN, TEXT_TYPE, "no right to this book");
		} catch (Exception e) {
			e.printStackTrace();
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, TEXT_TYPE, String.valueOf(e));
		}
	}

	private Response route(String uri, Req r) throws Exception {
		// ---- download ----
		if (uri.equals("/download/bookBasic.do"))
			return bookBasic(r);
		if (uri.equals("/download/setSession.do"))
			return downloadSession(r);
		if (uri.equals("/download/soleBookBasic.do"))
			return soleBookBasic(r);
		if (uri.equals("/download/chapterBasic.do"))
			return chapterBasic(r);
		if (uri.equals("/download/soleChapterBasic.do"))
			return soleChapterBasic(r);
		if (uri.equals("/download/chapterText.do") || uri.equals("/download/soleChapterText.do"))
			return chapterText(r);
		if (uri.equals("/download/urlResource.do"))
			return urlResource(r);
		if (uri.equals("/download/chapterImgBasic.do"))
			return nextItem(r, "chapterImgBasic", Library.PIC, "picIds");
		if (uri.equals("/download/soleChapterImgBasic.do"))
			return nextItem(r, "soleChapterImgBasic", Library.PIC, "picIds");
		if (uri.equals("/download/chapterIAudioBasic.do"))
			return nextItem(r, "chapterIAudioBasic", Library.IAUDIO, "iAudioIds");
		if (uri.equals("/download/soleChapterIAudioBasic.do"))
			return nextItem(r, "soleChapterIAudioBasic", Library.IAUDIO, "iAudioIds");
		if (uri.equals("/download/chapterIVideoBasic.do"))
			return nextItem(r, "chapterIVideoBasic", Library.IVIDEO, "iVideoIds");
		if (uri.equals("/download/soleChapterIVideoBasic.do"))
			return nextItem(r, "soleChapterIVideoBasic", Library.IVIDEO, "iVideoIds");
		if (uri.equals("/download/chapterSDAudioBasic.do"))
			return nextItem(r, "chapterSDAudioBasic", Library.VOICE, "audioIds");
		if (uri.equals("/download/soleChapterSDAudioBasic.do"))
			return nextItem(r, "soleChapterSDAudioBasic", Library.VOICE, "audioIds");
		if (uri.equals("/download/chapterSDRecord.do"))
			return records(r, "chapterSDRecord");
		if (uri.equals("/download/soleChapterSDRecord.do"))
			return records(r, "soleChapterSDRecord");
		if (uri.equals("/download/chapterDecoration.do"))
			return decorations(r, "chapterDecoration");
		if (uri.equals("/download/soleChapterDecoration.do"))
			return decorations(r, "soleChapterDecoration");
		// ---- upload ----
		if (uri.equals("/bookUpload/setSession.do"))
			return uploadSession(r);
		if (uri.equals("/bookUpload/netAudioSave.do"))
			return netAudioSave(r);
		if (uri.startsWith("/bookUpload/")) {
			if (r.user() == null)
				return fail("请先登录!");
			if (uri.equals("/bookUpload/bookBasic.do"))
				return uploadBookBasic(r);
			if (uri.equals("/bookUpload/bookImg.do"))
				return uploadBookImg(r);
			if (uri.equals("/bookUpload/chapterBasic.do"))
				return uploadChapterBasic(r);
			if (uri.equals("/bookUpload/chapterText.do"))
				return uploadChapterText(r);
			if (uri.equals("/bookUpload/chapterImgBasic.do"))
				return uploadItem(r, Library.PIC, "spicId");
			if (uri.equals("/bookUpload/chapterIAudioBasic.do"))
				return uploadItem(r, Library.IAUDIO, "siAudioId");
			if (uri.equals("/bookUpload/chapterIVideoBasic.do"))
				return uploadItem(r, Library.IVIDEO, "siVideoId");
			if (uri.equals("/bookUpload/chapterSDAudioBasic.do"))
				return uploadItem(r, Library.VOICE, "sAudioId");
			if (uri.equals("/bookUpload/chapterSDRecord.do"))
				return uploadItem(r, Library.RECORD, "sRecordId");
			if (uri.equals("/bookUpload/chapterImg.do"))
				return uploadItemFile(r, Library.PIC, "picId");
			if (uri.equals("/bookUpload/chapterIAudio.do"))
				return uploadItemFile(r, Library.IAUDIO, "iAudioId");
			if (uri.equals("/bookUpload/chapterIVideo.do"))
				return uploadItemFile(r, Library.IVIDEO, "iVideoId");
			if (uri.equals("/bookUpload/chapterSDAudio.do"))
				return uploadItemFile(r, Library.VOICE, "audioId");
			if (uri.equals("/bookUpload/chapterDecoration.do"))
				return uploadDecoration(r);
		}
		// ---- other ----
		if (uri.equals("/upload/appbook.do"))
			return appBook(r);
		if (uri.equals("/upload/appres.do"))
			return appRes(r);
		if (uri.equals("/action/SaveFlagRecord.do")) {
			flags.put(r.s("userId") + "/" + r.s("chapterId"), new String[] { r.s("startCount"), r.s("record"), r.s("pagetime") });
			return json(Json.obj().put("success", true).put("message", ""));
		}
		return newFixedLengthResponse(Response.Status.NOT_FOUND, TEXT_TYPE, "no such endpoint: " + uri);
	}

	// ---- sessions and rights ----

	private User login(String name, String password) {
		User u = users.get(name);
		return u != null && u.password.equals(password) ? u : null;
	}

	private String newSession(User u) {
		String id = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
		sessions.put(id, new Session(u));
		return id;
	}

	/** The session of the first JSESSIONID in the Cookie header that this server knows. */
	private Session findSession(String cookie) {
		if (cookie == null)
			return null;
		for (String part : cookie.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0 && part.substring(0, eq).trim().equals("JSESSIONID")) {
				Session s = sessions.get(part.substring(eq + 1).trim());
				if (s != null)
					return s;
			}
		}
		return null;
	}

	private static Response withCookie(Response resp, String sessionId) {
		resp.addHeader("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/");
		return resp;
	}

	/** A book's owner may read it; so may everyone else unless its authority is "0". */
	private static boolean canRead(User u, Book b) {
		return b.owner == u || !"0".equals(b.authority == null ? "" : b.authority.trim());
	}

	/** The chapter named by chapterId, or null if there is none; Denied if the user may not read it. */
	private Chapter readable(Req r) throws Denied {
		Long id = r.n("chapterId");
		Chapter c = id == null ? null : lib.chapters.get(id);
		if (c != null && !canRead(r.user(), c.book))
			throw new Denied();
		return c;
	}

	private Book ownedBook(Req r) {
		Long id = r.n("bookId");
		Book b = id == null ? null : lib.books.get(id);
		return b != null && b.owner == r.user() ? b : null;
	}

	private Chapter ownedChapter(Req r) {
		Long id = r.n("chapterId");
		Chapter c = id == null ? null : lib.chapters.get(id);
		return c != null && c.book.owner == r.user() ? c : null;
	}

	// ---- replies ----

	private static Response json(Json j) {
		return newFixedLengthResponse(Response.Status.OK, JSON_TYPE, j.toString());
	}

	private static Response fail(String message) {
		return json(Json.obj().put("success", false).put("message", message));
	}

	private static Response ok() {
		return json(Json.obj().put("success", true).put("message", ""));
	}

	/** "Nothing here" as every binary caller of the app reads it: 200, Content-Length 0, no Content-Type. */
	private static Response nothing() {
		return newFixedLengthResponse(Response.Status.OK, null, new ByteArrayInputStream(new byte[0]), 0);
	}

	private static Response file(File f, String type) throws IOException {
		return newFixedLengthResponse(Response.Status.OK, type, new FileInputStream(f), f.length());
	}

	// ---- /download ----

	private Response bookBasic(Req r) {
		User u = login(r.s("ReadLoginName"), r.s("ReadLoginPass"));
		if (u == null)
			return json(Json.obj().put("login", false).put("authority", false).put("bookBasic", null)
					.put("buser", null).put("la", null));
		Long id = r.n("bookId");
		Book b = id == null ? null : lib.books.get(id);
		boolean may = b != null && canRead(u, b);
		Json j = Json.obj().put("login", true).put("authority", may)
				.put("bookBasic", may ? Library.bookJson(b) : null)
				.put("buser", may ? Library.userJson(b.owner) : null)
				.put("la", new ArrayList<Object>());
		return withCookie(json(j), newSession(u));
	}

	private Response downloadSession(Req r) {
		User u = login(r.s("ReadLoginName"), r.s("ReadLoginPass"));
		if (u == null)
			return json(Json.obj().put("success", false));
		return withCookie(json(Json.obj().put("success", true)), newSession(u));
	}

	private Response soleBookBasic(Req r) throws Denied {
		Long id = r.n("bookId");
		Book b = id == null ? null : lib.books.get(id);
		if (b == null)
			return newFixedLengthResponse(Response.Status.NOT_FOUND, TEXT_TYPE, "no such book");
		if (!canRead(r.user(), b))
			throw new Denied();
		return json(Json.obj().put("soleBookBasic", Library.bookJson(b)).put("buser", Library.userJson(b.owner))
				.put("la", new ArrayList<Object>()));
	}

	private Response chapterBasic(Req r) {
		Long id = r.n("bookId");
		Book b = id == null ? null : lib.books.get(id);
		if (r.sess == null || b == null || !canRead(r.user(), b))
			return json(Json.obj().put("authority", false).put("chapterBasic", null));
		Chapter c = Library.nextChapter(b, r.ids("chapterIds"));
		return json(Json.obj().put("authority", true).put("chapterBasic", c == null ? null : Library.chapterJson(c)));
	}

	private Response soleChapterBasic(Req r) throws Denied {
		Chapter c = readable(r);
		Long bookId = r.n("bookId");
		if (c != null && bookId != null && c.book.id != bookId.longValue())
			c = null;
		return json(Json.obj().put("soleChapterBasic", c == null ? null : Library.chapterJson(c)));
	}

	private Response chapterText(Req r) throws Exception {
		Chapter c = readable(r);
		if (c == null)
			return nothing();
		if (c.text == null || c.text.length() == 0) // never 0 bytes for text: the app would stop
			return newFixedLengthResponse(Response.Status.OK, TEXT_TYPE, " ");
		return file(c.text, TEXT_TYPE);
	}

	private Response urlResource(Req r) throws IOException {
		Res res = lib.resources.get(r.s("url"));
		if (res == null || !res.file.exists())
			return nothing();
		return file(res.file, res.type);
	}

	private Response nextItem(Req r, String key, String kind, String idsParam) throws Denied {
		Chapter c = readable(r);
		Item it = c == null ? null : Library.nextItem(c.list(kind), r.ids(idsParam));
		Json j = Json.obj().put(key, it == null ? null : Library.itemJson(it));
		if (kind.equals(Library.VOICE))
			j.put("susername", it == null ? null : it.userName);
		return json(j);
	}

	private Response records(Req r, String key) throws Denied {
		Chapter c = readable(r);
		List<Json> l = new ArrayList<Json>();
		if (c != null)
			for (Item it : c.list(Library.RECORD))
				l.add(Library.itemJson(it));
		return json(Json.obj().put(key, l));
	}

	private Response decorations(Req r, String key) throws Denied {
		Chapter c = readable(r);
		List<Json> l = new ArrayList<Json>();
		if (c != null)
			for (int[] d : c.decorations)
				l.add(Json.obj().put("decoType", d[0]).put("start", d[1]).put("end", d[2]));
		return json(Json.obj().put(key, l));
	}

	// ---- /bookUpload ----

	private Response uploadSession(Req r) {
		User u = login(r.s("ReadLoginName"), r.s("ReadLoginPass"));
		if (u == null)
			return json(Json.obj().put("success", false).put("login", false).put("hasbook", false)
					.put("authority", false).put("message", "账号或密码错误!"));
		Long bookId = r.n("bookId");
		Book b = bookId == null ? null : lib.books.get(bookId);
		String sid = newSession(u);
		Session s = sessions.get(sid);
		s.bookId = bookId == null ? -1 : bookId.longValue();
		Long chapterId = r.n("chapterId");
		s.chapterId = chapterId == null ? -1 : chapterId.longValue();
		return withCookie(json(Json.obj().put("success", true).put("login", true).put("hasbook", b != null)
				.put("authority", b != null && b.owner == u).put("message", "")), sid);
	}

	private Response uploadBookBasic(Req r) {
		Integer btId = r.opt("btId");
		Book b = lib.newBook(r.user(), r.s("bookName"), btId == null ? Integer.valueOf(8) : btId, r.s("authority"));
		r.sess.bookId = b.id;
		return json(Json.obj().put("success", true).put("message", "").put("sbookId", b.id)
				.put("ownerId", b.owner.id).put("ownerName", b.owner.name));
	}

	private Response uploadBookImg(Req r) throws IOException {
		Book b = ownedBook(r);
		if (b == null)
			return fail("书籍有误，请判断是本人书籍!");
		if (r.upload() == null)
			return fail("没有收到文件!");
		b.cover = lib.storeResource(r.upload(), r.fileName("fileName"));
		return ok();
	}

	/**
	 * Creates a chapter, or, when setSession named a chapter of this very book, updates that one
	 * in place and drops its media: the app sends them all again after this call.
	 */
	private Response uploadChapterBasic(Req r) {
		Book b = ownedBook(r);
		if (b == null)
			return fail("书籍有误，请判断是本人书籍!");
		Chapter c = lib.chapters.get(r.sess.chapterId);
		if (c != null && c.book == b) {
			lib.clearChapter(c);
			c.editTime = Library.now();
		} else {
			c = lib.newChapter(b);
		}
		c.name = r.s("chapterName");
		c.sequence = r.i("sequence");
		String hide = r.s("hide").trim();
		c.hide = hide.equals("1") || hide.equalsIgnoreCase("true") ? 1 : 0;
		r.sess.bookId = b.id;
		r.sess.chapterId = c.id;
		return json(Json.obj().put("success", true).put("message", "").put("schapterId", c.id).put("edittime", c.editTime));
	}

	private Response uploadChapterText(Req r) throws IOException {
		Chapter c = ownedChapter(r);
		if (c == null)
			return fail("章节有误，请重新上传!");
		if (r.upload() == null)
			return fail("没有收到文件!");
		c.text = lib.storeText(r.upload(), null);
		return ok();
	}

	/** chapterImgBasic / chapterIAudioBasic / chapterIVideoBasic / chapterSDAudioBasic (voice note) / chapterSDRecord (comment). */
	private Response uploadItem(Req r, String kind, String idKey) {
		Chapter c = ownedChapter(r);
		if (c == null)
			return fail("章节有误，请重新上传!");
		Item it = lib.newItem(c, kind);
		it.startCount = r.i("startCount");
		it.height = r.opt("height");
		if (kind.equals(Library.IAUDIO))
			it.intr = r.s("audioIntr");
		if (kind.equals(Library.IVIDEO))
			it.intr = r.s("VideoIntr");
		if (kind.equals(Library.VOICE) || kind.equals(Library.RECORD)) {
			it.addTime = r.s("addTime").length() > 0 ? r.s("addTime") : Library.now();
			it.lTime = r.opt("lTime");
			it.text = r.s("record");
			it.userName = r.user().name;
		}
		return json(Json.obj().put("success", true).put("message", "").put(idKey, it.id));
	}

	/** chapterImg / chapterIAudio / chapterIVideo / chapterSDAudio: the file of an item made before. */
	private Response uploadItemFile(Req r, String kind, String idParam) throws IOException {
		Long id = r.n(idParam);
		Item it = id == null ? null : lib.items.get(id);
		if (it == null || !it.kind.equals(kind) || it.chapter.book.owner != r.user())
			return fail("资源有误，请重新上传!");
		if (r.upload() == null)
			return fail("没有收到文件!");
		it.file = lib.storeResource(r.upload(), r.fileName("fileName"));
		return ok();
	}

	/**
	 * Replaces the chapter's decorations. Values are comma separated.
	 */
	private Response uploadDecoration(Req r) {
		Chapter c = ownedChapter(r);
		if (c == null)
			return fail("章节有误，请重新上传!");
		String[] t = r.s("dtypeStr").split(","), s = r.s("startStr").split(","), e = r.s("endStr").split(",");
		List<int[]> l = new ArrayList<int[]>();
		try {
			for (int i = 0; i < t.length && t[i].trim().length() > 0; i++)
				l.add(new int[] { Integer.parseInt(t[i].trim()), Integer.parseInt(s[i].trim()), Integer.parseInt(e[i].trim()) });
		} catch (RuntimeException ex) {
			return fail("装饰数据有误!");
		}
		c.decorations.clear();
		c.decorations.addAll(l);
		return ok();
	}

	/**
	 * A voice note recorded while reading a server chapter. pagetime is the chapter's edit time
	 * when the page was loaded: an older one means the chapter changed since ("refresh").
	 */
	private Response netAudioSave(Req r) throws Exception {
		if (r.user() == null)
			return json(Json.obj().put("success", false).put("message", "需要登录").put("refresh", false));
		Chapter c = readable(r);
		if (c == null)
			return json(Json.obj().put("success", false).put("message", "章节不存在").put("refresh", true));
		String pagetime = r.s("pagetime").trim();
		if (pagetime.matches(DATE_RE) && pagetime.compareTo(c.editTime) < 0)
			return json(Json.obj().put("success", false).put("message", "文件被修改").put("refresh", true));
		if (r.upload() == null)
			return json(Json.obj().put("success", false).put("message", "没有收到文件").put("refresh", false));
		Item it = lib.newItem(c, Library.VOICE);
		it.startCount = r.i("startCount");
		it.lTime = r.opt("lTime");
		it.addTime = Library.now();
		it.userName = r.user().name;
		it.file = lib.storeResource(r.upload(), r.fileName("fileName"));
		return json(Json.obj().put("success", true).put("message", "").put("audioId", it.id));
	}

	// ---- /upload ----

	/**
	 * A whole .txt or .zip file: bookId -1 makes a new book, else the chapters are added to the
	 * user's book. A .txt becomes one chapter, a .zip one chapter per .txt entry (by path).
	 */
	private Response appBook(Req r) throws IOException {
		User u = login(r.s("uname"), r.s("upassword"));
		if (u == null)
			return fail("账号或密码错误!");
		String fileName = r.fileName("filename");
		String ext = Library.extension(fileName);
		if (r.upload() == null || new File(r.upload()).length() == 0)
			return fail("文件为空!");
		if (!"txt".equals(ext) && !"zip".equals(ext))
			return fail("文件格式不正确!");
		Long bookId = r.n("bookId");
		Book b;
		if (bookId == null || bookId.longValue() == -1) {
			String base = fileName.substring(fileName.lastIndexOf('/') + 1);
			base = base.substring(0, base.lastIndexOf('.'));
			Integer btId = r.opt("bookType");
			b = lib.newBook(u, r.s("bookName").length() > 0 ? r.s("bookName") : base,
					btId == null ? Integer.valueOf(8) : btId, r.s("authority").length() > 0 ? r.s("authority") : null);
		} else {
			b = lib.books.get(bookId);
			if (b == null || b.owner != u)
				return fail("书籍有误，请判断是本人书籍!");
		}
		int seq = 0;
		for (Chapter c : b.chapters)
			seq = Math.max(seq, c.sequence);
		if (ext.equals("txt")) {
			addChapter(b, fileName, ++seq, lib.storeText(r.upload(), null));
		} else {
			ZipFile zip;
			try {
				zip = new ZipFile(new File(r.upload()), Charset.forName("UTF-8"));
				names(zip);
			} catch (IllegalArgumentException e) { // entry names not in UTF-8
				zip = new ZipFile(new File(r.upload()), Charset.forName("GBK"));
			}
			try {
				List<ZipEntry> entries = names(zip);
				if (entries.isEmpty())
					return fail("压缩包中没有txt文件!");
				for (ZipEntry e : entries)
					addChapter(b, e.getName(), ++seq, lib.storeText(null, zip.getInputStream(e)));
			} finally {
				zip.close();
			}
		}
		return json(Json.obj().put("success", true).put("message", "").put("bookId", b.id));
	}

	/** The .txt entries of a zip, sorted by path. */
	private static List<ZipEntry> names(ZipFile zip) {
		List<ZipEntry> l = new ArrayList<ZipEntry>();
		for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();) {
			ZipEntry e = en.nextElement();
			if (!e.isDirectory() && e.getName().toLowerCase(Locale.US).endsWith(".txt"))
				l.add(e);
		}
		Collections.sort(l, new Comparator<ZipEntry>() {
			public int compare(ZipEntry x, ZipEntry y) {
				return x.getName().compareTo(y.getName());
			}
		});
		return l;
	}

	private void addChapter(Book b, String path, int sequence, File text) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name.lastIndexOf('.') > 0)
			name = name.substring(0, name.lastIndexOf('.'));
		Chapter c = lib.newChapter(b);
		c.name = name;
		c.sequence = sequence;
		c.text = text;
	}

	/** A file for the user's resource library. */
	private Response appRes(Req r) throws IOException {
		User u = login(r.s("uname"), r.s("upassword"));
		if (u == null)
			return fail("账号或密码错误!");
		if (r.upload() == null || new File(r.upload()).length() == 0)
			return fail("文件为空!");
		u.resources.add(lib.storeResource(r.upload(), r.fileName("filename")));
		return ok();
	}
}
