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
import com.book.model.Book;
import com.book.model.Chapter;
import com.solbeno.newui.MainActivity;
import com.service.implement.ChapterFileServImpl;
import com.utils.FileConf;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.apache.http.HttpResponse;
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
	private BookDAOImpl bookDao;
	private ChapterDAOImpl chapterDao;
	private PicsDAOImpl picsDao;
	private IAudioDAOImpl iAudioDao;
	private IVideoDAOImpl iVideoDao;
	private AudiosDAOImpl audiosDao;
	private RecordDAOImpl recordDao;
	private DecorationDAOImpl decorationDao;
	private ChapterFileServImpl chapterFileServ;
	private FileConf fileConf;

	private Context context = null;
	private CordovaWebView view = null;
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
		fileConf = new FileConf(MainActivity.dataPath + "/ysdataNU/books/",
				MainActivity.dataPath + "/ysdataNU/bookTmp/", MainActivity.dataPath + "/ysdataNU/resource/", "");
	}

	public JSONObject getJSON(String str) throws JSONException {
		return new JSONObject(str);
	}

	private static String sqlLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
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
		Book book = bookDao.get("select * from book where bookid=(select bookid from chapter where chapterid=?)", new String[] { chapterId });
        if (book.getSbookId() == null) {
            String shbookId = String.valueOf(book.getSbookId());
            String hbookId = String.valueOf(book.getBookId());
			soleChapterBasic(shbookId,hbookId,String.valueOf(chapterId));
        } else {
            String uriAPI = MainActivity.httpPath + "/bookUpload/bookBasic.do";
            try {
                HttpPost httpRequest = new HttpPost(uriAPI);
                List<NameValuePair> netParams = new ArrayList<NameValuePair>();
                netParams.add(new BasicNameValuePair("bookname", book.getBookName()));
                netParams.add(new BasicNameValuePair("authority",String.valueOf(book.getAuthority())));
                netParams.add(new BasicNameValuePair("btId","8"));
                httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
                HttpResponse httpResponse = new DefaultHttpClient()
                        .execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    Log.d("200", "result200");
                    String strResult = EntityUtils.toString(httpResponse
                            .getEntity());
                    Log.d("strResult", strResult);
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
                            rets = "navigator.notification.alert(\""
                                    + jsonObject.getString("message")
                                    + "\", null , \"\u63d0\u793a\", \"\u786e\u5b9a\");location.reload();";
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
                            bookDao.update("update book set ownerid="
                                    + sqlLiteral(jsonObject.getString("ownerId"))
                                    + ",ownername="
                                    + sqlLiteral(jsonObject.getString("ownerName"))
                                    + ",sbookid="
                                    + sqlLiteral(jsonObject.getString("sbookId"))
                                    + " where bookid=" + book.getBookId());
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
	public void soleChapterBasic(String shbookId, String hbookId,String chapterId) throws IOException, JSONException {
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
            String uriAPI = MainActivity.httpPath + "/bookUpload/chapterBasic.do";
            try {
                HttpPost httpRequest = new HttpPost(uriAPI);
                List<NameValuePair> netParams = new ArrayList<NameValuePair>();
                netParams.add(new BasicNameValuePair("bookId", shbookId));
                netParams.add(new BasicNameValuePair("chapterName", chapter.getChapterName()));
                netParams.add(new BasicNameValuePair("sequence",String.valueOf(chapter.getChapterSequence())));
                netParams.add(new BasicNameValuePair("hide",String.valueOf(chapter.getHide())));
                httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
                HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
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
                        if (!jsonObject.getBoolean("success")) {// rejected by the server
                            rets = "navigator.notification.alert(\""
                                    + jsonObject.getString("message")
                                    + "\", null , \"\u63d0\u793a\", \"\u786e\u5b9a\");stopUpload();";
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
                            bookDao.update("update chapter set schapterid="
                                    + sqlLiteral(jsonObject.getString("schapterId"))
                                    + ",edittime="
                                    + sqlLiteral(jsonObject.getString("edittime"))
                                    + " "
                                    + " where chapterid="
                                    + chapter.getChapterId());
                            rets = "uploadSoleChapterText("
                                    + shbookId + ","
                                    + hbookId + ","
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
		String sql = "select * from book where bookId=?";
		String[] params = { bookId };
		final Book book = bookDao.get(sql, params);
		if (book.getImg() == null|| book.getImg().equals("")) {
			rets = "uploadSoleChapterBasic(" + sbookId + "," + bookId +  ");";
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
                if (file == null) {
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
					MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					mpEntity.addPart("bookId", new StringBody(sbookId, "text/plain",Charset.forName("UTF-8")));
					mpEntity.addPart("fileName",new StringBody(book.getImg().substring(book.getImg().lastIndexOf("/") + 1), "text/plain",Charset.forName("UTF-8")));
					ContentBody cbFile = new FileBody(file);
					mpEntity.addPart("fileToUpload", cbFile);
					post.setEntity(mpEntity);
					HttpResponse response = client.execute(post);
                    if (response.getStatusLine().getStatusCode() == 200) {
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
                                rets = "navigator.notification.alert(\""
                                        + jsonObject.getString("message")
                                        + "\", null , \"\u63d0\u793a\", \"\u786e\u5b9a\");stopUpload();";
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
                                rets = "uploadSoleChapterBasic(" + sbookId + ","+ bookId  +");";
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
			}
		}
	}
}
