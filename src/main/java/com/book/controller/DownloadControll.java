/*
 * Downloads a whole book, or a single chapter of one, from the server into local SQLite tables and
 * files, and deletes stored books and chapters again. Each method the page script can call
 * performs one step. It posts one form to an endpoint under MainActivity.httpPath with the shared
 * client and session id, and records the result. It then posts a script to the Cordova web view
 * that calls the function named after the next step, or shows an alert ending in stopDownload().
 * Lists of handled server ids travel inside those scripts, so the page carries the loop state
 * between calls. The rets field holds the text each posted Runnable sends.
 */
package com.book.controller;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import com.book.dao.implement.AudiosDAOImpl;
import com.book.dao.implement.BookDAOImpl;
import com.book.dao.implement.ChapterDAOImpl;
import com.book.dao.implement.IAudioDAOImpl;
import com.book.dao.implement.IVideoDAOImpl;
import com.book.dao.implement.PicsDAOImpl;
import com.book.model.Audios;
import com.book.model.Chapter;
import com.book.model.IAudio;
import com.book.model.IVideo;
import com.book.model.Pics;
import com.solbeno.newui.MainActivity;
import com.utils.FileConf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.cordova.CordovaWebView;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载控制器
 * 以音频为例：
 * 1.请求服务器获取音频的基础数据
 * 2.拿到相关数据，保存到sqlite，通过回调通知js，js再通知android下载URL数据
 * 3.下载URL数据保存到本地，更新sqlite中的路径，再回调js获取下一个下载目标
 * 
 * @ClassName: DownloadControll
 * 
 */
@SuppressWarnings("deprecation")
public class DownloadControll {

	
	private Context context = null;
	private CordovaWebView view = null;
	/**
	 * One client serves every step, so cookies set by a login answer stay in its cookie store.
	 * bookBasic, incrementalDownload and soleDownload read JSESSIONID from there.
	 */
	private DefaultHttpClient httpClient;
	/**
	 * Static, so it is shared by every instance of this class. It stays null until a login step
	 * finds the cookie, and while null the steps add no Cookie header of their own. No method
	 * shown ever sets it back to null.
	 */
	public static String JSESSIONID = null;
	/**
	 * Script text for the web view. Each step assigns or appends to it before posting a Runnable.
	 * The Runnable reads the field when it runs, not when it is posted, so the text sent is
	 * whatever the field holds at that moment.
	 */
	private String rets = "";
	/**
	 * Used for nearly every statement, including inserts and deletes on the chapter, pics, iaudio,
	 * ivideo, audios, record and Decoration tables, not only on book.
	 */
	private BookDAOImpl bookDao;
	/**
	 * Used where a query must return Chapter objects (stored server chapter ids, chapter text
	 * paths) and for the chapter lookup in soleDownload.
	 */
	private ChapterDAOImpl chapterDao;
	private FileConf fileConf;
	
