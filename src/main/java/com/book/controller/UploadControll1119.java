/*
 * Runs two step-by-step upload chains from a Cordova web page to the server: one sends a whole
 * book chapter by chapter, and the other sends a single chapter. Each chain starts with a login
 * post to setSession.do. Each bridge step reads one local row through the DAOs and posts it with
 * Apache HttpClient, either as a URL-encoded form or as a multipart file. It stores the
 * server-issued id back into the local table, writes a call to the next page function into the
 * shared rets field, and posts that script to the web view through a Handler. The arguments in
 * each script follow the parameter order of the bridge method for the following step, so the chain
 * moves on one request per call. The loops over chapters, pictures, audio, video and records end
 * because every row that is sent gets a server id, or -1 on rejection, which drops it from the
 * next query.
 */
package com.book.controller;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.book.dao.implement.AudiosDAOImpl;
import com.book.dao.implement.BookDAOImpl;
import com.book.dao.implement.ChapterDAOImpl;
import com.book.dao.implement.DecorationDAOImpl;
import com.book.dao.implement.IAudioDAOImpl;
import com.book.dao.implement.IVideoDAOImpl;
import com.book.dao.implement.PicsDAOImpl;
import com.book.dao.implement.RecordDAOImpl;
import com.book.model.Audios;
import com.book.model.Book;
import com.book.model.Chapter;
import com.book.model.Decoration;
import com.book.model.IAudio;
import com.book.model.IVideo;
import com.book.model.Pics;
import com.book.model.Record;
import com.solbeno.newui.MainActivity;
import com.service.implement.ChapterFileServImpl;
import com.utils.FileConf;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads local books, chapters and book images to the server and reports the
 * results back to the web view as JavaScript calls.
 */
public class UploadControll1119 {
	/**
	 * The DAO and service objects are built once per instance in the constructor and reused by
	 * every step. Reads go through get or query with ? placeholders. Every write in this class
	 * goes through bookDao.update as one concatenated SQL string, whether it targets book,
	 * chapter, pics, iaudio, iVideo, audios or record.
	 */
	private BookDAOImpl bookDao;
	private ChapterDAOImpl chapterDao;
	private PicsDAOImpl picsDao;
	private IAudioDAOImpl iAudioDao;
	private IVideoDAOImpl iVideoDao;
	private AudiosDAOImpl audiosDao;
	private RecordDAOImpl recordDao;
	private DecorationDAOImpl decorationDao;
	/**
	 * Supplies a chapter's text from its numeric chapter id. The text steps write that string to a
	 * temp file and upload the temp file, not the stored chapter file.
	 */
	private ChapterFileServImpl chapterFileServ;
	/**
	 * Holds the folder paths set in the constructor. The methods here read only its text temp
	 * directory, where a chapter's text is written just before its multipart upload.
	 */
	private FileConf fileConf;

	private Context context = null;
	/**
	 * Every result of every step reaches the page through this view's sendJavascript, always
	 * posted through a Handler rather than called directly.
	 */
	private CordovaWebView view = null;
	/**
	 * Shared by all steps and by the runnables they post. A step assigns the script here and then
	 * posts a runnable that reads the field only when the Handler runs it, so the text sent is
	 * whatever the field holds at that moment.
	 */
	private String rets = "";

	public UploadControll1119(Context context, CordovaWebView view) {
		this.context = context;
		this.view = view;
		bookDao = new BookDAOImpl();
		chapterDao = new ChapterDAOImpl();
		picsDao = new PicsDAOImpl();
		iAudioDao = new IAudioDAOImpl();
		iVideoDao = new IVideoDAOImpl();
		audiosDao = new AudiosDAOImpl();
		recordDao = new RecordDAOImpl();
		decorationDao = new DecorationDAOImpl();
		chapterFileServ = new ChapterFileServImpl();
		// MainActivity.dataPath is read once here, so the folders stay fixed for this instance's
		// lifetime. Each path is the data path plus a fixed subfolder ending in '/', which lets
		// callers append a bare file name directly.
		fileConf = new FileConf(MainActivity.dataPath + "/ysdataNU/books/",
				MainActivity.dataPath + "/ysdataNU/bookTmp/", MainActivity.dataPath + "/ysdataNU/resource/", "");
	}

	/**
	 * Parses the whole response body as one JSON object. A body that is not a JSON object throws
	 * JSONException, which no caller here catches, so it leaves the bridge method through its
	 * throws clause and that step sends no script.
	 */
	public JSONObject getJSON(String str) throws JSONException {
		return new JSONObject(str);
	}

