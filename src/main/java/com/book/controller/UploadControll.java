/*
 * Uploads one locally stored chapter to the server, and its book as well when the server has none.
 * The upload runs as a chain of HTTP steps driven through the Cordova web view. Each public step
 * makes one request with the shared client and session cookie, writes the returned server ids into
 * the local tables, and posts a script to the page: either a page function named after the next
 * step, or an alert that ends in stopUpload() or finishUpload(). uploadSole must run first, since
 * it logs in, keeps JSESSIONID and clears the chapter's server ids. The order is book basics,
 * cover, chapter basics, text, then pictures, inline audio, inline video, recorded audio and
 * records one row per call, and finally decorations, with every step passing its script through
 * the shared field rets.
 */
package com.book.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadControll {
	private Context context=null;
	private BookDAOImpl bookDao;
	private ChapterDAOImpl chapterDao;
	private PicsDAOImpl picsDao;
	private IAudioDAOImpl iAudioDao;
	private IVideoDAOImpl iVideoDao;
	private AudiosDAOImpl audiosDao;
	private RecordDAOImpl recordDao;
	private DecorationDAOImpl decorationDao;
	/**
	 * Receives every script built in rets. Those scripts call page functions such as stopUpload,
	 * finishUpload and addmsg, and functions named like the upload steps of this class, so the ids
	 * travel from step to step only through the page.
	 */
	private org.apache.cordova.CordovaWebView view=null;
	/**
	 * Holds the directory layout built under MainActivity.dataPath; here only its text temp
	 * directory is read, by uploadSoleChapterText.
	 */
	private FileConf fileConf;
	private ChapterFileServImpl chapterFileServ;
	/**
	 * One client per instance, so all steps of a chain run on the same instance share its
	 * connection handling and cookie store; uploadSole reads the session cookie out of that store.
	 */
	private DefaultHttpClient  httpClient;
	/**
	 * Script for the page from the latest step. Each posted Runnable reads this field when it
	 * runs, not when it is posted, so rets must not be assigned again before that Runnable has run
	 * or the page receives the newer script.
	 */
	private String rets="";
	/**
	 * Static, so it is shared by all instances: set by uploadSole after a successful login, then
	 * sent as a Cookie header on every later request while it is non-null.
	 */
	public static String JSESSIONID=null;
	 /**
	  * Builds its own DAO and service objects and a single HTTP client; the fileConf paths are
	  * fixed from MainActivity.dataPath at this moment, so that value has to be set before an
	  * instance is made.
	  */
	 public UploadControll(Context context,CordovaWebView view) {
		 this.context=context;
		 this.view=view;
		 this.bookDao=new BookDAOImpl();
		 this.chapterDao=new ChapterDAOImpl();
		 this.picsDao=new PicsDAOImpl();
		 this.iAudioDao=new IAudioDAOImpl();
		 this.iVideoDao=new IVideoDAOImpl();
		 this.audiosDao=new AudiosDAOImpl();
		 this.recordDao=new RecordDAOImpl();
		 this.decorationDao=new DecorationDAOImpl();
		 this.chapterFileServ=new ChapterFileServImpl();
		 fileConf=new FileConf(MainActivity.dataPath+"/ysdataNU/books/",MainActivity.dataPath+"/ysdataNU/bookTmp/",MainActivity.dataPath+"/ysdataNU/resource/","");
		 this.httpClient=new DefaultHttpClient(); 
	 }
	/**
	 * Parses a server reply; a body that is not a JSON object throws JSONException, which no
	 * upload step catches, so the step ends without sending the page any script.
	 */
	public  JSONObject getJSON(String jsonString) throws JSONException {
		return new JSONObject(jsonString);
	}
	/**
	 * Turns a server value into a SQL literal for the concatenated statements below: a whole
	 * number after trimming is written bare, anything else goes through sqlText. For example " 42"
	 * gives 42, "12a" gives '12a', and a number too large for a long also fails parsing and is
	 * quoted as text.
	 */
	private static String sqlValue(String value){
		// A Java null becomes the SQL keyword NULL rather than the quoted word.
		if(value==null)
			return "null";
		try{
			return String.valueOf(Long.parseLong(value.trim()));
		}catch(NumberFormatException e){
			return sqlText(value);
		}
	}
	/**
	 * Wraps a value in single quotes and doubles every quote inside, so O'Neil becomes 'O''Neil'
	 * and stays one SQL string literal.
	 */
	private static String sqlText(String value){
		if(value==null)
			return "null";
		return "'"+value.replace("'","''")+"'";
	}
	/**
	 * Same split as sqlValue but for script text: "305" is inlined as 305, any other value becomes
	 * a JavaScript string literal through JSONObject.quote, which escapes quotes, backslashes and
	 * line breaks; null gives the script keyword null.
	 */
	private static String jsValue(String value){
		if(value==null)
			return "null";
		try{
			return String.valueOf(Long.parseLong(value.trim()));
		}catch(NumberFormatException e){
			return JSONObject.quote(value);
		}
	}
	/** Tells the page that the upload failed before the server answered (no network, unreadable file), so that it stops. */
	private void uploadFailed(){
		// Both this alert and the other error alerts in this class call stopUpload from the alert
		// callback, so the page leaves its upload state only after the user closes the box.
		rets="navigator.notification.alert(\"抱歉!本书籍暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
		try{
    		  // new Handler() binds to the Looper of the calling thread and the send happens when
    		  // that Looper runs the Runnable; if the thread has no Looper the constructor throws,
    		  // and the catch below only prints it, so no script reaches the page.
    		  new Handler().post(new Runnable(){
    	            public void run() {
    	            	view.sendJavascript(rets);
    	            }
    	          });
           }catch(Exception e){
        	 e.printStackTrace();
           }
	}
	/**
	 * Step for a book the server does not have yet. It finds the book owning the chapter through
	 * the subquery and posts its name and authority. On success it stores the server's ownerId,
	 * ownerName and sbookId on the local book row, then starts the cover step with
	 * uploadSoleBookImg(sbookId, bookId, chapterId). An empty body, a non-200 status or
	 * success=false ends the chain with an alert.
	 */
	@android.webkit.JavascriptInterface
	public void uploadSoleBookBasic(String uchapterId) throws IOException, JSONException{
		Book book=bookDao.get("select * from book where bookid=(select bookid from chapter where chapterid=?)",new String[]{uchapterId});
		String uriAPI=MainActivity.httpPath+"/bookUpload/bookBasic.do"; 
		try{
			HttpPost httpRequest =new HttpPost(uriAPI);
			List <NameValuePair> netParams = new ArrayList <NameValuePair>();
			netParams.add(new BasicNameValuePair("bookName",book.getBookName()));
			netParams.add(new BasicNameValuePair("authority",String.valueOf(book.getAuthority())));
			// btId is sent with the same fixed value for every book.
			netParams.add(new BasicNameValuePair("btId","8"));
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, HTTP.UTF_8));
			// The cookie header is added only once uploadSole has stored a session id; until then
			// the request relies on the client's own cookie store.
			if(JSESSIONID!=null)
			httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
			// execute runs synchronously on the calling thread and blocks until the whole reply
			// status and headers have arrived.
			HttpResponse httpResponse=httpClient.execute(httpRequest);
	        // Only status 200 leads to parsing; any other status, redirects included, ends the
	        // chain with the generic server alert below.
	        if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				// With no charset argument EntityUtils.toString uses the charset the reply
				// declares and falls back to ISO-8859-1, unlike uploadSole, which falls back to
				// UTF-8.
				String strResult = EntityUtils.toString(httpResponse.getEntity());	
				// An empty body counts as a server error, since there is no success flag to read.
				if(strResult==null||strResult.equals("")){
					rets="navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
					try{
			    		  new Handler().post(new Runnable(){
			    	            public void run() {
			    	            	view.sendJavascript(rets);
			    	            }
			    	          });
			           }catch(Exception e){
			        	 e.printStackTrace();
			           }
				}else{	
					JSONObject jsonObject = getJSON(strResult);
					// getBoolean throws JSONException if the reply has no success field or it is
					// not a boolean, so every reply is expected to carry it.
					if(!jsonObject.getBoolean("success")){
						
						// The server message is passed through JSONObject.quote so quotes or line
						// breaks in it cannot break the generated script.
						rets="navigator.notification.alert("+JSONObject.quote(jsonObject.getString("message"))+", function(){stopUpload();} , \"提示\", \"确定\");";
								try{
						    		  new Handler().post(new Runnable(){
						    	            public void run() {
						    	            	view.sendJavascript(rets);
						    	            }
						    	          });
						           }catch(Exception e){
						        	 e.printStackTrace();
						           }
					}else{
						// Server values are rendered through sqlValue and sqlText, while the book
						// id comes from the local row. For example, ownerId "7", ownerName "Ann"
						// and sbookId "55" on book 3 give ownerid=7,ownername='Ann',sbookid=55
						// where bookid=3.
						bookDao.update("update book set ownerid="+sqlValue(jsonObject.getString("ownerId"))+",ownername="+sqlText(jsonObject.getString("ownerName"))+",sbookid="+sqlValue(jsonObject.getString("sbookId"))+" where bookid="+book.getBookId());	
						// The new server id leads the argument list and numeric ids are inlined
						// bare, so for local book 3 and chapter 12 the page receives
						// uploadSoleBookImg(55,3,12).
						rets="uploadSoleBookImg("+jsValue(jsonObject.getString("sbookId"))+","+book.getBookId()+","+uchapterId+");";
						try{
				    		  new Handler().post(new Runnable(){
				    	            public void run() {
				    	            	view.sendJavascript(rets);
				    	            }
				    	          });
				           }catch(Exception e){
				        	 e.printStackTrace();
				           }	
						
					}			
				}
			}else{
				rets="navigator.notification.alert(\"服务器上有错误误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
				try{
		    		  new Handler().post(new Runnable(){
		    	            public void run() {
		    	            	view.sendJavascript(rets);
		    	            }
		    	          });
		           }catch(Exception e){
		        	 e.printStackTrace();
		           }
			}
		} catch (ClientProtocolException e) {
			
			// ClientProtocolException and UnsupportedEncodingException are subclasses of
			// IOException caught first, so they are only printed and the page gets no script;
			// every other IOException reaches the last catch and is reported through uploadFailed.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			uploadFailed();
		}	
	}
	/**
	 * Sends the chapter's name, sequence and hide flag under the server book id usbookId. If no
	 * chapter row exists, an alert is shown and stopUpload runs. On success it stores schapterId
	 * and edittime on the chapter, adds a row to uploadlog, and continues with
	 * uploadSoleChapterText(usbookId, ubookId, schapterId, chapterId).
	 */
	@android.webkit.JavascriptInterface
	public void uploadSoleChapterBasic(String usbookId,String ubookId,String uchapterId) throws IOException, JSONException{
		Log.d("uploadcb","select * from chapter where  chapterid = "+uchapterId);
		Chapter chapter=chapterDao.get("select * from chapter where  chapterid = ?",new String[]{uchapterId});
		if(chapter==null){
			rets="navigator.notification.alert(\"上传完毕!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
			try{
	    		  new Handler().post(new Runnable(){
	    	            public void run() {
	    	            	view.sendJavascript(rets);
	    	            }
	    	          });
	           }catch(Exception e){
	        	 e.printStackTrace();
	           }	
		}else{
			// The server book id arrives from the page, either from the book step or from
			// uploadSole when the server already had the book.
			String uriAPI=MainActivity.httpPath+"/bookUpload/chapterBasic.do"; 
			Log.d("uploadcb",MainActivity.httpPath+"/bookUpload/chapterBasic.do");
			try{
				// hide is a Boolean that may be null: null and false both send "0", only true
				// sends "1".
				String hide="0";
				if(chapter.getHide()!=null&&chapter.getHide())
					hide="1";
				HttpPost httpRequest =new HttpPost(uriAPI);
				List <NameValuePair> netParams = new ArrayList <NameValuePair>();
				netParams.add(new BasicNameValuePair("bookId",usbookId));
				netParams.add(new BasicNameValuePair("chapterName",chapter.getChapterName()));
				// String.valueOf keeps the sequence in its plain decimal form, e.g. 4 is sent as
				// "4".
				netParams.add(new BasicNameValuePair("sequence",String.valueOf(chapter.getChapterSequence())));
				netParams.add(new BasicNameValuePair("hide",hide));
				httpRequest.setEntity(new UrlEncodedFormEntity(netParams, HTTP.UTF_8));
				if(JSESSIONID!=null)
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
				HttpResponse httpResponse=httpClient.execute(httpRequest);
		        if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					Log.d("uploadchapterbaisc,",strResult);
					if(strResult==null||strResult.equals("")){
						rets="navigator.notification.alert(\"服务器上有错误误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
						try{
				    		  new Handler().post(new Runnable(){
				    	            public void run() {
				    	            	view.sendJavascript(rets);
				    	            }
				    	          });
				           }catch(Exception e){
				        	 e.printStackTrace();
				           }
					}else{	
						JSONObject jsonObject = getJSON(strResult);
						if(!jsonObject.getBoolean("success")){				
							rets="navigator.notification.alert("+JSONObject.quote(jsonObject.getString("message"))+",  function(){stopUpload();} , \"提示\", \"确定\"); ";
				    		try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }
						}else{
							// edittime is stored exactly as the server returned it, quoted by
							// sqlText, and the where clause uses the id of the row just read.
							bookDao.update("update chapter set schapterid="+sqlValue(jsonObject.getString("schapterId"))+",edittime="+sqlText(jsonObject.getString("edittime"))+"  where chapterid="+chapter.getChapterId());
							// strftime with %f and 'localtime' writes the device's local time with
							// seconds and milliseconds, so each upload of a chapter leaves one
							// timestamped log row.
							bookDao.update("insert into uploadlog(chapterid,uptime)values("+sqlValue(uchapterId)+", strftime('%Y-%m-%d %H:%M:%f','now','localtime'))");
							// usbookId and ubookId are copied into the script unquoted, exactly as
							// the page passed them in; only the new server chapter id goes through
							// jsValue.
							rets="uploadSoleChapterText("+usbookId+","+ubookId+","+jsValue(jsonObject.getString("schapterId"))+","+chapter.getChapterId()+");";
							try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }	
							
						}			
					}
				}else{
					rets="navigator.notification.alert(\"服务器上有错误误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
					try{
			    		  new Handler().post(new Runnable(){
			    	            public void run() {
			    	            	view.sendJavascript(rets);
			    	            }
			    	          });
			           }catch(Exception e){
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
	 * Uploads the book's cover file as multipart form data under the server book id, then
	 * continues with uploadSoleChapterBasic(usbookId, ubookId, uchapterId). A book without an img
	 * path, or whose file is gone, skips the request and goes straight to that step, so a missing
	 * cover never stops the chain.
	 */
	@android.webkit.JavascriptInterface
	public void uploadSoleBookImg(String usbookId,String ubookId,String uchapterId) throws JSONException{
		String[] params=new String[]{ubookId};
		String sql="select * from book where bookId=?";
		Book book=bookDao.get(sql,params);
		
		// Both null and the empty string count as no cover.
		if(book.getImg()== null||book.getImg().equals("")){
			rets="uploadSoleChapterBasic("+usbookId+","+ubookId+","+uchapterId+");";
			try{
	    		  new Handler().post(new Runnable(){
	    	            public void run() {
	    	            	view.sendJavascript(rets);
	    	            }
	    	          });
	           }catch(Exception e){
	        	 e.printStackTrace();
	           }	
			// Returning here keeps the request code below from running after the next step has
			// been posted.
			return;
		}
		try{
			File file=null;
			file=new File(book.getImg());
			// Only existence is checked; the file is read when the request body is written, so an
			// I/O error there lands in the IOException catch.
			if(!file.exists()){
				rets="uploadSoleChapterBasic("+usbookId+","+ubookId+","+uchapterId+");";
				try{
		    		  new Handler().post(new Runnable(){
		    	            public void run() {
		    	            	view.sendJavascript(rets);
		    	            }
		    	          });
		           }catch(Exception e){
		        	 e.printStackTrace();
		           }
				return;
			}
			String RequestURL = MainActivity.httpPath+"/bookUpload/bookImg.do"; 
			HttpPost post = new HttpPost(RequestURL);
		    // The multipart body carries the server book id, the file name and the file itself
		    // under fileToUpload, and FileBody streams the file while the request is written.
		    MultipartEntity mpEntity = new MultipartEntity(
		            HttpMultipartMode.BROWSER_COMPATIBLE);
		    mpEntity.addPart("bookId",
		            new StringBody(usbookId, "text/plain", Charset.forName(HTTP.UTF_8)));
		    // fileName is the part after the last slash: /data/img/cover.jpg gives cover.jpg, and
		    // a path with no slash gives lastIndexOf -1, so substring(0) sends the whole path.
		    mpEntity.addPart("fileName",
		            new StringBody(book.getImg().substring(book.getImg().lastIndexOf("/") + 1), "text/plain", Charset.forName(HTTP.UTF_8)));
		    ContentBody cbFile = new FileBody( file);
		    mpEntity.addPart("fileToUpload", cbFile);
		    post.setEntity(mpEntity);
		    if(JSESSIONID!=null)
			post.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
		     HttpResponse response= httpClient.execute(post);
		     if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					String strResult = EntityUtils.toString(response.getEntity());	
					if(strResult==null||strResult.equals("")){
						rets="navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
						try{
				    		  new Handler().post(new Runnable(){
				    	            public void run() {
				    	            	view.sendJavascript(rets);
				    	            }
				    	          });
				           }catch(Exception e){
				        	 e.printStackTrace();
				           }
					}else{	
						JSONObject jsonObject = getJSON(strResult);
						if(!jsonObject.getBoolean("success")){
							rets="navigator.notification.alert("+JSONObject.quote(jsonObject.getString("message"))+",  function(){stopUpload();} , \"提示\", \"确定\"); ";
							try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }
						}else{
							// After the cover is accepted the chain moves to the chapter itself,
							// with the same three ids it received.
							rets="uploadSoleChapterBasic("+usbookId+","+ubookId+","+uchapterId+");";						
							try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }
					
						}			
					}
				}else{
					rets="navigator.notification.alert(\"服务器上有错误误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
					try{
			    		  new Handler().post(new Runnable(){
			    	            public void run() {
			    	            	view.sendJavascript(rets);
			    	            }
			    	          });
			           }catch(Exception e){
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
	 * Writes the chapter text, rebuilt by chapterFileServ from the local chapter id, into a temp
	 * file named after the chapter's own file and uploads it under the server chapter id. Without
	 * a chapterUrl, or with its file gone, the step sends finishUpload() at once, so the media,
	 * records and decorations of that chapter are not reached. On success the chain moves on to
	 * the pictures.
	 */
	@android.webkit.JavascriptInterface
	public void uploadSoleChapterText(String usbookId,String ubookId,String uschapterId,String uchapterId) throws JSONException{
		String[] params=new String[]{uchapterId};
		String sql="select * from chapter where chapterId=?";
		Chapter chapter=chapterDao.get(sql,params);
		// The stored chapterUrl serves only as an existence check and a source for the file name;
		// the uploaded content comes from chapterFileServ, not from that file.
		if(chapter.getChapterUrl()==null||chapter.getChapterUrl().equals("")){
			rets="finishUpload();";
			try{
	    		  new Handler().post(new Runnable(){
	    	            public void run() {
	    	            	view.sendJavascript(rets);
	    	            }
	    	          });
	           }catch(Exception e){
	        	 e.printStackTrace();
	           }
			return;
		}
		try{
			File file=null;
			file=new File(chapter.getChapterUrl());
			if(!file.exists()){
				rets="finishUpload();";
				try{
		    		  new Handler().post(new Runnable(){
		    	            public void run() {
		    	            	view.sendJavascript(rets);
		    	            }
		    	          });
		           }catch(Exception e){
		        	 e.printStackTrace();
		           }
				return;
			}
			// the chapter text is written to a temp file which is then uploaded
			File tmpTxt=new File(fileConf.getFTxtTempDir());
			// The temp directory is created on first use; mkdirs also creates any missing parent
			// directories.
			if(!tmpTxt.exists())
				tmpTxt.mkdirs();
			// The temp name reuses the last path segment: chapterUrl /books/3/12.txt is written to
			// the temp dir plus 12.txt. The directory string is joined without a separator, so its
			// trailing slash decides the final path.
			file=new File(fileConf.getFTxtTempDir()+chapter.getChapterUrl().substring(chapter.getChapterUrl().lastIndexOf("/") + 1));
			// createNewFile matters only for a new name; an existing file is truncated anyway when
			// the FileOutputStream below opens it.
			if(!file.exists())
				file.createNewFile();
			// Long.valueOf throws NumberFormatException for a non-numeric id, and as that is not
			// an IOException it leaves the method uncaught.
			String ws=chapterFileServ.getChapterStr(Long.valueOf(uchapterId));
			// An empty text is replaced by one space so the uploaded file is never zero bytes
			// long.
			if(ws.equals(""))
				ws=" ";
			 int bytesRead;
			 // getBytes() uses the platform default charset, which is UTF-8 on Android.
			 ByteArrayInputStream is=new ByteArrayInputStream(ws.getBytes());
			 OutputStream os=new FileOutputStream(file);
			 byte[] buffer = new byte[8192];
		       // Copies in 8192-byte chunks: a 20000-byte text is written as 8192, 8192 and 3616
		       // bytes before read returns -1.
		       while((bytesRead=is.read(buffer,0,8192))!=-1){
			    	os.write(buffer,0,bytesRead);
			     }
		      // The streams are closed before the request is built so FileBody sees the complete
		      // file; if write throws, they stay open and the IOException catch takes over.
		      os.close();
		      is.close();
							
			String RequestURL = MainActivity.httpPath+"/bookUpload/chapterText.do"; 
			HttpPost post = new HttpPost(RequestURL);
		    MultipartEntity mpEntity = new MultipartEntity(
		            HttpMultipartMode.BROWSER_COMPATIBLE);
		    // The server chapter id received from the chapter step goes into the chapterId part.
		    mpEntity.addPart("chapterId",
		            new StringBody(uschapterId, "text/plain", Charset.forName(HTTP.UTF_8)));
		    mpEntity.addPart("fileName",
		            new StringBody(chapter.getChapterUrl().substring(chapter.getChapterUrl().lastIndexOf("/") + 1), "text/plain", Charset.forName(HTTP.UTF_8)));
		    ContentBody cbFile = new FileBody( file);
		    mpEntity.addPart("fileToUpload", cbFile);
		    post.setEntity(mpEntity);
		    if(JSESSIONID!=null)
			post.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
		     HttpResponse response= httpClient.execute(post);
		     if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					String strResult = EntityUtils.toString(response.getEntity());	
					if(strResult==null||strResult.equals("")){
						rets="navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
						try{
				    		  new Handler().post(new Runnable(){
				    	            public void run() {
				    	            	view.sendJavascript(rets);
				    	            }
				    	          });
				           }catch(Exception e){
				        	 e.printStackTrace();
				           }
					}else{	
						JSONObject jsonObject = getJSON(strResult);
						if(!jsonObject.getBoolean("success")){
							rets="navigator.notification.alert("+JSONObject.quote(jsonObject.getString("message"))+",  function(){stopUpload();} , \"提示\", \"确定\"); ";
							try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }
						}else{
							// Carries all four ids on to the picture step, which reads local rows
							// by uchapterId and addresses the server by uschapterId.
							rets="uploadSoleChapterImgBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+");";
							try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }	
							
						}			
					}
				}else{
					rets="navigator.notification.alert(\"服务器上有错误误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
					try{
			    		  new Handler().post(new Runnable(){
			    	            public void run() {
			    	            	view.sendJavascript(rets);
			    	            }
			    	          });
			           }catch(Exception e){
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
	 * Picks the chapter's picture with the lowest picid whose spicid is still null, sends its
	 * startCount and height, and records the outcome in spicid: the server's spicId on success, -1
	 * on refusal. Either way the row leaves the query, so each call advances by one picture.
	 * Success continues with uploadSoleChapterImg for the file, a refusal shows the message
	 * through addmsg and calls this step again, and with no row left the chain goes on to inline
	 * audio.
	 */
	@android.webkit.JavascriptInterface
	public void uploadSoleChapterImgBasic(String usbookId,String ubookId,String uschapterId,String uchapterId) throws JSONException, IOException{
		// limit 0,1 is SQLite's offset,count form, taking one row. For rows picid 4 (spicid 20), 5
		// (null) and 6 (null), picture 5 is taken, then 6, then none.
		Pics pic=picsDao.get("select * from pics where chapterid=? and  spicid is null order by picid limit 0,1",new String[]{uchapterId});
		if(pic==null){
			rets="uploadSoleChapterIAudioBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+");";
			try{
	    		  new Handler().post(new Runnable(){
	    	            public void run() {
	    	            	view.sendJavascript(rets);
	    	            }
	    	          });
	           }catch(Exception e){
	        	 e.printStackTrace();
	           }	
			return;
		}else{
			String uriAPI=MainActivity.httpPath+"/bookUpload/chapterImgBasic.do"; 
			try{
				HttpPost httpRequest =new HttpPost(uriAPI);
				List <NameValuePair> netParams = new ArrayList <NameValuePair>();
				netParams.add(new BasicNameValuePair("chapterId",uschapterId));
				netParams.add(new BasicNameValuePair("startCount",String.valueOf(pic.getStartCount())));
				// startCount and height are sent as their string forms.
				netParams.add(new BasicNameValuePair("height",String.valueOf(pic.getHeight())));
				httpRequest.setEntity(new UrlEncodedFormEntity(netParams, HTTP.UTF_8));
				if(JSESSIONID!=null)
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
				HttpResponse httpResponse=httpClient.execute(httpRequest);
		        if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					String strResult = EntityUtils.toString(httpResponse.getEntity());	
					if(strResult==null||strResult.equals("")){
						rets="navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
						try{
				    		  new Handler().post(new Runnable(){
				    	            public void run() {
				    	            	view.sendJavascript(rets);
				    	            }
				    	          });
				           }catch(Exception e){
				        	 e.printStackTrace();
				           }
					}else{	
						JSONObject jsonObject = getJSON(strResult);
						if(!jsonObject.getBoolean("success")){
							// Marking the refused picture -1 rather than leaving it null is what
							// keeps the repeated call from picking the same picture again.
							bookDao.update("update pics set spicid=-1 where picid="+pic.getPicId());
							rets="addmsg("+JSONObject.quote(jsonObject.getString("message"))+");uploadSoleChapterImgBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+"); ";
							try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }
						}else{
							// The server id is written before the file step starts, so the picture
							// counts as handled even if its file upload later fails.
							bookDao.update("update pics set spicid="+sqlValue(jsonObject.getString("spicId"))+" where picid="+pic.getPicId());
							// Passes both picture ids so the file step can reread the local row by
							// picId and address the server picture by spicId.
							rets="uploadSoleChapterImg("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+","+jsValue(jsonObject.getString("spicId"))+","+pic.getPicId()+");";
							try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }	
							
						}			
					}
				}else{
					rets="navigator.notification.alert(\"服务器上有错误误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
					try{
			    		  new Handler().post(new Runnable(){
			    	            public void run() {
			    	            	view.sendJavascript(rets);
			    	            }
			    	          });
			           }catch(Exception e){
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
	 * Uploads one picture file under its server id and then returns to uploadSoleChapterImgBasic,
	 * whose query has already moved past this picture. An empty picUrl or a missing file skips the
	 * request. A refusal shows the server message through addmsg but still continues. Only an
	 * empty body, a non-200 status or an I/O error end the chain.
	 */
	@android.webkit.JavascriptInterface
	public void uploadSoleChapterImg(String usbookId,String ubookId,String uschapterId,String uchapterId,String uspicId, String upicId) throws JSONException{
		String[] params=new String[0];
		params=new String[]{upicId};
		String sql="select * from pics where picId=?";
		Pics pic=picsDao.get(sql,params);
		// Skipping an empty path still leads back to the picture step, which continues with the
		// next picture because spicid is already set.
		if(pic.getPicUrl()== null||pic.getPicUrl().equals("")){
			rets="uploadSoleChapterImgBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+");";
			try{
	    		  new Handler().post(new Runnable(){
	    	            public void run() {
	    	            	view.sendJavascript(rets);
	    	            }
	    	          });
	           }catch(Exception e){
	        	 e.printStackTrace();
	           }	
			return;
		}
		try{
			File file=null;
			file=new File(pic.getPicUrl());
			if(!file.exists()){
				rets="uploadSoleChapterImgBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+");";
				try{
		    		  new Handler().post(new Runnable(){
		    	            public void run() {
		    	            	view.sendJavascript(rets);
		    	            }
		    	          });
		           }catch(Exception e){
		        	 e.printStackTrace();
		           }
				return;
			}
			String RequestURL = MainActivity.httpPath+"/bookUpload/chapterImg.do"; 
			HttpPost post = new HttpPost(RequestURL);
		    MultipartEntity mpEntity = new MultipartEntity(
		            HttpMultipartMode.BROWSER_COMPATIBLE);
		    mpEntity.addPart("bookId",
		            new StringBody(usbookId, "text/plain", Charset.forName(HTTP.UTF_8)));
		    // picId here is the server id handed over by the basic step, not the local picid.
		    mpEntity.addPart("picId",
		            new StringBody(uspicId, "text/plain", Charset.forName(HTTP.UTF_8)));
		    mpEntity.addPart("fileName",
		            new StringBody(pic.getPicUrl().substring(pic.getPicUrl().lastIndexOf("/") + 1), "text/plain", Charset.forName(HTTP.UTF_8)));
		    ContentBody cbFile = new FileBody( file);
		    mpEntity.addPart("fileToUpload", cbFile);
		    post.setEntity(mpEntity);
		    if(JSESSIONID!=null)
			post.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
		     HttpResponse response= httpClient.execute(post);
		     if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					String strResult = EntityUtils.toString(response.getEntity());	
					if(strResult==null||strResult.equals("")){
						rets="navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
						try{
				    		  new Handler().post(new Runnable(){
				    	            public void run() {
				    	            	view.sendJavascript(rets);
				    	            }
				    	          });
				           }catch(Exception e){
				        	 e.printStackTrace();
				           }
					}else{	
						JSONObject jsonObject = getJSON(strResult);
						if(!jsonObject.getBoolean("success")){
							// addmsg and the next step share one script, so the message is shown
							// and the loop goes on in the same evaluation.
							rets="addmsg("+JSONObject.quote(jsonObject.getString("message"))+");uploadSoleChapterImgBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+");";
							try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }
						}else{
							rets="uploadSoleChapterImgBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+");";
							try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }
							
						}			
					}
				}else{
					rets="navigator.notification.alert(\"服务器上有错误误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
					try{
			    		  new Handler().post(new Runnable(){
			    	            public void run() {
			    	            	view.sendJavascript(rets);
			    	            }
			    	          });
			           }catch(Exception e){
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
	 * Same one-row-per-call scheme as the pictures, over iAudio rows whose siAudioid is null. It
	 * sends startCount and audioIntr and stores siAudioId on success or -1 on refusal. Success
	 * moves on to uploadSoleChapterIAudio for the file, a refusal repeats this step, and with no
	 * row left the chain moves on to inline video.
	 */
	@android.webkit.JavascriptInterface
	public void uploadSoleChapterIAudioBasic(String usbookId,String ubookId,String uschapterId,String uchapterId) throws JSONException, IOException{
		Log.d("uploadSoleChapterIAudioBasic:",usbookId+","+ubookId+","+uschapterId+","+uchapterId);
		// Ordered by iAudioid, so inline audio items go up in local id order, one per call.
		IAudio iAudio=iAudioDao.get("select * from iAudio where chapterid=? and  siAudioid is null order by iAudioid limit 0,1",new String[]{uchapterId});
		if(iAudio==null){
			rets="uploadSoleChapterIVideoBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+");";
			try{
	    		  new Handler().post(new Runnable(){
	    	            public void run() {
	    	            	view.sendJavascript(rets);
	    	            }
	    	          });
	           }catch(Exception e){
	        	 e.printStackTrace();
	           }	
			return;
		}else{
			String uriAPI=MainActivity.httpPath+"/bookUpload/chapterIAudioBasic.do"; 
			try{
				HttpPost httpRequest =new HttpPost(uriAPI);
				List <NameValuePair> netParams = new ArrayList <NameValuePair>();
				netParams.add(new BasicNameValuePair("chapterId",uschapterId));
				netParams.add(new BasicNameValuePair("startCount",String.valueOf(iAudio.getStartCount())));
				// audioIntr goes into the form as text; UrlEncodedFormEntity encodes it as UTF-8
				// as asked.
				netParams.add(new BasicNameValuePair("audioIntr",iAudio.getAudioIntr()));
				httpRequest.setEntity(new UrlEncodedFormEntity(netParams, HTTP.UTF_8));
				if(JSESSIONID!=null)
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
				HttpResponse httpResponse=httpClient.execute(httpRequest);
		        if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					String strResult = EntityUtils.toString(httpResponse.getEntity());	
					if(strResult==null||strResult.equals("")){
						rets="navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
						try{
				    		  new Handler().post(new Runnable(){
				    	            public void run() {
				    	            	view.sendJavascript(rets);
				    	            }
				    	          });
				           }catch(Exception e){
				        	 e.printStackTrace();
				           }
					}else{	
						JSONObject jsonObject = getJSON(strResult);
						if(!jsonObject.getBoolean("success")){
							// Writing -1 takes the refused item out of the is-null query, so the
							// retry below reaches the next one.
							bookDao.update("update iaudio set siaudioid=-1 where iaudioid="+iAudio.getIaudioId());
							rets="addmsg("+JSONObject.quote(jsonObject.getString("message"))+");uploadSoleChapterIAudioBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+"); ";
							try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }
						}else{
							// sqlValue keeps a numeric siAudioId bare: "88" gives siaudioid=88 for
							// the row just sent.
							bookDao.update("update iaudio set siaudioid="+sqlValue(jsonObject.getString("siAudioId"))+" where iaudioid="+iAudio.getIaudioId());
							Log.d("startiaudio","update iaudio set siaudioid="+jsonObject.getString("siAudioId")+" where iaudioid="+iAudio.getIaudioId());
							// The file step receives the server id through jsValue and the local
							// id unquoted from the row.
							rets="uploadSoleChapterIAudio("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+","+jsValue(jsonObject.getString("siAudioId"))+","+iAudio.getIaudioId()+");";
							try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }	
							
						}			
					}
				}else{
					rets="navigator.notification.alert(\"服务器上有错误误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
					try{
			    		  new Handler().post(new Runnable(){
			    	            public void run() {
			    	            	view.sendJavascript(rets);
			    	            }
			    	          });
			           }catch(Exception e){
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
	 * Uploads one inline audio file under its server id and returns to
	 * uploadSoleChapterIAudioBasic after success, refusal, or a skipped empty path or missing
	 * file. Only an empty body, a non-200 status or an I/O error stop the chain.
	 */
	@android.webkit.JavascriptInterface
	public void uploadSoleChapterIAudio(String usbookId,String ubookId,String uschapterId,String uchapterId,String usiaudioId, String uiaudioId) throws JSONException{
		
		String[] params=new String[0];
		params=new String[]{uiaudioId};
		String sql="select * from iaudio where iaudioId=?";
		IAudio iAudio=iAudioDao.get(sql,params);
		if(iAudio.getAudioUrl()== null||iAudio.getAudioUrl().equals("")){
			rets="uploadSoleChapterIAudioBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+");";
			try{
	    		  new Handler().post(new Runnable(){
	    	            public void run() {
	    	            	view.sendJavascript(rets);
	    	            }
	    	          });
	           }catch(Exception e){
	        	 e.printStackTrace();
	           }	
			return;
		}
		try{
			File file=null;
			file=new File(iAudio.getAudioUrl());
			if(!file.exists()){
				rets="uploadSoleChapterIAudioBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+");";
				try{
		    		  new Handler().post(new Runnable(){
		    	            public void run() {
		    	            	view.sendJavascript(rets);
		    	            }
		    	          });
		           }catch(Exception e){
		        	 e.printStackTrace();
		           }
				return;
			}
			String RequestURL = MainActivity.httpPath+"/bookUpload/chapterIAudio.do"; 
			HttpPost post = new HttpPost(RequestURL);
		    MultipartEntity mpEntity = new MultipartEntity(
		            HttpMultipartMode.BROWSER_COMPATIBLE);
		    mpEntity.addPart("bookId",
		            new StringBody(usbookId, "text/plain", Charset.forName(HTTP.UTF_8)));
		    // iAudioId here is the server id from the basic step; the local row was read by
		    // uiaudioId above.
		    mpEntity.addPart("iAudioId",
		            new StringBody(usiaudioId, "text/plain", Charset.forName(HTTP.UTF_8)));
		    mpEntity.addPart("fileName",
		            new StringBody(iAudio.getAudioUrl().substring(iAudio.getAudioUrl().lastIndexOf("/") + 1), "text/plain", Charset.forName(HTTP.UTF_8)));
		    ContentBody cbFile = new FileBody( file);
		    mpEntity.addPart("fileToUpload", cbFile);
		    post.setEntity(mpEntity);
		    if(JSESSIONID!=null)
			post.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
		     HttpResponse response= httpClient.execute(post);
		     if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					String strResult = EntityUtils.toString(response.getEntity());	
					if(strResult==null||strResult.equals("")){
						rets="navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
						try{
				    		  new Handler().post(new Runnable(){
				    	            public void run() {
				    	            	view.sendJavascript(rets);
				    	            }
				    	          });
				           }catch(Exception e){
				        	 e.printStackTrace();
				           }
					}else{	
						JSONObject jsonObject = getJSON(strResult);
						Log.d("jsonObjectsuccess",String.valueOf(jsonObject.getBoolean("success")));
						if(!jsonObject.getBoolean("success")){
							rets="addmsg("+JSONObject.quote(jsonObject.getString("message"))+");uploadSoleChapterIAudioBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+");";
							try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }
						}else{
							// Success and refusal send the same next step; they differ only by the
							// addmsg call.
							rets="uploadSoleChapterIAudioBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+");";
							try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }
							
						}			
					}
				}else{
					rets="navigator.notification.alert(\"服务器上有错误误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
					try{
			    		  new Handler().post(new Runnable(){
			    	            public void run() {
			    	            	view.sendJavascript(rets);
			    	            }
			    	          });
			           }catch(Exception e){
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
	 * Video counterpart of the inline audio step. It takes the lowest iVideoid still without
	 * siVideoid, posts startCount and the intro under the field name VideoIntr, and stores
	 * siVideoId on success or -1 on refusal. With no row left it hands over to the recorded audio
	 * step uploadSoleChapterSDAudioBasic.
	 */
	@android.webkit.JavascriptInterface
	public void uploadSoleChapterIVideoBasic(String usbookId,String ubookId,String uschapterId,String uchapterId) throws JSONException, IOException{
		IVideo iVideo=iVideoDao.get("select * from iVideo where chapterid=? and  siVideoid is null order by iVideoid limit 0,1",new String[]{uchapterId});
		if(iVideo==null){
			rets="uploadSoleChapterSDAudioBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+");";
			try{
	    		  new Handler().post(new Runnable(){
	    	            public void run() {
	    	            	view.sendJavascript(rets);
	    	            }
	    	          });
	           }catch(Exception e){
	        	 e.printStackTrace();
	           }	
			return;
		}else{
			String uriAPI=MainActivity.httpPath+"/bookUpload/chapterIVideoBasic.do"; 
			try{
				HttpPost httpRequest =new HttpPost(uriAPI);
				List <NameValuePair> netParams = new ArrayList <NameValuePair>();
				netParams.add(new BasicNameValuePair("chapterId",uschapterId));
				netParams.add(new BasicNameValuePair("startCount",String.valueOf(iVideo.getStartCount())));
				// The field name starts with a capital V, unlike audioIntr in the inline audio
				// step; the server reads the name exactly as sent.
				netParams.add(new BasicNameValuePair("VideoIntr",iVideo.getVideoIntr()));
				httpRequest.setEntity(new UrlEncodedFormEntity(netParams, HTTP.UTF_8));
				if(JSESSIONID!=null)
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
				HttpResponse httpResponse=httpClient.execute(httpRequest);
		        if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					String strResult = EntityUtils.toString(httpResponse.getEntity());	
					if(strResult==null||strResult.equals("")){
						rets="navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
						try{
				    		  new Handler().post(new Runnable(){
				    	            public void run() {
				    	            	view.sendJavascript(rets);
				    	            }
				    	          });
				           }catch(Exception e){
				        	 e.printStackTrace();
				           }
					}else{	
						JSONObject jsonObject = getJSON(strResult);
						if(!jsonObject.getBoolean("success")){
							bookDao.update("update iVideo set siVideoid=-1 where iVideoid="+iVideo.getIvideoId());
							rets="addmsg("+JSONObject.quote(jsonObject.getString("message"))+");uploadSoleChapterIVideoBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+"); ";
							try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }
						}else{
							// The id stored here is the one passed on as the first file-step id
							// below, so local row and server item stay paired.
							bookDao.update("update iVideo set siVideoid="+sqlValue(jsonObject.getString("siVideoId"))+" where iVideoid="+iVideo.getIvideoId());
							rets="uploadSoleChapterIVideo("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+","+jsValue(jsonObject.getString("siVideoId"))+","+iVideo.getIvideoId()+");";
							try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }	
							
						}			
					}
				}else{
					rets="navigator.notification.alert(\"服务器上有错误误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
					try{
			    		  new Handler().post(new Runnable(){
			    	            public void run() {
			    	            	view.sendJavascript(rets);
			    	            }
			    	          });
			           }catch(Exception e){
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
	 * Uploads one inline video file under its server id and always returns to
	 * uploadSoleChapterIVideoBasic, which then picks the next video without a server id, or moves
	 * on to recorded audio when none is left.
	 */
	@android.webkit.JavascriptInterface
	public void uploadSoleChapterIVideo(String usbookId,String ubookId,String uschapterId,String uchapterId,String usiVideoId, String uivideoId) throws JSONException{
		
		String[] params=new String[0];
		params=new String[]{uivideoId};
		String sql="select * from iVideo where iVideoId=?";
		IVideo iVideo=iVideoDao.get(sql,params);
		if(iVideo.getVideoUrl()== null||iVideo.getVideoUrl().equals("")){
			rets="uploadSoleChapterIVideoBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+");";
			try{
	    		  new Handler().post(new Runnable(){
	    	            public void run() {
	    	            	view.sendJavascript(rets);
	    	            }
	    	          });
	           }catch(Exception e){
	        	 e.printStackTrace();
	           }	
			return;
		}
		try{
			File file=null;
			file=new File(iVideo.getVideoUrl());
			if(!file.exists()){
				rets="uploadSoleChapterIVideoBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+");";
				try{
		    		  new Handler().post(new Runnable(){
		    	            public void run() {
		    	            	view.sendJavascript(rets);
		    	            }
		    	          });
		           }catch(Exception e){
		        	 e.printStackTrace();
		           }
				return;
			}
										
			String RequestURL = MainActivity.httpPath+"/bookUpload/chapterIVideo.do"; 
			HttpPost post = new HttpPost(RequestURL);
		    MultipartEntity mpEntity = new MultipartEntity(
		            HttpMultipartMode.BROWSER_COMPATIBLE);
		    mpEntity.addPart("bookId",
		            new StringBody(usbookId, "text/plain", Charset.forName(HTTP.UTF_8)));
		    // iVideoId is the server id from the basic step.
		    mpEntity.addPart("iVideoId",
		            new StringBody(usiVideoId, "text/plain", Charset.forName(HTTP.UTF_8)));
		    mpEntity.addPart("fileName",
		            new StringBody(iVideo.getVideoUrl().substring(iVideo.getVideoUrl().lastIndexOf("/") + 1), "text/plain", Charset.forName(HTTP.UTF_8)));
		    ContentBody cbFile = new FileBody( file);
		    mpEntity.addPart("fileToUpload", cbFile);
		    post.setEntity(mpEntity);
		    if(JSESSIONID!=null)
			post.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
		     HttpResponse response= httpClient.execute(post);
		     if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					String strResult = EntityUtils.toString(response.getEntity());	
					if(strResult==null||strResult.equals("")){
						rets="navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
						try{
				    		  new Handler().post(new Runnable(){
				    	            public void run() {
				    	            	view.sendJavascript(rets);
				    	            }
				    	          });
				           }catch(Exception e){
				        	 e.printStackTrace();
				           }
					}else{	
						JSONObject jsonObject = getJSON(strResult);
						if(!jsonObject.getBoolean("success")){
							rets="addmsg("+JSONObject.quote(jsonObject.getString("message"))+");uploadSoleChapterIVideoBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+");";
							try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }
						}else{
							rets="uploadSoleChapterIVideoBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+");";
							try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }
							
						}			
					}
				}else{
					rets="navigator.notification.alert(\"服务器上有错误误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
					try{
			    		  new Handler().post(new Runnable(){
			    	            public void run() {
			    	            	view.sendJavascript(rets);
			    	            }
			    	          });
			           }catch(Exception e){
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
	 * Recorded audio step. Only rows with locked=1 and no saudioid are taken, one per call, by
	 * audioid. It sends startCount, addTime and lTime and stores sAudioId on success or -1 on
	 * refusal. Success continues with uploadSoleChapterSDAudio, and with no row left the chain
	 * moves on to the records.
	 */
	@android.webkit.JavascriptInterface
	public void uploadSoleChapterSDAudioBasic(String usbookId,String ubookId,String uschapterId,String uchapterId) throws JSONException, IOException{
		// Rows with locked other than 1 are never sent, and a later uploadSole resets their
		// saudioid without them being picked.
		Audios audio=audiosDao.get("select * from audios where chapterid=? and locked=1 and  saudioid is null   order by audioid limit 0,1",new String[]{uchapterId});
		if(audio==null){
			rets="uploadSoleChapterSDRecord("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+");";
			try{
	    		  new Handler().post(new Runnable(){
	    	            public void run() {
	    	            	view.sendJavascript(rets);
	    	            }
	    	          });
	           }catch(Exception e){
	        	 e.printStackTrace();
	           }
			return;
		}else{
			// A new SimpleDateFormat per call; the class is not thread-safe, so it is kept local.
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String uriAPI=MainActivity.httpPath+"/bookUpload/chapterSDAudioBasic.do"; 
			try{
				HttpPost httpRequest =new HttpPost(uriAPI);
				List <NameValuePair> netParams = new ArrayList <NameValuePair>();
				netParams.add(new BasicNameValuePair("chapterId",uschapterId));
				netParams.add(new BasicNameValuePair("startCount",String.valueOf(audio.getStartCount())));
				// addTime is formatted in 24-hour time in the device's default time zone, for
				// example 14:05:09 for five past two in the afternoon.
				netParams.add(new BasicNameValuePair("addTime",df.format(audio.getAddTime())));
				netParams.add(new BasicNameValuePair("lTime",String.valueOf(audio.getlTime())));
				httpRequest.setEntity(new UrlEncodedFormEntity(netParams, HTTP.UTF_8));
				if(JSESSIONID!=null)
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
				HttpResponse httpResponse=httpClient.execute(httpRequest);
		        if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					String strResult = EntityUtils.toString(httpResponse.getEntity());	
					if(strResult==null||strResult.equals("")){
						rets="navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
						try{
				    		  new Handler().post(new Runnable(){
				    	            public void run() {
				    	            	view.sendJavascript(rets);
				    	            }
				    	          });
				           }catch(Exception e){
				        	 e.printStackTrace();
				           }
					}else{	
						JSONObject jsonObject = getJSON(strResult);
						if(!jsonObject.getBoolean("success")){
							bookDao.update("update audios set saudioid=-1 where audioid="+audio.getAudioId());
							rets="addmsg("+JSONObject.quote(jsonObject.getString("message"))+");uploadSoleChapterSDAudioBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+"); ";
							try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }
						}else{
							// The where clause uses audioId, while the refusal update above uses
							// audioid; SQLite compares column names without regard to case, so
							// both hit the same column.
							bookDao.update("update audios set saudioid="+sqlValue(jsonObject.getString("sAudioId"))+" where audioId="+audio.getAudioId());
							rets="uploadSoleChapterSDAudio("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+","+jsValue(jsonObject.getString("sAudioId"))+","+audio.getAudioId()+");";
							try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }		
						}			
					}
				}else{
					rets="navigator.notification.alert(\"服务器上有错误误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
					try{
			    		  new Handler().post(new Runnable(){
			    	            public void run() {
			    	            	view.sendJavascript(rets);
			    	            }
			    	          });
			           }catch(Exception e){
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
	 * Uploads one recorded audio file under its server audio id and returns to
	 * uploadSoleChapterSDAudioBasic after success, refusal or a skipped file, so the recorded
	 * audio is sent one item per round.
	 */
	@android.webkit.JavascriptInterface
	public void uploadSoleChapterSDAudio(String usbookId,String ubookId,String uschapterId,String uchapterId,String uSaudioId, String uaudioId) throws JSONException{
		
		String[] params=new String[0];
		params=new String[]{uaudioId};
		String sql="select * from audios where audioId=?";
		Audios audio=audiosDao.get(sql,params);
		if(audio.getAudioUrl()== null||audio.getAudioUrl().equals("")){
			rets="uploadSoleChapterSDAudioBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+");";
			try{
	    		  new Handler().post(new Runnable(){
	    	            public void run() {
	    	            	view.sendJavascript(rets);
	    	            }
	    	          });
	           }catch(Exception e){
	        	 e.printStackTrace();
	           }	
			return;
		}
		try{
			File file=null;
			file=new File(audio.getAudioUrl());
			if(!file.exists()){
				rets="uploadSoleChapterSDAudioBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+");";
				try{
		    		  new Handler().post(new Runnable(){
		    	            public void run() {
		    	            	view.sendJavascript(rets);
		    	            }
		    	          });
		           }catch(Exception e){
		        	 e.printStackTrace();
		           }
				return;
			}
			// mp3file points at the same path as file; that path is both the uploaded body and the
			// source of fileName.
			String mp3fname=audio.getAudioUrl();
			File mp3file=new File(mp3fname);				
			String RequestURL = MainActivity.httpPath+"/bookUpload/chapterSDAudio.do"; 
			HttpPost post = new HttpPost(RequestURL);
		    MultipartEntity mpEntity = new MultipartEntity(
		            HttpMultipartMode.BROWSER_COMPATIBLE);
		    mpEntity.addPart("bookId",
		            new StringBody(usbookId, "text/plain", Charset.forName(HTTP.UTF_8)));
		    // audioId is the server id from the basic step, sent as text.
		    mpEntity.addPart("audioId",
		            new StringBody(uSaudioId, "text/plain", Charset.forName(HTTP.UTF_8)));
		    mpEntity.addPart("fileName",
		            new StringBody(mp3fname.substring(mp3fname.lastIndexOf("/") + 1), "text/plain", Charset.forName(HTTP.UTF_8)));
		    ContentBody cbFile = new FileBody( mp3file);
		    mpEntity.addPart("fileToUpload", cbFile);
		    post.setEntity(mpEntity);
		    if(JSESSIONID!=null)
			post.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
		     HttpResponse response= httpClient.execute(post);
		     if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					String strResult = EntityUtils.toString(response.getEntity());	
					if(strResult==null||strResult.equals("")){
						rets="navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
						try{
				    		  new Handler().post(new Runnable(){
				    	            public void run() {
				    	            	view.sendJavascript(rets);
				    	            }
				    	          });
				           }catch(Exception e){
				        	 e.printStackTrace();
				           }
					}else{	
						JSONObject jsonObject = getJSON(strResult);
						if(!jsonObject.getBoolean("success")){
							rets="addmsg("+JSONObject.quote(jsonObject.getString("message"))+");uploadSoleChapterSDAudioBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+");";
							try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }
						}else{
							rets="uploadSoleChapterSDAudioBasic("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+");";
							try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }
							
						}			
					}
				}else{
					rets="navigator.notification.alert(\"服务器上有错误误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
					try{
			    		  new Handler().post(new Runnable(){
			    	            public void run() {
			    	            	view.sendJavascript(rets);
			    	            }
			    	          });
			           }catch(Exception e){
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
	 * Text records with locked=1 and no srecordid are sent one per call as startCount, addTime and
	 * the record text. There is no file, so after storing sRecordId, or -1 on refusal, this step
	 * calls itself again through the page. When none is left the chain goes to the decoration
	 * step.
	 */
	@android.webkit.JavascriptInterface
	public void uploadSoleChapterSDRecord(String usbookId,String ubookId,String uschapterId,String uchapterId) throws JSONException, IOException{
		Record record=recordDao.get("select * from record where chapterid=? and locked=1 and  srecordid is null   order by recordid limit 0,1",new String[]{uchapterId});
		if(record==null){
			rets="uploadSoleChapterDecoration("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+");";
			try{
	    		  new Handler().post(new Runnable(){
	    	            public void run() {
	    	            	view.sendJavascript(rets);
	    	            }
	    	          });
	           }catch(Exception e){
	        	 e.printStackTrace();
	           }
			return;
		}else{
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String uriAPI=MainActivity.httpPath+"/bookUpload/chapterSDRecord.do"; 
			try{
				HttpPost httpRequest =new HttpPost(uriAPI);
				List <NameValuePair> netParams = new ArrayList <NameValuePair>();
				netParams.add(new BasicNameValuePair("chapterId",uschapterId));
				netParams.add(new BasicNameValuePair("startCount",String.valueOf(record.getStartCount())));
				netParams.add(new BasicNameValuePair("addTime",df.format(record.getAddTime())));
				// The record's text travels in the form itself, encoded as UTF-8.
				netParams.add(new BasicNameValuePair("record",record.getRecord()));
				httpRequest.setEntity(new UrlEncodedFormEntity(netParams, HTTP.UTF_8));
				if(JSESSIONID!=null)
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
				HttpResponse httpResponse=httpClient.execute(httpRequest);
		        if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
					String strResult = EntityUtils.toString(httpResponse.getEntity());	
					if(strResult==null||strResult.equals("")){
						rets="navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
						try{
				    		  new Handler().post(new Runnable(){
				    	            public void run() {
				    	            	view.sendJavascript(rets);
				    	            }
				    	          });
				           }catch(Exception e){
				        	 e.printStackTrace();
				           }
					}else{	
						JSONObject jsonObject = getJSON(strResult);
						if(!jsonObject.getBoolean("success")){
							bookDao.update("update record set srecordid=-1 where recordid="+record.getRecordId());
							rets="addmsg("+JSONObject.quote(jsonObject.getString("message"))+");uploadSoleChapterSDRecord("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+"); ";
							try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }
						}else{
							// After this update the row no longer matches the is-null query, which
							// is what lets the self call below reach the next record.
							bookDao.update("update record set srecordid="+sqlValue(jsonObject.getString("sRecordId"))+" where recordId="+record.getRecordId());
							rets="uploadSoleChapterSDRecord("+usbookId+","+ubookId+","+uschapterId+","+uchapterId+");";
							try{
					    		  new Handler().post(new Runnable(){
					    	            public void run() {
					    	            	view.sendJavascript(rets);
					    	            }
					    	          });
					           }catch(Exception e){
					        	 e.printStackTrace();
					           }	
						}			
					}
				}else{
					rets="navigator.notification.alert(\"服务器上有错误误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
					try{
			    		  new Handler().post(new Runnable(){
			    	            public void run() {
			    	            	view.sendJavascript(rets);
			    	            }
			    	          });
			           }catch(Exception e){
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
	 * Last step: sends all decorations of the chapter in one request as three comma-separated
	 * lists whose i-th entries belong together. With no decoration it sends finishUpload()
	 * directly, and success also ends with finishUpload(). A refusal shows the message and calls
	 * stopUpload().
	 */
	@android.webkit.JavascriptInterface
	public void uploadSoleChapterDecoration(String usbookId,String ubookId,String blevel,String uschapterId,String uchapterId) throws JSONException, IOException{
		// query returns every decoration of the chapter at once; a null result and an empty list
		// are treated alike.
		List<Decoration> ld=decorationDao.query("select * from decoration where chapterid=?",new String[]{uchapterId});
		if(ld==null||ld.size()==0){
			rets="finishUpload();";
			try{
	    		  new Handler().post(new Runnable(){
	    	            public void run() {
	    	            	view.sendJavascript(rets);
	    	            }
	    	          });
	           }catch(Exception e){
	        	 e.printStackTrace();
	           }
			return;
		}
		// For decorations (type 1, 0 to 5), (type 2, 10 to 20) and (type 1, 30 to 40) the lists
		// are "1,2,1", "0,10,30" and "5,20,40"; the first entry seeds each string so no leading
		// comma appears.
		String dtypeStr=String.valueOf(ld.get(0).getDecoType());
		String startStr=String.valueOf(ld.get(0).getStart());
		String endStr=String.valueOf(ld.get(0).getEnd());
		// All three strings grow in the same loop, so entry i in each belongs to the same
		// decoration.
		for(int i=1;i<ld.size();i++){
			dtypeStr+=","+String.valueOf(ld.get(i).getDecoType());
			startStr+=","+String.valueOf(ld.get(i).getStart());
			endStr+=","+String.valueOf(ld.get(i).getEnd());
		}
		String uriAPI=MainActivity.httpPath+"/bookUpload/chapterDecoration.do"; 
		try{
			HttpPost httpRequest =new HttpPost(uriAPI);
			List <NameValuePair> netParams = new ArrayList <NameValuePair>();
			netParams.add(new BasicNameValuePair("chapterId",uschapterId));
			netParams.add(new BasicNameValuePair("dtypeStr",dtypeStr));
			netParams.add(new BasicNameValuePair("startStr",startStr));
			netParams.add(new BasicNameValuePair("endStr",endStr));
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, HTTP.UTF_8));
			if(JSESSIONID!=null)
			httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
			HttpResponse httpResponse=httpClient.execute(httpRequest);
	        if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				String strResult = EntityUtils.toString(httpResponse.getEntity());	
				if(strResult==null||strResult.equals("")){
					rets="navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
					try{
			    		  new Handler().post(new Runnable(){
			    	            public void run() {
			    	            	view.sendJavascript(rets);
			    	            }
			    	          });
			           }catch(Exception e){
			        	 e.printStackTrace();
			           }
				}else{	
					JSONObject jsonObject = getJSON(strResult);
					if(!jsonObject.getBoolean("success")){
						// Unlike the per-item steps, a refused decoration list stops the whole
						// upload instead of moving on.
						rets="addmsg("+JSONObject.quote(jsonObject.getString("message"))+"); stopUpload();";
						try{
				    		  new Handler().post(new Runnable(){
				    	            public void run() {
				    	            	view.sendJavascript(rets);
				    	            }
				    	          });
				           }catch(Exception e){
				        	 e.printStackTrace();
				           }
					}else{
						rets="finishUpload();";
						try{
				    		  new Handler().post(new Runnable(){
				    	            public void run() {
				    	            	view.sendJavascript(rets);
				    	            }
				    	          });
				           }catch(Exception e){
				        	 e.printStackTrace();
				           }	
					}			
				}
			}else{
				// Here the alert has a null callback and stopUpload() runs right after it in the
				// same script, not when the alert is closed.
				rets="navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
				try{
		    		  new Handler().post(new Runnable(){
		    	            public void run() {
		    	            	view.sendJavascript(rets);
		    	            }
		    	          });
		           }catch(Exception e){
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
	
	/**
	 * Entry point of a chain. It logs in with the given name and password and names the book and
	 * chapter on the server, sending -1 for an empty server id. The reply's login, hasbook and
	 * authority flags choose the next move. A failed login, or hasbook true with authority false,
	 * ends with an alert. Otherwise the session id is kept, the chapter's server item ids are
	 * cleared, and the chain starts at uploadSoleBookBasic for a book the server lacks or
	 * uploadSoleChapterBasic for one it has.
	 */
	@android.webkit.JavascriptInterface
	@SuppressLint("NewApi")
	public void uploadSole(String usbookId,String ubookId,String uschapterId,String uchapterId,String uname, String upassword) throws JSONException{
		// Only the empty string is mapped; any other value is sent as given.
		if(usbookId.equals(""))
			usbookId="-1";
		if(uschapterId.equals(""))
			uschapterId="-1";
		String uriAPI=MainActivity.httpPath+"/bookUpload/setSession.do"; 
		HttpPost httpRequest =new HttpPost(uriAPI);
		List <NameValuePair> netParams = new ArrayList <NameValuePair>();
		netParams .add(new BasicNameValuePair("ReadLoginName",uname));
		netParams .add(new BasicNameValuePair("ReadLoginPass",upassword));
		netParams .add(new BasicNameValuePair("bookId",usbookId));
		netParams.add(new BasicNameValuePair("chapterId",uschapterId));
		Log.d("name,pass",uname);
		try {	
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, HTTP.UTF_8));
			// On a repeated upload the session from an earlier login is sent along with the new
			// credentials.
			if(JSESSIONID!=null)
			httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
			HttpResponse httpResponse=httpClient.execute(httpRequest);
	        if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				// UTF-8 is used when the reply declares no charset, where the other steps fall
				// back to ISO-8859-1.
				String  strResult = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);	
				if(strResult==null||strResult.equals("")){
					rets="navigator.notification.alert(\"服务器上有错误误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
					try{
			    		  new Handler().post(new Runnable(){
			    	            public void run() {
			    	            	view.sendJavascript(rets);
			    	            }
			    	          });
			           }catch(Exception e){
			        	 e.printStackTrace();
			           }
				}else{	
					JSONObject jsonObject = getJSON(strResult);				
					// A false login flag changes nothing locally and leaves JSESSIONID as it was.
					if(!jsonObject.getBoolean("login")){
						rets="navigator.notification.alert(\"服务器上账号密码改变,请重新登录!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
						try{
				    		  new Handler().post(new Runnable(){
				    	            public void run() {
				    	            	view.sendJavascript(rets);
				    	            }
				    	          });
				           }catch(Exception e){
				        	 e.printStackTrace();
				           }	
					}else if(jsonObject.getBoolean("hasbook")&&!jsonObject.getBoolean("authority")){
						rets="navigator.notification.alert(\"书籍有误，请判断是本人书籍!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
						try{
				    		  new Handler().post(new Runnable(){
				    	            public void run() {
				    	            	view.sendJavascript(rets);
				    	            }
				    	          });
				           }catch(Exception e){
				        	 e.printStackTrace();
				           }	
					}else{
						// keep the session cookie for the following upload requests
						BasicCookieStore mCookieStore = (BasicCookieStore) httpClient.getCookieStore();
						   List<Cookie> cookies=mCookieStore.getCookies();
						   for(int i=0;i<cookies.size();i++){
						     if("JSESSIONID".equals(cookies.get(i).getName())){
							 JSESSIONID = cookies.get(i).getValue();
							break;
						     }
						   }
						  // Resetting the server ids to null makes every picture, inline audio,
						  // inline video, recorded audio and record of the chapter match the
						  // is-null queries of the later steps again. A repeated upload therefore
						  // resends all of them, including items marked -1 by an earlier refusal.
						  String sql="update pics set spicid=null where chapterid="+sqlValue(uchapterId);
						  bookDao.update(sql);		
						  sql= "update iAudio set siaudioid=null where chapterid="+sqlValue(uchapterId);
						  bookDao.update(sql);
						  sql= "update iVideo set sivideoid=null where chapterid="+sqlValue(uchapterId);
						  bookDao.update(sql);
						  sql="update audios set saudioid=null where chapterid="+sqlValue(uchapterId);
						  bookDao.update(sql);
						  sql="update record set srecordid=null  where chapterid="+sqlValue(uchapterId);
						  bookDao.update(sql);
						// A new book starts at book basics, which find the book through the
						// chapter id; an existing one goes straight to chapter basics with the
						// server book id from the page.
						if(!jsonObject.getBoolean("hasbook")){
							rets="uploadSoleBookBasic("+uchapterId+");";
						}else{
							rets="uploadSoleChapterBasic("+usbookId+","+ubookId+","+uchapterId+");";
						}
						// The script is logged before posting; by the time the Runnable runs it
						// reads rets again, so it must still hold this value.
						Log.d("retsrets",rets);
						try{
				    		  new Handler().post(new Runnable(){
				    	            public void run() {
				    	            	view.sendJavascript(rets);
				    	            }
				    	          });
				           }catch(Exception e){
				        	 e.printStackTrace();
				           }	
					}			
				}
			}else{
				rets="navigator.notification.alert(\"服务器上有错误误暂时无法上传!\",  function(){stopUpload();} , \"提示\", \"确定\"); ";
				try{
		    		  new Handler().post(new Runnable(){
		    	            public void run() {
		    	            	view.sendJavascript(rets);
		    	            }
		    	          });
		           }catch(Exception e){
		        	 e.printStackTrace();
		           }
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// As in the other steps, only IOExceptions other than the two subclasses caught above
			// reach the page, through uploadFailed.
			uploadFailed();
		}	
	}
}
