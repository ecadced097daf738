package com.book.controller;
import android.database.DatabaseUtils;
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
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.cordova.CordovaWebView;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class DownloadControll { 
	private CordovaWebView view = null;
	private String rets = "";
	private DefaultHttpClient httpClient;
	public static String JSESSIONID = null;//定义session
	private ChapterDAOImpl chapterDao;
	// 路径配置
	private FileConf fileConf;
	//数据库交互DAO
	private BookDAOImpl bookDao;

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
					if(c==httpResponse.getAllHeaders().length){
						//说明文件不存在，删除音频记录
						String sql = "delete from audios where audioid="+sqlValue(audioId);
						bookDao.update(sql);
						rets = "soleChapterSDAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+audioIds+"');";
						try{new Handler().post(new Runnable(){@Override
							public void run(){view.sendJavascript(rets);}});}catch(Exception e){e.printStackTrace();}
						return ;
					}
					if(entity!=null&&entity.getContentType()!=null){
						String imgType =entity.getContentType()+"";
						imgType=imgType.substring(imgType.lastIndexOf("/")+1);
						if(imgType.indexOf(";")>0){
							imgType=imgType.substring(0,imgType.indexOf(";"));
						}
						if(imgType!=null||imgType.equals("")){
							InputStream is = entity.getContent();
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
							String sql = "update  audio set audioUrl="+DatabaseUtils.sqlEscapeString(fileConf.getFResDir()+mid+"."+imgType)
							+ " where  audioId="+sqlValue(audioId);
							bookDao.update(sql);
						}else{
							//说明文件不存在，删除音频记录
							String sql = "delete from audios where audioid="+sqlValue(audioId);
							bookDao.update(sql);
							rets = "soleChapterSDAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+audioIds+"');";
							try{new Handler().post(new Runnable(){@Override
								public void run(){view.sendJavascript(rets);}});}catch(Exception e){e.printStackTrace();}
							return ;
						}
					}else{
						//说明文件不存在，删除音频记录
						String sql = "delete from audios where audioid="+sqlValue(audioId);
						bookDao.update(sql);
						rets = "soleChapterSDAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+audioIds+"');";
						try{new Handler().post(new Runnable(){@Override
							public void run(){view.sendJavascript(rets);}});}catch(Exception e){e.printStackTrace();}
						return ;
					}
				}else{
					//说明文件不存在，删除音频记录
					String sql = "delete from audios where audioid="+sqlValue(audioId);
					bookDao.update(sql);
					rets = "soleChapterSDAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+audioIds+"');";
					try{new Handler().post(new Runnable(){@Override
						public void run(){view.sendJavascript(rets);}});}catch(Exception e){e.printStackTrace();}
					return ;
				}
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
					if(jsonObject.getString("soleChapterSDRecord").equals("null")||jsonObject.getString("soleChapterSDRecord").equals("")){
						rets = "soleChapterDecoration("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
						try{new Handler().post(new Runnable(){@Override
							public void run(){view.sendJavascript(rets);}});}catch(Exception e){e.printStackTrace();}
						return;
					}
					JSONArray jarrlRecord = jsonObject.getJSONArray("soleChapterSDRecord");
					for (int i = 0; i < jarrlRecord.length(); i++) {
						JSONObject jsonRecord = (JSONObject)jarrlRecord.get(i);
						String sql =  "insert into record(chapterId,startCount,record,addTime,locked,susername,srecordid)values("
								+ sqlValue(chapterId) + "," + sqlValue(jsonRecord.getString("startCount")) + "," + DatabaseUtils.sqlEscapeString(jsonRecord.getString("record")) + ","
								+ DatabaseUtils.sqlEscapeString(jsonRecord.getString("codeVar1")) + ",1," + DatabaseUtils.sqlEscapeString(jsonRecord.getString("sduserName")) + ","+ sqlValue(jsonRecord.getString("recordId")) + ")";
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
					if(jsonObject.getString("soleChapterDecoration").equals("null")||jsonObject.getString("soleChapterDecoration").equals("")){
						rets ="finishdownload();";
						try{new Handler().post(new Runnable(){@Override
							public void run(){view.sendJavascript(rets);}});}catch(Exception e){e.printStackTrace();}
						return;
					}
					JSONArray jarrlDecoration = jsonObject.getJSONArray("soleChapterDecoration");
					for (int i = 0; i < jarrlDecoration.length(); i++) {
						JSONObject jsonDecoration = (JSONObject)jarrlDecoration.get(i);
						String sql =  "insert into Decoration(chapterId,decotype,start,end)values(" + sqlValue(chapterId) + ","
								+ sqlValue(jsonDecoration.getString("decoType")) + "," + sqlValue(jsonDecoration.getString("start")) + ","
								+ sqlValue(jsonDecoration.getString("end")) + ")";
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
						Long bId = bookDao.qfl(bookSql, new String[]{sbookId});
						if(bId!=null){
							String chapterSql = "select chapterId from chapter where schapterid=?";
							Long cId = chapterDao.qfl(chapterSql, new String[]{schapterId});
							if(cId!=null){//说明已经存在章节信息，先删除章节在下载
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

	private static String sqlValue(String value) {
		if (value == null || "null".equals(value)) {
			return "NULL";
		}
		if (value.matches("-?\\d+(\\.\\d+)?")) {
			return value;
		}
		return DatabaseUtils.sqlEscapeString(value);
	}
}