	/**
	 * Turns a value into a quoted SQL string literal by doubling each single quote, so a'b becomes
	 * 'a''b'. A null value throws NullPointerException from replace.
	 */
	private static String sqlLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	/** Tells the page that an upload failed before the server answered (no network, unreadable file), so that it stops. */
	private void uploadFailed() {
		// The closing stopUpload() lets the page leave its upload state. This reply is used when
		// the request itself throws an IOException, as opposed to a bad or empty server answer.
		rets = "navigator.notification.alert(\"抱歉!本书籍暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
		try {
			// new Handler() binds to the calling thread's Looper, and post defers sendJavascript
			// to that thread. If the thread has no Looper the constructor throws; that is caught
			// below and only printed, so the page then gets nothing. Every step in this class
			// reports through this same post pattern.
			new Handler().post(new Runnable() {
				public void run() {
					view.sendJavascript(rets);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads the basic data of the book that owns the given chapter.
	 * 
	 * @param chapterId
	 * @throws IOException
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void soleBookBasic(String chapterId) throws IOException, JSONException {
		// The subquery finds the book that owns the chapter, so the single-chapter chain can start
		// from a chapter id alone. The whole book row is then read into a Book.
		Book book = bookDao.get("select * from book where bookid=(select bookid from chapter where chapterid=?)", new String[] { chapterId });
        // A non-null server book id means the book already exists on the server. The book form and
        // cover are then skipped, and soleChapterBasic runs directly on this same thread. For
        // example, sbookId 57 and bookId 12 are passed as "57" and "12".
        if (book.getSbookId() != null) {
            String sbookId = String.valueOf(book.getSbookId());
            String bookId = String.valueOf(book.getBookId());
			soleChapterBasic(sbookId,bookId,chapterId);
        } else {
            // A book with no server id is first posted as a form built from its name and
            // authority. btId is always the fixed value "8".
            String uriAPI = MainActivity.httpPath + "/bookUpload/bookBasic.do";
            try {
                HttpPost httpRequest = new HttpPost(uriAPI);
                List<NameValuePair> netParams = new ArrayList<NameValuePair>();
                netParams.add(new BasicNameValuePair("bookname", book.getBookName()));
                netParams.add(new BasicNameValuePair("authority",String.valueOf(book.getAuthority())));
                netParams.add(new BasicNameValuePair("btId","8"));
                // The form is URL-encoded as UTF-8, so book names outside ASCII keep their
                // characters on the wire.
                httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
                // A new DefaultHttpClient serves this one request. execute blocks the bridge
                // thread until the response arrives or an IOException is thrown.
                HttpResponse httpResponse = new DefaultHttpClient()
                        .execute(httpRequest);
                // Only status 200 goes on to read the body. Any other status ends in the
                // server-error alert and stopUpload(), and nothing is stored locally.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    Log.d("200", "result200");
                    String strResult = EntityUtils.toString(httpResponse
                            .getEntity());
                    Log.d("strResult", strResult);
                    // An empty 200 body is treated as a server fault. The page is told to stop and
                    // no local row is changed.
                    if (strResult == null || strResult.equals("")) {// empty server response
                        rets = "navigator.notification.alert(\"\u62b1\u6b49!\u670d\u52a1\u5668\u6709\u8bef\u6682\u65f6\u65e0\u6cd5\u4e0a\u4f20!\", null , \"\u63d0\u793a\", \"\u786e\u5b9a\");stopUpload();";
                        try{
                            Handler mHandler =new Handler();
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    view.sendJavascript(rets);
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        // The body must be a JSON object with a boolean success, plus a message
                        // string when success is false. A missing key throws JSONException out of
                        // this method.
                        JSONObject jsonObject = getJSON(strResult);
                        if (!jsonObject.getBoolean("success")) {// rejected by the server
                            // JSONObject.quote turns the server message into an escaped,
                            // double-quoted string literal, so quotes or line breaks in it cannot
                            // break the script. This branch reloads the page rather than calling
                            // stopUpload().
                            rets = "navigator.notification.alert("
                                    + JSONObject.quote(jsonObject.getString("message"))
                                    + ", null , \"\u63d0\u793a\", \"\u786e\u5b9a\");location.reload();";
                            try{
                                Handler mHandler =new Handler();
                                mHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        view.sendJavascript(rets);
                                    }
                                });
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {// store the server ids locally, then upload the cover image
                            // The server's ownerId, ownerName and sbookId are each stored through
                            // sqlLiteral, so a value like a'b is written as 'a''b'. The local
                            // bookid is appended unquoted because it comes from the row read
                            // above.
                            bookDao.update("update book set ownerid="
                                    + sqlLiteral(jsonObject.getString("ownerId"))
                                    + ",ownername="
                                    + sqlLiteral(jsonObject.getString("ownerName"))
                                    + ",sbookid="
                                    + sqlLiteral(jsonObject.getString("sbookId"))
                                    + " where bookid=" + book.getBookId());
                            // The next script passes the server book id, the local book id and the
                            // chapter id in soleBookImg's parameter order, e.g.
                            // uploadSoleBookImg(57,12,3). The values are pasted without quotes, so
                            // the call parses as JavaScript only when they are numbers.
                            rets = "uploadSoleBookImg("
                                    + jsonObject.getString("sbookId") + ","
                                    + book.getBookId() + "," +chapterId+");";
                            try{
                                Handler mHandler =new Handler();
                                mHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        view.sendJavascript(rets);
                                    }
                                });
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                } else { // request failed
                    // A non-200 status means the server could not handle the book form. The page
                    // is stopped and the local row keeps no server id, so a later try posts the
                    // book again.
                    rets = "navigator.notification.alert(\"\u670d\u52a1\u5668\u4e0a\u6709\u9519\u8bef\u8bef\u6682\u65f6\u65e0\u6cd5\u4e0a\u4f20!\", null , \"\u63d0\u793a\", \"\u786e\u5b9a\");stopUpload();";
                    try{
                        Handler mHandler =new Handler();
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                view.sendJavascript(rets);
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
            	e.printStackTrace();
            	uploadFailed();
            }
        }
	}
	/**
	 * Uploads the basic data of a chapter.
	 * 
	 * @param chapterId
	 * @throws IOException
	 * @throws JSONException
	 */
	@JavascriptInterface
	public void soleChapterBasic(String sbookId, String bookId,String chapterId) throws IOException, JSONException {
        // Reads the chapter by its local id with a placeholder query. When no row matches, the
        // step sends an alert and stopUpload() instead of a request.
        Chapter chapter = chapterDao.get("select * from chapter where  chapterid = ?",
                new String[] { chapterId });
        if (chapter == null) {
            rets = "navigator.notification.alert(\"\u4e0a\u4f20\u5b8c\u6bd5!\", null , \"\u63d0\u793a\", \"\u786e\u5b9a\");stopUpload();";
            try{
                Handler mHandler =new Handler();
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        view.sendJavascript(rets);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            // The chapter is posted under the server book id passed in, not the local one. Its
            // name, sequence and hide flag go as text fields of a UTF-8 form.
            String uriAPI = MainActivity.httpPath + "/bookUpload/chapterBasic.do";
            try {
                HttpPost httpRequest = new HttpPost(uriAPI);
                List<NameValuePair> netParams = new ArrayList<NameValuePair>();
                netParams.add(new BasicNameValuePair("bookId", sbookId));
                netParams.add(new BasicNameValuePair("chapterName", chapter.getChapterName()));
                netParams.add(new BasicNameValuePair("sequence",String.valueOf(chapter.getChapterSequence())));
                netParams.add(new BasicNameValuePair("hide",String.valueOf(chapter.getHide())));
                httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
                HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String strResult = EntityUtils.toString(httpResponse.getEntity());
                    if (strResult == null || strResult.equals("")) {// empty server response
                        rets = "navigator.notification.alert(\"\u62b1\u6b49!\u670d\u52a1\u5668\u6709\u8bef\u6682\u65f6\u65e0\u6cd5\u4e0a\u4f20!\", null , \"\u63d0\u793a\", \"\u786e\u5b9a\");stopUpload();";
                        try{
                            Handler mHandler =new Handler();
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    view.sendJavascript(rets);
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        JSONObject jsonObject = getJSON(strResult);
                        // A rejected chapter ends the single-chapter chain here with the server's
                        // escaped message and stopUpload(). The local row stays without a server
                        // chapter id.
                        if (!jsonObject.getBoolean("success")) {// rejected by the server
                            rets = "navigator.notification.alert("
                                    + JSONObject.quote(jsonObject.getString("message"))
                                    + ", null , \"\u63d0\u793a\", \"\u786e\u5b9a\");stopUpload();";
                            try{
                                Handler mHandler =new Handler();
                                mHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        view.sendJavascript(rets);
                                    }
                                });
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {// store the server chapter id locally, then upload the text
                            // Stores the server chapter id and edit time in the local row, both
                            // through sqlLiteral. A non-null schapterid is also what drops this
                            // chapter from chapterBasic's next-chapter query in the whole-book
                            // chain.
                            bookDao.update("update chapter set schapterid="
                                    + sqlLiteral(jsonObject.getString("schapterId"))
                                    + ",edittime="
                                    + sqlLiteral(jsonObject.getString("edittime"))
                                    + " "
                                    + " where chapterid="
                                    + chapter.getChapterId());
                            // The text step gets both server ids and both local ids in
                            // soleChapterText's parameter order, e.g.
                            // uploadSoleChapterText(57,12,301,3).
                            rets = "uploadSoleChapterText("
                                    + sbookId + ","
                                    + bookId + ","
                                    + jsonObject.getString("schapterId") + ","
                                    + chapter.getChapterId()+");";
                            try{
                                Handler mHandler =new Handler();
                                mHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        view.sendJavascript(rets);
                                    }
                                });
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }
                } else { // request failed
                    // A non-200 answer stops the chain. The chapter row is unchanged, so it has no
                    // server chapter id and can be sent again later.
                    rets = "navigator.notification.alert(\"\u670d\u52a1\u5668\u4e0a\u6709\u9519\u8bef\u8bef\u6682\u65f6\u65e0\u6cd5\u4e0a\u4f20!\", null , \"\u63d0\u793a\", \"\u786e\u5b9a\");stopUpload();";
                    try{
                        Handler mHandler =new Handler();
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                view.sendJavascript(rets);
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
            	e.printStackTrace();
            	uploadFailed();
            }
        }
    }
	/**
	 * Uploads the cover image of a book.
	 * 
	 * @param sbookId
	 *            server-side book id
	 * @param bookId
	 *            local book id
	 */
	@JavascriptInterface
	public void soleBookImg(String sbookId, String bookId,String chapterId) throws JSONException {
		// Reads the book by its local id only to find the cover path. The server id used below is
		// the argument as given.
		String sql = "select * from book where bookId=?";
		String[] params = { bookId };
		final Book book = bookDao.get(sql, params);
		// No cover path means nothing to send. The chain goes on to the chapter step with the same
		// three ids, e.g. uploadSoleChapterBasic(57,12,3).
		if (book.getImg() == null|| book.getImg().equals("")) {
			rets = "uploadSoleChapterBasic(" + sbookId + "," + bookId + "," + chapterId + ");";
            try{
                Handler mHandler =new Handler();
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        view.sendJavascript(rets);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
		} else {
			try {
                File file =new File(book.getImg());
                // A stored path whose file no longer exists is handled like no cover at all, not
                // as an error.
                if (!file.exists()) {
                    rets = "uploadSoleChapterBasic(" + sbookId + "," + bookId +","+chapterId +");";
                    try {
                        Handler mHandler = new Handler();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.sendJavascript(rets);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
					String RequestURL = MainActivity.httpPath + "/bookUpload/bookImg.do";
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(RequestURL);
					// BROWSER_COMPATIBLE mode writes only Content-Disposition and Content-Type
					// headers for each part, as browsers do. The three parts are the server book
					// id, the cover's base name and the file itself.
					MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					mpEntity.addPart("bookId", new StringBody(sbookId, "text/plain",Charset.forName("UTF-8")));
					// The base name is the text after the last '/', so /sdcard/books/cover.jpg
					// gives cover.jpg. A path with no '/' gives the whole path, because
					// lastIndexOf returns -1 and -1 + 1 is 0.
					mpEntity.addPart("fileName",new StringBody(book.getImg().substring(book.getImg().lastIndexOf("/") + 1), "text/plain",Charset.forName("UTF-8")));
					ContentBody cbFile = new FileBody(file);
					mpEntity.addPart("fileToUpload", cbFile);
					post.setEntity(mpEntity);
					// FileBody streams the file from disk while the request is written. A file
					// that becomes unreadable after the exists check makes execute throw an
					// IOException, which reaches uploadFailed.
					HttpResponse response = client.execute(post);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String strResult = EntityUtils.toString(response.getEntity());
                        if (strResult == null || strResult.equals("")) {// empty server response
                            rets = "navigator.notification.alert(\"\u62b1\u6b49!\u670d\u52a1\u5668\u6709\u8bef\u6682\u65f6\u65e0\u6cd5\u4e0a\u4f20!\", null , \"\u63d0\u793a\", \"\u786e\u5b9a\");stopUpload();";
                            try{
                                Handler mHandler =new Handler();
                                mHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        view.sendJavascript(rets);
                                    }
                                });
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            JSONObject jsonObject = getJSON(strResult);
                            if (!jsonObject.getBoolean("success")) {// rejected by the server
                                rets = "navigator.notification.alert("
                                        + JSONObject.quote(jsonObject.getString("message"))
                                        + ", null , \"\u63d0\u793a\", \"\u786e\u5b9a\");stopUpload();";
                                try{
                                    Handler mHandler =new Handler();
                                    mHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            view.sendJavascript(rets);
                                        }
                                    });
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            } else {// OK
                                // An accepted cover leads to the same chapter step as a skipped
                                // one, with the same three ids.
                                rets = "uploadSoleChapterBasic(" + sbookId + ","+ bookId + "," + chapterId + ");";
                                try{
                                    Handler mHandler =new Handler();
                                    mHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            view.sendJavascript(rets);
                                        }
                                    });
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else { // request failed
                        rets = "navigator.notification.alert(\"\u670d\u52a1\u5668\u4e0a\u6709\u9519\u8bef\u8bef\u6682\u65f6\u65e0\u6cd5\u4e0a\u4f20!\", null , \"\u63d0\u793a\", \"\u786e\u5b9a\");stopUpload();";
                        try{
                            Handler mHandler =new Handler();
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    view.sendJavascript(rets);
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				uploadFailed();
			}
		}
	}

	/**
	 * Uploads the chapter's text to the server chapter schapterId and then starts the picture
	 * pass. The content sent comes from chapterFileServ and is written to a temp file first; the
	 * stored chapter path only decides whether this step runs. With no path, or no file at that
	 * path, the single-chapter upload ends here with an alert and stopUpload(). In that case the
	 * picture, audio, video, record and decoration steps for this chapter are not reached.
	 */
	@JavascriptInterface
	public void soleChapterText(String sbookId, String bookId,
			String schapterId, String chapterId) throws JSONException {

		// 取得本章
		Chapter chapter = chapterDao.get("select * from chapter where chapterId=?",
				new String[] { chapterId });

		if (chapter.getChapterUrl() == null
				|| chapter.getChapterUrl().equals("")) {

			rets = "navigator.notification.alert(\"上传完毕!\", null , \"提示\", \"确定\"); stopUpload();";
			// 调用javascript
			try {
				new Handler().post(new Runnable() {
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		// Only the existence of this path is checked; the file itself is never read by this
		// method.
		if (!new File(chapter.getChapterUrl()).exists()) {

			rets = "navigator.notification.alert(\"上传完毕!\", null , \"提示\", \"确定\"); stopUpload();";
			// 调用javascript
			try {
				new Handler().post(new Runnable() {
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;

		}
		try {

			// 文件上传的接口
			File file = new File(fileConf.getFTxtTempDir() + chapter.getChapterUrl().substring(chapter.getChapterUrl().lastIndexOf("/") + 1));
			// The temp file is the text temp directory joined directly to the stored file's base
			// name, so a path ending in /12.txt gives the temp directory plus 12.txt. Missing
			// parent folders and the file itself are created on first use.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}

			// Long.valueOf parses the local chapter id. A non-numeric id throws
			// NumberFormatException, which this method does not catch.
			String ws = chapterFileServ.getChapterStr(Long.valueOf(chapterId));
			// An empty chapter is sent as a single space, so the uploaded file is never zero bytes
			// long.
			if(ws.equals("")){
				ws=" ";
			}
			// getBytes() with no argument uses the platform default charset, which is UTF-8 on
			// Android.
			ByteArrayInputStream stream = new ByteArrayInputStream(ws.getBytes());

			// FileOutputStream truncates any earlier temp file with this name, so the upload
			// carries only the current text and nothing left over from an earlier run.
			OutputStream os = new FileOutputStream(file);

			// Copies in 8192-byte blocks until read returns -1. For example, 20000 bytes are
			// written as 8192, 8192 and 3616.
			byte[] buffer = new byte[8192];
			int bytesRead;
			while ((bytesRead = stream.read(buffer, 0, 8192)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			// The output is closed before FileBody opens the file below, so every written byte is
			// on disk when the request streams it.
			os.close();
			stream.close();

			String RequestURL = MainActivity.httpPath
					+ "/bookUpload/chapterText.do";
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(RequestURL);
			// The parts are the server chapter id, the base name of the stored chapter path and
			// the temp file under fileToUpload. The two base names match by construction.
			MultipartEntity mpEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);

			// 传入参数
			mpEntity.addPart("chapterId", new StringBody(schapterId,
					"text/plain", Charset.forName("UTF-8")));
			mpEntity.addPart(
					"fileName",
					new StringBody(chapter.getChapterUrl().substring(
							chapter.getChapterUrl().lastIndexOf("/") + 1),
							"text/plain", Charset.forName("UTF-8")));
			ContentBody cbFile = new FileBody(file);
			mpEntity.addPart("fileToUpload", cbFile);

			post.setEntity(mpEntity);

			HttpResponse httpResponse = client.execute(post);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				if (strResult == null || strResult.equals("")) {
					rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
					try {
						new Handler().post(new Runnable() {
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {

					JSONObject jsonObject = getJSON(strResult);
					// Accepted text starts the picture pass with all four ids, e.g.
					// uploadSoleChapterImgBasic(57,12,301,3).
					if (jsonObject.getBoolean("success")) {
						rets = "uploadSoleChapterImgBasic(" + sbookId + ","
								+ bookId + "," + schapterId + "," + chapterId
								+ ");";
						try {
							new Handler().post(new Runnable() {
								public void run() {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Rejected text shows the server message and ends the chain with
						// stopUpload(), so none of the chapter's media is sent.
						rets = "navigator.notification.alert("
								+ JSONObject.quote(jsonObject.getString("message"))
								+ ", null , \"提示\", \"确定\");stopUpload();";
						try {
							new Handler().post(new Runnable() {
								public void run() {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

			} else {
				rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
				try {
					new Handler().post(new Runnable() {
						public void run() {
							view.sendJavascript(rets);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			uploadFailed();
		}

	}

	/**
	 * Runs one round of a loop over the chapter's pictures. Each call takes the picture with the
	 * lowest picid whose spicid is still null (limit 0,1 in SQLite skips none and takes one),
	 * registers it with the server, and hands the page a script for its file upload. The file step
	 * then returns here. Each round gives one row a server id or -1, which drops it from the
	 * query, so the loop ends.
	 */
	@JavascriptInterface
	public void soleChapterImgBasic(String sbookId, String bookId,
			String schapterId, String chapterId) throws JSONException,
			IOException {

		// 从数据库中取图片
		Pics pic = picsDao.get(
				"select * from pics where chapterid=?"
						+ " and  spicid is null order by picid limit 0,1",
				new String[] { chapterId });

		// An empty result means every picture of the chapter already has an spicid, so the chain
		// moves on to the inline-audio step with the same four ids.
		if (pic == null) {

			rets = "uploadSoleChapterIAudioBasic(" + sbookId + "," + bookId
					+ "," + schapterId + "," + chapterId + ");";
			// 调用javascript
			try {
				new Handler().post(new Runnable() {
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			String uriAPI = MainActivity.httpPath
					+ "/bookUpload/chapterImgBasic.do";
			try {
				HttpPost httpRequest = new HttpPost(uriAPI);
				List<NameValuePair> netParams = new ArrayList<NameValuePair>();

				// Sends the server chapter id with the picture's startCount and height as text.
				// The image file itself is sent by the next step.
				netParams.add(new BasicNameValuePair("chapterId", schapterId));
				netParams.add(new BasicNameValuePair("startCount", String
						.valueOf(pic.getStartCount())));
				netParams.add(new BasicNameValuePair("height", String
						.valueOf(pic.getHeight())));
				httpRequest.setEntity(new UrlEncodedFormEntity(netParams,
						"UTF-8"));

				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					if (strResult == null || strResult.equals("")) {
						rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
						try {
							new Handler().post(new Runnable() {
								public void run() {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						JSONObject jsonObject = getJSON(strResult);

						// On rejection spicid becomes -1, so the row no longer matches "spicid is
						// null" and the repeated call below moves on to the next picture. Without
						// this mark the same picture would be picked again every round.
						if (jsonObject.getBoolean("success") == false) {
							// 恢复本地标识
							bookDao.update("update pics set spicid=-1 where picid="
									+ pic.getPicId());
							// addmsg shows the escaped server message, then this same step runs
							// again, so one rejected picture does not stop the chapter.
							rets = "addmsg("
									+ JSONObject.quote(jsonObject.getString("message"))
									+ ");uploadSoleChapterImgBasic("
									+ sbookId
									+ ","
									+ bookId
									+ ","
									+ schapterId
									+ "," + chapterId + "); ";
							try {
								new Handler().post(new Runnable() {
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {

							// 更新本地标识
							bookDao.update("update pics set spicid="
									+ String.valueOf(jsonObject.getLong("spicId"))
									+ " where picid=" + pic.getPicId());

							// The server id stored just above both drops the row from the next
							// query and goes with the local picid to the file step, e.g.
							// uploadSoleChapterImg(57,12,301,3,880,45), in soleChapterImg's
							// parameter order. getLong throws JSONException if spicId is missing
							// or not numeric.
							rets = "uploadSoleChapterImg(" + sbookId + ","
									+ bookId + "," + schapterId + ","
									+ chapterId + ","
									+ jsonObject.getString("spicId") + ","
									+ pic.getPicId() + ");";
							try {
								new Handler().post(new Runnable() {
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
					try {
						new Handler().post(new Runnable() {
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				uploadFailed();
			}
		}

	}

	/**
	 * Uploads the file of one picture that already has a server id. It returns to
	 * soleChapterImgBasic's loop on a missing path, a missing file, a rejection or a success
	 * alike; only an empty or non-200 answer or an I/O failure stops the chain. The row is not
	 * changed here, so a rejected file is not tried again, since its spicid is already set.
	 */
	@JavascriptInterface
	public void soleChapterImg(String sbookId, String bookId,
			String schapterId, String chapterId, String spicId, String picId)
			throws JSONException {

		// 取得图片
		Pics pic = picsDao.get("select * from pics where picId=?",
				new String[] { picId });

		// Nothing to send for this picture. Control goes back to the loop, which will not pick it
		// again because the previous step already set its spicid.
		if (pic.getPicUrl() == null || pic.getPicUrl().equals("")) {
			rets = "uploadSoleChapterImgBasic(" + sbookId + "," + bookId + ","
					+ schapterId + "," + chapterId + ");";
			// 调用javascript
			try {
				new Handler().post(new Runnable() {
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		File file = new File(pic.getPicUrl());
		if (!file.exists()) {
			rets = "uploadSoleChapterImgBasic(" + sbookId + "," + bookId + ","
					+ schapterId + "," + chapterId + ");";
			// 调用javascript
			try {
				new Handler().post(new Runnable() {
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;

		}
		try {

			// 文件上传的接口

			String RequestURL = MainActivity.httpPath
					+ "/bookUpload/chapterImg.do";
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(RequestURL);
			MultipartEntity mpEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);

			// 传入参数
			mpEntity.addPart("bookId", new StringBody(sbookId, "text/plain",
					Charset.forName("UTF-8")));
			// picId carries the server picture id from the basic step, linking the file to that
			// record. bookId is the server book id, not the local one.
			mpEntity.addPart("picId",
					new StringBody(spicId, "text/plain", Charset
							.forName("UTF-8")));
			mpEntity.addPart(
					"fileName",
					new StringBody(pic.getPicUrl().substring(
							pic.getPicUrl().lastIndexOf("/") + 1),
							"text/plain", Charset.forName("UTF-8")));
			ContentBody cbFile = new FileBody(file);
			mpEntity.addPart("fileToUpload", cbFile);

			post.setEntity(mpEntity);

			HttpResponse httpResponse = client.execute(post);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				if (strResult == null || strResult.equals("")) {
					rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
					try {
						new Handler().post(new Runnable() {
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {

					JSONObject jsonObject = getJSON(strResult);

					// A rejected file is reported through addmsg and the loop carries on with the
					// next picture.
					if (jsonObject.getBoolean("success") == false) {
						rets = "addmsg("
								+ JSONObject.quote(jsonObject.getString("message"))
								+ ");uploadSoleChapterImgBasic(" + sbookId
								+ "," + bookId + "," + schapterId + ","
								+ chapterId + ");";
						try {
							new Handler().post(new Runnable() {
								public void run() {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						rets = "uploadSoleChapterImgBasic(" + sbookId + ","
								+ bookId + "," + schapterId + "," + chapterId
								+ ");";
						try {
							new Handler().post(new Runnable() {
								public void run() {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			} else {
				rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
				try {
					new Handler().post(new Runnable() {
						public void run() {
							view.sendJavascript(rets);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			uploadFailed();
		}

	}

	/**
	 * Runs the same loop as the picture pass, over iAudio rows with no siAudioid, lowest iAudioid
	 * first. Each round sends startCount and audioIntr as text fields. An empty result moves the
	 * chain to the video step.
	 */
	@JavascriptInterface
	public void soleChapterIAudioBasic(String sbookId, String bookId,
			String schapterId, String chapterId) throws JSONException,
			IOException {

		// 从数据库中取音频
		IAudio iAudio = iAudioDao.get(
				"select * from iAudio where chapterid=?"
						+ " and  siAudioid is null order by iAudioid limit 0,1",
				new String[] { chapterId });

		if (iAudio == null) {

			rets = "uploadSoleChapterIVideoBasic(" + sbookId + "," + bookId
					+ "," + schapterId + "," + chapterId + ");";
			// 调用javascript
			try {
				new Handler().post(new Runnable() {
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			String uriAPI = MainActivity.httpPath
					+ "/bookUpload/chapterIAudioBasic.do";
			try {
				HttpPost httpRequest = new HttpPost(uriAPI);
				List<NameValuePair> netParams = new ArrayList<NameValuePair>();

				netParams.add(new BasicNameValuePair("chapterId", schapterId));
				netParams.add(new BasicNameValuePair("startCount", String
						.valueOf(iAudio.getStartCount())));
				netParams.add(new BasicNameValuePair("audioIntr", iAudio
						.getAudioIntr()));
				httpRequest.setEntity(new UrlEncodedFormEntity(netParams,
						"UTF-8"));

				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					if (strResult == null || strResult.equals("")) {
						rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
						try {
							new Handler().post(new Runnable() {
								public void run() {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						JSONObject jsonObject = getJSON(strResult);
						// Setting siaudioid to -1 removes the rejected row from the loop query, so
						// the repeated call below moves to the next audio row instead of retrying
						// this one.
						if (jsonObject.getBoolean("success") == false) {

							// 恢复本地标识
							bookDao.update("update iaudio set siaudioid=-1 where iaudioid="
									+ iAudio.getIaudioId());

							rets = "addmsg("
									+ JSONObject.quote(jsonObject.getString("message"))
									+ ");uploadSoleChapterIAudioBasic("
									+ sbookId
									+ ","
									+ bookId
									+ ","
									+ schapterId
									+ "," + chapterId + "); ";
							try {
								new Handler().post(new Runnable() {
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {

							// 更新本地标识
							bookDao.update("update iaudio set siaudioid="
									+ String.valueOf(jsonObject.getLong("siAudioId"))
									+ " where iaudioid=" + iAudio.getIaudioId());

							// The new server id is parsed with getLong for the SQL just above and
							// read again with getString for the script, e.g.
							// uploadSoleChapterIAudio(57,12,301,3,912,7), in soleChapterIAudio's
							// parameter order.
							rets = "uploadSoleChapterIAudio(" + sbookId + ","
									+ bookId + "," + schapterId + ","
									+ chapterId + ","
									+ jsonObject.getString("siAudioId") + ","
									+ iAudio.getIaudioId() + ");";
							try {
								new Handler().post(new Runnable() {
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
					try {
						new Handler().post(new Runnable() {
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				uploadFailed();
			}
		}

	}

	/**
	 * 上传章节修订音频单对象基础信息
	 * @throws JSONException *
	 */
	@JavascriptInterface 
	public void soleChapterIAudio(final String sbookId,final String bookId,final String schapterId,final String chapterId,
			final String siaudioId,final String iaudioId) throws JSONException{
		// Uploads the file of one inline-audio row that already has a server id. Every outcome
		// that continues calls the audio loop step again: blank path, missing file, rejection or
		// success. That step skips this row because its siaudioid is already set.
		String sql = "select * from iaudio where iaudioId=?";
		String[] params = new String[]{iaudioId};
		//通过数据库操作对象将查询结果放到IAudio对象中
		IAudio iAudio = iAudioDao.get(sql, params);
		// The file branch runs only for a non-empty path. A null or blank path is handled by the
		// else at the end of the method, which returns straight to the loop.
		if(iAudio.getAudioUrl()!=null&&!iAudio.getAudioUrl().equals("")){
			try {
				//打开指定音频文件
				File file = new File(iAudio.getAudioUrl());
				
				if(!file.exists()){
					rets = "uploadSoleChapterIAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
					try {
						new Handler().post(new Runnable(){
							@Override
							public void run(){
								view.sendJavascript(rets);}
							});
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					/**
					 * 连接Web服务器部署上传控制器
					 */
					String RequestURL =MainActivity.httpPath+"/bookUpload/chapterIAudio.do";
					HttpClient client=new DefaultHttpClient();
					HttpPost post=new HttpPost(RequestURL);
					MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);   //文件传输
					mpEntity.addPart("bookId", new StringBody(sbookId, "text/plain", Charset.forName("UTF-8")));
					// iAudioId carries the server audio id returned by the basic step, so the file
					// is sent against that record.
					mpEntity.addPart("iAudioId", new StringBody(siaudioId, "text/plain", Charset.forName("UTF-8")));
					mpEntity.addPart("fileName", new StringBody(iAudio.getAudioUrl().substring(iAudio.getAudioUrl().lastIndexOf("/")+1), "text/plain", Charset.forName("UTF-8")));
				    ContentBody cbFile = new FileBody(file); //把文件转换成流对象FileBody
				    mpEntity.addPart("fileToUpload", cbFile);
				   
	                post.setEntity(mpEntity);   //设置到请求中
	                HttpResponse response = client.execute(post);
	                
	                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
	                { 
	                	String strResult = EntityUtils.toString(response.getEntity());
	                	if(strResult==null||strResult.equals("")){
	            			rets = "navigator.notification.alert(\""
	            					+ "抱歉!服务器有误暂时无法上传!"
	            					+ "\", null , \"提示\", \"确定\");stopUpload();";
							try {
								new Handler().post(new Runnable(){
									@Override
									public void run(){
										view.sendJavascript(rets);}
									});
							} catch (Exception e) {
								e.printStackTrace();
							}
	            		}else{
	            			JSONObject jsonObject = getJSON(strResult);
	            			
	            			 /**
	            			* 如果后台服务器处理返回错误信息
	            			*/
	            			if(!jsonObject.getBoolean("success")){
	            				rets = "addmsg("+JSONObject.quote(jsonObject.getString("message"))+");uploadSoleChapterIAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
	    						try {
									new Handler().post(new Runnable(){
										@Override
										public void run(){
											view.sendJavascript(rets);}
										});
								} catch (Exception e) {
									e.printStackTrace();
								}
	            			}else{
	                			rets = "uploadSoleChapterIAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
	            				
	                			try {
									new Handler().post(new Runnable(){
										@Override
										public void run(){
											view.sendJavascript(rets);}
										});
								} catch (Exception e) {
									e.printStackTrace();
								}
	            			}
	            		}
	                }else{
	            		rets = "navigator.notification.alert(\""
            					+ "服务器上有错误误暂时无法上传!"
            					+ "\", null , \"提示\", \"确定\");stopUpload();";
						try {
							new Handler().post(new Runnable(){
								@Override
								public void run(){
									view.sendJavascript(rets);}
								});
						} catch (Exception e) {
							e.printStackTrace();
						}
	            	}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				uploadFailed();
			}
		}else{
			rets = "uploadSoleChapterIAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
			try {
				new Handler().post(new Runnable(){
					@Override
					public void run(){
						view.sendJavascript(rets);}
					});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 上传章节视频基础信息
	 * @throws IOException 
	 * 
	 * */
	@JavascriptInterface 
	public void soleChapterIVideoBasic(String sbookId,String bookId,String schapterId,String chapterId) throws JSONException, IOException{	
		//查询需要上传的章节视频
	    IVideo iVideo = iVideoDao.get("select * from iVideo where chapterid=? and  siVideoid is null order by iVideoid limit 0,1", new String[]{chapterId});
	    // The query above takes the iVideo row with the lowest iVideoid and no siVideoid. When
	    // none is left, the chain moves to the uploadSoleChapterSDAudioBasic step with the same
	    // four ids.
	    if(iVideo==null){
			rets = "uploadSoleChapterSDAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
			try {
				new Handler().post(new Runnable(){
					@Override
					public void run(){
						view.sendJavascript(rets);}
					});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{	
			//使用HttpPost上传
			String uriAPI = MainActivity.httpPath+"/bookUpload/chapterIVideoBasic.do";
			
			try {
				HttpPost httpRequest =new HttpPost(uriAPI);
				List <NameValuePair> netParams=new ArrayList<NameValuePair>();
				netParams.add(new BasicNameValuePair("chapterId",schapterId));
				netParams.add(new BasicNameValuePair("startCount",String.valueOf(iVideo.getStartCount())));
				// The field name VideoIntr starts with a capital V, unlike audioIntr in the audio
				// pass. Form field names are sent exactly as written.
				netParams.add(new BasicNameValuePair("VideoIntr",iVideo.getVideoIntr()));

				httpRequest.setEntity(new UrlEncodedFormEntity(netParams,"UTF-8")); 
				HttpResponse httpResponse =new DefaultHttpClient().execute(httpRequest); 
				if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
				{
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					if(strResult==null||strResult.equals("")){
						rets = "navigator.notification.alert(\""
            					+ "抱歉!服务器有误暂时无法上传!"
            					+ "\", null , \"提示\", \"确定\");stopUpload();";
						try {
							new Handler().post(new Runnable(){
								@Override
								public void run(){
									view.sendJavascript(rets);}
								});
						} catch (Exception e) {
							e.printStackTrace();
						}
            		}else{
						JSONObject jsonObject = getJSON(strResult);
						/**
            			* 如果后台服务器处理返回错误信息
            			*/
            			if(!jsonObject.getBoolean("success")){
            				// A rejected video row is marked -1 so the repeated call picks the
            				// next one rather than this row again.
            				bookDao.update("update iVideo set siVideoid=-1 where iVideoid="+iVideo.getIvideoId());
            				rets = "addmsg("+JSONObject.quote(jsonObject.getString("message"))+");uploadSoleChapterIVideoBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+"); ";
    						try {
								new Handler().post(new Runnable(){
									@Override
									public void run(){
										view.sendJavascript(rets);}
									});
							} catch (Exception e) {
								e.printStackTrace();
							}
            			}else{
            				// siVideoId is read as a long, and the same number goes into both the
            				// SQL and the script, e.g. uploadSoleChapterIVideo(57,12,301,3,77,5).
            				long siVideoId = jsonObject.getLong("siVideoId");
            				bookDao.update("update iVideo set siVideoid="+siVideoId+" where iVideoid="+iVideo.getIvideoId());
	            			rets = "uploadSoleChapterIVideo("+sbookId+","+bookId+","+schapterId+","+chapterId+","+siVideoId+","+iVideo.getIvideoId()+");";
	            			try {
								new Handler().post(new Runnable(){
									@Override
									public void run(){
										view.sendJavascript(rets);}
									});
							} catch (Exception e) {
								e.printStackTrace();
							}
            			}
            		}
				}else{
            		rets = "navigator.notification.alert(\""
        					+ "服务器上有错误误暂时无法上传!"
        					+ "\", null , \"提示\", \"确定\");stopUpload();";
					try {
						new Handler().post(new Runnable(){
							@Override
							public void run(){
								view.sendJavascript(rets);}
							});
					} catch (Exception e) {
						e.printStackTrace();
					}
            	}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				uploadFailed();
			}
		}
	}
	
	/**
	 * 上传章节视频单对象基础信息
	 * @throws JSONException 
	 */
	@JavascriptInterface 
	public void soleChapterIVideo(String sbookId,String bookId,String schapterId,String chapterId,String siVideoId,String iVideoId) throws JSONException{
		// Uploads one video file under its server id. It returns to the video loop step on every
		// outcome except an empty or non-200 answer or a failed request; the loop skips this row
		// because its siVideoid is set.
		String sql = "select * from iVideo where iVideoId=?";
		String[] params = new String[]{iVideoId};
		//通过数据库操作对象将查询结果放到IVideo对象中
		IVideo iVideo = iVideoDao.get(sql, params);
		if(iVideo.getVideoUrl()!=null&&!iVideo.getVideoUrl().equals("")){
			try {
				//打开指定视频文件
				File file = new File(iVideo.getVideoUrl());
				
				if(!file.exists()){
					rets = "uploadSoleChapterIVideoBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
					try {
						new Handler().post(new Runnable(){
							@Override
							public void run(){
								view.sendJavascript(rets);}
							});
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					/**
					 * 连接Web服务器部署上传控制器
					 */
					String RequestURL =MainActivity.httpPath+"/bookUpload/chapterIVideo.do";
					HttpClient client=new DefaultHttpClient();
					HttpPost post=new HttpPost(RequestURL);
					MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);   //文件传输
					mpEntity.addPart("bookId", new StringBody(sbookId, "text/plain", Charset.forName("UTF-8")));
					// The iVideoId part carries the server video id from the basic step, not the
					// local id.
					mpEntity.addPart("iVideoId", new StringBody(siVideoId, "text/plain", Charset.forName("UTF-8")));
					mpEntity.addPart("fileName", new StringBody(iVideo.getVideoUrl().substring(iVideo.getVideoUrl().lastIndexOf("/")+1), "text/plain", Charset.forName("UTF-8")));
				    ContentBody cbFile = new FileBody(file); //把文件转换成流对象FileBody
				    mpEntity.addPart("fileToUpload", cbFile);
				   
	                post.setEntity(mpEntity);   //设置到请求中
	                HttpResponse response = client.execute(post);
	                
	                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
	                { 
	                	String strResult = EntityUtils.toString(response.getEntity());
	                	if(strResult==null||strResult.equals("")){
	            			rets = "navigator.notification.alert(\""
	            					+ "抱歉!服务器有误暂时无法上传!"
	            					+ "\", null , \"提示\", \"确定\");stopUpload();";
							try {
								new Handler().post(new Runnable(){
									@Override
									public void run(){
										view.sendJavascript(rets);}
									});
							} catch (Exception e) {
								e.printStackTrace();
							}
	            		}else{
	            			JSONObject jsonObject = getJSON(strResult);
	            			/**
	            			* 如果后台服务器处理返回错误信息
	            			*/
	            			if(!jsonObject.getBoolean("success")){
	            				rets = "addmsg("+JSONObject.quote(jsonObject.getString("message"))+");uploadSoleChapterIVideoBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
	    						try {
									new Handler().post(new Runnable(){
										@Override
										public void run(){
											view.sendJavascript(rets);}
										});
								} catch (Exception e) {
									e.printStackTrace();
								}
	            			}else{
	                			rets = "uploadSoleChapterIVideoBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
	            				
	                			try {
									new Handler().post(new Runnable(){
										@Override
										public void run(){
											view.sendJavascript(rets);}
										});
								} catch (Exception e) {
									e.printStackTrace();
								}
	            			}
	            		}
	                }else{
	            		rets = "navigator.notification.alert(\""
            					+ "服务器上有错误误暂时无法上传!"
            					+ "\", null , \"提示\", \"确定\");stopUpload();";
						try {
							new Handler().post(new Runnable(){
								@Override
								public void run(){
									view.sendJavascript(rets);}
								});
						} catch (Exception e) {
							e.printStackTrace();
						}
	            	}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				uploadFailed();
			}
		}else{
			rets = "uploadSoleChapterIVideoBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
			try {
				new Handler().post(new Runnable(){
					@Override
					public void run(){
						view.sendJavascript(rets);}
					});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 上传章节踩点录音基础信息
	 * @throws IOException 
	 * 
	 * */
	@JavascriptInterface 
	public void soleChapterSDAudioBaisc(String sbookId,String bookId,String schapterId,String chapterId) throws JSONException, IOException{
		//查询需要上传的章节踩点信息
	    Audios audio = audiosDao.get("select * from audios where chapterid=? and locked=1 and  saudioid is null  "
				+ " order by audioid limit 0,1", new String[]{chapterId});
	    // The query above takes only audios rows with locked=1 and no saudioid, lowest audioid
	    // first, so rows with any other locked value are never sent. When none is left, the chain
	    // moves to the record step.
	    if(audio==null){
			rets = "uploadSoleChapterSDRecord("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
			try {
				new Handler().post(new Runnable(){
					@Override
					public void run(){
						view.sendJavascript(rets);}
					});
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }else{
			// The pattern gives a four-digit year, two-digit month and day, and a 24-hour time to
			// the second, in the device's default time zone. A new instance per call is never
			// shared between threads, which matters because SimpleDateFormat is not thread-safe.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	//使用HttpPost上传
			String uriAPI = MainActivity.httpPath+"/bookUpload/chapterSDAudioBasic.do";
			
			try {
				HttpPost httpRequest =new HttpPost(uriAPI);
				List <NameValuePair> netParams=new ArrayList<NameValuePair>();
				netParams.add(new BasicNameValuePair("chapterId",schapterId));
				netParams.add(new BasicNameValuePair("startCount",String.valueOf(audio.getStartCount())));
				// addTime goes as text in that pattern, alongside the server chapter id and
				// startCount.
				netParams.add(new BasicNameValuePair("addTime",df.format(audio.getAddTime())));
				
				httpRequest.setEntity(new UrlEncodedFormEntity(netParams,"UTF-8")); 
				HttpResponse httpResponse =new DefaultHttpClient().execute(httpRequest); 
				if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
				{
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					if(strResult==null||strResult.equals("")){
            			rets = "navigator.notification.alert(\""
            					+ "抱歉!服务器有误暂时无法上传!"
            					+ "\", null , \"提示\", \"确定\");stopUpload();";
						try {
							new Handler().post(new Runnable(){
								@Override
								public void run(){
									view.sendJavascript(rets);}
								});
						} catch (Exception e) {
							e.printStackTrace();
						}
            		}else{
						JSONObject jsonObject = getJSON(strResult);
						/**
            			* 如果后台服务器处理返回错误信息
            			*/
            			if(!jsonObject.getBoolean("success")){
            				// The -1 mark drops the rejected row from the locked=1 query, so the
            				// repeated call below reaches the next audio row.
            				bookDao.update("update audios set saudioid=-1 where audioid="+audio.getAudioId());
            				rets = "addmsg("+JSONObject.quote(jsonObject.getString("message"))+");uploadSoleChapterSDAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+"); ";
    						try {
								new Handler().post(new Runnable(){
									@Override
									public void run(){
										view.sendJavascript(rets);}
									});
							} catch (Exception e) {
								e.printStackTrace();
							}
            			}else{
            				// The key is sAudioId with a capital A. The parsed long goes into the
            				// SQL and also into the script for the file step, with the local
            				// audioid last.
            				long sAudioId = jsonObject.getLong("sAudioId");
            				bookDao.update("update audios set saudioid="+sAudioId+" where audioId="+audio.getAudioId());
	            			rets = "uploadSoleChapterSDAudio("+sbookId+","+bookId+","+schapterId+","+chapterId+","+sAudioId+","+audio.getAudioId()+");";
	            			try {
								new Handler().post(new Runnable(){
									@Override
									public void run(){
										view.sendJavascript(rets);}
									});
							} catch (Exception e) {
								e.printStackTrace();
							}
            			}
            		}
				}else{
            		rets = "navigator.notification.alert(\""
        					+ "服务器上有错误误暂时无法上传!"
        					+ "\", null , \"提示\", \"确定\");stopUpload();";
					try {
						new Handler().post(new Runnable(){
							@Override
							public void run(){
								view.sendJavascript(rets);}
							});
					} catch (Exception e) {
						e.printStackTrace();
					}
            	}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				uploadFailed();
			}
	    }
	}

	@JavascriptInterface
	public void soleChapterSDAudio(String sbookId, String bookId,
			String schapterId, String chapterId, String saudioId, String audioId)
			throws JSONException {

		// Uploads one recorded-audio file under its server audio id. It returns to the audio loop
		// step on every outcome that continues; the loop skips this row because its saudioid is
		// set.
		Audios audio = audiosDao.get(
				"select * from audios where audioId=?", new String[] { audioId });
		if (audio.getAudioUrl() == null || audio.getAudioUrl().equals("")) {
			rets = "uploadSoleChapterSDAudioBasic(" + sbookId + "," + bookId + ","
					+ schapterId + "," + chapterId + ");";
			try {
				new Handler().post(new Runnable() {
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				File file = new File(audio.getAudioUrl());
				if (!file.exists()) {
					rets = "uploadSoleChapterSDAudioBasic(" + sbookId + ","
							+ bookId + "," + schapterId + "," + chapterId
							+ ");";
					try {
						new Handler().post(new Runnable() {
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning here keeps the code below from building a request for a file that
					// is not there.
					return;
				}

				String RequestURL = MainActivity.httpPath + "/bookUpload/chapterSDAudio.do";

				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(RequestURL);
				MultipartEntity mpEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				ContentBody cbFile = null;

				mpEntity.addPart("bookId", new StringBody(sbookId, "text/plain",
						Charset.forName("UTF-8")));
				// The audioId part carries the server id saudioId from the basic step, not the
				// local audioId.
				mpEntity.addPart("audioId", new StringBody(saudioId,
						"text/plain", Charset.forName("UTF-8")));
				mpEntity.addPart(
						"fileName",
						new StringBody(audio.getAudioUrl().substring(
								audio.getAudioUrl().lastIndexOf("/") + 1),
								"text/plain", Charset.forName("UTF-8")));
				cbFile = new FileBody(file);
				mpEntity.addPart("fileToUpload", cbFile);
				post.setEntity(mpEntity);

				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response.getEntity());
					if (strResult == null || strResult.equals("")) {
						rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");"
								+ "stopUpload();";
						try {
							new Handler().post(new Runnable() {
								public void run() {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						JSONObject jsonObject = getJSON(strResult);
						if (!jsonObject.getBoolean("success")) {
							rets = "addmsg("
									+ JSONObject.quote(jsonObject.getString("message"))
									+ ");"
									+ "uploadSoleChapterSDAudioBasic("
									+ sbookId
									+ ","
									+ bookId
									+ ","
									+ schapterId
									+ ","
									+ chapterId
									+ ");";
							try {
								new Handler().post(new Runnable() {
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							rets = "uploadSoleChapterSDAudioBasic(" + sbookId
									+ "," + bookId + "," + schapterId + ","
									+ chapterId + ");";
							try {
								new Handler().post(new Runnable() {
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");"
							+ "stopUpload();";
					try {
						new Handler().post(new Runnable() {
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				uploadFailed();
			}
		}
	}

	@JavascriptInterface
	public void soleChapterSDRecord(String sbookId, String bookId,
			String schapterId, String chapterId) throws JSONException,
			IOException {

		// Sends records with locked=1 and no srecordid one per call, lowest recordid first, each
		// with its startCount, addTime and record text. There is no file step: a success stores
		// sRecordId and calls this same step again. The loop runs until the query is empty, and
		// then the chain moves to the decoration step.
		Record record = recordDao
				.get("select * from record where chapterid=?"
						+ " and locked=1 and  srecordid is null   order by recordid limit 0,1",
						new String[] { chapterId });

		if (record == null) {

			rets = "uploadSoleChapterDecoration(" + sbookId + "," + bookId
					+ "," + schapterId + "," + chapterId + ");";
			try {
				new Handler().post(new Runnable() {
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String uriAPI = MainActivity.httpPath + "/bookUpload/chapterSDRecord.do";

			try {
				HttpPost httpRequest = new HttpPost(uriAPI);
				List<NameValuePair> netParams = new ArrayList<NameValuePair>();

				netParams.add(new BasicNameValuePair("chapterId", schapterId));
				netParams.add(new BasicNameValuePair("startCount", String
						.valueOf(record.getStartCount())));
				netParams.add(new BasicNameValuePair("addTime", df
						.format(record.getAddTime())));
				netParams.add(new BasicNameValuePair("record", record
						.getRecord()));

				httpRequest.setEntity(new UrlEncodedFormEntity(netParams,
						"UTF-8"));
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					if (strResult == null || strResult.equals("")) {
						rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");"
								+ "stopUpload();";
						try {
							new Handler().post(new Runnable() {
								public void run() {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						JSONObject jsonObject = getJSON(strResult);
						if (!jsonObject.getBoolean("success")) {
							// The -1 mark keeps a rejected record from being picked again, so the
							// repeated call moves on to the next one.
							bookDao.update("update record set srecordid=-1 where recordid="
									+ record.getRecordId());
							rets = "addmsg("
									+ JSONObject.quote(jsonObject.getString("message")) + ");"
									+ "uploadSoleChapterSDRecord(" + sbookId
									+ "," + bookId + "," + schapterId + ","
									+ chapterId + "); ";
							try {
								new Handler().post(new Runnable() {
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// sRecordId is read as a string and pasted unquoted into the SQL, so
							// the statement is valid only when it is numeric text.
							bookDao.update("update record set srecordid="
									+ jsonObject.getString("sRecordId")
									+ " where recordId="
									+ record.getRecordId());

							rets = "uploadSoleChapterSDRecord(" + sbookId + ","
									+ bookId + "," + schapterId + ","
									+ chapterId + ");";
							try {
								new Handler().post(new Runnable() {
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");"
							+ "stopUpload();";
					try {
						new Handler().post(new Runnable() {
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				uploadFailed();
			}
		}
	}

	/**
	 * Sends all decorations of the chapter in one request and ends the single-chapter upload on
	 * every outcome. The three fields are parallel comma-joined lists in query order, so position
	 * i in each list belongs to the same decoration.
	 */
	@JavascriptInterface
	public void soleChapterDecoration(String sbookId, String bookId,
			String chapterIds, String schapterId, String chapterId)
			throws JSONException, IOException {
		List<Decoration> ld = decorationDao.query(
				"select * from decoration where chapterid=?",
				new String[] { chapterId });

		// No decorations is the normal end of the chain: an alert and stopUpload(), with no
		// request sent.
		if (ld == null || ld.size() == 0) {
			rets = "navigator.notification.alert(\"上传完毕!\", null , \"提示\", \"确定\");"
					+ "stopUpload();";
			try {
				new Handler().post(new Runnable() {
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The first decoration starts each list and later ones are appended after a comma. For
			// example, types 1, 2 and 1 with starts 0, 5 and 9 and ends 3, 7 and 12 give dtypeStr
			// "1,2,1", startStr "0,5,9" and endStr "3,7,12".
			String dtypeStr = String.valueOf(ld.get(0).getDecoType());
			String startStr = String.valueOf(ld.get(0).getStart());
			String endStr = String.valueOf(ld.get(0).getEnd());

			for (int i = 1; i < ld.size(); i++) {
				dtypeStr += "," + String.valueOf(ld.get(i).getDecoType());
				startStr += "," + String.valueOf(ld.get(i).getStart());
				endStr += "," + String.valueOf(ld.get(i).getEnd());
			}
			String uriAPI = MainActivity.httpPath + "/bookUpload/chapterDecoration.do";

			try {
				HttpPost httpRequest = new HttpPost(uriAPI);
				List<NameValuePair> netParams = new ArrayList<NameValuePair>();

				netParams.add(new BasicNameValuePair("chapterId", schapterId));
				netParams.add(new BasicNameValuePair("dtypeStr", dtypeStr));
				netParams.add(new BasicNameValuePair("startStr", startStr));
				netParams.add(new BasicNameValuePair("endStr", endStr));

				httpRequest.setEntity(new UrlEncodedFormEntity(netParams,
						"UTF-8"));
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					if (strResult == null || strResult.equals("")) {
						rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");"
								+ "stopUpload();";
						try {
							new Handler().post(new Runnable() {
								public void run() {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					} else {
						JSONObject jsonObject = getJSON(strResult);
						if (!jsonObject.getBoolean("success")) {
							// A rejection shows the server message and still closes with the final
							// alert and stopUpload(), because nothing follows this step.
							rets = "addmsg("
									+ JSONObject.quote(jsonObject.getString("message"))
									+ ");"
									+ "navigator.notification.alert(\"上传完毕!\", null , \"提示\", \"确定\");"
									+ "stopUpload();";
							try {
								new Handler().post(new Runnable() {
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							rets = "navigator.notification.alert(\"上传完毕!\", null , \"提示\", \"确定\");"
									+ "stopUpload();";
							try {
								new Handler().post(new Runnable() {
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
							return;
						}
					}
				} else {
					rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");"
							+ "stopUpload();";
					try {
						new Handler().post(new Runnable() {
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				uploadFailed();
			}
		}
	}

	/**
	 * Not exposed to JavaScript. Looks up the book's server id with qfl. A book that was never
	 * uploaded goes straight to uploadBookBasic. Otherwise the server copy is removed through
	 * /Action/delBook.do first, and uploadBookBasic follows only if the server reports success.
	 * The local sbookid is left as it is; bookBasic overwrites it once the new server id arrives.
	 */
	public void prepareDeleteBook(String bookId) throws JSONException,
			IOException {

		Long sbookId = new BookDAOImpl()
				.qfl("select sbookid from book where bookId=?",
						new String[] { bookId });
		if (sbookId == null) {
			rets = "uploadBookBasic(" + bookId + ");";
			try {
				new Handler().post(new Runnable() {
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// This request goes to /Action/ instead of /bookUpload/ and sends only the server book
			// id.
			String uriAPI = MainActivity.httpPath + "/Action/delBook.do";

			try {
				HttpPost httpRequest = new HttpPost(uriAPI);
				List<NameValuePair> netParams = new ArrayList<NameValuePair>();

				netParams.add(new BasicNameValuePair("bookId", String
						.valueOf(sbookId)));

				httpRequest.setEntity(new UrlEncodedFormEntity(netParams,
						"UTF-8"));
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					if (strResult == null || strResult.equals("")) {
						rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");"
								+ "stopUpload();";
						try {
							new Handler().post(new Runnable() {
								public void run() {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						JSONObject jsonObject = getJSON(strResult);
						if (!jsonObject.getBoolean("success")) {
							rets = "navigator.notification.alert("
									+ JSONObject.quote(jsonObject.getString("message"))
									+ ", null , \"提示\", \"确定\");"
									+ "stopUpload();";
							try {
								new Handler().post(new Runnable() {
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							rets = "uploadBookBasic(" + bookId + ");";
							try {
								new Handler().post(new Runnable() {
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");"
							+ "stopUpload();";
					try {
						new Handler().post(new Runnable() {
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				uploadFailed();
			}
		}
	}

	/**
	 * Unlike sqlLiteral, null becomes an empty string and no quotes are added; callers write the
	 * quotes themselves, so a'b ends up as 'a''b' in the statement.
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? "" : value.replace("'", "''");
	}

	/**
	 * 上传书籍基本信息 否则提示上传失败 停止动画
	 * 
	 * @throws JSONException
	 * @throws IOException
	 * */
	@JavascriptInterface
	public void bookBasic(String bId) throws JSONException, IOException {
		/** 根据bookId获得book **/
		String sql = "select * from book where bookId=?";
		// Start of the whole-book chain after login. The book is read by its local id and, unlike
		// soleBookBasic, the book form is always posted, even when the row already has a server
		// id.
		String[] values = { bId };
		Book book = new BookDAOImpl().get(sql, values);

		// A missing book row is answered with an alert and stopUpload() instead of a request.
		if (book == null) {
			rets = "navigator.notification.alert(\"抱歉!本书籍暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
			try {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			/** 基本信息上传 **/
			String uriAPI = MainActivity.httpPath + "/bookUpload/bookBasic.do";
			HttpPost httpRequest;
			try {
				httpRequest = new HttpPost(uriAPI);

				/* 添加请求参数到请求对象 */
				List<NameValuePair> netParams = new ArrayList<NameValuePair>();
				netParams.add(new BasicNameValuePair("bookname", book
						.getBookName())); // 书名
				netParams.add(new BasicNameValuePair("authority", String
						.valueOf(book.getAuthority())));// 书籍权限
				netParams.add(new BasicNameValuePair("btId", "8"));// 书籍标签
				httpRequest.setEntity(new UrlEncodedFormEntity(netParams,
						"UTF-8"));
				// 发送请求并等待响应
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);
				// 若状态码为200 ok
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 取出响应字符串
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					if (strResult == null || strResult.equals("")) {
						rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
						try {
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						JSONObject obj = getJSON(strResult);
						if (!obj.getBoolean("success")) {
							rets = "navigator.notification.alert("
									+ JSONObject.quote(obj.getString("message"))
									+ ", null , \"提示\", \"确定\");stopUpload();";
							try {
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							/** 上传书籍图片 **/
							bookDao.update(
									"update book set ownername='"
											+ escapeSqlLiteral(obj.getString("ownerName"))
											+ "'"
											+ ",sbookid="
											+ Long.valueOf(obj.getString("sbookId"))
											+ " where bookid=" + Long.valueOf(bId));

							// The update just above stores ownername and the server id.
							// Long.valueOf turns both the server id and bId into numbers and
							// throws NumberFormatException, not caught here, if either is not
							// numeric. The script then passes the server id and the local id, e.g.
							// uploadBookImg(57,12), in bookImg's order.
							rets = "uploadBookImg(" + obj.getString("sbookId")
									+ "," + bId + ");";
							try {
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
					try {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				uploadFailed();
			}
		}
	}

	/**
	 * bookImg 上传书籍图片
	 * 
	 * @throws JSONException
	 * */
	@JavascriptInterface
	public void bookImg(String sid, String lid) throws JSONException {
		// Performs the same cover upload as soleBookImg, with sid as the server book id and lid as
		// the local one. Every outcome that continues leads to uplodChapterBasic(sid,lid), the
		// chapter loop of the whole-book chain.
		String sql = "select * from book where bookId=?";
		String[] values = { lid };
		Book book = bookDao.get(sql, values);
		if (book.getImg() == null || book.getImg().equals("")) {
			rets = "uplodChapterBasic(" + sid + "," + lid + ");";
			try {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				File file = new File(book.getImg());
				if (!file.exists()) {
					rets = "uplodChapterBasic(" + sid + "," + lid + ");";
					try {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					String RequestURL = MainActivity.httpPath + "/bookUpload/bookImg.do";
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(RequestURL);
					
					MultipartEntity mpEntity = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE);
					ContentBody cbFile = new FileBody(file);

					mpEntity.addPart("bookId", new StringBody(sid,
							"text/plain", Charset.forName("UTF-8")));
					// The base name is the text after the last '/', so /sdcard/books/cover.jpg
					// gives cover.jpg.
					String fileName = book.getImg().substring(
							book.getImg().lastIndexOf("/") + 1);
					mpEntity.addPart("fileName", new StringBody(fileName,
							"text/plain", Charset.forName("UTF-8")));// 文件名

					mpEntity.addPart("fileToUpload", cbFile);// sourceFileUri

					post.setEntity(mpEntity);
					HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(response
								.getEntity());
						if (strResult == null || strResult.equals("")) {
							rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
							try {
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							JSONObject obj = getJSON(strResult);
							if (!obj.getBoolean("success")) {
								rets = "navigator.notification.alert("
										+ JSONObject.quote(obj.getString("message"))
										+ ", null , \"提示\", \"确定\");stopUpload();";
								try {
									new Handler().post(new Runnable() {
										@Override
										public void run() {
											view.sendJavascript(rets);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								/** 上传章节基本信息 **/
								rets = "uplodChapterBasic(" + sid + "," + lid
										+ ");";
								try {
									new Handler().post(new Runnable() {
										@Override
										public void run() {
											view.sendJavascript(rets);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
						try {
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				uploadFailed();
			}
		}
	}

	/**
	 * 上传章节基本信息 否则提示上传失败 停止动画
	 * 
	 * @throws IOException
	 * 
	 * @throws JSONException
	 * */
	@JavascriptInterface
	public void chapterBasic(String sid, String lid) throws JSONException,
			IOException {

		// 升序
		String sql = "select * from chapter where bookid=? and schapterid is null order by chapterSequence limit 0 , 1 ";
		// Picks the next chapter: among this book's chapters with no schapterid, the one with the
		// lowest chapterSequence. A successful send stores schapterid, so each round removes one
		// chapter and the loop ends when this returns null. For example, with sequences 1, 2 and 3
		// and only 1 sent, this picks 2.
		String[] values = { lid };
		Chapter chapterDis = chapterDao.get(sql, values);
		if (chapterDis == null) {
			// This is the only place in the class that ends a chain with finishUpload() instead of
			// stopUpload().
			rets = "navigator.notification.alert(\"上传完毕!\", null , \"提示\", \"确定\");finishUpload();";
			try {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			/** 基本信息上传 **/
			String uriAPI = MainActivity.httpPath + "/bookUpload/chapterBasic.do";
			HttpPost httpRequest;
			try {
				httpRequest = new HttpPost(uriAPI);

				/* 添加请求参数到请求对象 */
				List<NameValuePair> netParams = new ArrayList<NameValuePair>();
				// Posts under the server book id sid, with the same fields as soleChapterBasic.
				netParams.add(new BasicNameValuePair("bookId", sid));
				netParams.add(new BasicNameValuePair("chapterName",
						chapterDis.getChapterName()));
				netParams.add(new BasicNameValuePair("sequence", String
						.valueOf(chapterDis.getChapterSequence())));
				netParams.add(new BasicNameValuePair("hide", String
						.valueOf(chapterDis.getHide())));

				httpRequest.setEntity(new UrlEncodedFormEntity(netParams,
						"UTF-8"));

				// 发送请求并等待响应
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);
				// 若状态码为200 ok
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 取出响应字符串
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					if (strResult == null || strResult.equals("")) {
						rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
						try {
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {

						JSONObject obj = getJSON(strResult);
						if (!obj.getBoolean("success")) {
							rets = "navigator.notification.alert("
									+ JSONObject.quote(obj.getString("message"))
									+ ", null , \"提示\", \"确定\");stopUpload();";
							try {
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							/** 上传图片和文字 **/
							/*
							 * schapterId editTime 更新 数据库
							 */
							bookDao.update("update chapter set schapterid="
									+ Long.valueOf(obj.getString("schapterId")) + ","
									+ "edittime='" + escapeSqlLiteral(obj.getString("edittime"))
									+ "'" + "  where chapterid="
									+ chapterDis.getChapterId());

							// schapterid is stored before any content is sent, so a chapter whose
							// later steps fail is still not picked again by the next round. The
							// script passes sid, lid and both chapter ids, e.g.
							// uplodChapterText(57,12,301,3).
							rets = "uplodChapterText(" + sid + "," + lid + ","
									+ obj.getString("schapterId") + ","
									+ chapterDis.getChapterId() + ");";
							try {
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
					try {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				uploadFailed();
			}
		}

	}

	/**
	 * chapterText 上传章节内容信息
	 * 
	 * @throws JSONException
	 * */
	@JavascriptInterface
	public void chapterText(String sid, String lid, String schapterId,
			String chapterId) throws JSONException {
		String sql = "select * from chapter where chapterId=?";
		String[] values = { chapterId };
		Chapter chapterDis = chapterDao.get(sql, values);
		// A chapter without a text path, or whose file is gone, goes straight to the next
		// chapter's basic step, so its picture, audio, video, record and decoration steps are not
		// run on this path.
		if (chapterDis.getChapterUrl() == null
				|| chapterDis.getChapterUrl().equals("")) {
			rets = "uplodChapterBasic(" + sid + "," + lid + ");";
			try {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				File fileDB = new File(chapterDis.getChapterUrl());
				if (!fileDB.exists()) {
					rets = "uplodChapterBasic(" + sid + "," + lid + ");";
					try {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					/* 先将字符串写入新文件 在上传文件 */
					File file = new File(fileConf.getFTxtTempDir()
							+ chapterDis.getChapterUrl().substring(chapterDis.getChapterUrl().lastIndexOf("/") + 1));
					// The temp copy is named after the stored file's base name inside the text
					// temp directory. Parent folders and the file are created on first use.
					if (!file.exists()) {
						file.getParentFile().mkdirs();
						file.createNewFile();
					}

					// Unlike soleChapterText, empty text is not padded, so an empty chapter
					// uploads a zero-byte file. getBytes() uses the platform default charset.
					ByteArrayInputStream is = new ByteArrayInputStream(
							chapterFileServ
									.getChapterStr(Long.valueOf(chapterId))
									.getBytes());
					OutputStream os = new FileOutputStream(file);
					byte[] buffer = new byte[8192]; // 8K
					int bytesRead;
					// Uses the same 8192-byte copy as soleChapterText; the streams are closed
					// before the multipart body reads the file.
					while ((bytesRead = is.read(buffer, 0, 8192)) != -1) {
						os.write(buffer, 0, bytesRead);

					}
					os.close();
					is.close();

					// 上传
					String RequestURL = MainActivity.httpPath+"/bookUpload/chapterText.do";
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(RequestURL);
					MultipartEntity mpEntity = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE);

					mpEntity.addPart("chapterId", new StringBody(schapterId,
							"text/plain", Charset.forName("UTF-8")));// chapterId
					String fileName = chapterDis.getChapterUrl().substring(
							chapterDis.getChapterUrl().lastIndexOf("/") + 1);
					mpEntity.addPart("fileName", new StringBody(fileName,
							"text/plain", Charset.forName("UTF-8")));// 文件名

					ContentBody cbFile = new FileBody(file);
					mpEntity.addPart("fileToUpload", cbFile);// sourceFileUri
					post.setEntity(mpEntity);
					HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(response
								.getEntity());
						if (strResult == null || strResult.equals("")) {
							rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
							try {
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							JSONObject obj = getJSON(strResult);
							if (!obj.getBoolean("success")) {
								rets = "navigator.notification.alert("
										+ JSONObject.quote(obj.getString("message"))
										+ ", null , \"提示\", \"确定\");stopUpload();";
								try {
									new Handler().post(new Runnable() {
										@Override
										public void run() {
											view.sendJavascript(rets);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								/** 上传章节插图 **/
								rets = "uplodChapterImgBasic(" + sid + "," + lid
										+ "," + schapterId + "," +chapterId+
										");";
								try {
									new Handler().post(new Runnable() {
										@Override
										public void run() {
											view.sendJavascript(rets);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
						try {
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				uploadFailed();
			}
		}
	}

	@JavascriptInterface
	public void chapterImgBasic(String sbookId,String bookId,String schapterId,String chapterId) throws JSONException, IOException {
		//图片上传
		Pics pic = picsDao.get("select * from pics where chapterid=? and  spicid is null order by picid limit 0,1", new String[]{chapterId});
		 // Runs the same picture loop as soleChapterImgBasic, but its scripts name the uplod
		 // functions of the whole-book chain. With no pictures left it moves to
		 // uplodChapterIAudioBasic.
		 if (pic == null){
			 //如果查询为空则开始音频上传
			 rets = "uplodChapterIAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
				try {
					Handler handler = new Handler();
					handler.post(new Runnable() {
						public void run () {
							view.sendJavascript(rets);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
		 }else {
		//上传图片至服务器
		 String uriAPI = MainActivity.httpPath + "/bookUpload/chapterImgBasic.do";
		 	try {
			    HttpPost httpRequest = new HttpPost(uriAPI);
			    List <NameValuePair> netParams = new ArrayList<NameValuePair>(); 
			    netParams.add(new BasicNameValuePair("chapterId", schapterId)); 
			    netParams.add(new BasicNameValuePair("startCount", String.valueOf(pic.getStartCount()))); 
			    netParams.add(new BasicNameValuePair("height", String.valueOf(pic.getHeight()))); 
				httpRequest.setEntity(new UrlEncodedFormEntity(netParams,"UTF-8"));
				HttpResponse httpResponse =
				  new DefaultHttpClient().execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				  String strResult = EntityUtils.toString(httpResponse.getEntity());
				  if (strResult == null || strResult.equals("")){
					  rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
						try {
							Handler handler = new Handler();
							handler.post(new Runnable() {
								public void run () {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
				  } else {
					  JSONObject jsonObject = getJSON(strResult);
					  if (!jsonObject.getBoolean("success")){
						  //表示上传未成功更改该表数据
						  bookDao.update("update pics set spicid=-1 where picid="+pic.getPicId());
						  // The update above marks the rejected picture -1, so this repeated call
						  // moves on to the next picture instead of looping on the same one.
						  rets = "addmsg("+JSONObject.quote(jsonObject.getString("message"))+");uplodChapterImgBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+"); ";
							try {
								Handler handler = new Handler();
								handler.post(new Runnable() {
									public void run () {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
					  } else {
						  //上传成功，修改该表的数据
						  long spicId = jsonObject.getLong("spicId");
						  // The server picture id is stored, then passed with the local picid,
						  // e.g. uplodChapterImg(57,12,301,3,880,45).
						  bookDao.update("update pics set spicid="+spicId+" where picid="+pic.getPicId());
						  rets = "uplodChapterImg("+sbookId+","+bookId+","+schapterId+","+chapterId+","+spicId+","+pic.getPicId()+");";
							try {
								Handler handler = new Handler();
								handler.post(new Runnable() {
									public void run () {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
					  }
				  }
				}else {
					rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
					try {
						Handler handler = new Handler();
						handler.post(new Runnable() {
							public void run () {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				uploadFailed();
			} 
		 }
	}
	
	@JavascriptInterface
	public void chapterImg(String sbookId,String bookId,String schapterId,String chapterId,String spicId,String picId) throws JSONException {
		//图片上传
		String[] params = new String[]{picId};
		// Uploads one picture file. Every outcome that continues returns to uplodChapterImgBasic,
		// which skips this row because its spicid is set.
		Pics pic = picsDao.get("select * from pics where picId=?", params);
		//上传图片至服务器
		if (pic.getPicUrl() == null || pic.getPicUrl().equals("")){
			 rets = "uplodChapterImgBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
				try {
					Handler handler = new Handler();
					handler.post(new Runnable() {
						public void run () {
							view.sendJavascript(rets);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
		}else{
			try {
		    	File file = new File(pic.getPicUrl());
		        if (!file.exists()){
		        	 rets = "uplodChapterImgBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
						try {
							Handler handler = new Handler();
							handler.post(new Runnable() {
								public void run () {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
		        }else{
			        String RequestURL = MainActivity.httpPath + "/bookUpload/chapterImg.do";
			        HttpClient  client = new  DefaultHttpClient();
					HttpPost  post =  new  HttpPost(RequestURL);
					MultipartEntity mpEntity = new  MultipartEntity (HttpMultipartMode.BROWSER_COMPATIBLE);
				    mpEntity.addPart("bookId", new  StringBody(sbookId, "text/plain", Charset.forName("UTF-8")));
				    // picId carries the server picture id from the basic step, and bookId the
				    // server book id.
				    mpEntity.addPart("picId", new  StringBody(spicId, "text/plain", Charset.forName("UTF-8")));
				    mpEntity.addPart("fileName", new  StringBody(pic.getPicUrl().substring(pic.getPicUrl().lastIndexOf("/")+1), "text/plain", Charset.forName("UTF-8")));
				    ContentBody cbFile = new  FileBody(file);
				    mpEntity.addPart("fileToUpload" , cbFile);
				    post.setEntity(mpEntity);
				    HttpResponse response =  client.execute(post); 
				    if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
						  String strResult = EntityUtils.toString(response.getEntity());
						  if (strResult == null || strResult.equals("")){
							  rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
								try {
									Handler handler = new Handler();
									handler.post(new Runnable() {
										public void run () {
											view.sendJavascript(rets);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
						  } else {
							  JSONObject jsonObject = getJSON(strResult);
							  if (!jsonObject.getBoolean("success")){
								  //表示上传未成功
								  rets = "addmsg("+JSONObject.quote(jsonObject.getString("message"))+");uplodChapterImgBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
									try {
										Handler handler = new Handler();
										handler.post(new Runnable() {
											public void run () {
												view.sendJavascript(rets);
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}
							  }  else {
								  rets = "uplodChapterImgBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
									try {
										Handler handler = new Handler();
										handler.post(new Runnable() {
											public void run () {
												view.sendJavascript(rets);
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}
							  }
						  }
				    }else {
				    	rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
						try {
							Handler handler = new Handler();
							handler.post(new Runnable() {
								public void run () {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
				    }
		       }
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				uploadFailed();
			} 
		}
	}
	
	@JavascriptInterface
	public void chapterIAudioBasic(String sbookId,String bookId,String schapterId,String chapterId) throws JSONException, IOException {
		//音频上传
		//如果查询为空则开始视频上传
		IAudio iAudio = iAudioDao.get("select * from iAudio where chapterid=? and  siAudioid is null order by iAudioid limit 0,1", new String[]{chapterId});
		 // Runs the same inline-audio loop as soleChapterIAudioBasic for the whole-book chain.
		 // With none left it moves to uplodChapterIVideoBasic.
		 if (iAudio == null){
			 rets = "uplodChapterIVideoBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
				try {
					Handler handler = new Handler();
					handler.post(new Runnable() {
						public void run () {
							view.sendJavascript(rets);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
		 }else {
		//上传音频至服务器
		 String uriAPI = MainActivity.httpPath + "/bookUpload/chapterIAudioBasic.do";
		 	try {
			    HttpPost httpRequest = new HttpPost(uriAPI);
			    List <NameValuePair> netParams = new ArrayList<NameValuePair>(); 
			    netParams.add(new BasicNameValuePair("chapterId", schapterId)); 
			    netParams.add(new BasicNameValuePair("startCount", String.valueOf(iAudio.getStartCount()))); 
			    netParams.add(new BasicNameValuePair("audioIntr", iAudio.getAudioIntr())); 
				httpRequest.setEntity(new UrlEncodedFormEntity(netParams,"UTF-8"));
				HttpResponse httpResponse =
				  new DefaultHttpClient().execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				  String strResult = EntityUtils.toString(httpResponse.getEntity());
				  if (strResult == null || strResult.equals("")){
					  rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
						try {
							Handler handler = new Handler();
							handler.post(new Runnable() {
								public void run () {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
				  } else {
					  JSONObject jsonObject = getJSON(strResult);
					  if (!jsonObject.getBoolean("success")){
						  //表示上传未成功更改该表数据
						  bookDao.update("update iaudio set siaudioid=-1 where iaudioid="+iAudio.getIaudioId());
						  // The update above marks the rejected audio row -1, so the repeated call
						  // reaches the next row.
						  rets = "addmsg("+JSONObject.quote(jsonObject.getString("message"))+");uplodChapterIAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+"); ";
							try {
								Handler handler = new Handler();
								handler.post(new Runnable() {
									public void run () {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
					  } else {
						  //上传成功，修改该表的数据
						  long siAudioId = jsonObject.getLong("siAudioId");
						  // The parsed server id is stored and then passed with the local
						  // iaudioid, e.g. uplodChapterIAudio(57,12,301,3,912,7).
						  bookDao.update("update iaudio set siaudioid="+siAudioId+" where iaudioid="+iAudio.getIaudioId());
						  rets = "uplodChapterIAudio("+sbookId+","+bookId+","+schapterId+","+chapterId+","+siAudioId+","+iAudio.getIaudioId()+");";
							try {
								Handler handler = new Handler();
								handler.post(new Runnable() {
									public void run () {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
					  }
				  }
				}else {
					rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
					try {
						Handler handler = new Handler();
						handler.post(new Runnable() {
							public void run () {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				uploadFailed();
			} 
		 }
	}
	
	@JavascriptInterface
	public void chapterIAudio(String sbookId,String bookId,String schapterId,String chapterId,String siaudioId,String iaudioId) throws JSONException {
		//音频上传
		String[] params = new String[]{iaudioId};
		// Uploads one inline-audio file. All outcomes that continue return to
		// uplodChapterIAudioBasic, which skips this row because its siaudioid is set.
		IAudio iAudio = iAudioDao.get("select * from iaudio where iaudioId=?", params);
		//上传音频至服务器
		if (iAudio.getAudioUrl() == null || iAudio.getAudioUrl().equals("")){
			 rets = "uplodChapterIAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
				try {
					Handler handler = new Handler();
					handler.post(new Runnable() {
						public void run () {
							view.sendJavascript(rets);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
		}else{
			try {
		    	File file = new File(iAudio.getAudioUrl());
		        if (!file.exists()){
		        	 rets = "uplodChapterIAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
						try {
							Handler handler = new Handler();
							handler.post(new Runnable() {
								public void run () {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
		        }else{
			        String RequestURL = MainActivity.httpPath + "/bookUpload/chapterIAudio.do";
			        HttpClient  client = new  DefaultHttpClient();
					HttpPost  post =  new  HttpPost(RequestURL);
					MultipartEntity mpEntity = new  MultipartEntity (HttpMultipartMode.BROWSER_COMPATIBLE);
				    mpEntity.addPart("bookId", new  StringBody(sbookId, "text/plain", Charset.forName("UTF-8")));
				    // iAudioId carries the server audio id from the basic step.
				    mpEntity.addPart("iAudioId", new  StringBody(siaudioId, "text/plain", Charset.forName("UTF-8")));
				    mpEntity.addPart("fileName", new  StringBody(iAudio.getAudioUrl().substring(iAudio.getAudioUrl().lastIndexOf("/")+1), "text/plain", Charset.forName("UTF-8")));
				    ContentBody cbFile = new  FileBody(file);
				    mpEntity.addPart("fileToUpload" , cbFile);
				    post.setEntity(mpEntity);
				    HttpResponse response =  client.execute(post); 
				    if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
						  String strResult = EntityUtils.toString(response.getEntity());
						  if (strResult == null || strResult.equals("")){
							  rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
								try {
									Handler handler = new Handler();
									handler.post(new Runnable() {
										public void run () {
											view.sendJavascript(rets);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
						  } else {
							  JSONObject jsonObject = getJSON(strResult);
							  if (!jsonObject.getBoolean("success")){
								  //表示上传未成功
								  rets = "addmsg("+JSONObject.quote(jsonObject.getString("message"))+");uplodChapterIAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
									try {
										Handler handler = new Handler();
										handler.post(new Runnable() {
											public void run () {
												view.sendJavascript(rets);
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}
							  }  else {
								  rets = "uplodChapterIAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
									try {
										Handler handler = new Handler();
										handler.post(new Runnable() {
											public void run () {
												view.sendJavascript(rets);
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}
							  }
						  }
				    }else {
				    	rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
						try {
							Handler handler = new Handler();
							handler.post(new Runnable() {
								public void run () {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
				    }
		       }
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				uploadFailed();
	        }
	   }
 }

	// Handles the JavaScript-facing upload steps for chapter videos and audios: it posts records to
	// the server, reads the JSON reply and sends the next script back to the web view.
	@JavascriptInterface
	public void chapterIVideoBasic(final String sbookId,final String bookId,final String schapterId,final String chapterId) throws JSONException, IOException{
		// Runs the iVideo loop for the whole-book chain. The early returns give the same outcomes
		// as the else branches in soleChapterIVideoBasic. With no video left, the chain moves to
		// uplodChapterSDAudioBasic.
		IVideo  iVideo=iVideoDao.get("select * from iVideo where chapterid=? and  siVideoid is null order by iVideoid limit 0,1", new String[]{chapterId});
		
		if(iVideo==null){
			rets="uplodChapterSDAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
			 try {
				 new Handler().post(new Runnable(){  
					 public void run(){  
						 view.sendJavascript(rets);
					 }  
				 });  
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 return;
		}
		String uriAPI = MainActivity.httpPath+"/bookUpload/chapterIVideoBasic.do";
    	try{
    		// 创建HttpPost对象
    		HttpPost httpRequest=new HttpPost(uriAPI); 
    		// 如果传递参数多的话，可以对传递的参数进行封装
    		List <NameValuePair> netParams=new ArrayList <NameValuePair>(); 
    		netParams.add(new BasicNameValuePair("chapterId",schapterId )); 
    		netParams.add(new BasicNameValuePair("startCount",String.valueOf(iVideo.getStartCount())));   
    		netParams.add(new BasicNameValuePair("VideoIntr",iVideo.getVideoIntr())); 
    		//设置请求参数项
    		httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));   
    		//执行请求返回相应
    		HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);  
    		//判断是否请求成功
    		if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){   
    			//获得响应信息 
    			String strResult=EntityUtils.toString(httpResponse.getEntity());  
    			if(strResult==null||strResult.equals("")){
    				rets="navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
    				try {
    					new Handler().post(new Runnable(){  
    						public void run(){  
    							view.sendJavascript(rets);
    						}  
    					});  
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    		   		return;
    		   	}
    			JSONObject jsonObject=getJSON(strResult);
   			 	if(!jsonObject.getBoolean("success")){
   			 		// The -1 mark drops this row from the siVideoid-is-null query, so the repeated
   			 		// call moves on.
   			 		bookDao.update("update iVideo set siVideoid=-1 where iVideoid="+iVideo.getIvideoId());
   			 		rets="addmsg("+JSONObject.quote(jsonObject.getString("message"))+");uplodChapterIVideoBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+"); ";
   			 		try {
   						 new Handler().post(new Runnable(){  
   						 public void run(){  
   							view.sendJavascript(rets);
   						 }  
   				    	});  
   					} catch (Exception e) {
   						e.printStackTrace();
   				    } 
   			 	}else{
   			 		// siVideoId is read as a long and used in both the SQL and the script, e.g.
   			 		// uplodChapterIVideo(57,12,301,3,77,5).
   			 		long siVideoId=jsonObject.getLong("siVideoId");
   			 		bookDao.update("update iVideo set siVideoid="+siVideoId+" where iVideoid="+iVideo.getIvideoId());
   			 		rets="uplodChapterIVideo("+sbookId+","+bookId+","+schapterId+","+chapterId+","+siVideoId+","+iVideo.getIvideoId()+");";
   			 		try {
   						 new Handler().post(new Runnable(){  
   						 public void run(){  
   			 		 		view.sendJavascript(rets);
   						 }  
   				    	});  
   					} catch (Exception e) {
		 				e.printStackTrace();
   				    } 
    			}
   		   	}else{
   		   		rets="navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
   		   		try {
   					 new Handler().post(new Runnable(){  
   					 public void run(){  
   			   	   		view.sendJavascript(rets);
   					 }  
   			    	});  
   				} catch (Exception e) {
   						e.printStackTrace();
   			    } 
   		   
   		   		return;
   		   	}	   
    	}catch(ClientProtocolException e){
    		e.printStackTrace();
    	}catch(UnsupportedEncodingException e){
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    		uploadFailed();
    	}
	}
	@JavascriptInterface
	public void chapterIVideo(final String sbookId,final String bookId,final String schapterId,final String chapterId,final String siVideoId,String iVideoId) throws JSONException{
		// Uploads one video file under its server id. Every outcome that continues returns to
		// uplodChapterIVideoBasic.
		IVideo  iVideo=iVideoDao.get("select * from iVideo where iVideoId=?", new String[]{iVideoId});
		if(iVideo.getVideoUrl()==null||iVideo.getVideoUrl().equals("")){
			rets="uplodChapterIVideoBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
			try {
				 new Handler().post(new Runnable(){  
				 public void run(){  
			 		 view.sendJavascript(rets);
					}  
			    });  
			} catch (Exception e) {
					e.printStackTrace();
			} 
			return;
		}
		try{
			File file=new File(iVideo.getVideoUrl());
			if(!file.exists()){
				rets="uplodChapterIVideoBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
				try {
					new Handler().post(new Runnable(){  
					public void run(){  
				 		view.sendJavascript(rets);
					}  
			    	});  
				} catch (Exception e) {
					e.printStackTrace();
				} 
				return;
			}
			String RequestURL = MainActivity.httpPath+"/bookUpload/chapterIVideo.do";
			HttpClient client = new DefaultHttpClient();    
			HttpPost post = new HttpPost(RequestURL);  
			MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE );     
			mpEntity.addPart("bookId", new StringBody(sbookId,"text/plain", Charset.forName("UTF-8")));  
			// iVideoId carries the server video id, siVideoId, from the basic step.
			mpEntity.addPart("iVideoId", new StringBody(siVideoId,"text/plain", Charset.forName("UTF-8"))); 
			mpEntity.addPart("fileName", new StringBody(iVideo.getVideoUrl().substring(iVideo.getVideoUrl().lastIndexOf("/")+1),"text/plain", Charset.forName("UTF-8")));   
			ContentBody cbFile = new FileBody(file);    
			mpEntity.addPart("fileToUpload", cbFile);    
			post.setEntity(mpEntity);   
			HttpResponse response = client.execute(post);  
			if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				String strResult=EntityUtils.toString(response.getEntity());  
				if(strResult==null||strResult.equals("")){
					rets="navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
					try {
						new Handler().post(new Runnable(){  
						public void run(){  
				   	   		view.sendJavascript(rets);
						}  
				    	});  
					} catch (Exception e) {
						e.printStackTrace();
				    } 
				}else{
					JSONObject jsonObject=getJSON(strResult);
					if(!jsonObject.getBoolean("success")){
						rets="addmsg("+JSONObject.quote(jsonObject.getString("message"))+");uplodChapterIVideoBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
						try {
							new Handler().post(new Runnable(){  
							public void run(){  
						 		view.sendJavascript(rets);
							}  
					    	});  
						} catch (Exception e) {
							e.printStackTrace();
						} 	
					}else{
						rets="uplodChapterIVideoBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
						try {
							new Handler().post(new Runnable(){  
							public void run(){  
						 		view.sendJavascript(rets);
							}  
					    	});  
						} catch (Exception e) {
							e.printStackTrace();
						} 	
					}	
				}
			}else{
		   		rets="navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
		   		try {
					new Handler().post(new Runnable(){  
					public void run(){  
			   	   		view.sendJavascript(rets);
					}  
			    	});  
				} catch (Exception e) {
					e.printStackTrace();
			    } 	
			}
		}catch(MalformedURLException e) {    
			e.printStackTrace();    
		}catch(IOException e){    
			e.printStackTrace();    
			uploadFailed();
		}
	}
	
	@JavascriptInterface
	public void chapterSDAudioBaisc(final String sbookId,final String bookId,final String schapterId,final String chapterId) throws JSONException, IOException{
		// Runs the same locked=1 audio loop as soleChapterSDAudioBaisc for the whole-book chain.
		// With none left it moves to uplodChapterSDRecord.
		Audios audio=audiosDao.get("select * from audios where chapterid=?" +
				" and locked=1 and  saudioid is null " +
				"  order by audioid limit 0,1", new String[]{chapterId});
		 if(audio==null){
			 rets="uplodChapterSDRecord("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
			 try {
				 new Handler().post(new Runnable(){  
					 public void run(){  
						 view.sendJavascript(rets);
					 }  
				 });  
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 return;
		 }
		 // The same date pattern as the single-chapter step, with a new instance per call.
		 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		 String uriAPI = MainActivity.httpPath+"/bookUpload/chapterSDAudioBasic.do";
		 try{
    		// 创建HttpPost对象
    		HttpPost httpRequest=new HttpPost(uriAPI); 
    		// 如果传递参数多的话，可以对传递的参数进行封装
    		List <NameValuePair> netParams=new ArrayList <NameValuePair>(); 
    		netParams.add(new BasicNameValuePair("chapterId",schapterId )); 
    		netParams.add(new BasicNameValuePair("startCount",String.valueOf(audio.getStartCount())));   
    		netParams.add(new BasicNameValuePair("addTime",df.format(audio.getAddTime()))); 
    		//设置请求参数项
    		httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));   
    		//执行请求返回相应
    		HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);  
    		//判断是否请求成功
    		if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){   
    			//获得响应信息 
    			String strResult=EntityUtils.toString(httpResponse.getEntity());  
    			if(strResult==null||strResult.equals("")){
    				rets="navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
    				try {
    					new Handler().post(new Runnable(){  
    						public void run(){  
    							view.sendJavascript(rets);
    						}  
    					});  
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    		   		return;
    		   	}
    			JSONObject jsonObject=getJSON(strResult);
   			 	if(!jsonObject.getBoolean("success")){
   			 		// The -1 mark keeps this rejected row out of the next query.
   			 		bookDao.update("update audios set saudioid=-1 where audioid="+audio.getAudioId());
   			 		rets="addmsg("+JSONObject.quote(jsonObject.getString("message"))+");uplodChapterSDAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+"); ";
   			 		try {
   						 new Handler().post(new Runnable(){  
   						 public void run(){  
   							view.sendJavascript(rets);
   						 }  
   				    	});  
   					} catch (Exception e) {
   						e.printStackTrace();
   				    } 
   			 	}else{
   			 		// sAudioId is parsed as a long and passed with the local audioid, e.g.
   			 		// uplodChapterSDAudio(57,12,301,3,640,21).
   			 		long sAudioId=jsonObject.getLong("sAudioId");
   			 		bookDao.update("update audios set saudioid="+sAudioId+" where audioId="+audio.getAudioId());
   			 		rets="uplodChapterSDAudio("+sbookId+","+bookId+","+schapterId+","+chapterId+","+sAudioId+","+audio.getAudioId()+");";
   			 		try {
   						 new Handler().post(new Runnable(){  
   						 public void run(){  
   			 		 		view.sendJavascript(rets);
   						 }  
   				    	});  
   					} catch (Exception e) {
		 				e.printStackTrace();
   				    } 
    			}
   		   	}else{
   		   		rets="navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
   		   		try {
   					 new Handler().post(new Runnable(){  
   					 public void run(){  
   			   	   		view.sendJavascript(rets);
   					 }  
   			    	});  
   				} catch (Exception e) {
   						e.printStackTrace();
   			    } 
   		   
   		   		return;
   		   	}	   
    	}catch(ClientProtocolException e){
    		e.printStackTrace();
    	}catch(UnsupportedEncodingException e){
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    		uploadFailed();
    	}
	}
	
	@JavascriptInterface
	public void chapterSDAudio(final String sbookId,final String bookId,final String schapterId,final String chapterId,final String saudioId,String audioId) throws JSONException{
		// Uploads one recorded-audio file under its server id. Every outcome that continues
		// returns to uplodChapterSDAudioBasic.
		Audios audio=audiosDao.get("select * from audios where audioId=?", new String[]{audioId});
		if(audio.getAudioUrl()==null||audio.getAudioUrl().equals("")){
			rets="uplodChapterSDAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
			try {
				 new Handler().post(new Runnable(){  
				 public void run(){  
			 		 view.sendJavascript(rets);
					}  
			    });  
			} catch (Exception e) {
					e.printStackTrace();
			} 
			return;
		}
		try{
			File file=new File(audio.getAudioUrl());
			if(!file.exists()){
				rets="uplodChapterSDAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
				try {
					new Handler().post(new Runnable(){  
					public void run(){  
				 		view.sendJavascript(rets);
					}  
			    	});  
				} catch (Exception e) {
					e.printStackTrace();
				} 
				return;
			}
			String RequestURL = MainActivity.httpPath+"/bookUpload/chapterSDAudio.do";
			HttpClient client = new DefaultHttpClient();    
			HttpPost post = new HttpPost(RequestURL);  
			MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE );     
			mpEntity.addPart("bookId", new StringBody(sbookId,"text/plain", Charset.forName("UTF-8")));  
			// audioId carries the server id saudioId, not the local one.
			mpEntity.addPart("audioId", new StringBody(saudioId,"text/plain", Charset.forName("UTF-8"))); 
			mpEntity.addPart("fileName", new StringBody(audio.getAudioUrl().substring(audio.getAudioUrl().lastIndexOf("/")+1),"text/plain", Charset.forName("UTF-8")));   
			ContentBody cbFile = new FileBody(file);    
			mpEntity.addPart("fileToUpload", cbFile);    
			post.setEntity(mpEntity);   
			HttpResponse response = client.execute(post);  
			if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				String strResult=EntityUtils.toString(response.getEntity());  
				if(strResult==null||strResult.equals("")){
					rets="navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
					try {
						new Handler().post(new Runnable(){  
						public void run(){  
				   	   		view.sendJavascript(rets);
						}  
				    	});  
					} catch (Exception e) {
						e.printStackTrace();
				    } 
				}else{
					JSONObject jsonObject=getJSON(strResult);
					if(!jsonObject.getBoolean("success")){
						rets="addmsg("+JSONObject.quote(jsonObject.getString("message"))+");uplodChapterSDAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
						try {
							new Handler().post(new Runnable(){  
							public void run(){  
						 		view.sendJavascript(rets);
							}  
					    	});  
						} catch (Exception e) {
							e.printStackTrace();
						} 	
					}else{
						rets="uplodChapterSDAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
						try {
							new Handler().post(new Runnable(){  
							public void run(){  
						 		view.sendJavascript(rets);
							}  
					    	});  
						} catch (Exception e) {
							e.printStackTrace();
						} 	
					}	
				}
			}else{
		   		rets="navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
		   		try {
					new Handler().post(new Runnable(){  
					public void run(){  
			   	   		view.sendJavascript(rets);
					}  
			    	});  
				} catch (Exception e) {
					e.printStackTrace();
			    } 	
			}
		}catch(MalformedURLException e) {    
			e.printStackTrace();    
		}catch(IOException e){    
			e.printStackTrace();    
			uploadFailed();
		}
	}

	/**
	 * JavaScript bridge methods that send chapter records, decorations and
	 * session data to the server and push the resulting script calls back
	 * to the web view.
	 */
	@JavascriptInterface
	public void chapterSDRecord(String sbookId, String bookId, String schapterId,
			String chapterId) throws JSONException, IOException {
		// 根据章节ID查找播放记录
		Record record = recordDao
				.get("select * from record where chapterid=?"
						+ " and locked=1 and  srecordid is null   order by recordid limit 0,1", new String[] { chapterId });
		// Runs the same record loop as soleChapterSDRecord: each success or rejection calls this
		// step again until no locked=1 record without srecordid is left, and then the chain moves
		// to uplodChapterDecoration.
		if (record == null) {
			rets = "uplodChapterDecoration(" + sbookId + "," + bookId + "," + schapterId
					+ "," + chapterId + ");";
			try {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		// 设置日期时间的格式
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String uriAPI = MainActivity.httpPath
			+ "/bookUpload/chapterSDRecord.do";
		try {
			// 创建http post请求
			HttpPost httpRequest = new HttpPost(uriAPI);
			// 设置传递的参数
			List<NameValuePair> netParams = new ArrayList<NameValuePair>();
			netParams.add(new BasicNameValuePair("chapterId", schapterId));
			netParams.add(new BasicNameValuePair("startCount", String
					.valueOf(record.getStartCount())));
			netParams.add(new BasicNameValuePair("addTime", df.format(record
					.getAddTime())));
			netParams.add(new BasicNameValuePair("record", record.getRecord()));
			// 设置请求参数
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			// 返回码为200时读取请求结果
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获取HttpEntity
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				if (strResult == null || strResult.equals("")) {
					rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
					try {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				JSONObject jsonObject = getJSON(strResult);
				if (!jsonObject.getBoolean("success")) {
					bookDao.update("update record set srecordid=-1 where recordid="
							+ record.getRecordId());
					rets = "addmsg(" + JSONObject.quote(jsonObject.getString("message"))
							+ ");uplodChapterSDRecord(" + sbookId + "," + bookId + ","
							+ schapterId + "," + chapterId + "); ";
					try {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				} else {
					// sRecordId is read as a long here, so a non-numeric value throws
					// JSONException, while soleChapterSDRecord reads it as a string.
					bookDao.update("update record set srecordid="
							+ jsonObject.getLong("sRecordId") + " where recordId="
							+ record.getRecordId());
					rets = "uplodChapterSDRecord(" + sbookId + "," + bookId
							+ "," + schapterId + "," + chapterId + ");";
					try {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
			} else {
				rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
				try {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							view.sendJavascript(rets);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		} catch (@SuppressWarnings("hiding") ClientProtocolException e) {
			// Only ClientProtocolException and UnsupportedEncodingException are caught. Any other
			// IOException from execute or from reading the body leaves through the throws clause,
			// so uploadFailed is not called and the page gets no script.
			e.printStackTrace();
		} catch (@SuppressWarnings("hiding") UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// 上传标注
	@JavascriptInterface
	public void chapterDecoration(String sbookId, String bookId, String chapterIds,
			String schapterId, String chapterId) throws JSONException, IOException {
		// 根据章节ID查找标注
		List<Decoration> ld = decorationDao
				.query("select * from decoration where chapterid=?", new String[] { chapterId });
		// 判断是否有标注
		if (ld == null || ld.size() == 0) {
			// After the decoration step the whole-book chain returns to uplodChapterBasic for the
			// next chapter. This happens when there are no decorations and after a success or a
			// rejection; only an empty or non-200 answer stops it.
			rets = "uplodChapterBasic(" + sbookId + "," + bookId + ");";
			try {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		// 合并标注
		String dtypeStr = String.valueOf(ld.get(0).getDecoType());
		String startStr = String.valueOf(ld.get(0).getStart());
		String endStr = String.valueOf(ld.get(0).getEnd());
		// Uses the same comma joining as soleChapterDecoration: three decorations of types 1, 2
		// and 1 give dtypeStr "1,2,1".
		for (int i = 1; i < ld.size(); i++) {
			dtypeStr += "," + String.valueOf(ld.get(i).getDecoType());
			startStr += "," + String.valueOf(ld.get(i).getStart());
			endStr += "," + String.valueOf(ld.get(i).getEnd());
		}

		// 开始上传
		String uriAPI = MainActivity.httpPath
				+ "/bookUpload/chapterDecoration.do";

		try {
			// 创建http post请求
			HttpPost httpRequest = new HttpPost(uriAPI);
			// 设置传递的参数
			List<NameValuePair> netParams = new ArrayList<NameValuePair>();
			netParams.add(new BasicNameValuePair("chapterId", schapterId));
			netParams.add(new BasicNameValuePair("dtypeStr", dtypeStr));
			netParams.add(new BasicNameValuePair("startStr", startStr));
			netParams.add(new BasicNameValuePair("endStr", endStr));
			// 设置请求参数
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			// 返回码为200时读取请求结果
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获取HttpEntity
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				if (strResult == null || strResult.equals("")) {
					rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
					try {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				JSONObject jsonObject = getJSON(strResult);
				if (!jsonObject.getBoolean("success")) {
					// A rejected decoration list is reported, and the chain still moves on to the
					// next chapter because this chapter's schapterid is already set.
					rets = "addmsg(" + JSONObject.quote(jsonObject.getString("message"))
							+ ");uplodChapterBasic(" + sbookId + "," + bookId + ");";
					try {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				} else {
					rets = "uplodChapterBasic(" + sbookId + "," + bookId + ");";
					try {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
			} else {
				rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
				try {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							view.sendJavascript(rets);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		} catch (@SuppressWarnings("hiding") ClientProtocolException e) {
			// As in chapterSDRecord, any other IOException leaves through the throws clause
			// without a script to the page.
			e.printStackTrace();
		} catch (@SuppressWarnings("hiding") UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void incrementalUpload(String sbookId, String bookId, String uname,
			String upassword) throws JSONException, IOException {
	}
	
	/**
	 * First step of the whole-book upload. It posts the login name and password to setSession.do
	 * as a UTF-8 form, and only a success answer leads to uploadBookBasic(bookId). The credentials
	 * are sent as given and not kept by this class.
	 */
	@JavascriptInterface
	public void startUploadBook(String bookId,String uname,String upassword) throws JSONException {
		// 校验用户名密码
		String uriAPI = MainActivity.httpPath + "/bookUpload/setSession.do";
		// 实例化HttpPost对象
		HttpPost httpRequest = new HttpPost(uriAPI);
		// Post提交参数设置
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("ReadLoginName", uname));
		netParams.add(new BasicNameValuePair("ReadLoginPass", upassword));
		try {
			// 发出HTTP request
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			// 取得HTTP response
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);

			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The body is decoded explicitly as UTF-8 here, while the upload steps use
				// EntityUtils' default decoding.
				String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				if (strResult == null || strResult.equals("")) {
					// An empty answer ends with stopDownload() rather than stopUpload().
					this.rets = "navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", null , \"提示\", \"确定\");stopDownload();";
					try {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				JSONObject jsonObject = getJSON(strResult);
				if (!jsonObject.getBoolean("success")) {
					// success false shows a fixed alert instead of the server's message, followed
					// by stopUpload().
					this.rets = "navigator.notification.alert(\"服务器上账号密码改变,请重新登录!\", null , \"提示\", \"确定\");stopUpload();";
					try {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				} else {
					// Only the local book id is passed on; bookBasic looks up everything else from
					// the local row.
					this.rets = "uploadBookBasic("+ bookId + ");";
					try {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
			} else {
				this.rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", null , \"提示\", \"确定\");stopUpload();";
				try {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							view.sendJavascript(rets);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		} catch (@SuppressWarnings("hiding") ClientProtocolException e) {
			e.printStackTrace();
		} catch (@SuppressWarnings("hiding") UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (@SuppressWarnings("hiding") IOException e) {
			e.printStackTrace();
		}
		// Every branch inside the try returns, so this trailing alert runs only after one of the
		// three exceptions caught above.
		this.rets = "navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", null , \"提示\", \"确定\");stopDownload();";
		try {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					view.sendJavascript(rets);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Login step of the single-chapter upload. It uses the same form and the same replies as
	 * startUploadBook; on success it chooses where the chain starts.
	 */
	@JavascriptInterface
	public void uploadSole(String sbookId,String bookId,String schapterId,String chapterId,String uname,String upassword) throws JSONException {
		// 校验用户名密码
		String uriAPI = MainActivity.httpPath + "/bookUpload/setSession.do";
		// 实例化HttpPost对象
		HttpPost httpRequest = new HttpPost(uriAPI);
		// Post提交参数设置
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("ReadLoginName", uname));
		netParams.add(new BasicNameValuePair("ReadLoginPass", upassword));
		try {
			// 发出HTTP request
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			// 取得HTTP response
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);

			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
				if (strResult == null || strResult.equals("")) {
					this.rets = "navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", null , \"提示\", \"确定\");stopDownload();";
					try {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				JSONObject jsonObject = getJSON(strResult);
				if (!jsonObject.getBoolean("success")) {
					this.rets = "navigator.notification.alert(\"服务器上账号密码改变,请重新登录!\", null , \"提示\", \"确定\");stopUpload();";
					try {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				} else {
					// An empty sbookId starts the chain at the book step with only the chapter id,
					// e.g. uploadSoleBookBasic(3). Otherwise it starts at the chapter step, e.g.
					// uploadSoleChapterBasic(57,12,3).
					if (sbookId.equals("")) {
						this.rets = "uploadSoleBookBasic("+ chapterId + ");";
					} else {
						this.rets = "uploadSoleChapterBasic("+ sbookId + "," + bookId + ","+ chapterId + ");";
					}
					try {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
			} else {
				this.rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", null , \"提示\", \"确定\");stopUpload();";
				try {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							view.sendJavascript(rets);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		} catch (@SuppressWarnings("hiding")ClientProtocolException e) {
			e.printStackTrace();
		} catch (@SuppressWarnings("hiding")UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (@SuppressWarnings("hiding")IOException e) {
			e.printStackTrace();
		}
		// Reached only after one of the caught exceptions, as in startUploadBook.
		this.rets = "navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", null , \"提示\", \"确定\");stopDownload();";
		try {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					view.sendJavascript(rets);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
