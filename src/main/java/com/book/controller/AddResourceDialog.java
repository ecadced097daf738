/*
 * Lets a Cordova page pick and upload media files such as images, audio and video. selectRes
 * passes the picked file to UploadHandler.handleFileUploadres and turns the result into an alert,
 * an openResource() call or the handler's own script. selectNetRes only returns the picked path to
 * the page as a call to soleRes. soleRes checks the size, posts the file as a multipart form and
 * reports the outcome. Scripts travel through the static field handlerets and a Handler-posted
 * view.sendJavascript, so all calls share that field.
 */
package com.book.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.solbeno.newui.MainActivity;
import com.solbeno.newui.R;
import com.utils.UploadHandler;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.apache.http.HttpStatus;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddResourceDialog { 
	
	/**
	 * Every picker in this class passes this same id to OpenFileDialog.createDialog.
	 */
	private static int openfileDialogId = 0; 
	static String filename ="";
	/**
	 * Written by selectRes and read in its dialog callback. Being static, a second selectRes call
	 * before a pick replaces the value that the earlier dialog will read.
	 */
	static String isread = ""; 
	/**
	 * Each posted Runnable reads this field when it runs, not when it is posted.
	 */
	static String handlerets = "";
	private Context context = null;
	private CordovaWebView view = null;
	private UploadHandler uploadHandler;
	public AddResourceDialog(Context context, CordovaWebView view)
	{
		this.context = context;
		this.view = view;
		uploadHandler = new UploadHandler();
		
	}
	
	/******************************************************************************************************************************************
	 * 
	 *	插入多媒体文件
	 * 
	 ******************************************************************************************************************************************/

	@JavascriptInterface    
	public void selectRes(final String isreads){
		// The callback reads this static copy, not the parameter.
		isread = isreads;
		Map<String, Integer> images = new HashMap<String, Integer>();
     // 下面几句设置各文件类型的图标， 需要你先把图标添加到资源文件夹
	     images.put("/", R.drawable.filedialog_root);   // 根目录图标
	     images.put("..", R.drawable.filedialog_folder_up);   //返回上一层的图标
	     images.put(".", R.drawable.filedialog_folder);   //文件夹图标
	     images.put("jpg", R.drawable.jpg);    //jpg文件的图标
	     images.put("png", R.drawable.png);    //png文件的图标
	     images.put("bmp", R.drawable.bmp);
	     images.put("gif", R.drawable.gif);
	     images.put("ogg", R.drawable.ogg);
	     images.put("mp3", R.drawable.mp3);
	     images.put("mp4", R.drawable.mp4);
	     images.put("ogv", R.drawable.ogv);
	     images.put("", R.drawable.filedialog_root);
		 // The filter accepts bmp, png, jpg, jpeg, mp3, ogg, mp4, ogv and upper-case WEBM.
		 OpenFileDialog.createDialog(openfileDialogId, view.getContext(), "选择多媒体文件", new CallbackBundle() {

	         @Override
	         public void callback(Bundle bundle) throws Exception {
	             filename =  bundle.getString("path");
	             Log.d("path",filename);
	             // Whatever the handler returns is sent as script, unless one of the two branches
	             // below replaces it.
	             handlerets = uploadHandler.handleFileUploadres(filename);
	           // Compares the first six characters, the length of "error:". The whole result,
	           // prefix included, is then shown in an alert with no callback.
	           if(handlerets.substring(0, 6).equals("error:")){
	        	   handlerets = "navigator.notification.alert("+JSONObject.quote(handlerets)+", null , \"提示\", \"确定\");";
	           }else{
	        	   // Boolean.valueOf is true only for "true" in any letter case. For example, "1"
	        	   // or "yes" keep the handler's own script.
	        	   if(Boolean.valueOf(isread)){
	        		   handlerets = "openResource();";
	        	   }
	           }
	           new Handler().post(new Runnable() {
					public void run() {
						view.sendJavascript(handlerets);
					}
				});
	         }

	     }
	     ,".bmp;.png;.jpg;.jpeg;.mp3;.ogg;.mp4;.ogv;.WEBM;"  /* 要选择的文件扩展名 */
	     ,images
	     );
	}
	
	/**
	 * Throws JSONException when the text is not a JSON object; soleRes lets it propagate.
	 */
	public JSONObject getJSON(String json) throws JSONException
    {
    	return new JSONObject(json);
    }
	
	/******************************************************************************************************************************************
	 * 
	 *	上传多媒体文件
	 * 
	 ******************************************************************************************************************************************/

	@JavascriptInterface    
	public void soleRes(final String fileName,final  String uname ,final String upassword) throws JSONException{
		// Same checks and reply handling as uploadbooktext in AddBookDialog. Only the credentials,
		// the short file name and the file are sent, and success always ends in
		// finishUpload();location.reload();.
		try {
			File file = new File(fileName);
			// A missing file also has length 0 and gets the empty-file alert.
			if(file.length() == 0){
				handlerets = "navigator.notification.alert(\"文件为空!\", function(){stopUpload();} , \"提示\", \"确定\"); ";
				// If creating or posting the Handler throws, the exception is only printed and the
				// page gets no alert.
				try {
					new Handler().post(new Runnable() {
						public void run() {
							view.sendJavascript(handlerets);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}   
			}else if(file.length() > 10485760){
				handlerets = "navigator.notification.alert(\"文件必须小于10MB!\", function(){stopUpload();} , \"提示\", \"确定\"); ";
				try {
					new Handler().post(new Runnable() {
						public void run() {
							view.sendJavascript(handlerets);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}   
			}else{
			    // The form is posted to /upload/appres.do under the server base held in
			    // MainActivity.httpPath.
			    String RequestURL = MainActivity.httpPath + "/upload/appres.do";
			    HttpClient client = new DefaultHttpClient();  
			    HttpPost post = new HttpPost(RequestURL);
			    MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);  //文件传输
			    mpEntity.addPart("uname", new StringBody(uname, "text/plain", Charset.forName("UTF-8"))); 
			    mpEntity.addPart("upassword", new StringBody(upassword, "text/plain", Charset.forName("UTF-8")));
			    // Sends only the last path segment, or the whole string when there is no slash.
			    mpEntity.addPart("filename", new StringBody(fileName.substring(fileName.lastIndexOf("/") + 1), "text/plain", Charset.forName("UTF-8")));
			    ContentBody cbFile=new FileBody(file);
			    
			    mpEntity.addPart("fileToUpload", cbFile);
			    post.setEntity(mpEntity);
			    HttpResponse response = client.execute(post);  
			    // Any status other than 200 gets the server-error alert below.
			    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			        String strResult = EntityUtils.toString(response.getEntity());
			        Log.d("strResult", strResult);
			        // An empty body is treated as a server error.
			        if(strResult==null || strResult.equals("")){
			        	handlerets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", function(){stopUpload();} , \"提示\", \"确定\"); ";
						try {
							new Handler().post(new Runnable() {
								public void run() {
									view.sendJavascript(handlerets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}   
			        }else{
			        	JSONObject jsonObject = getJSON(strResult);
			        	// getBoolean throws JSONException when "success" is missing or is neither
			        	// a boolean nor "true"/"false". That exception leaves soleRes through its
			        	// throws clause.
			        	Log.d("success", String.valueOf(jsonObject.getBoolean("success")));
			        	if(!jsonObject.getBoolean("success")){
			        		// JSONObject.quote makes the server message a double-quoted, escaped
			        		// JavaScript string.
			        		handlerets = "navigator.notification.alert("+JSONObject.quote(jsonObject.getString("message"))+", function(){stopUpload();} , \"提示\", \"确定\");";
			        		try {
								new Handler().post(new Runnable() {
									public void run() {
										view.sendJavascript(handlerets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}  
			        	}else{
			        		handlerets = "finishUpload();location.reload();";
			        		try {
								new Handler().post(new Runnable() {
									public void run() {
										view.sendJavascript(handlerets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}    
			        	}
			        }
			    }else{
			    	handlerets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", function(){stopUpload();} , \"提示\", \"确定\"); ";
					try {
						new Handler().post(new Runnable() {
							public void run() {
								view.sendJavascript(handlerets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}   
			    }
			}
		
		}catch (MalformedURLException e) {  
		    // MalformedURLException is caught before the IOException it extends and is only
		    // printed, so the page gets no script.
		    e.printStackTrace();  
		} catch (IOException e) {  
		    e.printStackTrace();  
		    // Network and file-read errors show the same alert as a non-200 status.
		    handlerets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\",function(){stopUpload();},\"提示\",\"确定\");";
		    new Handler().post(new Runnable() {
		        public void run() {
		            view.sendJavascript(handlerets);
		        }
		    });
		}  

	}
	/******************************************************************************************************************************************
	 * 
	 *	选择多媒体文件上传专用
	 * 
	 ******************************************************************************************************************************************/

	@JavascriptInterface    
	public void selectNetRes(final String uname,final String upassword){
		// Picks a media file, then asks the page to start the upload through soleRes.
		Map<String, Integer> images = new HashMap<String, Integer>();
 	     // 下面几句设置各文件类型的图标， 需要你先把图标添加到资源文件夹
	     images.put("/", R.drawable.filedialog_root);   // 根目录图标
	     images.put("..", R.drawable.filedialog_folder_up);   //返回上一层的图标
	     images.put(".", R.drawable.filedialog_folder);   //文件夹图标
	     images.put("jpg", R.drawable.jpg);    //jpg文件的图标
	     images.put("png", R.drawable.png);    //png文件的图标
	     images.put("bmp", R.drawable.bmp);
	     images.put("gif", R.drawable.gif);
	     images.put("ogg", R.drawable.ogg);
	     images.put("mp3", R.drawable.mp3);
	     images.put("mp4", R.drawable.mp4);
	     images.put("ogv", R.drawable.ogv);
	     images.put("", R.drawable.filedialog_root);
		 OpenFileDialog.createDialog(openfileDialogId, view.getContext(), "选择音频文件", new CallbackBundle() {
	         @Override
	         public void callback(Bundle bundle) throws Exception  {
	            	 filename =  bundle.getString("path");
		        	 Log.d("filename", filename);
		        	 // Builds startUploadRes() followed by a window.AddResource.soleRes call with
		        	 // the path, uname and upassword. Each value is quoted with JSONObject.quote
		        	 // so that quotes in a path cannot break the call.
		        	 handlerets = "startUploadRes();"
									+ "window.AddResource.soleRes("
									+ JSONObject.quote(filename) + "," + JSONObject.quote(uname) + ","
									+ JSONObject.quote(upassword) + ")";

						new Handler().post(new Runnable() {
							public void run() {
								view.sendJavascript(handlerets);
							}
						});
	            }
	        }
	        ,".bmp;.png;.jpg;.jpeg;.mp3;.ogg;.mp4;.ogv;.WEBM;"  /* 要选择的文件扩展名 */
	        ,images
	        );
	}

}
