package com.book.controller;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import com.book.dao.implement.BookDAOImpl;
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
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadControll { 
	private DefaultHttpClient httpClient = null;
	
	//书籍下载数据库操作
	private BookDAOImpl bookDao;
	private String rets = "";//向webview回调的js脚本
	private CordovaWebView view = null;
	private FileConf fileConf;//文件操作类
	public static String JSESSIONID = null;

	//数值写入SQL语句,非数值按字符串转义
	private static String sqlNumber(String value) {
		if (value == null || value.equals("null")) {
			return "null";
		}
		if (value.matches("-?\\d+(\\.\\d+)?")) {
			return value;
		}
		return DatabaseUtils.sqlEscapeString(value);
	}

	//获取单个章节信息的标清课程
	@JavascriptInterface
	public void soleChapterIVideoBasic(String sbookId,String bookId,String schapterId,String chapterId,String iVideoIds) throws JSONException {
		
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
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				if(strResult != null && strResult.equals("")==false){
					JSONObject jsonObject =  this.getJSON(strResult);
					if(jsonObject.getString("soleChapterIVideoBasic").equals("null")){
						rets = "soleChapterSDAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'');";
					}else{//下载的标清视频
						JSONObject jsonivideo = new JSONObject(jsonObject.getString("soleChapterIVideoBasic"));
						Date d = new Date();
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						formatter.format(d); 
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
							rets = "soleChapterIVideo("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+iVideoIds+"','"+jsonivideo.getString("videoUrl").replace("\\", "\\\\")+"',"+iVideoId+");";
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
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				if(httpResponse.getHeaders("Content-Length").length>0){//获取到数据
					int i = 0;
					while( i < httpResponse.getHeaders("Content-Length").length && httpResponse.getHeaders("Content-Length")[i].getValue().equals("0")){
						i++;
					}
					if(i ==httpResponse.getAllHeaders().length){
						bookDao.update("delete from ivideo where ivideoid="+sqlNumber(iVideoId));
						rets = "soleChapterIVideoBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+iVideoIds+"');";
					}else{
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
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				if(strResult != null && strResult.equals("")==false){
					JSONObject jsonObject =  this.getJSON(strResult);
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
							addTime = jsonaudio.getString("addTime");
							if(!addTime.equals("null")){
								addTime = DatabaseUtils.sqlEscapeString(jsonaudio.getString("codeVar1"));
							}
							String sql = "insert into audios(chapterId,startCount,addTime,ltime,locked,susername)values("+sqlNumber(chapterId)+","+jsonaudio.getInt("startCount")+","+addTime+","+sqlNumber(jsonaudio.getString("lTime"))+",1,"+DatabaseUtils.sqlEscapeString(jsonObject.getString("susername"))+")";
							bookDao.update(sql);
							Long audioId = bookDao.qfl("select audioid from audios order by audioid desc limit 0,1", new String[0]);
							rets = "soleChapterSDAudio("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+audioIds+"','"+jsonaudio.getString("audioUrl").replace("\\", "\\\\")+"',"+audioId+");";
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

}
