package com.book.controller;
import android.database.DatabaseUtils;
import android.os.Handler;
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
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

	public static String JSESSIONID = null;

	private DefaultHttpClient httpClient;

	private CordovaWebView view = null;

	private FileConf fileConf;

	private BookDAOImpl bookDao;

	private String rets = "";

	private static String sqlNumber(String value) {
		if (value == null || value.equals("null"))
			return "NULL";
		return value.matches("-?\\d+(\\.\\d+)?") ? value : DatabaseUtils.sqlEscapeString(value);
	}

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
			for(i=0;i<httpResponse.getHeaders("Content-Length").length;i++){
				if(!httpResponse.getHeaders("Content-Length")[i].getValue().equals("0")){
					break;
				}	
			}
			if(i == httpResponse.getAllHeaders().length){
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
				String ids = "";
				if(iaudioIds.equals(""))
					ids = jsoniaudio.getString("iaudioId");
				else
					ids = iaudioIds+","+jsoniaudio.getString("iaudioId");
				if(jsoniaudio.getString("audioUrl").equals("null")||jsoniaudio.getString("audioUrl").equals("")){
					rets = "soleChapterIAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+ids+"');";
				}else{
				String sql = "insert into iaudio(chapterId,startCount,audioIntr,sIaudioId)values("+sqlNumber(chapterId)+","+sqlNumber(jsoniaudio.getString("startCount"))+","+DatabaseUtils.sqlEscapeString(jsoniaudio.getString("audioIntr"))+","+DatabaseUtils.sqlEscapeString(jsoniaudio.getString("iAudioId"))+");";
				bookDao.update(sql);
				Long iaudioId = bookDao.qfl("select iaudioid from iaudio order by iaudioid desc limit 0,1", new String[0]);
				rets = "soleChapterIAudio("+sbookId+","+bookId+","+schapterId+","+chapterId+",'"+ids+"','"+jsoniaudio.getString("audioUrl").replace("\\","\\\\")+"',"+iaudioId+");";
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
			for(i=0;i<httpResponse.getHeaders("Content-Length").length;i++){
				if(!httpResponse.getHeaders("Content-Length")[i].getValue().equals("0")){
					break;
				}	
			}
			if(i == httpResponse.getAllHeaders().length){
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
}
