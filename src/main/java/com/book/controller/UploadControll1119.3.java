package com.book.controller;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.book.dao.implement.AudiosDAOImpl;
import com.book.dao.implement.BookDAOImpl;
import com.book.dao.implement.IAudioDAOImpl;
import com.book.dao.implement.IVideoDAOImpl;
import com.book.model.Audios;
import com.book.model.IAudio;
import com.book.model.IVideo;
import com.solbeno.newui.MainActivity;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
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

public class UploadControll1119 
{
	private CordovaWebView view=null;
	private BookDAOImpl bookDao; //声明图书数据库操作对象
	private IAudioDAOImpl iAudioDao; //声明章节修订音频数据库操作对象
	private IVideoDAOImpl iVideoDao; //声明章节视频数据库操作对象
	private AudiosDAOImpl audiosDao; //声明章节踩点录音数据库操作对象
	private String rets="";
	
	/**
	 * 上传章节修订音频单对象基础信息
	 * @throws JSONException *
	 */
	@JavascriptInterface 
	public void soleChapterIAudio(final String sbookId,final String bookId,final String schapterId,final String chapterId,
			final String siaudioId,final String iaudioId) throws JSONException{
		String sql = "select * from iaudio where iaudioId=?";
		String[] params = new String[]{iaudioId};
		//通过数据库操作对象将查询结果放到IAudio对象中
		IAudio iAudio = iAudioDao.get(sql, params);
		if(iAudio.getAudioUrl()!=null&&!iAudio.getAudioUrl().equals("")){
			try {
				//打开指定音频文件
				File file = new File(iAudio.getAudioUrl());
				
				if(file==null){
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
					String RequestURL =MainActivity.httpPath+"/bookUpload/chapterIAudioBasic.do";
					HttpClient client=new DefaultHttpClient();
					HttpPost post=new HttpPost(RequestURL);
					MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);   //文件传输
					mpEntity.addPart("bookId", new StringBody(sbookId, "text/plain", Charset.forName("UTF-8")));
					mpEntity.addPart("iAudioId", new StringBody(siaudioId, "text/plain", Charset.forName("UTF-8")));
					mpEntity.addPart("fileName", new StringBody(iAudio.getAudioUrl().substring(iAudio.getAudioUrl().lastIndexOf("/")+1), "text/plain", Charset.forName("UTF-8")));
				    ContentBody cbFile = new FileBody(file); //把文件转换成流对象FileBody
				    mpEntity.addPart("fileToUpload", cbFile);
				   
	                post.setEntity(mpEntity);   //设置到请求中
	                HttpResponse response = client.execute(post);
	                
	                if(response.getStatusLine().getStatusCode() == 200) 
	                { 
	                	String strResult = EntityUtils.toString(response.getEntity());
	                	if(strResult!=null&&!strResult.equals("")){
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
				netParams.add(new BasicNameValuePair("VideoIntr",iVideo.getVideoIntr()));

				httpRequest.setEntity(new UrlEncodedFormEntity(netParams,"UTF-8")); 
				HttpResponse httpResponse =new DefaultHttpClient().execute(httpRequest); 
				if(httpResponse.getStatusLine().getStatusCode() == 200) 
				{
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					if(strResult!=null&&!strResult.equals("")){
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
			}
		}
	}
	
	/**
	 * 上传章节视频单对象基础信息
	 * @throws JSONException 
	 */
	@JavascriptInterface 
	public void soleChapterIVideo(String sbookId,String bookId,String schapterId,String chapterId,String siVideoId,String iVideoId) throws JSONException{
		String sql = "select * from iVideo where iVideoId=?";
		String[] params = new String[]{iVideoId};
		//通过数据库操作对象将查询结果放到IVideo对象中
		IVideo iVideo = iVideoDao.get(sql, params);
		if(iVideo.getVideoUrl()!=null&&!iVideo.getVideoUrl().equals("")){
			try {
				//打开指定视频文件
				File file = new File(iVideo.getVideoUrl());
				
				if(file==null){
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
					String RequestURL =MainActivity.httpPath+"/bookUpload/chapterIVideoBasic.do";
					HttpClient client=new DefaultHttpClient();
					HttpPost post=new HttpPost(RequestURL);
					MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);   //文件传输
					mpEntity.addPart("bookId", new StringBody(sbookId, "text/plain", Charset.forName("UTF-8")));
					mpEntity.addPart("iVideoId", new StringBody(siVideoId, "text/plain", Charset.forName("UTF-8")));
					mpEntity.addPart("fileName", new StringBody(iVideo.getVideoUrl().substring(iVideo.getVideoUrl().lastIndexOf("/")+1), "text/plain", Charset.forName("UTF-8")));
				    ContentBody cbFile = new FileBody(file); //把文件转换成流对象FileBody
				    mpEntity.addPart("fileToUpload", cbFile);
				   
	                post.setEntity(mpEntity);   //设置到请求中
	                HttpResponse response = client.execute(post);
	                
	                if(response.getStatusLine().getStatusCode() == 200) 
	                { 
	                	String strResult = EntityUtils.toString(response.getEntity());
	                	if(strResult!=null&&!strResult.equals("")){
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
	    Audios audio = audiosDao.get("select * from iaudio where chapterid=? and locked=1 and  saudioid is null  "
				+ " order by audioid limit 0,1", new String[]{chapterId});
	    if(audio==null){
			rets = "uploadSoleChapterRecord("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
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
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	//使用HttpPost上传
			String uriAPI = MainActivity.httpPath+"/bookUpload/chapterSDAudioBaisc.do";
			
			try {
				HttpPost httpRequest =new HttpPost(uriAPI);
				List <NameValuePair> netParams=new ArrayList<NameValuePair>();
				netParams.add(new BasicNameValuePair("chapterId",schapterId));
				netParams.add(new BasicNameValuePair("startCount",String.valueOf(audio.getStartCount())));
				netParams.add(new BasicNameValuePair("addTime",df.format(audio.getAddTime())));
				
				httpRequest.setEntity(new UrlEncodedFormEntity(netParams,"UTF-8")); 
				HttpResponse httpResponse =new DefaultHttpClient().execute(httpRequest); 
				if(httpResponse.getStatusLine().getStatusCode() == 200) 
				{
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					if(strResult!=null&&!strResult.equals("")){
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
			}
	    }
	}
}