	/**
	 * MainActivity.dataPath and MainActivity.httpPath are static values read when the constructor
	 * and the steps run. dataPath must already be set here, because both storage directories are
	 * built from it once and never rebuilt.
	 */
	public DownloadControll(Context context, CordovaWebView view) {
		this.context = context;
		this.view = view;
		this.bookDao = new BookDAOImpl();
		this.chapterDao = new ChapterDAOImpl();
		// getFTxtDir and getFResDir, read from this object, give the prefix of every stored file
		// path. That full path is saved in the tables, and delBook and delChapter later use it to
		// find the files.
		fileConf = new FileConf(MainActivity.dataPath+"/ysdataNU/books/", "", MainActivity.dataPath+"/ysdataNU/resource/","");
		
		httpClient = new DefaultHttpClient();
		// an empty or error answer is never read; held in memory, it frees the client's one connection for the next step
		httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
			public void process(HttpResponse response, HttpContext context) throws IOException {
				// A 200 answer with a non-zero or unknown length (-1, as with chunked bodies) is
				// left unbuffered. Large media bodies therefore stream from the connection into
				// their files instead of being read into memory first.
				if (response.getEntity() != null && (response.getEntity().getContentLength() == 0 || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK))
					response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
		});
	}
	

	

	/**
	 * Throws JSONException for text that is not a JSON object. None of the steps catch
	 * JSONException, so such an answer leaves the calling bridge method with no follow-up script
	 * posted.
	 */
	public JSONObject getJSON(String jsonString) throws JSONException {
		return new JSONObject(jsonString);
	}
	
	/**
	 * Turns a value into a SQL literal. null gives the keyword null. Text made of an optional
	 * minus, digits and an optional fraction passes bare, as do null, true and false in any letter
	 * case. Anything else is single-quoted with each quote doubled. For example, "12" gives 12,
	 * "-3.5" gives -3.5, "TRUE" gives TRUE, "1e5" gives '1e5' and "O'Neil" gives 'O''Neil'.
	 */
	private static String sqlValue(String v) {
		if (v == null)
			return "null";
		if (v.matches("-?\\d+(\\.\\d+)?") || v.equalsIgnoreCase("null")
				|| v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false"))
			return v;
		return "'" + v.replace("'", "''") + "'";
	}
	
	/**
	 * Doubles single quotes but adds no surrounding quotes, for callers that write the quotes into
	 * the SQL themselves. A null argument becomes the text null through String.valueOf, so it is
	 * stored as those four letters, not as SQL NULL.
	 */
	private static String sqlText(String v) {
		return String.valueOf(v).replace("'", "''");
	}
	

	
	/**
	 * First step of a full-book download. It posts the server book id and the login pair to
	 * bookBasic.do. When both the login and authority flags are true, it keeps the session cookie,
	 * inserts the book row and its authors, and hands over to bookImg if there is an image URL, or
	 * straight to chapterBasic with an empty chapter list if not. A false flag, a non-200 status,
	 * an empty body or an I/O failure each end in an alert whose button calls stopDownload().
	 */
	@JavascriptInterface
	public void bookBasic(final String sbookId,String uname,String upassword) throws JSONException{
		// Cleared first because every script in this method is appended with +=. A text left by an
		// earlier step would otherwise be sent again in front of this one.
		rets = "";
		
    	String uriAPI = MainActivity.httpPath+"/download/bookBasic.do";
    	HttpPost httpRequest =new HttpPost(uriAPI); 
    	List <NameValuePair> netParams = new ArrayList <NameValuePair>();
        // The credentials go in the form body as ReadLoginName and ReadLoginPass. This is the
        // full-book step where the answer's login flag is checked.
        netParams.add(new BasicNameValuePair("bookId",sbookId));
        netParams.add(new BasicNameValuePair("ReadLoginName",uname));
        netParams.add(new BasicNameValuePair("ReadLoginPass",upassword));
       
        try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8")); 
			
			HttpResponse httpResponse = httpClient.execute( httpRequest );
			
			// Any status other than 200 skips parsing and gives the server-error alert in the else
			// branch. A 200 with an empty body skips the inner block and falls to the
			// cannot-download alert after the catch blocks.
			if( httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ){
			    String strResult = EntityUtils.toString( httpResponse.getEntity(), "UTF-8");
			    				
			    if(strResult != null && !strResult.equals("")){
			    	JSONObject jsonObject = this.getJSON(strResult);
			    	// getBoolean throws JSONException when login is missing or cannot be read as a
			    	// boolean. As with every parse error here, the exception leaves the method and
			    	// nothing is posted.
			    	if(!jsonObject.getBoolean("login")){
			    		this.rets +="navigator.notification.alert(\"服务器上账号密码改变,请重新登录!\", function(){stopDownload();} , \"提示\", \"确定\"); ";
				    	try{
							new Handler().post(new Runnable(){
								@Override
								public void run() {
									view.sendJavascript(rets);
								}
							});
					    }catch(Exception e){
					    	e.printStackTrace();
					    }
					    return;
			    	}
			    	// Checked after login, so an answer with both flags false shows only the login
			    	// alert. The method returns before any row is written.
			    	if(!jsonObject.getBoolean("authority")){
				    	this.rets +="navigator.notification.alert(\"书籍权限改变暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				    	try{
							new Handler().post(new Runnable(){
								@Override
								public void run() {
									view.sendJavascript(rets);
								}
							});
					    }catch(Exception e){
					    	e.printStackTrace();
					    }
					    return;
				    }
			    	//仅当能获取正确的书籍基本信息时，才记录sessionid
			    	CookieStore cookieStore = httpClient.getCookieStore();
					// The cast relies on DefaultHttpClient creating a BasicCookieStore by default.
					// The first cookie named JSESSIONID wins, and the field is only replaced once
					// both flags above have passed.
					List<Cookie> cookies = ((BasicCookieStore) cookieStore).getCookies();
					for (int i = 0; i < cookies.size(); i++) {
						if ("JSESSIONID".equals(cookies.get(i).getName())) {
							JSESSIONID = cookies.get(i).getValue();
							break;
						}

					}
				    	
			    	// The bookBasic value arrives as a string holding a JSON object, so it is read
			    	// with getString and parsed a second time. buser and the step objects of the
			    	// later methods are read the same two-step way.
			    	JSONObject jsonbook = new JSONObject(jsonObject.getString("bookBasic"));
			    	
			    	// createtime is the device's current local time in the yyyy-MM-dd HH:mm:ss
			    	// pattern, written into the SQL inside quotes.
			    	Date d = new Date();  
				    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
				    String dname = sdf.format(d);  
				    
				    String ownername = null;
				    // buser may be the string null. In that case ownername stays null, and the
				    // insert below writes the bare keyword null for it.
				    if(!jsonObject.getString("buser").equals("null")){
				    	JSONObject jsonuser = new JSONObject(jsonObject.getString("buser"));
				    	if(jsonuser != null)
				    		ownername = jsonuser.getString("userName");
				    }
				    // The book name is escaped inline. btId and the server book id go through
				    // sqlValue, so numeric ids are stored bare and anything else is quoted.
				    String sql = "insert into book(bookName,btId,createtime, ownername,sbookid)values('"
    			    		+jsonbook.getString("bookName").replace("'", "''")+"',"
    			    		+sqlValue(jsonbook.getString("btId"))+",'"
    			    		+dname+"',"+(ownername==null?"null":"'"+sqlText(ownername)+"'")+","+sqlValue(sbookId)+")";
    			    bookDao.update(sql);
    			    
				    // The new row's id is read back as the highest bookid in the table. That is
				    // the row just inserted as long as ids only grow and no other insert into book
				    // ran in between.
				    Long bookId = bookDao.qfl("select bookid from book order by bookid desc limit 0,1", new String[0]);
				    
				    
				    // la may be the string null or empty. Otherwise it must be an array whose
				    // items are objects, or getJSONArray and the cast throw.
				    if(!jsonObject.getString("la").equals("null") && !jsonObject.getString("la").equals("")){
				    	JSONArray jarrla = jsonObject.getJSONArray("la");
				    	for ( int i=0;i<jarrla.length();i++ ) { 
				    		JSONObject jsonAuthor = (JSONObject)jarrla.get(i); 
				    		// getLong throws when authorId is missing or not numeric. So the value
				    		// later concatenated bare into the SQL is always a number.
				    		Long sauthorId = jsonAuthor.getLong("authorId");
				    		String author = jsonAuthor.getString("author");
				    		
				    		// An author already stored under this server id is reused. Two books
				    		// by the same author therefore share one author row and each get their
				    		// own link row below.
				    		sql = "select authorId from author where sauthorid="+sauthorId;
				    		Long authorId = bookDao.qfl(sql, new String[0]);
				    		if(authorId==null){
				    			sql="insert into author (author,sauthorId)values('"+author.replace("'", "''")+"',"+sauthorId+")";
				    			bookDao.update(sql);
				    			// Same highest-id readback as for the book row, so it has the same
				    			// precondition that no other author insert ran in between.
				    			authorId = bookDao.qfl("select authorId from author order by authorid desc limit 0 ,1", new String[0]);
				    		}
				    		// Both ids are numbers taken from the database, so they go into the
				    		// link row bare.
				    		sql = "insert into ba(bookid,authorid)values("+bookId+","+authorId+")";
				    		bookDao.update(sql);
				    	} 
				    }
				    
				     // The image URL goes through JSONObject.quote, so quotes or backslashes in it
				     // cannot break the generated script. sbookId and bookId are placed bare, so
				     // they must read as JavaScript literals, for example plain numbers.
				     if(!jsonbook.getString("img").equals("null") && !jsonbook.getString("img").equals("")){
				    	rets+="bookImg("+sbookId+","+bookId+","+JSONObject.quote(jsonbook.getString("img"))+");";
				    }else
				    	rets+="chapterBasic("+sbookId+","+bookId+",'');";
				    
				    Log.d("retsbookbasic",rets);
				    try{
						new Handler().post(new Runnable(){
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
				    }catch(Exception e){
				    	e.printStackTrace();
				    }
				    
					return;
			    }
			}else{
				// Reached for any status other than 200. The body is not read, and the interceptor
				// has already buffered it, so the client's connection is free again.
				this.rets +="navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
		    	try{
					new Handler().post(new Runnable(){
						@Override
						public void run() {
							view.sendJavascript(rets);
						}
					});
			    }catch(Exception e){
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
		}
        
    	// Reached after an exception from the request or the entity, or after a 200 with an empty
    	// body. The text is appended, which is why rets was cleared at the start.
    	rets+="navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
    	
    	try{
			new Handler().post(new Runnable(){
				@Override
				public void run() {
					view.sendJavascript(rets);
				}
			});
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	 
	}
	
	
	/**
	 * Downloads the book's cover through urlResource.do, which is given the remote URL. It saves
	 * the cover under the resource directory, with an extension taken from the Content-Type, and
	 * stores the path in book.img. Whenever the answer carries no usable body, the cover is
	 * skipped and chapterBasic still starts with an empty chapter list. Only a non-200 status or
	 * an I/O failure stops the download with an alert.
	 */
	@JavascriptInterface
	public void bookImg(final String sbookId,String bookId,String img) throws JSONException{
		String uriAPI = MainActivity.httpPath+"/download/urlResource.do";
		Log.d("url",uriAPI);
		HttpPost httpRequest =new HttpPost(uriAPI); 
		List <NameValuePair> netParams = new ArrayList <NameValuePair>();
        netParams.add(new BasicNameValuePair("url",img));
        try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8")); 
			
			// The session id from the login step is sent as an explicit header. While it is still
			// null, the request carries only what the client's own cookie store adds.
			if(JSESSIONID!=null){
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
			}
			HttpResponse httpResponse = httpClient.execute( httpRequest );
			
			if( httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ){
				
				// No Content-Length header at all, as with a chunked answer, counts as no image,
				// even though such an answer could still have a body.
				if(httpResponse.getHeaders("Content-Length").length <= 0){
					rets = "chapterBasic("+sbookId+","+bookId+",'');";
					try{
						new Handler().post(new Runnable(){
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
				     }catch(Exception e){
				    	e.printStackTrace();
				     }
					
					
					return;
				}
				
				// Finds the first Content-Length header whose value is not "0". If every value is
				// "0", the index ends equal to the header count. With headers 0 and 0 the loop
				// ends at 2 and the cover is skipped. With 0 and 5120 it stops at 1 and the
				// download goes on.
				int i = 0;
				while(i<httpResponse.getHeaders("Content-Length").length){
				
					if(!httpResponse.getHeaders("Content-Length")[i].getValue().equals("0"))
						break;
					i++;
				}
				if(i ==  httpResponse.getHeaders("Content-Length").length){
					rets = "chapterBasic("+sbookId+","+bookId+",'');";
					try{
						new Handler().post(new Runnable(){
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
				     }catch(Exception e){
				    	e.printStackTrace();
				     }
					
					return;
				}
				// A body without a Content-Type gives no extension to name the file by, so the
				// cover is skipped in that case as well.
				if( httpResponse.getEntity() == null || httpResponse.getEntity().getContentType() == null){
					rets = "chapterBasic("+sbookId+","+bookId+",'');";
					try{
						new Handler().post(new Runnable(){
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
				     }catch(Exception e){
				    	e.printStackTrace();
				     }
					
					return;
				}
				// getContentType() returns the whole header, whose text is its name and value. The
				// extension is what follows the last slash, cut at the first semicolon.
				// "Content-Type: image/jpeg; charset=x" yields jpeg, and "Content-Type: image/png"
				// yields png.
				String imgType = httpResponse.getEntity().getContentType().toString();
				imgType = imgType.substring(imgType.lastIndexOf("/")+ 1);
				if(imgType.indexOf(";")>0)
					imgType = imgType.substring(0,imgType.indexOf(";"));
				
				
				if(imgType == null && imgType.equals("")){
					rets = "chapterBasic("+sbookId+","+bookId+",'');";
					try{
						new Handler().post(new Runnable(){
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
				     }catch(Exception e){
				    	e.printStackTrace();
				     }
					
					
					return;
				}
				
				InputStream is = httpResponse.getEntity().getContent();
				// The file is named by a random UUID with its hyphens removed, which is 32 hex
				// digits. Repeated downloads of the same URL therefore get separate files.
				String mid = UUID.randomUUID().toString().replaceAll("-", "");
				String fpath = fileConf.getFResDir() + mid+ "." + imgType;
				
				File file = new File(fpath);
				
				
				
				// createNewFile is skipped when the path exists. FileOutputStream creates or
				// truncates the file either way.
				if (!file.exists()) {
					file.createNewFile();
				}
				
				FileOutputStream fos = new FileOutputStream(file);
				// Copies in 500-byte chunks until read returns -1 at the end of the stream.
				byte[] buffer = new byte[500];

				int len = 0;
				while ((len = is.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}

				fos.close();
				is.close();

				
				
				// The stored path is built from the same directory, UUID and extension as the file
				// just written. The quotes in it are doubled by sqlText and bookId goes through
				// sqlValue.
				String sql = "update book set img='"
						+ sqlText(fileConf.getFResDir() + mid + "." + imgType)+ "' " + " where bookid=" + sqlValue(bookId);
					bookDao.update(sql);
					
				// Continues with the chapter loop exactly as a book without a cover does, with the
				// handled list empty.
				rets = "chapterBasic("+sbookId+","+bookId+",'');";
				try{
					new Handler().post(new Runnable(){
						@Override
						public void run() {
							view.sendJavascript(rets);
						}
					});
			    }catch(Exception e){
			    	e.printStackTrace();
			    }
				return;
				
			}else{
				rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
		    	try{
					new Handler().post(new Runnable(){
						@Override
						public void run() {
							view.sendJavascript(rets);
						}
					});
			    }catch(Exception e){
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
		}
        
        rets = "navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
    	try{
			new Handler().post(new Runnable(){
				@Override
				public void run() {
					view.sendJavascript(rets);
				}
			});
	    }catch(Exception e){
	    	e.printStackTrace();
	    }

	}
	

	/**
	 * Head of the full-book chapter loop, reached first from bookBasic or bookImg and again from
	 * chapterText, chapterDecoration and itself. It sends the server book id and chapterIds, a
	 * comma-separated list of server chapter ids already handled, and inserts the chapter the
	 * answer returns. The string null in chapterBasic ends the whole download with
	 * finishdownload(). Otherwise a progress message is shown, and the chain goes on to
	 * chapterText, or back here with the grown list when the chapter has no text URL.
	 */
	@JavascriptInterface
	public void chapterBasic(final String sbookId,final String bookId,final String chapterIds) throws JSONException{

		
    	String uriAPI = MainActivity.httpPath+"/download/chapterBasic.do";
    	
    	HttpPost httpRequest =new HttpPost(uriAPI); 
    	List <NameValuePair> netParams = new ArrayList <NameValuePair>();
        // chapterIds is sent as given: an empty string on the first call, or the stored ids when
        // called from incrementalDownload.
        netParams.add(new BasicNameValuePair("bookId",sbookId));
        netParams.add(new BasicNameValuePair("chapterIds",chapterIds));
       
        try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8")); 
			
			if(JSESSIONID!=null){
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
			}
			HttpResponse httpResponse = httpClient.execute( httpRequest );
			
			Log.d("status",httpResponse.getStatusLine().getStatusCode()+"");
			
			if( httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ){
			    String strResult = EntityUtils.toString( httpResponse.getEntity(), "UTF-8");
			  
			    if(strResult != null && !strResult.equals("")){
			    	JSONObject jsonObject = this.getJSON(strResult);
			    	
			    	// Only the authority flag is checked here, not login. A permission change can
			    	// therefore stop the download between two chapters, leaving the chapters
			    	// already stored in place.
			    	if(!jsonObject.getBoolean("authority")){
			    		rets = "navigator.notification.alert(\"书籍权限改变暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				    	try{
							new Handler().post(new Runnable(){
								@Override
								public void run() {
									view.sendJavascript(rets);
								}
							});
					    }catch(Exception e){
					    	e.printStackTrace();
					    }
					    return;
			    	}
			    	
			    	// The string null from the server ends the chapter loop. The rows and files
			    	// already written stay in place.
			    	if(jsonObject.getString("chapterBasic").equals("null")){
			    		
			    		rets = "finishdownload();";
				    	try{
							new Handler().post(new Runnable(){
								@Override
								public void run() {
									view.sendJavascript(rets);
								}
							});
					    }catch(Exception e){
					    	e.printStackTrace();
					    }
					    
					    return;
				    	
			    	}
			    	
			    	// The chapter object comes as a string and is parsed again. A missing
			    	// chapterBasic key throws JSONException before this point, at the null test.
			    	JSONObject jsonchapter = new JSONObject(jsonObject.getString("chapterBasic"));
			    	    	
			    	Date d = new Date();  
				    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
				    String dname = sdf.format(d);
				
				    // a present edit time is stored as the quoted codeVar1 value
				    String editTime = jsonchapter.getString("editTime");
				    // When editTime is the string null, the variable keeps those four letters.
				    // They land in the SQL bare, so sedittime is stored as SQL NULL.
				    if(!editTime.equals("null"))
				    	editTime = "'"+sqlText(jsonchapter.getString("codeVar1"))+"'";
				    // changed is always inserted as 0, and updatetime as the local time.
				    // schapterId keeps the server id as quoted text, the same id that is appended
				    // to the handled list below.
				    String sql = "insert into chapter(chapterName,bookId,chapterSequence,updatetime,hide,sedittime,changed,schapterId)values('"
				    		+jsonchapter.getString("chapterName").replace("'", "''")+"',"
				    		+sqlValue(bookId)+","
				    		+sqlValue(jsonchapter.getString("chapterSequence"))+",'"
				    		+dname+"',"
				    		+ sqlValue(jsonchapter.getString("hide"))+","+editTime+",0,'"+sqlText(jsonchapter.getString("chapterId"))+"')";
				    
				    
				    bookDao.update(sql);
				    
				    
				    // Highest-id readback again. The local chapter id found here is what every
				    // media row of this chapter is tied to in the later steps.
				    Long chapterId = bookDao.qfl("select chapterid from chapter order by chapterid desc limit 0,1", new String[0]);
				    String s ;
				    // Appends this chapter's server id to the handled list. Starting from an empty
				    // list, chapter 12 gives 12, and a later chapter 15 gives 12,15. The list is
				    // placed between single quotes in the script, so ids must not contain quotes.
				    if(chapterIds.equals(""))
					    s = jsonchapter.getString("chapterId")+"";
				    else
				    	s = chapterIds+","+jsonchapter.getString("chapterId");
			    	// A chapter without a text URL keeps its row but gets no text, pictures or
			    	// media. Its id is already in the list sent back to the next chapterBasic
			    	// call.
			    	if(!jsonchapter.getString("chapterUrl").equals("null") && !jsonchapter.getString("chapterUrl").equals("")){
			    		// chapterText gets both ids. The server one requests the text, and the
			    		// local chapterId ties the saved file and the later media rows to this
			    		// row.
			    		rets = "addmsg('正在下载第  "+jsonchapter.getString("chapterSequence")+" 章文本及相关多媒体资料');"
			    				+"chapterText("
					    		 +sbookId+","
					    		 +bookId+",'"
					    		 +s+"',"
							     +jsonchapter.getString("chapterId")+","
							     +chapterId+");";
			    	}
				    else
				    	rets = "addmsg('正在下载第  "+jsonchapter.getString("chapterSequence")+" 章文本及相关多媒体资料');"
				    		 +"chapterBasic("
				    		 +sbookId+","
				    		 +bookId+",'"
				    		 +s+"');";

				    
				    try{
						new Handler().post(new Runnable(){
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
				     }catch(Exception e){
				    	e.printStackTrace();
				     }
				    
					return;
			    }
			}else{
				rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
		    	try{
					new Handler().post(new Runnable(){
						@Override
						public void run() {
							view.sendJavascript(rets);
						}
					});
			    }catch(Exception e){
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
		}
        
        rets = "navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
    	try{
			new Handler().post(new Runnable(){
				@Override
				public void run() {
					view.sendJavascript(rets);
				}
			});
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}

	//章节文本
	@JavascriptInterface
	@SuppressWarnings("deprecation")
	public void chapterText(final String sbookId, final String bookId, final String chapterIds,String schapterId, final String chapterId) throws JSONException {
		
		// Fetches one chapter's text from chapterText.do and saves the body as a .txt file under
		// the text directory. It then records the path in chapter.chapterUrl and starts the
		// chapter's picture loop through chapterImgBasic with an empty picture list. If the answer
		// has no Content-Length, only zero lengths, or no entity or Content-Type, the chapter is
		// left without text and media. In those cases the script goes straight back to
		// chapterBasic with the list, which already holds this chapter.
		final String uriAPI = MainActivity.httpPath + "/download/chapterText.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		//以下是网络参数
		netParams.add(new BasicNameValuePair("chapterId", schapterId));
		netParams.add(new BasicNameValuePair("bookId", sbookId));
		HttpResponse httpResponse = null;
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams,HTTP.UTF_8));
			if (JSESSIONID != null) {
				httpRequest.setHeader("Cookie", "JSESSIONID=" + JSESSIONID);
			}
			httpResponse = httpClient.execute(httpRequest);
			int statuscode = httpResponse.getStatusLine().getStatusCode();
			// Unlike most steps, the non-200 case is tested first, so every later branch can
			// assume a 200 answer.
			if (statuscode != HttpStatus.SC_OK) {
				
				rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				
				try{
					new Handler().post(new Runnable() {
						public void run() {
							view.sendJavascript(rets);
						}
					});
				}catch(Exception e) {
					e.printStackTrace();
				}
				return ;
			}
			// Only answers with at least one Content-Length header are read. Without one, the else
			// at the end sends the chain to the next chapter.
			if (httpResponse.getHeaders("Content-Length").length > 0) {
				int row = 0;
				// Advances past leading "0" values, and reaching the count means every one was
				// zero. With a single header 0, row ends at 1 and the chapter is skipped. With 0
				// then 2048, row stops at 1 of 2 and the text is saved.
				while ((row < httpResponse.getHeaders("Content-Length").length) && httpResponse.getHeaders("Content-Length")[row].getValue().equals("0")) {
					row++;
				}
				if (row == httpResponse.getHeaders("Content-Length").length) {
					
					rets = "chapterBasic(" + sbookId + "," + bookId+ ",'"+ chapterIds + "');";
					
					try{
						new Handler().post(new Runnable() {
							public void run() {
								view.sendJavascript(rets);
							}
						});
					}catch(Exception e) {
						e.printStackTrace();
					}
	
					return;
				}else if(httpResponse.getEntity() != null && httpResponse.getEntity().getContentType() != null) {
					InputStream is = httpResponse.getEntity().getContent();
					String mid = UUID.randomUUID().toString().replaceAll("-", "");
					// Text files always get the .txt extension, whatever the Content-Type says.
					String fpath = fileConf.getFTxtDir() + mid+ ".txt";
					File file = new File(fpath);
					if (!file.exists()) {
						file.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[500];
					while (true) {
						int read = is.read(buffer);
						if (read > 0) {	
							fos.write(buffer, 0, read);
						} else {
							break;
						}
					}
					fos.close();
					is.close();
					// chapterId goes in as a quoted literal through sqlLiteralQuoted. A null or
					// "null" id becomes NULL, and chapterid=NULL matches no row.
					String sql = "update chapter set chapterUrl='" + fileConf.getFTxtDir()+ mid + ".txt' where chapterid=" + sqlLiteralQuoted(chapterId);
					
					bookDao.update(sql);
	
					// The empty quotes at the end start the picture id list for chapterImgBasic.
					// Both chapter ids are passed on for the later media steps.
					rets = "chapterImgBasic(" + sbookId + "," + bookId+ ",'"+ chapterIds + "'," 
							+ schapterId +"," + chapterId +",'');";
					
					try{
						new Handler().post(new Runnable() {
							public void run() {
								view.sendJavascript(rets);
							}
						});
					}catch(Exception e) {
						e.printStackTrace();
					}
					return;
				}else{
					
					rets = "chapterBasic(" + sbookId + "," + bookId+ ",'" + chapterIds + "');";
					
					try{
						new Handler().post(new Runnable() {
							public void run() {
								view.sendJavascript(rets);
							}
						});
					}catch(Exception e) {
						e.printStackTrace();
					}
					return;
				}
			} else {
				
				// Without any Content-Length header the body is not read, and the chapter moves on
				// without its text, pictures or media.
				rets = "chapterBasic(" + sbookId + "," + bookId+ ",'" + chapterIds + "');";
				
				try{
					new Handler().post(new Runnable() {
						public void run() {
							view.sendJavascript(rets);
						}
					});
				}catch(Exception e) {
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
		}
		rets = "navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
		
		try{
			new Handler().post(new Runnable() {
				public void run() {
					view.sendJavascript(rets);
				}
			});
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks chapterImgBasic.do for a picture of the server chapter, sending the picIds already
	 * handled, and inserts a pics row for it. A picture with a URL goes to chapterImg for its
	 * file. One without a URL is only added to the list, and this step is called again through the
	 * page. The string null ends the picture loop and starts chapterIAudioBasic with an empty
	 * audio list.
	 */
	@JavascriptInterface
	@SuppressWarnings("deprecation")
	public void chapterImgBasic(final String sbookId, final String bookId, final String chapterIds,  
			String schapterId, final String chapterId, String picIds) throws JSONException {
		
		final String uriAPI = MainActivity.httpPath + "/download/chapterImgBasic.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		//以下是网络参数
		netParams.add(new BasicNameValuePair("chapterId", schapterId));
		netParams.add(new BasicNameValuePair("picIds", picIds));
	
		HttpResponse httpResponse = null;
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams,HTTP.UTF_8));
			if (JSESSIONID != null) {
				httpRequest.setHeader("Cookie", "JSESSIONID=" + JSESSIONID);
			}
			httpResponse = httpClient.execute(httpRequest);
			int statuscode = httpResponse.getStatusLine().getStatusCode();
			if (statuscode != HttpStatus.SC_OK) {
				
				rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				
				try{
					new Handler().post(new Runnable() {
						public void run() {
							view.sendJavascript(rets);
						}
					});
				}catch(Exception e) {
					e.printStackTrace();
				}
				return ;
			}
			// The status is already known to be 200 here. An empty body skips the block below and
			// ends in the cannot-download alert after the catch blocks.
			String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			if (strResult != null && !strResult.equals("")) {
				
				JSONObject jsonObject = getJSON(strResult);
				// A missing chapterImgBasic key throws JSONException. Only the exact string null
				// is taken as the end of the pictures.
				if(jsonObject.getString("chapterImgBasic").equals("null")){
					
					rets = "chapterIAudioBasic(" + sbookId + "," + bookId + ",'" + chapterIds+ "'," 
							+ schapterId + "," + chapterId + ",'');";
					
					try{
						new Handler().post(new Runnable() {
							public void run() {
								view.sendJavascript(rets);
							}
						});
					}catch(Exception e) {
						e.printStackTrace();
					}
					return;
				}
				
				JSONObject jsonpic = new JSONObject(jsonObject.getString("chapterImgBasic"));
				Date d=new Date();
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
				formatter.format(d);
				String npicids;
				// picIds grows the same way as the chapter list: empty plus 31 gives 31, then
				// 31,32. The id is appended before the URL check, so pictures without a URL are
				// also recorded as handled.
				if(picIds.equals("")){
					npicids = jsonpic.getString("picId");
				}else{
					npicids = picIds + "," + jsonpic.getString("picId");
				}
				if(!jsonpic.getString("picUrl").equals("null") && !jsonpic.getString("picUrl").equals("")){
					// quoted text values are escaped for SQL string literals
					String sql = "insert into pics(chapterId,startCount,picIntr," +
							"height,spicid)values(" + sqlLiteralQuoted(chapterId) + "," + sqlLiteralQuoted(jsonpic.getString("startCount")) + ",'" + jsonpic.getString("picIntr").replace("'", "''") +"'," +
							sqlLiteralQuoted(jsonpic.getString("height")) + ",'" + jsonpic.getString("picId").replace("'", "''") + "');";
					
					// The row is inserted without picUrl. chapterImg sets it once the file exists,
					// or deletes the row when the answer has no body.
					bookDao.update(sql);
					
					// The highest picid is taken as the row just inserted. chapterImg uses that id
					// to update or delete the row.
					Long picId = bookDao.qfl("select picid from pics order by picid desc limit 0,1", new String[0]);
					
					// The remote picture URL goes through JSONObject.quote for the script. The
					// other values are placed bare, apart from the two lists in single quotes.
					rets = "chapterImg(" + sbookId + "," + bookId + ",'"+ chapterIds+ "',"
							+ schapterId + "," + chapterId + ",'" + npicids + "'," 
							+ JSONObject.quote(jsonpic.getString("picUrl")) + "," 
							+ picId + ");";
					
				}else{
					// No URL means no row and no download. The loop simply asks again with the
					// longer list.
					rets = "chapterImgBasic(" + sbookId + "," + bookId + ",'"+ chapterIds+ "'," 
							+ schapterId + "," + chapterId + ",'" + npicids+ "');";
				}
				
				try{
					new Handler().post(new Runnable() {
						public void run() {
							view.sendJavascript(rets);
						}
					});
				}catch(Exception e) {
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
		}
		// Also reached for a 200 with an empty body, since that path leaves the try block without
		// returning.
		rets = "navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
		
		try{
			new Handler().post(new Runnable() {
				public void run() {
					view.sendJavascript(rets);
				}
			});
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	// 下载图片
	@JavascriptInterface
	@SuppressWarnings("deprecation")
	public void chapterImg(final String sbookId, final String bookId, final String chapterIds, 
			String schapterId, final String chapterId, String picIds, String picUrl,final String picId) throws JSONException {
		
		// Downloads one picture through urlResource.do and stores its local path in the pics row
		// picId, which chapterImgBasic inserted. An answer without a usable body deletes that row
		// instead. Either way the script returns to chapterImgBasic with picIds, which already
		// names this picture. A non-200 status or an I/O failure stops the download with an alert
		// and leaves the row as it is.
		final String uriAPI = MainActivity.httpPath + "/download/urlResource.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		//以下是网络参数
		netParams.add(new BasicNameValuePair("url", picUrl));
		HttpResponse httpResponse = null;

		try {
			
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams,HTTP.UTF_8));
			if (JSESSIONID != null) {
				httpRequest.setHeader("Cookie", "JSESSIONID=" + JSESSIONID);
			}
			httpResponse = httpClient.execute(httpRequest);
			int statuscode = httpResponse.getStatusLine().getStatusCode();
			
			if (statuscode == HttpStatus.SC_OK) {
				// Without any Content-Length header the row is deleted by the final else of this
				// block.
				if (httpResponse.getHeaders("Content-Length").length > 0) {
					int row = 0;
					// Same zero-length scan as chapterText. With headers 0 and 0 the row is
					// deleted; with 0 and 900 the picture is read.
					while ((row < httpResponse.getHeaders("Content-Length").length) && httpResponse.getHeaders("Content-Length")[row].getValue().equals("0")) {
						row++;
					}
					if (row == httpResponse.getHeaders("Content-Length").length) {
						// picId is matched as a quoted literal through sqlLiteralQuoted.
						String sql = "delete from pics where picid="+sqlLiteralQuoted(picId);
						bookDao.update(sql);
						
						rets = "chapterImgBasic(" + sbookId + "," + bookId+ ",'"
								+ chapterIds + "'," + schapterId + "," + chapterId+ ",'"
								+ picIds + "');";
						
						try{
							new Handler().post(new Runnable() {
								public void run() {
									view.sendJavascript(rets);
								}
							});
						}catch(Exception e) {
							e.printStackTrace();
						}
						
						return;
					} else if (httpResponse.getEntity() != null && httpResponse.getEntity()
							.getContentType() != null) {
						// The extension comes from the Content-Type header text, as in bookImg:
						// "Content-Type: image/gif" gives gif.
						String imgType = httpResponse.getEntity()
								.getContentType().toString();
						imgType = imgType.substring(imgType.lastIndexOf("/") + 1);
						if (imgType.indexOf(";") > 0) {
							imgType = imgType.substring(0, imgType.indexOf(";"));
						}
						if (imgType != null && !imgType.equals("")) {
							
							InputStream is = httpResponse.getEntity().getContent();
							String mid = UUID.randomUUID().toString().replaceAll("-", "");
							String fpath = fileConf.getFResDir()+ mid + "." + imgType;
							File file = new File(fpath);
							if (!file.exists()) {
								file.createNewFile();
							}
							FileOutputStream fos = new FileOutputStream(file);
							byte[] buffer = new byte[500];
							while (true) {
								int read = is.read(buffer);
								if (read > 0) {
									fos.write(buffer, 0, read);
								} else {
									break;
								}
							}
							fos.close();
							is.close();
							// The new path replaces the empty picUrl of the row inserted by
							// chapterImgBasic. picId is matched as a quoted literal.
							String sql = "update pics set picUrl='" + fileConf.getFResDir()
									+ mid + "." + imgType.replace("'", "''") + "' where picId=" + sqlLiteralQuoted(picId);
							bookDao.update(sql);
							
							rets = "chapterImgBasic(" + sbookId + "," + bookId+ ",'"
									+ chapterIds + "'," + schapterId + "," + chapterId+ ",'"
									+ picIds + "');";
							
							try{
								new Handler().post(new Runnable() {
									public void run() {
										view.sendJavascript(rets);
									}
								});
							}catch(Exception e) {
								e.printStackTrace();
							}
							
							return;
						} else {
							String sql = "delete from pics where picid="+sqlLiteralQuoted(picId);
							bookDao.update(sql);
							
							rets = "chapterImgBasic(" + sbookId + "," + bookId+ ",'"
									+ chapterIds + "'," + schapterId + "," + chapterId+ ",'"
									+ picIds + "');";
							
							try{
								new Handler().post(new Runnable() {
									public void run() {
										view.sendJavascript(rets);
									}
								});
							}catch(Exception e) {
								e.printStackTrace();
							}
							
							return;
						}
					} else {
						String sql = "delete from pics where picid="+sqlLiteralQuoted(picId);
						bookDao.update(sql);
						
						rets = "chapterImgBasic(" + sbookId + "," + bookId+ ",'"
								+ chapterIds + "'," + schapterId + "," + chapterId+ ",'"
								+ picIds + "');";
						
						try{
							new Handler().post(new Runnable() {
								public void run() {
									view.sendJavascript(rets);
								}
							});
						}catch(Exception e) {
							e.printStackTrace();
						}
						
						return;
					}
				} else {
					String sql = "delete from pics where picid="+sqlLiteralQuoted(picId);
					bookDao.update(sql);
					
					rets = "chapterImgBasic(" + sbookId + "," + bookId+ ",'"
							+ chapterIds + "'," + schapterId + "," + chapterId+ ",'"
							+ picIds + "');";
					
					try{
						new Handler().post(new Runnable() {
							public void run() {
								view.sendJavascript(rets);
							}
						});
					}catch(Exception e) {
						e.printStackTrace();
					}
					
					return;
				}
			}else{
				
				rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				
				try{
					new Handler().post(new Runnable() {
						public void run() {
							view.sendJavascript(rets);
						}
					});
				}catch(Exception e) {
					e.printStackTrace();
				}
				return ;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		rets = "navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
		
		try{
			new Handler().post(new Runnable() {
				public void run() {
					view.sendJavascript(rets);
				}
			});
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	// Quotes every value, numbers too; NULL for null. Kept apart from sqlLiteral, which leaves numbers bare.
	private static String sqlLiteralQuoted(String value) {
		// For example, 12 gives '12' and O'Neil gives 'O''Neil'. The four-letter string null is
		// treated like a real null.
		if (value == null || value.equals("null")) {
			return "NULL";
		}
		return "'" + value.replace("'", "''") + "'";
	}

    // The trimmed number, or NULL for anything that is not a number.
    private static String sqlNumberOrNull(String value) {
        // Trimming comes first, so " 42 " gives 42 and "-3.5" gives -3.5. An empty string, "1e5",
        // "abc" and the string null all give NULL.
        if (value == null || !value.trim().matches("-?\\d+(\\.\\d+)?")) {
            return "NULL";
        }
        return value.trim();
    }


	/**
	 * chapterIAudioBasic - 下载章节音频信息 (不含音频资源文件)
	 * @param bookId    书的主键 
	 * @param schapterId   服务器端章节主键
	 * @param iaudioIds    已处理的音频ID
	 * @throws org.json.JSONException
	 */
	@JavascriptInterface
	public void chapterIAudioBasic(final String sbookId,final String bookId,final String chapterIds,String schapterId,final String chapterId,final String iaudioIds) throws JSONException {
		
		// Same loop pattern as the picture step, for the iaudio table. It sends the handled
		// iAudioIds with the server chapter id. A returned entry with an audioUrl is inserted and
		// passed to chapterIAudio; an entry without one only extends the list. The string null
		// ends this loop and starts the video loop through chapterIVideoBasic with an empty list.
		String uriAPI = MainActivity.httpPath+"/download/chapterIAudioBasic.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
	    netParams.add(new BasicNameValuePair("chapterId",schapterId));
	    netParams.add(new BasicNameValuePair("iAudioIds",iaudioIds));
	    try {
			
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams,HTTP.UTF_8));

	        if(JSESSIONID != null){
	        	httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
	        }

			HttpResponse httpResponse = httpClient.execute(httpRequest);
			
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				String strResult = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
				if(strResult != null && !strResult.equals("")){
					JSONObject jsonObject = getJSON(strResult);
					
					// No row is written for the end marker, and the chapter's local and server ids
					// are carried into the video loop unchanged.
					if(jsonObject.getString("chapterIAudioBasic").equals("null")){
						//没有更多音频，转去下载视频信息
						rets = "chapterIVideoBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'');";
						try {
							new Handler().post(new Runnable(){
								@Override
								public void run(){
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}						
						return;
					}

					JSONObject jsoniaudio = new JSONObject(jsonObject.getString("chapterIAudioBasic"));
					Date d = new Date();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					formatter.format(d);
					String nextIaudioIds ;
					// Same list growth as the picture ids. An entry's id is added even when it has
					// no audioUrl, so it counts as handled.
					if(iaudioIds .equals("")){
						nextIaudioIds = jsoniaudio.getString("iaudioId");
					}else{
						nextIaudioIds = iaudioIds + "," + jsoniaudio.getString("iaudioId");
					}
					// An empty or null audioUrl skips the insert and asks again with the longer
					// list.
					if(jsoniaudio.getString("audioUrl").equals("null") || jsoniaudio.getString("audioUrl").equals("")){
						//无音频地址，继续取下一条音频信息
						rets = "chapterIAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+nextIaudioIds+"');";
					}else{
						// chapterId and startCount go through sqlNumberOrNull, so a non-numeric
						// value is stored as NULL. The intro text and the server id go through
						// DatabaseUtils.sqlEscapeString, which doubles quotes and adds the
						// surrounding quotes itself.
						String sql="insert into iaudio(chapterId,startCount,audioIntr,sIaudioId)values("+sqlNumberOrNull(chapterId)+","+sqlNumberOrNull(jsoniaudio.getString("startCount"))+","+
								DatabaseUtils.sqlEscapeString(jsoniaudio.getString("audioIntr"))+","+DatabaseUtils.sqlEscapeString(jsoniaudio.getString("iaudioId"))+");";
						bookDao.update(sql);
						// The highest iaudioid is taken as the new row, and chapterIAudio later
						// updates or deletes it by this id.
						Long iaudioId = bookDao.qfl("select iaudioid from iaudio order by iaudioid desc limit 0,1", new String[0]);
						//回调页面下载音频资源
						rets = "chapterIAudio("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+nextIaudioIds+"',"+JSONObject.quote(jsoniaudio.getString("audioUrl"))+","+iaudioId+");";
					}
					try {
						new Handler().post(new Runnable(){
							@Override
							public void run(){
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}	
					return;
				}
			}else{
				
				rets = "navigator.notification.alert(\"\u670d\u52a1\u5668\u4e0a\u6709\u9519\u8bef\u8bef\u6682\u65f6\u65e0\u6cd5\u4e0b\u8f7d!\", function(){stopDownload();}  , \"\u63d0\u793a\", \"\u786e\u5b9a\"); ";
				try {
					new Handler().post(new Runnable(){
						@Override
						public void run(){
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
		} 
	    
	    rets = "navigator.notification.alert(\"\u62b1\u6b49!\u672c\u4e66\u7c4d\u6682\u65f6\u65e0\u6cd5\u4e0b\u8f7d!\", function(){stopDownload();}  , \"\u63d0\u793a\", \"\u786e\u5b9a\"); ";
		try {
			new Handler().post(new Runnable(){
				@Override
				public void run(){
					view.sendJavascript(rets);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * chapterIAudio - 下载章节音频文件并记录本地路径
	 * @param bookId 书的主键
	 * @param schapterId 服务器端章节主键
	 * @param iaudioIds 已处理的音频ID
	 * @param audioUrl 音频的url地址
	 * @param iaudioId 本地音频记录主键
	 * @throws org.json.JSONException
	 */

	@JavascriptInterface
	public void chapterIAudio(final String sbookId,final String bookId,final String chapterIds,String schapterId,final String chapterId,final String iaudioIds,String audioUrl,final String iaudioId) throws JSONException {
		
		// Downloads the file for one iaudio row through urlResource.do and saves it under the
		// resource directory, named by UUID and Content-Type extension. It then writes the path
		// into iaudio.audioUrl. When the answer has no Content-Length, only zero lengths, or no
		// entity or Content-Type, the row is deleted instead. Every 200 outcome returns to
		// chapterIAudioBasic with iaudioIds, the list that already holds this entry.
		String uriAPI = MainActivity.httpPath+"/download/urlResource.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
	    netParams.add(new BasicNameValuePair("url",audioUrl));
	    try {
	    	httpRequest.setEntity(new UrlEncodedFormEntity(netParams,HTTP.UTF_8));

	        if(JSESSIONID != null){
	        	httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
	        }
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				// Same test as the other file steps: at least one Content-Length header is
				// required, and at least one value must be non-zero.
				if(httpResponse.getHeaders("Content-Length").length>0){
					int i = 0;
					// The scan stops at the first non-zero value. For 0 and 0, i ends at 2, equal
					// to the count, so the row is deleted. For 0 and 4096, i stops at 1.
					for (;i < httpResponse.getHeaders("Content-Length").length; i++) {
						if(!httpResponse.getHeaders("Content-Length")[i].getValue().equals("0")){
							break;
						}
					}
					if(i == httpResponse.getHeaders("Content-Length").length){
						// The id goes through sqlNumberOrNull. A non-numeric iaudioId becomes
						// NULL, and iaudioid=NULL matches no row.
						bookDao.update("delete from iaudio where iaudioid="+sqlNumberOrNull(iaudioId));
						//资源为空，删除记录并继续取下一条音频信息
						rets = "chapterIAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+iaudioIds+"');";
						try {
							new Handler().post(new Runnable(){
								@Override
								public void run(){
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}	
						return;
					}
				}else{
					//无Content-Length，删除记录并继续取下一条音频信息
					bookDao.update("delete from iaudio where iaudioid="+sqlNumberOrNull(iaudioId));
					rets = "chapterIAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+iaudioIds+"');";
					try {
						new Handler().post(new Runnable(){
							@Override
							public void run(){
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}	
					return;
				}
			    // Only answers with both an entity and a Content-Type are saved. Anything else
			    // reaches the delete after this block.
			    if(httpResponse.getEntity() != null && httpResponse.getEntity().getContentType() != null){
			    	String imgType = httpResponse.getEntity().getContentType().toString();
			    	imgType = imgType.substring(imgType.lastIndexOf("/")+1);
			    	if(imgType.indexOf(";") > 0 ){
			    		imgType = imgType.substring(0,imgType.indexOf(";"));
			    	}
			    	if(imgType != null || !imgType.equals("")){

					    InputStream is = httpResponse.getEntity().getContent();
					    
					    String mid= UUID.randomUUID().toString().replaceAll("-", "");
			            String fpath = fileConf.getFResDir() + mid + "."+imgType;
					    File file=new File(fpath);   
					    if(!file.exists()){   
					        file.createNewFile();   
					    } 
					    FileOutputStream fos = new FileOutputStream(file);
					    
					    byte[] buffer = new byte[500];
					    int ch = 0;   
					    while ((ch = is.read(buffer)) > 0) {   
					        fos.write(buffer, 0, ch);   
					    }   
					    fos.close(); 
					    is.close();
					    
					    // The path is quoted by DatabaseUtils.sqlEscapeString, and the row is
					    // found by its numeric id.
					    String sql = "update iaudio set audioUrl="+DatabaseUtils.sqlEscapeString(fileConf.getFResDir()+mid+"."+imgType)+" where iaudioId="+sqlNumberOrNull(iaudioId);
					    bookDao.update(sql);
						//音频已保存，继续取下一条音频信息
						rets = "chapterIAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+iaudioIds+"');";
						try {
							new Handler().post(new Runnable(){
								@Override
								public void run(){
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}	
						
					    return;
			    	}
			    }
			    // Reached when the entity or its Content-Type is missing. The row is removed, so
			    // this answer leaves no iaudio entry without a file.
			    bookDao.update("delete from iaudio where iaudioid="+sqlNumberOrNull(iaudioId));
				//无法获取资源，删除记录并继续取下一条音频信息
				rets = "chapterIAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+iaudioIds+"');";
				try {
					new Handler().post(new Runnable(){
						@Override
						public void run(){
							view.sendJavascript(rets);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}	
				return;
			}else{
				
				rets = "navigator.notification.alert(\"\u670d\u52a1\u5668\u4e0a\u6709\u9519\u8bef\u8bef\u6682\u65f6\u65e0\u6cd5\u4e0b\u8f7d!\", function(){stopDownload();}  , \"\u63d0\u793a\", \"\u786e\u5b9a\"); ";
				try {
					new Handler().post(new Runnable(){
						@Override
						public void run(){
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
		}

	    
	    rets = "navigator.notification.alert(\"\u62b1\u6b49!\u672c\u4e66\u7c4d\u6682\u65f6\u65e0\u6cd5\u4e0b\u8f7d!\", function(){stopDownload();}  , \"\u63d0\u793a\", \"\u786e\u5b9a\"); ";
		try {
			new Handler().post(new Runnable(){
				@Override
				public void run(){
					view.sendJavascript(rets);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * chapterIVideoBasic - 下载章节视频信息 (不含视频资源文件)
	 * @param bookId    书的主键 
	 * @param schapterId   服务器端章节主键
	 * @param iVideoIds    已处理的视频ID
	 * @throws org.json.JSONException
	 */
	@JavascriptInterface
	public void chapterIVideoBasic(final String sbookId,final String bookId,final String chapterIds,String schapterId,final String chapterId,final String iVideoIds) throws JSONException {
		
		// Video loop for the chapter, in the same pattern as chapterIAudioBasic but for the ivideo
		// table. An entry with a videoUrl is inserted and passed to chapterIVideo, and one without
		// only extends iVideoIds. The string null moves on to chapterSDAudioBasic with an empty
		// list.
		String uriAPI = MainActivity.httpPath+"/download/chapterIVideoBasic.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
	    netParams.add(new BasicNameValuePair("chapterId",schapterId));
	    netParams.add(new BasicNameValuePair("iVideoIds",iVideoIds));
	    try {
	    	httpRequest.setEntity(new UrlEncodedFormEntity(netParams,HTTP.UTF_8));

	        if(JSESSIONID != null){
	        	httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
	        }
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				String strResult = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
				if(strResult != null && !strResult.equals("")){
					
					JSONObject jsonObject = getJSON(strResult);
					// Only the exact string null ends the loop. A missing key throws JSONException
					// instead.
					if(jsonObject.getString("chapterIVideoBasic").equals("null")){
						//没有更多视频，转去下一类资源
						rets = "chapterSDAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'');";
						try {
							new Handler().post(new Runnable(){
								@Override
								public void run(){
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}	
						return;
					}
					JSONObject jsonivideo = new JSONObject(jsonObject.getString("chapterIVideoBasic"));

					Date d = new Date();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					formatter.format(d);

					String nextIVideoIds ;
					if(iVideoIds .equals("")){
						nextIVideoIds = jsonivideo.getString("ivideoId");
					}else{
						nextIVideoIds = iVideoIds + "," + jsonivideo.getString("ivideoId");
					}
					if(jsonivideo.getString("videoUrl").equals("null") || jsonivideo.getString("videoUrl").equals("")){
						//无视频地址，继续取下一条视频信息
						rets = "chapterIVideoBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+nextIVideoIds+"');";
					}else{
						// Same quoting as the iaudio insert: numbers through sqlNumberOrNull, and
						// text through DatabaseUtils.sqlEscapeString.
						String sql="insert into ivideo(chapterId,startCount,videoIntr,sIvideoId)values("+sqlNumberOrNull(chapterId)+","+sqlNumberOrNull(jsonivideo.getString("startCount"))+","+
								DatabaseUtils.sqlEscapeString(jsonivideo.getString("videoIntr"))+","+DatabaseUtils.sqlEscapeString(jsonivideo.getString("ivideoId"))+");";

						bookDao.update(sql);
						Long iVideoId = bookDao.qfl("select ivideoid from ivideo order by ivideoid desc limit 0,1", new String[0]);
		
						rets = "chapterIVideo("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+nextIVideoIds+"',"+JSONObject.quote(jsonivideo.getString("videoUrl"))+","+iVideoId+");";
					}
					try {
						new Handler().post(new Runnable(){
							@Override
							public void run(){
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}	
					
					return;
				}
			}else{
				
				rets = "navigator.notification.alert(\"\u670d\u52a1\u5668\u4e0a\u6709\u9519\u8bef\u8bef\u6682\u65f6\u65e0\u6cd5\u4e0b\u8f7d!\", function(){stopDownload();}  , \"\u63d0\u793a\", \"\u786e\u5b9a\"); ";
				try {
					new Handler().post(new Runnable(){
						@Override
						public void run(){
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
		}

	    
	    rets = "navigator.notification.alert(\"\u62b1\u6b49!\u672c\u4e66\u7c4d\u6682\u65f6\u65e0\u6cd5\u4e0b\u8f7d!\", function(){stopDownload();}  , \"\u63d0\u793a\", \"\u786e\u5b9a\"); ";
		try {
			new Handler().post(new Runnable(){
				@Override
				public void run(){
					view.sendJavascript(rets);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * 下载 互动资源
	 *   
	 * iVideo(ivideo) 
	 * sbookId  店铺的ID
	 * bookId：图书的ID
	 * chapterIds：章节组的ID集合
	 * schapterId：要下载的章节组ID
	 * chapterId：图书里面的一个章节ID，iVideo接口有加了这个参数
	 * iVideoIds:该章节组下面，要下载的互动资源的ID集合,可以为空
	 * videoUrl:要下载的iVideo资源的url地址
	 * iVideoId：要下载的互动资源的ID
	 * 
	 */
	@JavascriptInterface
	public void chapterIVideo(final String sbookId,final String bookId,final String chapterIds,final String schapterId,final String chapterId,final String  iVideoIds,final String videoUrl,final String iVideoId) throws JSONException {
		// Same download-or-delete handling as chapterIAudio, for the ivideo row iVideoId and its
		// videoUrl. Every 200 outcome returns to chapterIVideoBasic with iVideoIds. Here the id is
		// matched through DatabaseUtils.sqlEscapeString, as a quoted literal.
		String uriAPI = MainActivity.httpPath + "/download/urlResource.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("url", videoUrl));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			if (DownloadControll.JSESSIONID != null) {
				httpRequest.setHeader("Cookie", "JSESSIONID="
						+ DownloadControll.JSESSIONID);
			}
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				// Without any Content-Length header the else below deletes the row and goes back
				// to the video loop.
				if (httpResponse.getHeaders("Content-Length").length > 0) {
					int i = 0;
					for (; i < httpResponse.getHeaders("Content-Length").length; i++) {
						if (!httpResponse.getHeaders("Content-Length")[i]
								.getValue().equals("0")) {
							break;
						}
						;
					}
					// 所有Content-Length都为0时，资源为空
					if (i == httpResponse.getHeaders("Content-Length").length) {
						// The row inserted by chapterIVideoBasic is removed, so a video with an
						// empty answer leaves nothing behind.
						bookDao.update("delete from ivideo where ivideoid="
								+ DatabaseUtils.sqlEscapeString(iVideoId));
						rets="chapterIVideoBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+iVideoIds+"');";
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
				} else {
					bookDao.update("delete from ivideo where ivideoid="
							+ DatabaseUtils.sqlEscapeString(iVideoId));
					rets="chapterIVideoBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+iVideoIds+"');";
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

				// A body without a Content-Type gives no extension, so the row is removed.
				if (httpResponse.getEntity() == null
						|| httpResponse.getEntity().getContentType() == null) {
					bookDao.update("delete from ivideo where ivideoid="
							+ DatabaseUtils.sqlEscapeString(iVideoId));
					rets="chapterIVideoBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+iVideoIds+"');";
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

				// 得到文件类型
				String imgType = httpResponse.getEntity().getContentType()
						.toString();

				imgType = imgType.substring(imgType.lastIndexOf("/") + 1);
				if (imgType.indexOf(";") > 0) {
					imgType = imgType.substring(0, imgType.indexOf(";"));
				}
				// A header whose value ends in a slash, such as "Content-Type: video/", leaves an
				// empty extension and also removes the row.
				if (imgType == null || imgType.equals("")) {
					bookDao.update("delete from ivideo where ivideoid="
							+ DatabaseUtils.sqlEscapeString(iVideoId));
					rets="chapterIVideoBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+iVideoIds+"');";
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
				InputStream is = httpResponse.getEntity().getContent();
				String mid = UUID.randomUUID().toString().replaceAll("-", "");
				String fpath = fileConf.getFResDir() + mid + "."
						+ imgType;
				// 写入文件
				File file = new File(fpath);
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[500];
				int len;
				while ((len = is.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
				fos.close();
				is.close();
				// Both the stored path and the id are quoted by DatabaseUtils.sqlEscapeString.
				String sql="update ivideo set videoUrl="
						+ DatabaseUtils.sqlEscapeString(fileConf.getFResDir() + mid + "."
						+ imgType) + " where ivideoId=" + DatabaseUtils.sqlEscapeString(iVideoId);
				bookDao.update(sql);
				
				rets="chapterIVideoBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+iVideoIds+"');";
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
			// Reached only when the status is not 200, because the 200 branch returns on every
			// path.
			rets="navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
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
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		rets="navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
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

	/**
	 * 获取 音频资源的基础数据
	 *   
	 * sbookId  店铺的ID
	 * bookId：图书的ID
	 * chapterIds：章节组的ID集合
	 * schapterId：要下载的章节组ID
	 * chapterId：图书里面的一个章节ID
	 * audioIds:该章节组下面，要下载的音频资源的ID集合,可以为空
	 * 
	 */
	@JavascriptInterface
    public void chapterSDAudioBasic(final String sbookId,final String bookId,final String chapterIds,final String schapterId,final String chapterId,final String audioIds) throws JSONException {
        // Loops over the server's chapterSDAudioBasic entries for the chapter, as the other media
        // steps do, but the rows go to audios. Each row gets locked set to 1, addTime from
        // codeVar1, and susername from the top level of the answer. An entry with an audioUrl is
        // inserted and passed to chapterSDAudio. The string null hands over to chapterSDRecord,
        // which receives no audio list.
        String uriAPI = MainActivity.httpPath +"/download/chapterSDAudioBasic.do"; 
        HttpPost httpRequest = new HttpPost(uriAPI);
        List<NameValuePair> netParams = new ArrayList<NameValuePair>();
        netParams.add(new BasicNameValuePair("chapterId", schapterId)); 
        netParams.add(new BasicNameValuePair("audioIds", audioIds)); 
     
        try{
            httpRequest.setEntity(new UrlEncodedFormEntity(netParams,"UTF-8"));

            if(JSESSIONID != null){
            	httpRequest.setHeader("Cookie","JSESSIONID="+JSESSIONID);	
            }
            
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                  
             //获取返回的数据
                 String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8"); 
                  // This empty branch does nothing. A 200 with an empty body therefore leaves the
                  // try block and ends in the generic alert below.
                  if(strResult == null || strResult.equals("")){
                	  
                  }else{
                       JSONObject jsonObject = getJSON(strResult);
                          // The test is inverted compared with the other loops: the non-null case
                          // comes first, and the end of the loop is the else at the bottom.
                          if(!jsonObject.getString("chapterSDAudioBasic").equals("null")){
                               JSONObject jsonaudio = new JSONObject(jsonObject.getString("chapterSDAudioBasic"));
                                    Date d = new Date();
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
                                    formatter.format(d);

                                    String nextAudioIds ="";
                                    // Same list growth as the other loops. The id is added whether
                                    // or not the entry has an audioUrl.
                                    if(audioIds.equals("")){
                                    	nextAudioIds =jsonaudio.getString("audioId");
                                    }else{
                                    	nextAudioIds=audioIds+","+jsonaudio.getString("audioId");
                                    }
                                   
                                    if(jsonaudio.getString("audioUrl").equals("null") || jsonaudio.getString("audioUrl").equals("")){
                                    	rets="chapterSDAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+nextAudioIds+"');";

               							try {  
           									new Handler().post(new Runnable() {  
           										public void run() {  
           											view.sendJavascript(rets);
           										}
           									}); 
               							} catch (Exception e) {
               								e.printStackTrace();
               							}
                                    }else{
                                    	// startCount is read with getInt, which throws
                                    	// JSONException when it is missing or not numeric. lTime
                                    	// is stored as SQL null when the JSON value is null,
                                    	// otherwise as quoted text. chapterId is quoted here,
                                    	// unlike in the iaudio and ivideo inserts.
                                    	String sql ="insert into audios(chapterId,startCount,addTime,ltime,locked,susername)values("+DatabaseUtils.sqlEscapeString(chapterId)+","+jsonaudio.getInt("startCount")+","+DatabaseUtils.sqlEscapeString(jsonaudio.getString("codeVar1"))+","+(jsonaudio.isNull("lTime") ? "null" : DatabaseUtils.sqlEscapeString(jsonaudio.getString("lTime")))+",1,"+DatabaseUtils.sqlEscapeString(jsonObject.getString("susername"))+")";
                                    	bookDao.update(sql);
                                    	Long audioId = bookDao.qfl("select audioid from audios order by audioid desc limit 0,1", new String[0]);
                                   		rets="chapterSDAudio("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+nextAudioIds+"',"+JSONObject.quote(jsonaudio.getString("audioUrl"))+","+audioId+");";
                                   		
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

		                		
		                	return;
		                }else{
		                		// The end of the audio loop leads to the record step, which then
		                		// leads to decorations and so back to chapterBasic.
		                		rets="chapterSDRecord("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+");";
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
            }else{
            	rets="navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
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
           }catch(ClientProtocolException e){  
                 e.printStackTrace();  
        }catch (UnsupportedEncodingException e) {
               e.printStackTrace();
        }catch(IOException e){  
             e.printStackTrace();  
        }
		rets="navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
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
	/**
	 * 
	 * @Title: chapterSDAudio
	 * @Description: 下载音频文件到本地，并更新audios表中的路径
	 * @param sbookId
	 * @param bookId
	 * @param chapterIds
	 * @param schapterId
	 * @param chapterId
	 * @param audioIds
	 * @param audioUrl
	 * @param audioId
	 * @throws JSONException
	 */

	@JavascriptInterface
	@SuppressWarnings("resource")
	public void chapterSDAudio(final String sbookId,final String bookId,final String chapterIds,final String schapterId,final String chapterId,final String audioIds,final String audioUrl,final String audioId) throws JSONException {
		// Downloads one audios file with the same checks as chapterIVideo. A failed check deletes
		// the audios row, and success writes audioUrl. Every 200 outcome goes back to
		// chapterSDAudioBasic with audioIds.
		String uriAPI = MainActivity.httpPath+"/download/urlResource.do";  
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("url",audioUrl));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			if(DownloadControll.JSESSIONID != null){
				httpRequest.setHeader("Cookie","JSESSIONID="+DownloadControll.JSESSIONID);
			}
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				// Without any Content-Length header the else below deletes the audios row.
				if(httpResponse.getHeaders("Content-Length").length>0){
					int i =0;
					for(;i<httpResponse.getHeaders("Content-Length").length;i++){
						if(!httpResponse.getHeaders("Content-Length")[i].getValue().equals("0")){
							break;
						};
					}
					// 所有Content-Length都为0时，资源为空
					if(i==httpResponse.getHeaders("Content-Length").length){
		            	// audioId is matched as a quoted literal through
		            	// DatabaseUtils.sqlEscapeString.
		            	bookDao.update("delete from audios where audioid="+DatabaseUtils.sqlEscapeString(audioId));
						rets="chapterSDAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+audioIds+"');";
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
				}else{
		            	bookDao.update("delete from audios where audioid="+DatabaseUtils.sqlEscapeString(audioId));
						rets="chapterSDAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+audioIds+"');";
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
				
				if(httpResponse.getEntity() == null || httpResponse.getEntity().getContentType() == null){
	            	bookDao.update("delete from audios where audioid="+DatabaseUtils.sqlEscapeString(audioId));
					rets="chapterSDAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+audioIds+"');";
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

				//得到文件类型
				String imgType = httpResponse.getEntity().getContentType().toString();
			
				imgType =imgType.substring(imgType.lastIndexOf("/")+1);
				if(imgType.indexOf(";")>0){
					imgType=imgType.substring(0,imgType.indexOf(";"));
				}
				if(imgType==null || imgType.equals("")){
	            	bookDao.update("delete from audios where audioid="+DatabaseUtils.sqlEscapeString(audioId));
					rets="chapterSDAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+audioIds+"');";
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
				InputStream is = httpResponse.getEntity().getContent();
				String mid = UUID.randomUUID().toString().replaceAll("-", "");
				String fpath =fileConf.getFResDir()+mid+"."+imgType;
				// 写入文件
				File file = new File(fpath);
				
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[500];
				int len;
				while ((len = is.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
				fos.close();
				is.close();

				// The path of the file just written replaces the empty audioUrl of the row
				// inserted by chapterSDAudioBasic.
				String sql = "update  audios set audioUrl="+DatabaseUtils.sqlEscapeString(fileConf.getFResDir()+mid+"."+imgType)+" where  audioId="+DatabaseUtils.sqlEscapeString(audioId);
            	bookDao.update(sql);
				rets="chapterSDAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+audioIds+"');";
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
			// Reached only for a non-200 status. I/O failures go through the catch blocks to the
			// alert below.
			rets="navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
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
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        rets="navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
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

	// Escaped text in quotes ('null' for null); sqlText escapes without adding quotes.
	private static String sqlTextQuoted(String value) {
		// For example, O'Neil gives 'O''Neil', with the quotes added.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * 独享书籍信息插入
	 * @throws JSONException 
	 */
	@JavascriptInterface
	public void soleBookBasic(final String sbookId,final String schapterId) throws JSONException{
		// Creates the local book row for a single-chapter download from soleBookBasic.do and links
		// its authors, as bookBasic does. It also stores ownerid, and it checks no login or
		// authority flag. schapterId is passed along to soleBookImg when the book has an image
		// URL, or to soleChapterBasic. The session id it sends is the one soleDownload stores
		// before handing over to it.
		String uriAPI =  MainActivity.httpPath+"/download/soleBookBasic.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("bookId", sbookId));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			if(JSESSIONID!=null){
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
			}
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(),
						"UTF-8");
				if (strResult != null&&!strResult.equals("")) {
					JSONObject jsonObject = getJSON(strResult);  
					// soleBookBasic must be present. A missing or non-object value throws
					// JSONException, and nothing is posted.
					JSONObject jsonbook = new JSONObject(jsonObject.getString("soleBookBasic"));
					Long bookId = null;
					Date d = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String dname = sdf.format(d);  
					String ownerid=null,ownername=null;
					// The string null in buser leaves both owner values null. They are written as
					// NULL and null below.
					if(!jsonObject.getString("buser").equals("null")){
						JSONObject jsonuser = new JSONObject(jsonObject.getString("buser"));
					
					if(jsonuser!=null){
						 ownerid = jsonuser.getString("userId");
						 ownername = jsonuser.getString("userName");
					}}

					// Everything here is quoted. btId and sbookId go through sqlLiteralQuoted, so
					// 7 is stored as '7'. The book name and owner name go through sqlTextQuoted.
					String sql = "insert into book(bookName,btId,createtime,ownerid,ownername,sbookid)values("+sqlTextQuoted(jsonbook.getString("bookName"))+","
									+sqlLiteralQuoted(jsonbook.getString("btId"))+",'"+dname+"',"+sqlLiteralQuoted(ownerid)+","+(ownername==null?"null":sqlTextQuoted(ownername))+","+sqlLiteralQuoted(sbookId)+")";

					bookDao.update(sql);
					 // Highest-id readback, as in bookBasic.
					 bookId = bookDao.qfl("select bookid from book order by bookid desc limit 0,1", new String[]{});

					if(!jsonObject.getString("la").equals("null")&&!jsonObject.getString("la").equals("")){
						JSONArray jarrla = jsonObject.getJSONArray("la");
						for (int i = 0; i < jarrla.length(); i++) {
							JSONObject jsonAuthor = (JSONObject) jarrla.get(i);
							Long sauthorId = jsonAuthor.getLong("authorId");
							String author=jsonAuthor.getString("author");
							String sql1 = "select authorId from author where sauthorid="+sauthorId;
							Long authorId=bookDao.qfl(sql1, new String[]{});
							if(authorId==null){
								// Authors are matched and reused by server id, exactly as in
								// bookBasic, but their names are quoted through sqlTextQuoted.
								sql1="insert into author (author,sauthorId)values("+sqlTextQuoted(author)+","+sauthorId+")";
								bookDao.update(sql1);
								authorId=bookDao.qfl("select authorId from author order by authorid desc limit 0 ,1", new String[]{});
							}
							sql1="insert into ba(bookid,authorid)values("+bookId+","+authorId+")";
							bookDao.update(sql1);
						}
					}
					// The script is built in a local variable and copied into rets just before
					// posting, so the Log line below prints the same text.
					String	ret="";
					if(!jsonbook.getString("img").equals("null")&&!jsonbook.getString("img").equals("")){
						// schapterId is carried through each script, so the chapter to fetch is
						// not lost while the cover is downloaded.
						ret="soleBookImg("+sbookId+","+bookId+","+JSONObject.quote(jsonbook.getString("img"))+","+schapterId+");";
						}
					else{
						ret="soleChapterBasic("+sbookId+","+bookId+","+schapterId+");";
				}
					
					rets=ret;
					try{
					new Handler().post(new Runnable() {
					 @Override
							 public void run() {
							view.sendJavascript(rets);
							 }}); 
				}catch(Exception e){
					e.printStackTrace();
				}
					Log.d("soleBookimg show", ret);
					return;
				}
			} else {
				rets="navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				try{
				new Handler().post(new Runnable() {
					 @Override
							 public void run() {
						view.sendJavascript(rets);
					 }
				}); 
				}catch (Exception e) {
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
		}
		rets="navigator.notification.alert(\"抱歉!本章节暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
		try{
		new Handler().post(new Runnable() {
					public void run() {
						view.sendJavascript(rets);
					}
				}); 
			}catch (Exception e) {e.printStackTrace();
										}
	}
	
	
	/**
	 * Extends a book that is already stored. It logs in through setSession.do with the user name
	 * and password, and keeps the JSESSIONID cookie. It then collects the server ids of the book's
	 * stored chapters into a comma-separated list and starts chapterBasic with that list, so those
	 * chapters are sent as already handled. success false gives the re-login alert, and other
	 * failures give the usual alerts.
	 */
	@JavascriptInterface
	public void incrementalDownload(final String sbookId,String uname,String upassword) throws JSONException{
		// Cleared because the scripts below are appended with +=.
		rets="";
		// Only the login pair is posted here. The book itself is asked for later, by chapterBasic.
		String uriAPI =  MainActivity.httpPath+"/download/setSession.do";
		Log.d("incrementalDownloadurl:", uriAPI);
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("ReadLoginName", uname));
		netParams.add(new BasicNameValuePair("ReadLoginPass", upassword));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(),
						"UTF-8");
				if (strResult != null&&!strResult.equals("")) {
					JSONObject jsonObject = getJSON(strResult);  
					// getBoolean throws JSONException if success is missing, and then nothing is
					// posted.
					boolean success = jsonObject.getBoolean("success");
					if(!success){
						rets+="navigator.notification.alert(\"密码改变，请重新登录!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
						try{
							new Handler().post(new Runnable() {
							 @Override
									 public void run() {
								view.sendJavascript(rets);
							 }
						}); 
					    }catch (Exception e) {e.printStackTrace();}
					    return;
					}
					
					// Same cookie scan as in bookBasic. The first cookie named JSESSIONID replaces
					// the static value.
					BasicCookieStore mCookieStore = (BasicCookieStore) httpClient.getCookieStore();
					// 获取上边提取的cookie
					List<Cookie> cookies = mCookieStore.getCookies();
					
					int j=0;
					for(; j < cookies.size(); j++){  
		                if ("JSESSIONID".equals(cookies.get(j).getName())) {
		                	JSESSIONID = cookies.get(j).getValue();  
		                    break;  
		                }  
		            }
					
					Long bookId=null;
					// The book is looked up by server id with a bound argument. If none matches,
					// bookId is null: the chapter query then compares with the word null and finds
					// no rows, and the script passes null as the book id.
					bookId = bookDao.qfl("select bookid from book where sbookid=?", new String[]{sbookId});
					// bookId is concatenated into the SQL. It comes from the database, so it is a
					// number or null.
					List<Chapter> lc=chapterDao.query("select schapterid from chapter where bookid="+bookId, new String[]{});
					String chapterIds ="";
					if(lc!=null&&lc.size()>0){
					// Joins the ids without a trailing comma: stored ids 3, 4 and 9 give 3,4,9. An
					// empty result leaves the list empty, and the download then starts from the
					// first chapter.
					chapterIds = lc.get(0).getSchapterId();
					for (int i = 1; i < lc.size(); i++) {
						chapterIds=chapterIds+","+lc.get(i).getSchapterId();
					}
					}
					// This handover enters the same chapter loop as a full download, with the
					// stored chapters already in the handled list.
					rets+="chapterBasic("+sbookId+","+bookId+",'"+chapterIds+"');";
					try{
						new Handler().post(new Runnable() {
						 @Override
								 public void run() {
							view.sendJavascript(rets);
						 }
					}); 
				    }catch (Exception e) {e.printStackTrace();}
					Log.d("chapterBasicSbookId", sbookId+" , "+bookId+" , | "+chapterIds);
					return;
				}
			} else {
				rets+="navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				try{
				new Handler().post(new Runnable() {
					 @Override
							 public void run() {
						view.sendJavascript(rets);
					 }
				}); 
				}catch (Exception e) {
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
		}
		rets+="navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
		try{
		new Handler().post(new Runnable() {
					public void run() {
						view.sendJavascript(rets);
					}
				}); 
			}catch (Exception e) {e.printStackTrace();	}
	}
		
		/**
		 * Last step of each chapter in the full-book chain. It stores every entry of the
		 * chapterDecoration array as a Decoration row for the local chapter, then calls
		 * chapterBasic with chapterIds to fetch the next chapter. A value of the string null or
		 * empty means no rows, but the chain continues the same way.
		 */
		@JavascriptInterface
		public void chapterDecoration(final String sbookId,final String bookId,String chapterIds,final String schapterId,final String chapterId) throws JSONException{
		
			
			String uriAPI =  MainActivity.httpPath+"/download/chapterDecoration.do";
			HttpPost httpRequest = new HttpPost(uriAPI);
			List<NameValuePair> netParams = new ArrayList<NameValuePair>();
			netParams.add(new BasicNameValuePair("chapterId", schapterId));
			try {
				httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
				if(JSESSIONID!=null){
					httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
				}
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
					if (strResult != null&&!strResult.equals("")) {
						JSONObject jsonObject = getJSON(strResult);  
						// A value that is neither null nor empty must be an array of objects, or
						// getJSONArray and the cast throw.
						if(!jsonObject.getString("chapterDecoration").equals("null")&&!jsonObject.getString("chapterDecoration").equals("")){
							JSONArray jarrlDecoration = jsonObject.getJSONArray("chapterDecoration");
							for (int i = 0; i < jarrlDecoration.length(); i++) {
								JSONObject jsonDecoration = (JSONObject) jarrlDecoration.get(i);
								// decoType, start and end all go in quoted through
								// sqlLiteralQuoted, and the string null becomes NULL.
								String sql = "insert into Decoration(chapterId,decotype,start,end)values("+sqlLiteralQuoted(chapterId)+","+sqlLiteralQuoted(jsonDecoration.getString("decoType"))+","+sqlLiteralQuoted(jsonDecoration.getString("start"))+","+sqlLiteralQuoted(jsonDecoration.getString("end"))+")";
								bookDao.update(sql);
							}
							// chapterIds already holds the current chapter, so the next call to
							// chapterBasic asks past it.
							rets="chapterBasic("+sbookId+","+bookId+",'"+chapterIds+"');";
							try{
							new Handler().post(new Runnable() {
							 @Override
									 public void run() {
								view.sendJavascript(rets);
							 }
						}); 
					    }catch (Exception e) {e.printStackTrace();}
							return;
						}else{
							rets="chapterBasic("+sbookId+","+bookId+",'"+chapterIds+"');";
							try{
							new Handler().post(new Runnable() {
							 @Override
									 public void run() {
								view.sendJavascript(rets);
							 }
						}); 
					    }catch (Exception e) {e.printStackTrace();}
							return;
					}
					}
				} else {
					rets="navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
					try{
					new Handler().post(new Runnable() {
						 @Override
								 public void run() {
							view.sendJavascript(rets);
						 }
					}); 
					}catch (Exception e) {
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
			}
			rets="navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
			try{
			new Handler().post(new Runnable() {
						public void run() {
							view.sendJavascript(rets);
						}
					}); 
				}catch (Exception e) {e.printStackTrace();	}
		
			
		}
		
		
		/**
		 * 批注下载插入
		 * @param sbookId
		 * @param bookId
		 * @param chapterIds
		 * @param schapterId
		 * @throws JSONException 
		 */
		@JavascriptInterface
		public void chapterSDRecord(final String sbookId,final String bookId,final String chapterIds,final String schapterId,final String chapterId) throws JSONException{
			// Stores every entry of chapterSDRecord as a record row for the local chapter, with
			// locked set to 1, addTime from codeVar1 and the user name from sduserName. It then
			// moves on to chapterDecoration. A value that is the string null or empty skips the
			// inserts and continues the same way.
			String uriAPI =  MainActivity.httpPath+"/download/chapterSDRecord.do";
			HttpPost httpRequest = new HttpPost(uriAPI);
			List<NameValuePair> netParams = new ArrayList<NameValuePair>();
			netParams.add(new BasicNameValuePair("chapterId", schapterId));
			try {
				httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
				if(JSESSIONID!=null){
					httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
				}
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
					if (strResult != null&&!strResult.equals("")) {
						JSONObject jsonObject = getJSON(strResult);  
						// As in chapterDecoration, any other value must be an array of objects.
						if(!jsonObject.getString("chapterSDRecord").equals("null")&&!jsonObject.getString("chapterSDRecord").equals("")){
							JSONArray jarrlRecord = jsonObject.getJSONArray("chapterSDRecord");
							for (int i = 0; i < jarrlRecord.length(); i++) {
								JSONObject jsonRecord = (JSONObject) jarrlRecord.get(i);
								// Numbers go through sqlLiteralQuoted and text through
								// sqlTextQuoted, so every value except locked is quoted.
								String sql = "insert into record(chapterId,startCount,record,addTime,locked,susername,srecordid)values("+sqlLiteralQuoted(chapterId)+","+sqlLiteralQuoted(jsonRecord.getString("startCount"))+","+sqlTextQuoted(jsonRecord.getString("record"))+","+sqlTextQuoted(jsonRecord.getString("codeVar1"))+",1,"+sqlTextQuoted(jsonRecord.getString("sduserName"))+","+sqlLiteralQuoted(jsonRecord.getString("recordId"))+")";
								bookDao.update(sql);
								
							}
							// schapterId and chapterId are passed on so the decoration step can
							// ask for the same chapter and tie its rows to the same local id.
							rets="chapterDecoration("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+");";
							try{
							new Handler().post(new Runnable() {
							 @Override
									 public void run() {
								view.sendJavascript(rets);
							 }
						}); 
					    }catch (Exception e) {e.printStackTrace();}
							return;
						}else{
							rets="chapterDecoration("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+");";
							try{
							new Handler().post(new Runnable() {
							 @Override
									 public void run() {
								view.sendJavascript(rets);
							 }
						}); 
					    }catch (Exception e) {e.printStackTrace();}
							return;
					}
					}
				} else {
					rets="navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
					try{
					new Handler().post(new Runnable() {
						 @Override
								 public void run() {
							view.sendJavascript(rets);
						 }
					}); 
					}catch (Exception e) {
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
			}
			 	rets="navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				try{
				new Handler().post(new Runnable() {
							public void run() {
								view.sendJavascript(rets);
							}
						}); 
					}catch (Exception e) {e.printStackTrace();	}
					
		}

	/**
	 * Like sqlValue, but null, true and false are matched with exact case, and quoting is done by
	 * DatabaseUtils.sqlEscapeString. "TRUE" gives 'TRUE' here but TRUE in sqlValue. "12" gives 12,
	 * and null or "null" give null, in both.
	 */
	private static String sqlLiteral(String v) {
		if (v == null || "null".equals(v))
			return "null";
		if ("true".equals(v) || "false".equals(v) || v.matches("-?\\d+(\\.\\d+)?"))
			return v;
		return DatabaseUtils.sqlEscapeString(v);
	}
	
	/**
	 * Single-chapter counterpart of bookImg. It saves the cover through urlResource.do and stores
	 * its path in book.img. In every 200 outcome, with or without a saved file, it continues with
	 * soleChapterBasic for the same schapterId. Only a non-200 status or an I/O failure stops with
	 * an alert.
	 */
	@JavascriptInterface
	public void soleBookImg(final String sbookId,final String bookId,final String img,final String schapterId) throws JSONException {
		String uriAPI =MainActivity.httpPath+ "/download/urlResource.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		// 参数
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("url", img));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			if(JSESSIONID!=null)
			httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				if(httpResponse.getHeaders("Content-Length").length > 0){
					int i=0;
					// Skips leading "0" values. If i stops below the count, some header is
					// non-zero and the body is read. For headers 0 and 0, i reaches 2 and the
					// cover is skipped.
					while(i<httpResponse.getHeaders("Content-Length").length && httpResponse.getHeaders("Content-Length")[i].getValue().equals("0"))
						i++;
					// 所有 Content-Length 头都为 0 时表示没有内容
					if(i!=httpResponse.getHeaders("Content-Length").length){
						if(httpResponse.getEntity()!=null&&httpResponse.getEntity().getContentType()!=null){
							String imgType = httpResponse.getEntity().getContentType().toString();
							imgType=imgType.substring(imgType.lastIndexOf("/")+1);
							if(imgType.indexOf(";")>0)
								imgType=imgType.substring(0, imgType.indexOf(";"));
							if(imgType!=null||!imgType.equals("")){
								InputStream is = httpResponse.getEntity().getContent();
								String mid = UUID.randomUUID().toString()
										.replaceAll("-", "");
								String fpath = fileConf.getFResDir() + mid + "."+imgType;
								File file = new File(fpath);
								if (!file.exists()) {
									file.createNewFile();
								}
								FileOutputStream fos = new FileOutputStream(file);
								byte[] buffer = new byte[500];
								int read = -1;
								while ((read = is.read(buffer)) > 0) {
									fos.write(buffer, 0, read);
								}
								fos.close();
								is.close();
								// bookId goes through sqlLiteral, so a numeric id is placed bare.
								String sql = "update book set img=" + DatabaseUtils.sqlEscapeString(fileConf.getFResDir() + mid + "."+imgType) + "  where bookid=" + sqlLiteral(bookId) ;
								bookDao.update(sql);
								// The same script as the no-cover branches, so the single chapter
								// is fetched whether or not a cover was saved.
								rets = "soleChapterBasic(" + sbookId + "," + bookId+ ","+schapterId+");";
								try {
									 new Handler().post(
									            new Runnable() {
									              public void run() {
									                view.sendJavascript(rets);
									              }
									            }
									          );
								} catch (Exception e) {
									e.printStackTrace();
								}
								return;
							}else{
								rets = "soleChapterBasic(" + sbookId + "," + bookId+ ","+schapterId+");";
								try {
									 new Handler().post(
									            new Runnable() {
									              public void run() {
									                view.sendJavascript(rets);
									              }
									            }
									          );
								} catch (Exception e) {
									e.printStackTrace();
								}
								return;
							}
						}else{
							rets = "soleChapterBasic(" + sbookId + "," + bookId+ ","+schapterId+");";
							try {
								 new Handler().post(
								            new Runnable() {
								              public void run() {
								                view.sendJavascript(rets);
								              }
								            }
								          );
							} catch (Exception e) {
								e.printStackTrace();
							}
							return;
						}
					}else{
						rets = "soleChapterBasic(" + sbookId + "," + bookId+ ","+schapterId+");";
						try {
							 new Handler().post(
							            new Runnable() {
							              public void run() {
							                view.sendJavascript(rets);
							              }
							            }
							          );
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}
				}else{
					rets = "soleChapterBasic(" + sbookId + "," + bookId+ ","+schapterId+");";
					try {
						 new Handler().post(
						            new Runnable() {
						              public void run() {
						                view.sendJavascript(rets);
						              }
						            }
						          );
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
			} else {
				rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				try {
					 new Handler().post(
					            new Runnable() {
					              public void run() {
					                view.sendJavascript(rets);
					              }
					            }
					          );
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
		}
		rets = "navigator.notification.alert(\"抱歉!本章节暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
		try {
			 new Handler().post(
			            new Runnable() {
			              public void run() {
			                view.sendJavascript(rets);
			              }
			            }
			          );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the single chapter schapterId of the book from soleChapterBasic.do and inserts it as
	 * chapterBasic does, quoting with DatabaseUtils and sqlLiteral. The string null, or a chapter
	 * without a text URL, ends the single download with finishsoledownload(). Otherwise
	 * soleChapterText is called with the new local chapter id.
	 */
	@JavascriptInterface
	public void soleChapterBasic(final String sbookId,final String bookId,final String schapterId) throws JSONException {
		String uriAPI =MainActivity.httpPath+ "/download/soleChapterBasic.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		// 参数
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("bookId", sbookId));
		// Both the server book id and the server chapter id are sent, so this step names the
		// chapter instead of asking for the next one.
		netParams.add(new BasicNameValuePair("chapterId", schapterId));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			if(JSESSIONID!=null)
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				if (strResult != null && !strResult.equals("")) {
					JSONObject jsonObject = getJSON(strResult);
					// Nothing is inserted for the end marker, and the book row already written
					// stays.
					if(jsonObject.getString("soleChapterBasic").equals("null")){
						rets = "finishsoledownload();";
						try {
							 new Handler().post(
							            new Runnable() {
							              public void run() {
							                view.sendJavascript(rets);
							              }
							            }
							          );
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}

					JSONObject jsonchapter = new JSONObject(jsonObject.getString("soleChapterBasic"));

					Date d = new Date();
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String dname = formatter.format(d);
					
					// Same editTime rule as chapterBasic. The string null stays and becomes SQL
					// NULL, and any other value is replaced by the quoted codeVar1.
					String editTime = jsonchapter.getString("editTime");
					if(!editTime.equals("null")){
						editTime = DatabaseUtils.sqlEscapeString(jsonchapter.getString("codeVar1"));
					}
					// changed is set to 0, as in chapterBasic. The server chapter id is stored
					// quoted as schapterId, the column soleDownload searches to find an existing
					// copy.
					String sql = "insert into chapter(chapterName,bookId,chapterSequence,updatetime,hide,sedittime,changed,schapterId)values("
							+ DatabaseUtils.sqlEscapeString(jsonchapter.getString("chapterName"))
											+ ","
											+ sqlLiteral(bookId)
											+ ","
											+ sqlLiteral(jsonchapter.getString("chapterSequence"))
											+ ",'"
											+ dname
											+ "',"
											+ sqlLiteral(jsonchapter.getString("hide"))
											+ ","
											+ editTime
											+ ",0,"
											+ DatabaseUtils.sqlEscapeString(jsonchapter.getString("chapterId"))
											+ ")";
									bookDao.update(sql);
									Long chapterId = bookDao
											.qfl("select chapterid from chapter order by chapterid desc limit 0,1", new String[0]);

									// Without a text URL the chapter row stays, but its text and
									// media are not fetched.
									if (!jsonchapter.getString("chapterUrl")
											.equals("null")
											&& !jsonchapter.getString("chapterUrl")
													.equals("")) {
										rets = "soleChapterText(" + sbookId + ","
												+ bookId + ","
												+schapterId+","
												+ chapterId + ");";
									} else {
										// finishsoledownload() ends this chain, as distinct from
										// finishdownload(), which ends the decoration step.
										rets = "finishsoledownload();";
									}
								try {
									 new Handler().post(
									            new Runnable() {
									              public void run() {
									                view.sendJavascript(rets);
									              }
									            }
									          );
								}catch (Exception e) {
									e.printStackTrace();
								}
								return;
							} else {
								rets = "navigator.notification.alert(\"抱歉!本章节暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
								try {
									 new Handler().post(
									            new Runnable() {
									              public void run() {
									                view.sendJavascript(rets);
									              }
									            }
									          );
								}catch (Exception e) {
									e.printStackTrace();
								}
								return;
							}
						} else {
							rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
							try {
								 new Handler().post(
								            new Runnable() {
								              public void run() {
								                view.sendJavascript(rets);
								              }
								            }
								          );
							}catch (Exception e) {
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
					}
					rets = "navigator.notification.alert(\"抱歉!本章节暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
					try {
						 new Handler().post(
						            new Runnable() {
						              public void run() {
						                view.sendJavascript(rets);
						              }
						            }
						          );
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	
	/**
	 * Saves the chapter's text as chapterText does, writing the .txt path to chapterUrl, then
	 * starts the picture loop with soleChapterImgBasic and an empty list. Unlike the full-book
	 * step, an answer with no usable body ends the single download with finishsoledownload() and
	 * skips the media steps.
	 */
	@JavascriptInterface
	public void soleChapterText(final String sbookId,final String bookId,final String schapterId,final String chapterId) throws JSONException {
		String uriAPI = MainActivity.httpPath+"/download/soleChapterText.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("chapterId", schapterId));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			if(JSESSIONID!=null)
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// An answer with no Content-Length header at all also ends the download, through
				// the else at the bottom of this block.
				if(httpResponse.getHeaders("Content-Length").length > 0){
					int i=0;
					while(i<httpResponse.getHeaders("Content-Length").length && httpResponse.getHeaders("Content-Length")[i].getValue().equals("0"))
						i++;
					if(i!=httpResponse.getHeaders("Content-Length").length){//通过Content-Length头信息的值是否为0来判断josn文本是否为null
						if(httpResponse.getEntity()!=null&&httpResponse.getEntity().getContentType()!=null){
							InputStream is = httpResponse.getEntity().getContent();
							String mid = UUID.randomUUID().toString().replaceAll("-", "");
							String fpath = fileConf.getFTxtDir() + mid + ".txt";
							File file = new File(fpath);
							if (!file.exists()) 
								file.createNewFile();
							FileOutputStream fos = new FileOutputStream(file);
							byte[] buffer = new byte[500];
							int read = -1;
							while ((read = is.read(buffer)) > 0)
								fos.write(buffer, 0, read);
							fos.close();
							is.close();
							// The path is quoted by DatabaseUtils.sqlEscapeString, and chapterId
							// goes through sqlLiteral, so a numeric id is bare.
							String sql = "update chapter set chapterUrl=" + DatabaseUtils.sqlEscapeString(fileConf.getFTxtDir() + mid + ".txt") + " where chapterid=" + sqlLiteral(chapterId);
							bookDao.update(sql);

							rets = "soleChapterImgBasic(" + sbookId + "," + bookId + "," + schapterId + ","+ chapterId + ",'');";
							try {
								 new Handler().post(
								            new Runnable() {
								              public void run() {
								                view.sendJavascript(rets);
								              }
								            }
								          );
							}catch (Exception e) {
								e.printStackTrace();
							}
							return;
						}else{
							// No entity or Content-Type leaves the chapter row without text and
							// ends the download.
							rets = "finishsoledownload();";
							try {
								 new Handler().post(
								            new Runnable() {
								              public void run() {
								                view.sendJavascript(rets);
								              }
								            }
								          );
							}catch (Exception e) {
								e.printStackTrace();
							}
							return;
						}
					}else{
						rets = "finishsoledownload();";
						try {
							 new Handler().post(
							            new Runnable() {
							              public void run() {
							                view.sendJavascript(rets);
							              }
							            }
							          );
						}catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}
				}else{
					rets = "finishsoledownload();";
					try {
						 new Handler().post(
						            new Runnable() {
						              public void run() {
						                view.sendJavascript(rets);
						              }
						            }
						          );
					}catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
			}else{
				rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				try {
					 new Handler().post(
					            new Runnable() {
					              public void run() {
					                view.sendJavascript(rets);
					              }
					            }
					          );
				}catch (Exception e) {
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
		}
		rets = "navigator.notification.alert(\"抱歉!本章节暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
		try {
			 new Handler().post(
			            new Runnable() {
			              public void run() {
			                view.sendJavascript(rets);
			              }
			            }
			          );
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picture loop for the single chapter, in the same pattern as chapterImgBasic. It calls
	 * soleChapterImg for an entry with a picUrl, and calls itself again with the grown tpicIds
	 * when there is none. Once the field is the string null, it goes to soleChapterIAudioBasic
	 * with an empty list.
	 */
	@JavascriptInterface
	public void soleChapterImgBasic(final String sbookId,final String bookId,final String schapterId,final String chapterId,final String picIds) throws JSONException {
		String uriAPI = MainActivity.httpPath+"/download/soleChapterImgBasic.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("chapterId", schapterId));
		netParams.add(new BasicNameValuePair("picIds", picIds));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			if(JSESSIONID!=null)
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
				if (strResult != null && !strResult.equals("")) {
							JSONObject jsonObject = getJSON(strResult);
							// Only the exact string null ends the pictures. A missing key throws
							// JSONException.
							if(jsonObject.getString("soleChapterImgBasic").equals("null")){
								rets = "soleChapterIAudioBasic("+ sbookId + "," + bookId + "," + schapterId + "," + chapterId+ ",'');";
								try {
									 new Handler().post(
									            new Runnable() {
									              public void run() {
									                view.sendJavascript(rets);
									              }
									            }
									          );
								}catch (Exception e) {
									e.printStackTrace();
								}
								return;
							}
							JSONObject jsonpic = new JSONObject(jsonObject.getString("soleChapterImgBasic"));
							// jsonpic为积木图结构的json格式
							Date d = new Date();
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							formatter.format(d);
							String tpicIds;
							// Empty plus 31 gives 31, and 31 plus 32 gives 31,32. The id is added
							// whether or not the picture has a URL.
							if(picIds.equals("")){
								tpicIds=jsonpic.getString("picId");
							}else{
								tpicIds=picIds+","+jsonpic.getString("picId");
							}
							// Pictures without a URL get no row and no download.
							if ((jsonpic.getString("picUrl").equals("null")|| jsonpic.getString("picUrl").equals(""))) {
								rets = "soleChapterImgBasic("+ sbookId + "," + bookId + "," + schapterId + "," + chapterId+ ",'"+tpicIds+"');";
							} else {
								// startCount and height go through sqlLiteral, so numbers are
								// bare. The intro text and the server picture id are quoted by
								// DatabaseUtils.
								String sql = "insert into pics(chapterId,startCount,picIntr,height,spicid)values("
												+ sqlLiteral(chapterId)
												+ ","
												+ sqlLiteral(jsonpic.getString("startCount"))
												+ ","
												+ DatabaseUtils.sqlEscapeString(jsonpic.getString("picIntr"))
												+ ","
												+ sqlLiteral(jsonpic.getString("height"))
												+ ","
												+ DatabaseUtils.sqlEscapeString(jsonpic.getString("picId"))
												+ ");";
								bookDao.update(sql);

									Long picId = bookDao.qfl("select picid from pics order by picid desc limit 0,1", new String[0]);
									rets = "soleChapterImg(" + sbookId + "," + bookId + "," + schapterId + ","+ chapterId + ",'"+tpicIds+"',"+JSONObject.quote(jsonpic.getString("picUrl"))+","+picId+");";
								
							}
							try {
								 new Handler().post(
								            new Runnable() {
								              public void run() {
								                view.sendJavascript(rets);
								              }
								            }
								          );
							}catch (Exception e) {
								e.printStackTrace();
							}
							return;
						} else {
							rets = "navigator.notification.alert(\"抱歉!本章节暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
							try {
								 new Handler().post(
								            new Runnable() {
								              public void run() {
								                view.sendJavascript(rets);
								              }
								            }
								          );
							}catch (Exception e) {
								e.printStackTrace();
							}
							return;
						}
					} else {
						rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
						try {
							 new Handler().post(
							            new Runnable() {
							              public void run() {
							                view.sendJavascript(rets);
							              }
							            }
							          );
						}catch (Exception e) {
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
				}
				rets = "navigator.notification.alert(\"抱歉!本章节暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				try {
					 new Handler().post(
					            new Runnable() {
					              public void run() {
					                view.sendJavascript(rets);
					              }
					            }
					          );
				}catch (Exception e) {
					e.printStackTrace();
				}
	}

	// Numbers bare, other text quoted, NULL for null (the single-chapter audio, record and decoration steps use it too).
	private static String sqlNumber(String value) {
		// For example, 5 gives 5, -2.5 gives -2.5 and true gives 'true'. sqlLiteral would leave
		// true bare.
		if (value == null || value.equals("null"))
			return "NULL";
		return value.matches("-?\\d+(\\.\\d+)?") ? value : DatabaseUtils.sqlEscapeString(value);
	}

	/**
	 * Picture download for the single chapter, matching chapterImg. A missing or all-zero
	 * Content-Length, or a missing entity or Content-Type, deletes the pics row; otherwise the
	 * file is saved and its path stored. Every 200 outcome returns to soleChapterImgBasic with
	 * picIds.
	 */
	@JavascriptInterface
	public void soleChapterImg(final String sbookId, final String bookId, final String schapterId, final String chapterId, final String picIds, final String picUrl, final String picId) throws JSONException {
		String uriAPI = MainActivity.httpPath+"/download/urlResource.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("url", picUrl));
		HttpResponse httpResponse = null;
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			if (JSESSIONID != null) {
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
			}
			httpResponse = httpClient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			// No Content-Length header means no picture. The row inserted by soleChapterImgBasic
			// is deleted before the loop continues.
			if(httpResponse.getHeaders("Content-Length").length <= 0){
				bookDao.update("delete from pics where picid="+sqlNumber(picId));
				rets = "soleChapterImgBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+picIds+"');";
				try {
					new Handler().post(new Runnable(){
						@Override
						public void run(){						
							view.sendJavascript(rets);
						}
					});
				}catch(Exception e){
					e.printStackTrace();
				}
				return;
			}		
			// count the leading Content-Length headers whose value is "0"
			int i = 0;
			// With 0 and 0 the loop ends at 2, equal to the count, so the row is deleted. With 0
			// and 900 it stops at 1 and the body is read.
			for(i=0;i<httpResponse.getHeaders("Content-Length").length;i++){
				if(!httpResponse.getHeaders("Content-Length")[i].getValue().equals("0")){
					break;
				}	
			}
			if(i == httpResponse.getHeaders("Content-Length").length){
				bookDao.update("delete from pics where picid="+sqlNumber(picId));
				rets = "soleChapterImgBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+picIds+"');";
				try {
					new Handler().post(new Runnable(){
						@Override
						public void run(){						
							view.sendJavascript(rets);
						}
					});
				}catch(Exception e){
					e.printStackTrace();
				}
				return;
			}
			if(httpResponse.getEntity() != null && httpResponse.getEntity().getContentType() != null){
			String imgType = httpResponse.getEntity().getContentType().toString();
			imgType = imgType.substring(imgType.lastIndexOf("/")+1);
			if(imgType.indexOf(";") > 0)
				imgType = imgType.substring(0,imgType.indexOf(";"));
			if(imgType == null && imgType.equals("")){
				bookDao.update("delete from pics where picid="+sqlNumber(picId));
				rets = "soleChapterImgBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+picIds+"');";
				try {
					new Handler().post(new Runnable(){
						@Override
						public void run(){						
							view.sendJavascript(rets);
						}
					});
				}catch(Exception e){
					e.printStackTrace();
				}
				return;
			}else{
				InputStream is = httpResponse.getEntity().getContent();			 
					String mid = UUID.randomUUID().toString()
							.replaceAll("-", "");
					String fpath = fileConf.getFResDir()
							+ mid + "." + imgType;
					File file = new File(fpath);
					if (!file.exists())
						file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[500];
					int hasRead = 0;
					while ((hasRead = is.read(buffer)) > 0) {
						fos.write(buffer, 0, hasRead);
					}
					fos.close();
					is.close();				
					// The path replaces the empty picUrl, and the row is found by id through
					// sqlNumber, so a numeric id is bare.
					String sql = "update pics set picUrl="+DatabaseUtils.sqlEscapeString(fileConf.getFResDir()+mid+"."+imgType)+" where picId="+sqlNumber(picId);
					bookDao.update(sql);
					rets = "soleChapterImgBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+picIds+"');";
					try {
						new Handler().post(new Runnable(){
							@Override
							public void run(){						
								view.sendJavascript(rets);
							}
						});
					}catch(Exception e){
						e.printStackTrace();
					}
					return;
			}
			}else{
				// No entity or Content-Type: the row is dropped and the loop moves on.
				bookDao.update("delete from pics where picid="+sqlNumber(picId));
				rets = "soleChapterImgBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+picIds+"');";
				try {
					new Handler().post(new Runnable(){
						@Override
						public void run(){						
							view.sendJavascript(rets);
						}
					});
				}catch(Exception e){
					e.printStackTrace();
				}		
				return;
			}
			}else{			
				rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				try {
					new Handler().post(new Runnable(){
						@Override
						public void run(){						
							view.sendJavascript(rets);
						}
					});
				}catch(Exception e){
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
		}			
			rets = "navigator.notification.alert(\"抱歉!本章节暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
			try {
				new Handler().post(new Runnable(){
					@Override
					public void run(){						
						view.sendJavascript(rets);
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
		
	}
	/**
	 * iaudio loop for the single chapter, as in chapterIAudioBasic, ending with
	 * soleChapterIVideoBasic and an empty list. Numbers in the insert are written through
	 * sqlNumber, so a numeric chapter id and startCount are placed bare.
	 */
	@JavascriptInterface
	public void soleChapterIAudioBasic(final String sbookId, final String bookId,
			final String schapterId, final String chapterId,final String iaudioIds)
			throws JSONException {
		String uriAPI = MainActivity.httpPath+"/download/soleChapterIAudioBasic.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("chapterId", schapterId));
		netParams.add(new BasicNameValuePair("iAudioIds", iaudioIds));
		HttpResponse httpResponse = null;
		String strResult = "";
		JSONObject jsonObject = null;
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			if (JSESSIONID != null) {
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
			}
			httpResponse = httpClient.execute(httpRequest);	
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			
			if (strResult != null&&!strResult.equals("")) {
				
				jsonObject = this.getJSON(strResult);
				// Only the exact string null ends the loop. A missing key throws JSONException.
				if(jsonObject.getString("soleChapterIAudioBasic").equals("null")){
					rets = "soleChapterIVideoBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'');";
					try {
						new Handler().post(new Runnable(){
							@Override
							public void run(){						
								view.sendJavascript(rets);
							}
						});
					}catch(Exception e){
						e.printStackTrace();
					}
					return;
				}else{
				JSONObject jsoniaudio = new JSONObject(jsonObject.getString("soleChapterIAudioBasic"));
				Date d = new Date(); 
				String format = "yyyy-MM-dd HH:mm:ss"; 
				SimpleDateFormat formatter = new SimpleDateFormat(format);  
				formatter.format(d);
				// Empty plus 8 gives 8, then 8,9. Ids without a URL are included.
				String ids = "";
				if(iaudioIds.equals(""))
					ids = jsoniaudio.getString("iaudioId");
				else
					ids = iaudioIds+","+jsoniaudio.getString("iaudioId");
				if(jsoniaudio.getString("audioUrl").equals("null")||jsoniaudio.getString("audioUrl").equals("")){
					rets = "soleChapterIAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+ids+"');";
				}else{
				// The intro text and the server id are quoted by DatabaseUtils.sqlEscapeString.
				// The highest iaudioid read after the insert is passed to soleChapterIAudio.
				String sql = "insert into iaudio(chapterId,startCount,audioIntr,sIaudioId)values("+sqlNumber(chapterId)+","+sqlNumber(jsoniaudio.getString("startCount"))+","+DatabaseUtils.sqlEscapeString(jsoniaudio.getString("audioIntr"))+","+DatabaseUtils.sqlEscapeString(jsoniaudio.getString("iaudioId"))+");";
				bookDao.update(sql);
				Long iaudioId = bookDao.qfl("select iaudioid from iaudio order by iaudioid desc limit 0,1", new String[0]);
				rets = "soleChapterIAudio("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+ids+"',"+JSONObject.quote(jsoniaudio.getString("audioUrl"))+","+iaudioId+");";
				}
				try {
					new Handler().post(new Runnable(){
						@Override
						public void run(){						
							view.sendJavascript(rets);
						}
					});
				}catch(Exception e){
					e.printStackTrace();
				}
				return;
				}
			}
			} else{
				rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				try {
					new Handler().post(new Runnable(){
						@Override
						public void run(){						
							view.sendJavascript(rets);
						}
					});
				}catch(Exception e){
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
		}		
		rets = "navigator.notification.alert(\"抱歉!本章节暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
		try {
			new Handler().post(new Runnable(){
				@Override
				public void run(){						
					view.sendJavascript(rets);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}		
		
	}
	/**
	 * Downloads the file for one iaudio row of the single chapter. A missing or all-zero
	 * Content-Length, or a missing entity or Content-Type, deletes the row; a saved file updates
	 * audioUrl. Every 200 outcome returns to soleChapterIAudioBasic with iaudioIds.
	 */
	@JavascriptInterface
	public void soleChapterIAudio(final String sbookId, final String bookId, final String schapterId, final String chapterId,
			final String iaudioIds, final String audioUrl,final String iaudioId) throws JSONException {
		String uriAPI = MainActivity.httpPath+"/download/urlResource.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("url", audioUrl));
		HttpResponse httpResponse = null;
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			if (JSESSIONID != null) {
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
			}
			httpResponse = httpClient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			// No Content-Length header: the row is deleted and the loop continues.
			if(httpResponse.getHeaders("Content-Length").length <= 0){
				bookDao.update("delete from iaudio where iaudioid="+sqlNumber(iaudioId));
				rets = "soleChapterIAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+iaudioIds+"');";
				try {
					new Handler().post(new Runnable(){
						@Override
						public void run(){						
							view.sendJavascript(rets);
						}
					});
				}catch(Exception e){
					e.printStackTrace();
				}
				return;
			}
			// count the leading Content-Length headers whose value is "0"
			int i = 0;
			// For 0 and 0, i ends at 2 and the row is deleted. For 0 and 3000, i stops at 1.
			for(i=0;i<httpResponse.getHeaders("Content-Length").length;i++){
				if(!httpResponse.getHeaders("Content-Length")[i].getValue().equals("0")){
					break;
				}	
			}
			if(i == httpResponse.getHeaders("Content-Length").length){
				bookDao.update("delete from iaudio where iaudioid="+sqlNumber(iaudioId));
				rets = "soleChapterIAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+iaudioIds+"');";
				try {
					new Handler().post(new Runnable(){
						@Override
						public void run(){						
							view.sendJavascript(rets);
						}
					});
				}catch(Exception e){
					e.printStackTrace();
				}
				return;
			}
			if(httpResponse.getEntity() != null && httpResponse.getEntity().getContentType() != null){
			String audioType = httpResponse.getEntity().getContentType().toString();
			audioType = audioType.substring(audioType.lastIndexOf("/")+1);
			if(audioType.indexOf(";") > 0)
				audioType = audioType.substring(0,audioType.indexOf(";"));
			if(audioType == null && audioType.equals("")){
				rets = "soleChapterIAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+iaudioIds+"');";
				try {
					new Handler().post(new Runnable(){
						@Override
						public void run(){						
							view.sendJavascript(rets);
						}
					});
				}catch(Exception e){
					e.printStackTrace();
				}
				return;
			}
			else{
				InputStream is = httpResponse.getEntity().getContent();
			 
					String mid = UUID.randomUUID().toString()
							.replaceAll("-", "");
					String fpath = fileConf.getFResDir()
							+ mid + "." + audioType;
					File file = new File(fpath);
					if (!file.exists())
						file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[500];
					int hasRead = 0;
					while ((hasRead = is.read(buffer)) > 0) {
						fos.write(buffer, 0, hasRead);
					}
					fos.close();
					is.close();
				
					// The path is quoted by DatabaseUtils, and the id is matched through
					// sqlNumber.
					String sql = "update iaudio set audioUrl="+DatabaseUtils.sqlEscapeString(fileConf.getFResDir()+mid+"."+audioType)+" where iaudioId="+sqlNumber(iaudioId);
					bookDao.update(sql);
					rets = "soleChapterIAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+iaudioIds+"');";
					try {
						new Handler().post(new Runnable(){
							@Override
							public void run(){						
								view.sendJavascript(rets);
							}
						});
					}catch(Exception e){
						e.printStackTrace();
					}					
					return;
			}
			}else{
				// A missing entity or Content-Type removes the row, as in the full-book step.
				bookDao.update("delete from iaudio where iaudioid="+sqlNumber(iaudioId));
				rets = "soleChapterIAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+iaudioIds+"');";
				try {
					new Handler().post(new Runnable(){
						@Override
						public void run(){						
							view.sendJavascript(rets);
						}
					});
				}catch(Exception e){
					e.printStackTrace();
				}				
				return;
			}
			}else{			
				rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				try {
					new Handler().post(new Runnable(){
						@Override
						public void run(){						
							view.sendJavascript(rets);
						}
					});
				}catch(Exception e){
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
		}			
		rets = "navigator.notification.alert(\"抱歉!本章节暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
		try {
			new Handler().post(new Runnable(){
				@Override
				public void run(){						
					view.sendJavascript(rets);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}		
		
	}


	//获取单个章节信息的标清课程
	@JavascriptInterface
	public void soleChapterIVideoBasic(String sbookId,String bookId,String schapterId,String chapterId,String iVideoIds) throws JSONException {
		
		// ivideo loop for the single chapter, ending in soleChapterSDAudioBasic with an empty
		// list. The parameter iVideoIds is itself extended, so the grown list is what goes into
		// the next script. The script for the end case is posted by the shared block after the
		// else.
		String uriAPI = MainActivity.httpPath+"/download/soleChapterIVideoBasic.do";
		
		HttpPost httpRequest = new HttpPost(uriAPI);
		
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("chapterId",schapterId));
		netParams.add(new BasicNameValuePair("iVideoIds",iVideoIds));
		String strResult = "";
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			if(JSESSIONID!=null){
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);///jsessionid
			}
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				if(strResult != null && strResult.equals("")==false){
					JSONObject jsonObject =  this.getJSON(strResult);
					// For the end marker only rets is set here. The post follows after the else.
					if(jsonObject.getString("soleChapterIVideoBasic").equals("null")){
						rets = "soleChapterSDAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'');";
					}else{//下载的标清视频
						JSONObject jsonivideo = new JSONObject(jsonObject.getString("soleChapterIVideoBasic"));
						Date d = new Date();
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						formatter.format(d); 
						// Empty plus 6 gives 6, then 6,7. Ids without a URL are included.
						if(iVideoIds.equals("")){
							iVideoIds = jsonivideo.getString("ivideoId");
						}else{
							iVideoIds += ","+jsonivideo.getString("ivideoId");
						}
						if(jsonivideo.getString("videoUrl").equals("null") || jsonivideo.getString("videoUrl").equals("")){
							//视频地址未知
							rets = "soleChapterIVideoBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+iVideoIds+"');";
						}else{
							String sql = "insert into ivideo(chapterId,startCount,videoIntr,sIvideoId)values("+sqlNumber(chapterId)+","+sqlNumber(jsonivideo.getString("startCount"))+","+DatabaseUtils.sqlEscapeString(jsonivideo.getString("videoIntr"))+","+DatabaseUtils.sqlEscapeString(jsonivideo.getString("ivideoId"))+");";
							bookDao.update(sql);
							Long iVideoId = bookDao.qfl("select ivideoid from ivideo order by ivideoid desc limit 0,1", new String[0]);
							rets = "soleChapterIVideo("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+iVideoIds+"',"+JSONObject.quote(jsonivideo.getString("videoUrl"))+","+iVideoId+");";
						}
						try{
							new Handler().post(new Runnable(){
								@Override
								public void run() {
									view.sendJavascript(rets);
								}
							});
						}catch(Exception e){
							e.printStackTrace();
						}
						return;
					}
					// Posts the script set in the end case. The other branch has already posted
					// and returned.
					try{
						new Handler().post(new Runnable(){
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
					}catch(Exception e){
						e.printStackTrace();
					}
					return;
				}
			}else{//服务器错误
				rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				try{
					new Handler().post(new Runnable(){
						@Override
						public void run() {
							view.sendJavascript(rets);
						}
					});
				}catch(Exception e){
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
		}
		rets = "navigator.notification.alert(\"抱歉!本章节暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
		try{
			new Handler().post(new Runnable(){
				@Override
				public void run() {
					view.sendJavascript(rets);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//将标清课程下载到本地磁盘
	@JavascriptInterface
	public void soleChapterIVideo(String sbookId,String bookId,String schapterId,String chapterId,String iVideoIds,String videoUrl,String iVideoId) throws JSONException {
		
		// Video download for the single chapter. Each branch only sets rets, and one post after
		// the branches sends it. A missing or all-zero Content-Length, or a missing entity or
		// Content-Type, deletes the ivideo row; a saved file updates videoUrl. Every outcome leads
		// back to soleChapterIVideoBasic.
		String uriAPI = MainActivity.httpPath+"/download/urlResource.do";
		
		HttpPost httpRequest = new HttpPost(uriAPI);
		
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("url",videoUrl));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			if(JSESSIONID!=null){
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);///jsessionid
			}
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				// Without any Content-Length header the else at the end of this block deletes the
				// row.
				if(httpResponse.getHeaders("Content-Length").length>0){//获取到数据
					int i = 0;
					while( i < httpResponse.getHeaders("Content-Length").length && httpResponse.getHeaders("Content-Length")[i].getValue().equals("0")){
						i++;
					}
					if(i ==httpResponse.getHeaders("Content-Length").length){
						bookDao.update("delete from ivideo where ivideoid="+sqlNumber(iVideoId));
						rets = "soleChapterIVideoBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+iVideoIds+"');";
					}else{
						// The entity is fetched once here, but the type is read again through the
						// response, which returns the same entity.
						HttpEntity httpEntity = httpResponse.getEntity();
						if(httpEntity!=null&&httpEntity.getContentType()!=null){
							String imgType = httpResponse.getEntity().getContentType().toString();
							imgType = imgType.substring(imgType.lastIndexOf("/")+1);
							if(imgType.indexOf(";")>0){
								imgType = imgType.substring(0,imgType.indexOf(";"));
							}
							if(imgType==null || imgType.equals("")){
								rets = "soleChapterIVideoBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+iVideoIds+"');";
							}else{
								//将文件保存到SDcard中
								InputStream is = httpResponse.getEntity().getContent();
								String mid = UUID.randomUUID().toString().replaceAll("-", "");
								String fpath = fileConf.getFResDir()+mid+"."+imgType;//文件路径
								File file = new File(fpath);
								if(!file.exists()){
									file.createNewFile();
								}
								FileOutputStream fos = new FileOutputStream(file);
								byte[] buffer = new byte[500];
								int len = 0;
								while((len = is.read(buffer))>0){
									fos.write(buffer,0,len);
								}
								fos.close();
								is.close();
								String sql = "update ivideo set videoUrl="+DatabaseUtils.sqlEscapeString(fileConf.getFResDir()+mid+"."+imgType)+" where ivideoId="+sqlNumber(iVideoId);
								bookDao.update(sql);
								rets = "soleChapterIVideoBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+iVideoIds+"');";
							}
						}else{
							bookDao.update("delete from ivideo where ivideoid="+sqlNumber(iVideoId));
							rets = "soleChapterIVideoBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+iVideoIds+"');";
						}
					}
				}else{
					bookDao.update("delete from ivideo where ivideoid="+sqlNumber(iVideoId));
					rets = "soleChapterIVideoBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+iVideoIds+"');";
				}
				// Sends whichever script the branches above set. With a 200 status every branch
				// sets one.
				try{
					new Handler().post(new Runnable(){
						@Override
						public void run() {
							view.sendJavascript(rets);
						}
					});
				}catch(Exception e){
					e.printStackTrace();
				}
				return;
			}else{//服务器错误
				rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				try{
					new Handler().post(new Runnable(){
						@Override
						public void run() {
							view.sendJavascript(rets);
						}
					});
				}catch(Exception e){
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
		}
		rets = "navigator.notification.alert(\"抱歉!本章节暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
		try{
			new Handler().post(new Runnable(){
				@Override
				public void run() {
					view.sendJavascript(rets);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//获取课程章节信息
	@JavascriptInterface
	public void soleChapterSDAudioBasic(String sbookId,String bookId,String schapterId,String chapterId,String audioIds) throws JSONException {
		
		// audios loop for the single chapter; the string null hands over to soleChapterSDRecord.
		// An entry with an audioUrl is inserted with locked set to 1 and the top-level susername,
		// then passed to soleChapterSDAudio.
		String uriAPI = MainActivity.httpPath+"/download/soleChapterSDAudioBasic.do";
		
		HttpPost httpRequest = new HttpPost(uriAPI);
		
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("chapterId",schapterId));
		netParams.add(new BasicNameValuePair("audioIds",audioIds));
		String strResult = "";
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			if(JSESSIONID!=null){
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);///jsessionid
			}
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				if(strResult != null && strResult.equals("")==false){
					JSONObject jsonObject =  this.getJSON(strResult);
					// The next step is set here and posted by the shared block after the else.
					if(jsonObject.getString("soleChapterSDAudioBasic").equals("null")){
						rets = "soleChapterSDRecord("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
					}else{//下载的标清音频
						JSONObject jsonaudio = new JSONObject(jsonObject.getString("soleChapterSDAudioBasic"));
						Date d = new Date();
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String addTime = formatter.format(d); 
						if(audioIds.equals("")){
							audioIds = jsonaudio.getString("audioId");
						}else{
							audioIds += ","+jsonaudio.getString("audioId");
						}
						if(jsonaudio.getString("audioUrl").equals("null") || jsonaudio.getString("audioUrl").equals("")){
							//音频地址未知
							rets = "soleChapterSDAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+audioIds+"');";
						}else{
							Log.d("audioaddtime",jsonaudio.getString("codeVar1"));
							// addTime first holds the local time, which is replaced here by the
							// JSON addTime. If that is the string null, the word null goes in bare
							// and becomes SQL NULL. Otherwise codeVar1 is stored quoted, so the
							// formatted local time is not what gets stored.
							addTime = jsonaudio.getString("addTime");
							if(!addTime.equals("null")){
								addTime = DatabaseUtils.sqlEscapeString(jsonaudio.getString("codeVar1"));
							}
							// startCount is read with getInt, so a non-numeric value throws
							// JSONException. lTime goes through sqlNumber, so a number is bare,
							// text is quoted and the string null gives NULL.
							String sql = "insert into audios(chapterId,startCount,addTime,ltime,locked,susername)values("+sqlNumber(chapterId)+","+jsonaudio.getInt("startCount")+","+addTime+","+sqlNumber(jsonaudio.getString("lTime"))+",1,"+DatabaseUtils.sqlEscapeString(jsonObject.getString("susername"))+")";
							bookDao.update(sql);
							Long audioId = bookDao.qfl("select audioid from audios order by audioid desc limit 0,1", new String[0]);
							rets = "soleChapterSDAudio("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+audioIds+"',"+JSONObject.quote(jsonaudio.getString("audioUrl"))+","+audioId+");";
						}
						try{
							new Handler().post(new Runnable(){
								@Override
								public void run() {
									view.sendJavascript(rets);
								}
							});
						}catch(Exception e){
							e.printStackTrace();
						}
						return;
					}
					// Posts the end-of-loop script set above.
					try{
						new Handler().post(new Runnable(){
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
					}catch(Exception e){
						e.printStackTrace();
					}
					return;
				}
			}else{//服务器错误
				rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				try{
					new Handler().post(new Runnable(){
						@Override
						public void run() {
							view.sendJavascript(rets);
						}
					});
				}catch(Exception e){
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
		}
		rets = "navigator.notification.alert(\"抱歉!本章节暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
		try{
			new Handler().post(new Runnable(){
				@Override
				public void run() {
					view.sendJavascript(rets);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 下载单章音频
	 * @param sbookId
	 * @param bookId
	 * @param schapterId
	 * @param chapterId
	 * @param audioIds
	 * @param audioUrl
	 * @param audioId
	 * @throws JSONException 
	 */
	@JavascriptInterface
	public void soleChapterSDAudio(final String sbookId,final String bookId,final String schapterId,final String chapterId,final String audioIds,String audioUrl,String audioId) throws JSONException{
		// File download for one audios row of the single chapter. Failures delete the row. Success
		// updates audioUrl and falls out of the branches to the shared post below. All 200
		// outcomes continue with soleChapterSDAudioBasic.
		String uriAPI = MainActivity.httpPath+"/download/urlResource.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		//添加请求参数到请求对象
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("url", audioUrl));//音频地址
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(netParams,HTTP.UTF_8);
			httpRequest.setEntity(httpentity);
			//已有会话时附带会话cookie
			if(JSESSIONID != null){
				httpRequest.setHeader("Cookie","JSESSIONID="+JSESSIONID);
			}
			//发送请求并等待响应
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			//获得响应码
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			if(responseCode == HttpStatus.SC_OK){
				HttpEntity entity = httpResponse.getEntity();//获取文件流
				// Without any Content-Length header the row is deleted by the else at the end of
				// this block.
				if(httpResponse.getHeaders("Content-Length").length>0){
					//统计开头值为0的Content-Length头的个数
					int c=0;
					for(int i=0;i<httpResponse.getHeaders("Content-Length").length;i++){
						if(httpResponse.getHeaders("Content-Length")[i].getValue().equals("0")){
							c=i+1;
						}else{
							break;
						}
					}
					if(c==httpResponse.getHeaders("Content-Length").length){
						//说明文件不存在，删除音频记录
						String sql = "delete from audios where audioid="+sqlNumber(audioId);
						bookDao.update(sql);
						rets = "soleChapterSDAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+audioIds+"');";
						try{new Handler().post(new Runnable(){@Override
							public void run(){view.sendJavascript(rets);}});}catch(Exception e){e.printStackTrace();}
						return ;
					}
					// The entity taken before the length check is reused for the type and the
					// stream.
					if(entity!=null&&entity.getContentType()!=null){
						String imgType =entity.getContentType()+"";
						imgType=imgType.substring(imgType.lastIndexOf("/")+1);
						if(imgType.indexOf(";")>0){
							imgType=imgType.substring(0,imgType.indexOf(";"));
						}
						if(imgType!=null||imgType.equals("")){
							InputStream is = entity.getContent();
							// Joining the parts split at the hyphens gives the same 32-character
							// name as the replaceAll used elsewhere.
							String mid = UUID.randomUUID().toString();
							String[] ms= mid.split("-");
							mid="";
							for (String part : ms) {
								mid+=part;
							}
							String fpath = fileConf.getFResDir() + mid+"."+imgType;
							File file = new File(fpath);
							if (!file.exists()) {
								file.createNewFile();
							}
							FileOutputStream fos = new FileOutputStream(file);
							byte[] buffer = new byte [500];
							int readCount = 0;
							//这里会一直阻塞，直到全部下载完毕
							while((readCount = is.read(buffer))>0){
								fos.write(buffer, 0, readCount);
							}
							fos.close();
							is.close();
							//修改音频表中的音频地址
							String sql = "update  audios set audioUrl="+DatabaseUtils.sqlEscapeString(fileConf.getFResDir()+mid+"."+imgType)
							+ " where  audioId="+sqlNumber(audioId);
							bookDao.update(sql);
						}else{
							//说明文件不存在，删除音频记录
							String sql = "delete from audios where audioid="+sqlNumber(audioId);
							bookDao.update(sql);
							rets = "soleChapterSDAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+audioIds+"');";
							try{new Handler().post(new Runnable(){@Override
								public void run(){view.sendJavascript(rets);}});}catch(Exception e){e.printStackTrace();}
							return ;
						}
					}else{
						//说明文件不存在，删除音频记录
						String sql = "delete from audios where audioid="+sqlNumber(audioId);
						bookDao.update(sql);
						rets = "soleChapterSDAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+audioIds+"');";
						try{new Handler().post(new Runnable(){@Override
							public void run(){view.sendJavascript(rets);}});}catch(Exception e){e.printStackTrace();}
						return ;
					}
				}else{
					//说明文件不存在，删除音频记录
					String sql = "delete from audios where audioid="+sqlNumber(audioId);
					bookDao.update(sql);
					rets = "soleChapterSDAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+audioIds+"');";
					try{new Handler().post(new Runnable(){@Override
						public void run(){view.sendJavascript(rets);}});}catch(Exception e){e.printStackTrace();}
					return ;
				}
				// The successful save reaches here after leaving the nested branches, which return
				// on every other path.
				rets = "soleChapterSDAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+audioIds+"');";
				try{new Handler().post(new Runnable(){@Override
					public void run(){view.sendJavascript(rets);}});}catch(Exception e){e.printStackTrace();}
				return;
			}else{
				rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				try{new Handler().post(new Runnable(){@Override
					public void run(){view.sendJavascript(rets);}});}catch(Exception e){e.printStackTrace();}
				return ;
			}
		}catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		rets = "navigator.notification.alert(\"抱歉!本章节暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
		try{new Handler().post(new Runnable(){
			@Override
			public void run() {
				view.sendJavascript(rets);
			}});
		}catch(Exception e){
			e.printStackTrace();
		}
		return;
	}
	/**
	 * 下载单章节批注
	 * @param sbookId
	 * @param bookId
	 * @param schapterId
	 * @param chapterId
	 * @throws JSONException 
	 */
	@JavascriptInterface
	public void soleChapterSDRecord(final String sbookId,final String bookId,final String schapterId,final String chapterId) throws JSONException{
		// Stores the chapter's record entries as chapterSDRecord does, then calls
		// soleChapterDecoration. Numbers are written through sqlNumber, so they are bare. A value
		// that is the string null or empty skips straight to the decorations.
		String uriAPI = MainActivity.httpPath+"/download/soleChapterSDRecord.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		//添加请求参数到请求对象
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("chapterId", schapterId));//当前章节id
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(netParams,HTTP.UTF_8);
			httpRequest.setEntity(httpentity);
			//已有会话时附带会话cookie
			if(JSESSIONID != null){
				httpRequest.setHeader("Cookie","JSESSIONID="+JSESSIONID);
			}
			//发送请求并等待响应
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			//获得响应码
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			if(responseCode == HttpStatus.SC_OK){
				/*******此处解析数据，并写入数据库*******/
				String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				if (strResult != null && !strResult.equals("")) {
					JSONObject jsonObject = getJSON(strResult);
					// Any other value must be an array of objects, or getJSONArray and the cast
					// throw.
					if(jsonObject.getString("soleChapterSDRecord").equals("null")||jsonObject.getString("soleChapterSDRecord").equals("")){
						rets = "soleChapterDecoration("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
						try{new Handler().post(new Runnable(){@Override
							public void run(){view.sendJavascript(rets);}});}catch(Exception e){e.printStackTrace();}
						return;
					}
					JSONArray jarrlRecord = jsonObject.getJSONArray("soleChapterSDRecord");
					for (int i = 0; i < jarrlRecord.length(); i++) {
						JSONObject jsonRecord = (JSONObject)jarrlRecord.get(i);
						// Text values are quoted by DatabaseUtils. chapterId, startCount and
						// recordId are bare when numeric.
						String sql =  "insert into record(chapterId,startCount,record,addTime,locked,susername,srecordid)values("
								+ sqlNumber(chapterId) + "," + sqlNumber(jsonRecord.getString("startCount")) + "," + DatabaseUtils.sqlEscapeString(jsonRecord.getString("record")) + ","
								+ DatabaseUtils.sqlEscapeString(jsonRecord.getString("codeVar1")) + ",1," + DatabaseUtils.sqlEscapeString(jsonRecord.getString("sduserName")) + ","+ sqlNumber(jsonRecord.getString("recordId")) + ")";
						bookDao.update(sql);
					}
					rets = "soleChapterDecoration("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
					try{new Handler().post(new Runnable(){@Override
						public void run(){view.sendJavascript(rets);}});}catch(Exception e){e.printStackTrace();}
					return;
				}
			}else{
				rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				try{new Handler().post(new Runnable(){@Override
					public void run(){view.sendJavascript(rets);}});}catch(Exception e){e.printStackTrace();}
				return ;
			}
		}catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		rets = "navigator.notification.alert(\"抱歉!本章节暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
		try{new Handler().post(new Runnable(){
			@Override
			public void run() {
				view.sendJavascript(rets);
			}});
		}catch(Exception e){
			e.printStackTrace();
		}
		return;
	}
	/**
	 * 下载单章装饰信息
	 * @param sbookId
	 * @param bookId
	 * @param schapterId
	 * @param chapterId
	 * @throws JSONException 
	 */
	@JavascriptInterface
	public void soleChapterDecoration(final String sbookId,final String bookId,final String schapterId,final String chapterId) throws JSONException{
		// Stores the decoration entries through sqlNumber. It then ends the single-chapter chain
		// by sending finishdownload(), the same script that ends the full-book loop, whether or
		// not there were entries.
		String uriAPI = MainActivity.httpPath+"/download/soleChapterDecoration.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		//添加请求参数到请求对象
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("chapterId", schapterId));//当前章节id
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(netParams,HTTP.UTF_8);
			httpRequest.setEntity(httpentity);
			//已有会话时附带会话cookie
			if(JSESSIONID != null){
				httpRequest.setHeader("Cookie","JSESSIONID="+JSESSIONID);
			}
			//发送请求并等待响应
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			//获得响应码
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			if(responseCode == HttpStatus.SC_OK){
				/*******此处解析数据，并写入数据库*******/
				String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				if (strResult != null && !strResult.equals("")) {
					JSONObject jsonObject = getJSON(strResult);
					// An absent list still sends finishdownload(), so the page always learns that
					// the chain ended.
					if(jsonObject.getString("soleChapterDecoration").equals("null")||jsonObject.getString("soleChapterDecoration").equals("")){
						rets ="finishdownload();";
						try{new Handler().post(new Runnable(){@Override
							public void run(){view.sendJavascript(rets);}});}catch(Exception e){e.printStackTrace();}
						return;
					}
					JSONArray jarrlDecoration = jsonObject.getJSONArray("soleChapterDecoration");
					for (int i = 0; i < jarrlDecoration.length(); i++) {
						JSONObject jsonDecoration = (JSONObject)jarrlDecoration.get(i);
						String sql =  "insert into Decoration(chapterId,decotype,start,end)values(" + sqlNumber(chapterId) + ","
								+ sqlNumber(jsonDecoration.getString("decoType")) + "," + sqlNumber(jsonDecoration.getString("start")) + ","
								+ sqlNumber(jsonDecoration.getString("end")) + ")";
						bookDao.update(sql);
					}
					rets ="finishdownload();";
					try{new Handler().post(new Runnable(){@Override
						public void run(){view.sendJavascript(rets);}});}catch(Exception e){e.printStackTrace();}
					return;
				}
			}else{
				rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				try{new Handler().post(new Runnable(){@Override
					public void run(){view.sendJavascript(rets);}});}catch(Exception e){e.printStackTrace();}
				return ;
			}
		}catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		rets = "navigator.notification.alert(\"抱歉!本章节暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
		try{new Handler().post(new Runnable(){
			@Override
			public void run() {
				view.sendJavascript(rets);
			}});
		}catch(Exception e){
			e.printStackTrace();
		}
		return;
	}
	
	/**
	 * 获取单本书图书信息并下载
	 * @param sbookId
	 * @param schapterId
	 * @param uname
	 * @param upassword
	 */
	@JavascriptInterface
	public void soleDownload(String sbookId,String schapterId,String uname,String upassword)throws JSONException{
		// Entry point for a single-chapter download. It logs in through setSession.do, keeps the
		// JSESSIONID cookie, and then either refreshes the chapter in a book already stored or
		// first downloads the book's basic data. rets is cleared here because the scripts below
		// are appended.
		rets = ""; 
		String uriAPI = MainActivity.httpPath+"/download/setSession.do";
		//获取url，并登录
		Log.d("incrementalDownloadurl:", uriAPI);
		HttpPost httpRequest = new HttpPost(uriAPI);
		//添加请求参数到请求对象
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("ReadLoginName", uname));//用户名
		netParams.add(new BasicNameValuePair("ReadLoginPass", upassword));//密码
		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(netParams,HTTP.UTF_8);
			httpRequest.setEntity(httpentity);
			//发送请求并等待响应
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			//获得响应码
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			if(responseCode == HttpStatus.SC_OK){
				/*******此处解析登录结果*******/
				String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				if (strResult != null && !strResult.equals("")) {
					JSONObject jsonObj = getJSON(strResult);
					// getBoolean throws JSONException when success is missing. false gives the
					// re-login alert in the else below.
					if(jsonObj.getBoolean("success")){
						BasicCookieStore mCookieStore=(BasicCookieStore) httpClient.getCookieStore();
						List<Cookie> cookies= mCookieStore.getCookies();
						for (int i=0;i<cookies.size();i++){
							String cookieName= cookies.get(i).getName();
							if ("JSESSIONID".equals(cookieName)){
								JSESSIONID=cookies.get(i).getValue();
								break;
							}
						}
						String bookSql = "select bookId from book where sbookid=?";
						// Both lookups use bound arguments. The chapter is found by server id
						// alone, in whichever book it is stored.
						Long bId = bookDao.qfl(bookSql, new String[]{sbookId});
						if(bId!=null){
							String chapterSql = "select chapterId from chapter where schapterid=?";
							Long cId = chapterDao.qfl(chapterSql, new String[]{schapterId});
							if(cId!=null){//说明已经存在章节信息，先删除章节在下载
								// delChapter runs on this thread before the script is posted. The
								// old rows and files are therefore gone before soleChapterBasic
								// inserts the chapter again.
								delChapter(String.valueOf(cId));
							}
							rets+="soleChapterBasic("+sbookId+","+bId+","+schapterId+");";//单章基本信息补充下载
							try{new Handler().post(new Runnable(){
								@Override
								public void run() {
									view.sendJavascript(rets);
								}});
							}catch(Exception e){
								e.printStackTrace();
							}
							return;
						}
						// An unknown book is created first. soleBookBasic then passes schapterId
						// along the chain to soleChapterBasic.
						rets+="soleBookBasic("+sbookId+","+schapterId+");";//设置javascript代码
						try{new Handler().post(new Runnable(){
							@Override
							public void run() {
								view.sendJavascript(rets);
							}});
						}catch(Exception e){
							e.printStackTrace();
						}
						return;
					}else{
						rets+="navigator.notification.alert(\"服务器上账号密码改变，请重新登录!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
						try{new Handler().post(new Runnable(){@Override public void run() {view.sendJavascript(rets);}});}catch (Exception e) {e.printStackTrace();}
						return ;
					}
				}
			}else{
				rets+="navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				try{new Handler().post(new Runnable(){@Override public void run() {view.sendJavascript(rets);}});}catch (Exception e) {e.printStackTrace();}
				return;
			}
		}catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		rets+="navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
		try{new Handler().post(new Runnable(){@Override
			public void run() {
				view.sendJavascript(rets);
			}});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	// Deletion of a book or a chapter: removes the related database rows and the
	// media and text files stored for them.
	public void delBook(String bookId){

		//根据id删除书籍数据,连带删除图片音频，视频资源
		bookId = numericId(bookId);
		// Deletes one stored book by local id. The user tables of its chapters go first, then the
		// pictures, iaudio and ivideo rows with their files where no other book or resource row
		// uses them. After those come the audios rows with their files, the chapter text files,
		// the chapter rows and the book row, and finally a success alert.
		AudiosDAOImpl audiosDao = new AudiosDAOImpl();
		IAudioDAOImpl iAudioDao = new IAudioDAOImpl();
		IVideoDAOImpl iVideoDao = new IVideoDAOImpl();
		PicsDAOImpl picsDao = new PicsDAOImpl();
		// Dependent tables are cleared while the chapter rows still exist, because each statement
		// finds its chapters through the chapter table by bookid.
		String sql = "delete from record where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		sql = "delete from underline where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		sql = "delete from repair where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		sql = "delete from decoration where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		sql = "delete from savedRecord where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		sql = "delete from savedunderline where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		sql = "delete from savedaudio where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		//图片，别的书和资源库都不再引用的文件才删除

		List<Pics> lp=picsDao.query("select picurl ,(select count(*) from pics p where p.picurl=pics.picurl and p.chapterid not in (select chapterid from chapter where bookid=?))+(select count(*) from resource where resurl=pics.picurl)as countUrl from pics where chapterid in (select chapterid from chapter where bookid=?) group by picurl",new String[]{bookId, bookId});
		if(lp!=null){
			for(int i=0;i<lp.size();i++){
				Pics pics =lp.get(i);
				if(pics.getPicUrl()!=null && pics.getCountUrl()==0){
					String url = pics.getPicUrl();
					File file = new File(url);
					if(file.exists())file.delete();
				}
			}

		}
		// Runs after the lookup, which needs these rows to find the file names.
		sql = "delete from pics where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		//全文朗读
		List<IAudio> li = iAudioDao.query("select audiourl ,(select count(*) from iaudio a where a.audiourl=Iaudio.audiourl and a.chapterid not in (select chapterid from chapter where bookid=?))+(select count(*) from resource where resurl=Iaudio.audiourl)as countUrl from Iaudio where chapterid in (select chapterid from chapter where bookid=?) group by audiourl",new String[]{bookId, bookId});
		if(li!=null){
			for(int i=0;i<li.size();i++){
				IAudio iaudio = li.get(i);
				if(iaudio.getAudioUrl()!=null && iaudio.getCountUrl()==0){
					String url = iaudio.getAudioUrl();
					File file = new File(url);
					if(file.exists())file.delete();
				}
			}

		}
		sql = "delete from iaudio where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		//全文视频
		List<IVideo> lv = iVideoDao.query("select videourl ,(select count(*) from ivideo v where v.videourl=Ivideo.videourl and v.chapterid not in (select chapterid from chapter where bookid=?))+(select count(*) from resource where resurl=Ivideo.videourl)as countUrl from Ivideo where chapterid in (select chapterid from chapter where bookid=?) group by videourl",new String[]{bookId, bookId});
		if(lv!=null){
			for(int i=0;i<lv.size();i++){
				IVideo ivideo = lv.get(i);
				if(ivideo.getVideoUrl()!=null && ivideo.getCountUrl()==0){
					String url = ivideo.getVideoUrl();
					File file = new File(url);
					if(file.exists())file.delete();
				}
			}

		}
		sql = "delete from ivideo where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		//分章节音频
		List<Audios> la = audiosDao.query("select audiourl from audios where chapterid in (select chapterid from chapter where bookid="+ bookId + ")",new String[0]);
		// Every listed file is removed, with no per-file reference count.
		for(int i=0;i<la.size();i++){
			Audios au = la.get(i);
			if(au.getAudioUrl()!=null){
				String url = au.getAudioUrl();
				File file = new File(url);
				if(file.exists())file.delete();
			}
		}
		sql = "delete from audios where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		//文件删除
		List<Chapter> lc = chapterDao.query("select chapterurl from chapter where chapterid in (select chapterid from chapter where bookid="+ bookId + ")",new String[0]);
		for(int i=0;i<lc.size();i++){
			Chapter c = lc.get(i);
			if(c.getChapterUrl()!=null){
				String url = c.getChapterUrl();
				File file = new File(url);
				if(file.exists())file.delete();
			}
		}

		// Chapter rows go last among the children, since every earlier subquery selects through
		// them. The book row follows.
		sql = "delete from chapter where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		sql = "delete from book where bookid="+ bookId;
		this.bookDao.update(sql);
		// When the alert is confirmed, the page callback removes the elements with class
		// recordSel.
		rets = "navigator.notification.alert(\"删除成功!\", function(){$('.recordSel').remove();}  , \"提示\", \"确定\");";
		try {
			// The Handler binds to the calling thread's Looper. On a thread without one the
			// constructor throws, so the alert is skipped, but the deletions already made stay
			// made.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Runs later on that Looper's thread and reads the field at that time.
					view.sendJavascript(rets);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as delBook for a single chapter, without removing a book row and without sending
	 * a notification.
	 */
	public void delChapter(String chapterId){
			//根据id删除章节数据
			chapterId = numericId(chapterId);
			// Each statement matches chapterid directly, so, unlike in delBook, the order of
			// deletes does not depend on the chapter row still existing.
			AudiosDAOImpl audiosDao = new AudiosDAOImpl();
			IAudioDAOImpl iAudioDao = new IAudioDAOImpl();
			IVideoDAOImpl iVideoDao = new IVideoDAOImpl();
			PicsDAOImpl picsDao = new PicsDAOImpl();
			String sql = "delete from record where chapterid="+ chapterId;
			this.bookDao.update(sql);
			sql = "delete from underline where chapterid="+ chapterId;
			this.bookDao.update(sql);
			sql = "delete from repair where chapterid="+ chapterId;
			this.bookDao.update(sql);
			sql = "delete from decoration where chapterid="+ chapterId;
			this.bookDao.update(sql);
			sql = "delete from savedRecord where chapterid="+ chapterId;
			this.bookDao.update(sql);
			sql = "delete from savedunderline where chapterid="+ chapterId;
			this.bookDao.update(sql);
			sql = "delete from savedaudio where chapterid="+ chapterId;
			this.bookDao.update(sql);
			//图片，别的章节和资源库都不再引用的文件才删除
			List<Pics> lp=picsDao.query("select picurl ,(select count(*) from pics p where p.picurl=pics.picurl and p.chapterid<>?)+(select count(*) from resource where resurl=pics.picurl)as countUrl from pics where chapterid=? group by picurl",new String[]{chapterId, chapterId});
			if(lp!=null){
				for(int i=0;i<lp.size();i++){
					Pics pics =lp.get(i);
					if(pics.getPicUrl()!=null && pics.getCountUrl()==0){
						String url = pics.getPicUrl();
						File file = new File(url);
						if(file.exists())file.delete();
					}
				}

			}
			sql = "delete from pics where chapterid="+ chapterId ;
			this.bookDao.update(sql);
			//全文朗读
			List<IAudio> li = iAudioDao.query("select audiourl ,(select count(*) from iaudio a where a.audiourl=Iaudio.audiourl and a.chapterid<>?)+(select count(*) from resource where resurl=Iaudio.audiourl)as countUrl from Iaudio where chapterid=? group by audiourl",new String[]{chapterId, chapterId});
			if(li!=null){
				for(int i=0;i<li.size();i++){
					IAudio iaudio = li.get(i);
					if(iaudio.getAudioUrl()!=null && iaudio.getCountUrl()==0){
						String url = iaudio.getAudioUrl();
						File file = new File(url);
						if(file.exists())file.delete();
					}
				}

			}
			sql = "delete from iaudio where chapterid="+ chapterId ;
			this.bookDao.update(sql);
			//全文视频
			List<IVideo> lv = iVideoDao.query("select videourl ,(select count(*) from ivideo v where v.videourl=Ivideo.videourl and v.chapterid<>?)+(select count(*) from resource where resurl=Ivideo.videourl)as countUrl from Ivideo where chapterid=? group by videourl",new String[]{chapterId, chapterId});
			if(lv!=null){
				for(int i=0;i<lv.size();i++){
					IVideo ivideo = lv.get(i);
					if(ivideo.getVideoUrl()!=null && ivideo.getCountUrl()==0){
						String url = ivideo.getVideoUrl();
						File file = new File(url);
						if(file.exists())file.delete();
					}
				}

			}
			sql = "delete from ivideo where chapterid="+ chapterId ;
			this.bookDao.update(sql);
			//分章节音频
			List<Audios> la = audiosDao.query("select audiourl from audios where chapterid="+ chapterId,new String[0]);
			for(int i=0;i<la.size();i++){
				Audios au = la.get(i);
				if(au.getAudioUrl()!=null){
					String url = au.getAudioUrl();
					File file = new File(url);
					if(file.exists())file.delete();
				}
			}
			sql = "delete from audios where chapterid="+ chapterId ;
			this.bookDao.update(sql);
			//文件删除
			List<Chapter> lc = chapterDao.query("select chapterurl from chapter where chapterid="+ chapterId,new String[0]);
			for(int i=0;i<lc.size();i++){
				Chapter c = lc.get(i);
				if(c.getChapterUrl()!=null){
					String url = c.getChapterUrl();
					File file = new File(url);
					if(file.exists())file.delete();
				}
			}

			sql = "delete from chapter where chapterid="+ chapterId ;
			this.bookDao.update(sql);
	}

	/**
	 * Trims the id and requires it to parse as a long. Otherwise NumberFormatException propagates
	 * before any row or file is touched. The trimmed text is returned, not the parsed number, so "
	 * 007 " becomes "007". A null id throws NullPointerException.
	 */
	private static String numericId(String id){
		String value = id.trim();
		Long.parseLong(value);
		return value;
	}
}
