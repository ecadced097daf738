package com.book.controller;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import com.book.dao.implement.BookDAOImpl;
import com.book.dao.implement.ChapterDAOImpl;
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
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadControll {

	
	private Context context = null;
	private CordovaWebView view = null;
	private DefaultHttpClient httpClient;
	public static String JSESSIONID = null;
	private String rets = "";
	private BookDAOImpl bookDao;
	private ChapterDAOImpl chapterDao;
	private FileConf fileConf;
	
	public DownloadControll(Context context, CordovaWebView view) {
		this.context = context;
		this.view = view;
		this.bookDao = new BookDAOImpl();
		this.chapterDao = new ChapterDAOImpl();
		fileConf = new FileConf(MainActivity.dataPath+"/ysdataNU/books/", "", MainActivity.dataPath+"/ysdataNU/resource/","");
		
		httpClient = new DefaultHttpClient();
	}
	

	

	public JSONObject getJSON(String sb) throws JSONException {
		return new JSONObject(sb);
	}
	
	private static String sqlValue(String v) {
		if (v == null)
			return "null";
		if (v.matches("-?\\d+(\\.\\d+)?") || v.equalsIgnoreCase("null")
				|| v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false"))
			return v;
		return "'" + v.replace("'", "''") + "'";
	}
	
	private static String sqlText(String v) {
		return String.valueOf(v).replace("'", "''");
	}
	

	
	@JavascriptInterface
	public void bookBasic(final String sbookId,String uname,String upassword) throws JSONException{
		rets = "";
		
    	String uriAPI = MainActivity.httpPath+"/download/bookBasic.do";
    	HttpPost httpRequest =new HttpPost(uriAPI); 
    	List <NameValuePair> netParams = new ArrayList <NameValuePair>();
        netParams.add(new BasicNameValuePair("bookId",sbookId));
        netParams.add(new BasicNameValuePair("ReadLoginName",uname));
        netParams.add(new BasicNameValuePair("ReadLoginPass",upassword));
       
        try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8")); 
			
			HttpResponse httpResponse = httpClient.execute( httpRequest );
			
			if( httpResponse.getStatusLine().getStatusCode() == 200 ){
			    String strResult = EntityUtils.toString( httpResponse.getEntity(), "UTF-8");
			    				
			    if(strResult != null && !strResult.equals("")){
			    	JSONObject jsonObject = this.getJSON(strResult);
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
					List<Cookie> cookies = ((BasicCookieStore) cookieStore).getCookies();
					for (int i = 0; i < cookies.size(); i++) {
						if ("JSESSIONID".equals(cookies.get(i).getName())) {
							JSESSIONID = cookies.get(i).getValue();
							break;
						}

					}
				    	
			    	JSONObject jsonbook = new JSONObject(jsonObject.getString("bookBasic"));
			    	
			    	Date d = new Date();  
				    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
				    String dname = sdf.format(d);  
				    
				    String ownername = null;
				    if(!jsonObject.getString("buser").equals("null")){
				    	JSONObject jsonuser = new JSONObject(jsonObject.getString("buser"));
				    	if(jsonuser != null)
				    		ownername = jsonuser.getString("userName");
				    }
				    String sql = "insert into book(bookName,btId,createtime, ownername,sbookid)values('"
    			    		+jsonbook.getString("bookName").replace("'", "''")+"',"
    			    		+sqlValue(jsonbook.getString("btId"))+",'"
    			    		+dname+"','"+sqlText(ownername)+"',"+sqlValue(sbookId)+")";
    			    bookDao.update(sql);
    			    
				    Long bookId = bookDao.qfl("select bookid from book order by bookid desc limit 0,1", new String[0]);
				    
				    
				    if(!jsonObject.getString("la").equals("null") && !jsonObject.getString("la").equals("")){
				    	JSONArray jarrla = jsonObject.getJSONArray("la");
				    	for ( int i=0;i<jarrla.length();i++ ) { 
				    		JSONObject jsonAuthor = (JSONObject)jarrla.get(i); 
				    		Long sauthorId = jsonAuthor.getLong("authorId");
				    		String author = jsonAuthor.getString("author");
				    		
				    		sql = "select authorId from author where sauthorid="+sauthorId;
				    		Long authorId = bookDao.qfl(sql, new String[0]);
				    		if(authorId==null){
				    			sql="insert into author (author,sauthorId)values('"+author.replace("'", "''")+"',"+sauthorId+")";
				    			bookDao.update(sql);
				    			authorId = bookDao.qfl("select authorId from author order by authorid desc limit 0 ,1", new String[0]);
				    		}
				    		sql = "insert into ba(bookid,authorid)values("+bookId+","+authorId+")";
				    		bookDao.update(sql);
				    	} 
				    }
				    
				     if(!jsonbook.getString("img").equals("null") && !jsonbook.getString("img").equals("")){
				    	rets+="bookImg("+sbookId+","+bookId+",'"+jsonbook.getString("img").replace("\\", "\\\\")+"');";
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
	
	
	@JavascriptInterface
	public void bookImg(final String sbookId,String bookId,String img) throws JSONException{
		String uriAPI = MainActivity.httpPath+"/download/urlResource.do";
		Log.d("url",uriAPI);
		HttpPost httpRequest =new HttpPost(uriAPI); 
		List <NameValuePair> netParams = new ArrayList <NameValuePair>();
        netParams.add(new BasicNameValuePair("url",img));
        try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8")); 
			
			if(JSESSIONID!=null){
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
			}
			HttpResponse httpResponse = httpClient.execute( httpRequest );
			
			if( httpResponse.getStatusLine().getStatusCode() == 200 ){
				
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
				
				int i = 0;
				while(i<httpResponse.getHeaders("Content-Length").length){
				
					if(!httpResponse.getHeaders("Content-Length")[i].getValue().equals("0"))
						break;
					i++;
				}
				if(i ==  httpResponse.getAllHeaders().length){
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
				String imgType = (String)httpResponse.getEntity().getContentType().toString();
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
				String mid = UUID.randomUUID().toString().replaceAll("-", "");
				String fpath = fileConf.getFResDir() + mid+ "." + imgType;
				
				File file = new File(fpath);
				
				
				
				if (!file.exists()) {
					file.createNewFile();
				}
				
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[500];

				int len = 0;
				while ((len = is.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}

				fos.close();
				is.close();

				
				
				String sql = "update book set img='"
						+ sqlText(fileConf.getFResDir() + mid + "." + imgType)+ "' " + " where bookid=" + sqlValue(bookId);
					bookDao.update(sql);
					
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
	

	@JavascriptInterface
	public void chapterBasic(final String sbookId,final String bookId,final String chapterIds) throws JSONException{

		
    	String uriAPI = MainActivity.httpPath+"/download/chapterBasic.do";
    	
    	HttpPost httpRequest =new HttpPost(uriAPI); 
    	List <NameValuePair> netParams = new ArrayList <NameValuePair>();
        netParams.add(new BasicNameValuePair("bookId",sbookId));
        netParams.add(new BasicNameValuePair("chapterIds",chapterIds));
       
        try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8")); 
			
			if(JSESSIONID!=null){
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
			}
			HttpResponse httpResponse = httpClient.execute( httpRequest );
			
			Log.d("status",httpResponse.getStatusLine().getStatusCode()+"");
			
			if( httpResponse.getStatusLine().getStatusCode() == 200 ){
			    String strResult = EntityUtils.toString( httpResponse.getEntity(), "UTF-8");
			  
			    if(strResult != null && !strResult.equals("")){
			    	JSONObject jsonObject = this.getJSON(strResult);
			    	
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
			    	
			    	JSONObject jsonchapter = new JSONObject(jsonObject.getString("chapterBasic"));
			    	    	
			    	Date d1 = new Date();  
				    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
				    String dname = sdf1.format(d1);
				
				    // a present edit time is stored as the quoted codeVar1 value
				    String editTime = jsonchapter.getString("editTime");
				    if(!editTime.equals("null"))
				    	editTime = "'"+sqlText(jsonchapter.getString("codeVar1"))+"'";
				    String sql = "insert into chapter(chapterName,bookId,chapterSequence,updatetime,hide,sedittime,changed,schapterId)values('"
				    		+jsonchapter.getString("chapterName").replace("'", "''")+"',"
				    		+sqlValue(bookId)+","
				    		+sqlValue(jsonchapter.getString("chapterSequence"))+",'"
				    		+dname+"',"
				    		+ sqlValue(jsonchapter.getString("hide"))+","+editTime+",0,'"+sqlText(jsonchapter.getString("chapterId"))+"')";
				    
				    
				    bookDao.update(sql);
				    
				    
				    Long chapterId = bookDao.qfl("select chapterid from chapter order by chapterid desc limit 0,1", new String[0]);
				    String s ;
				    if(chapterIds.equals(""))
					    s = jsonchapter.getString("chapterId")+"";
				    else
				    	s = chapterIds+","+jsonchapter.getString("chapterId");
			    	if(!jsonchapter.getString("chapterUrl").equals("null") && !jsonchapter.getString("chapterUrl").equals("")){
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
	

	
	
}
