package com.book.controller;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.book.dao.implement.AudiosDAOImpl;
import com.book.dao.implement.BookDAOImpl;
import com.book.dao.implement.IVideoDAOImpl;
import com.book.model.Audios;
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

// Handles the JavaScript-facing upload steps for chapter videos and audios: it posts records to
// the server, reads the JSON reply and sends the next script back to the web view.
public class UploadControll1119 {
	private CordovaWebView view = null;
	private String rets = "";
	private BookDAOImpl bookDao;
	private IVideoDAOImpl iVideoDao;
	private AudiosDAOImpl audiosDao;

	@JavascriptInterface
	public void chapterIVideoBasic(final String sbookId,final String bookId,final String schapterId,final String chapterId) throws JSONException, IOException{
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
    		if(httpResponse.getStatusLine().getStatusCode()==200){   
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
    	}
	}
	@JavascriptInterface
	public void chapterIVideo(final String sbookId,final String bookId,final String schapterId,final String chapterId,final String siVideoId,String iVideoId) throws JSONException{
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
			if(file==null){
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
			String RequestURL = MainActivity.httpPath+"/bookUpload/chapterIVideoBasic.do";
			HttpClient client = new DefaultHttpClient();    
			HttpPost post = new HttpPost(RequestURL);  
			MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE );     
			mpEntity.addPart("bookId", new StringBody(sbookId,"text/plain", Charset.forName("UTF-8")));  
			mpEntity.addPart("iVideoId", new StringBody(siVideoId,"text/plain", Charset.forName("UTF-8"))); 
			mpEntity.addPart("fileName", new StringBody(iVideo.getVideoUrl().substring(iVideo.getVideoUrl().lastIndexOf("/")+1),"text/plain", Charset.forName("UTF-8")));   
			ContentBody cbFile = new FileBody(file);    
			mpEntity.addPart("fileToUpload", cbFile);    
			post.setEntity(mpEntity);   
			HttpResponse response = client.execute(post);  
			if(response.getStatusLine().getStatusCode()==200){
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
		}
	}
	
	@JavascriptInterface
	public void chapterSDAudioBaisc(final String sbookId,final String bookId,final String schapterId,final String chapterId) throws JSONException, IOException{
		Audios audio=audiosDao.get("select * from iaudio where chapterid=?" +
				" and locked=1 and  saudioid is null " +
				"  order by audioid limit 0,1", new String[]{chapterId});
		 if(audio==null){
			 rets="uplodChapterRecord("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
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
		 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		 String uriAPI = MainActivity.httpPath+"/bookUpload/chapterSDAudioBaisc.do";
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
    		if(httpResponse.getStatusLine().getStatusCode()==200){   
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
    	}
	}
	
	@JavascriptInterface
	public void chapterSDAudio(final String sbookId,final String bookId,final String schapterId,final String chapterId,final String saudioId,String audioId) throws JSONException{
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
			if(file==null){
				rets="chapterSDAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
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
			mpEntity.addPart("audioId", new StringBody(saudioId,"text/plain", Charset.forName("UTF-8"))); 
			mpEntity.addPart("fileName", new StringBody(audio.getAudioUrl().substring(audio.getAudioUrl().lastIndexOf("/")+1),"text/plain", Charset.forName("UTF-8")));   
			ContentBody cbFile = new FileBody(file);    
			mpEntity.addPart("fileToUpload", cbFile);    
			post.setEntity(mpEntity);   
			HttpResponse response = client.execute(post);  
			if(response.getStatusLine().getStatusCode()==200){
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
		}
	}
}
