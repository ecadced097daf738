/*
 * Connects a Cordova web page to native file picking and book uploads. Page script calls the
 * methods marked @JavascriptInterface; each picker opens OpenFileDialog with an icon map and an
 * extension filter, and its CallbackBundle reads the chosen path from the bundle. Results go back
 * to the page as script text, stored in the static field handlerets and posted through a Handler
 * to view.sendJavascript. selectNetFile hands the picked path to the page, and the page's script
 * then calls uploadbooktext, which posts the file as a multipart form and maps the server's JSON
 * reply to page calls.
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

public class AddBookDialog {
	
	/**
	 * Every picker in this class passes this same id to OpenFileDialog.createDialog.
	 */
	private static int openfileDialogId = 0; 
	static String filename ="";
	/**
	 * Static, so all instances and all calls share it. Each posted Runnable reads it when it runs,
	 * not when it is posted, so if the field is assigned again before that, the newer script is
	 * sent.
	 */
	static String handlerets = "";
	private Context context = null;
	private CordovaWebView view = null;
	private UploadHandler uploadHandler;
	public AddBookDialog(Context context, CordovaWebView view)
	{
		this.context = context;
		this.view = view;
		uploadHandler = new UploadHandler();
	}
	
	/******************************************************************************************************************************************
	 * 
	 *	选择文件上传新书
	 * 	bookId（只上传选中文件） 
	 * 
	 ******************************************************************************************************************************************/

	@JavascriptInterface    
	public void selectFile(final String bookId){
		
		Map<String, Integer> images = new HashMap<String, Integer>();
	     // 下面几句设置各文件类型的图标， 需要你先把图标添加到资源文件夹
	     images.put("/", R.drawable.filedialog_root);   // 根目录图标
	     images.put("..", R.drawable.filedialog_folder_up);   //返回上一层的图标
	     images.put(".", R.drawable.filedialog_folder);   //文件夹图标
	     images.put("txt", R.drawable.txt_256);    //txt文件的图标
	     images.put("zip", R.drawable.zip_512);    //zip文件的图标
	     images.put("", R.drawable.filedialog_root);
	     
		 // Limits the picker to .txt and .zip. Nothing is uploaded until the callback runs with a
		 // picked file.
		 OpenFileDialog.createDialog(openfileDialogId, view.getContext(), "打开文件", new CallbackBundle() {
	         @Override
	         public void callback(Bundle bundle) throws Exception  {
	        	 // The chosen path arrives under the "path" key of the bundle.
	        	 filename =  bundle.getString("path");
	        	 Log.d("filename", filename);
	        	 // bookId must parse with Long.valueOf, or a NumberFormatException ends the
	        	 // callback before anything is sent. The returned string is sent to the page
	        	 // unchanged as script.
	        	 handlerets = uploadHandler.handleFileUploadbook(filename, Long.valueOf(bookId));

					// new Handler() binds to the calling thread's Looper, so the send runs later
					// as a posted message on that thread.
					new Handler().post(new Runnable() {
						public void run() {
							view.sendJavascript(handlerets);
						}
					});

	         }
	     }
	     ,".txt;.zip;"
	     ,images
	     );
	}
	
	 /**
	  * Throws JSONException when the text is not a JSON object; uploadbooktext lets that exception
	  * leave through its throws clause.
	  */
	 public JSONObject getJSON(String json) throws JSONException
	    {
	    	return new JSONObject(json);
	    }
	 
	/******************************************************************************************************************************************
	 * 
	 *[bookId,fileUpload,uname,upassword,bookName,bookType,authority]
	 * 
	 ******************************************************************************************************************************************/

	@JavascriptInterface    
	public void uploadbooktext(final String bookId,final String fileName,final  String uname,final String upassword ,final String bookName, final String bookType,final String authority) throws JSONException{
		
		// Logs every argument except upassword.
		Log.d("uploadbooktext", bookId+","+fileName+","+uname+","+bookName+","+bookType+","+authority);
		
		// Each branch below prepares one script for the page. A JSONException propagates instead,
		// and a MalformedURLException is only printed.
		try {
				File file = new File(fileName);
				// File.length() also returns 0 for a path that does not exist, so a missing file
				// gets the empty-file alert.
				if(file.length() == 0){
					handlerets = "navigator.notification.alert(\"文件为空!\",function(){stopUpload();},\"提示\",\"确定\");";
					// If creating or posting the Handler throws, the exception is only printed and
					// the page gets no alert.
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
					handlerets = "navigator.notification.alert(\"文件必须小于10MB!\",function(){stopUpload();},\"提示\",\"确定\");";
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
				    // The form is posted to /upload/appbook.do under the server base held in
				    // MainActivity.httpPath.
				    String RequestURL = MainActivity.httpPath + "/upload/appbook.do";
				    HttpClient client = new DefaultHttpClient();  
				    HttpPost post = new HttpPost(RequestURL);
				    // Every text part is encoded as UTF-8, so non-ASCII values such as Chinese
				    // titles are sent correctly.
				    MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);  //文件传输
				    mpEntity.addPart("uname", new StringBody(uname, "text/plain", Charset.forName("UTF-8"))); 
				    mpEntity.addPart("upassword", new StringBody(upassword, "text/plain", Charset.forName("UTF-8")));
				    // A bookId of "-1" selects the new-book branch handled after the reply.
				    mpEntity.addPart("bookId", new StringBody(bookId, "text/plain", Charset.forName("UTF-8"))); 
				    // Only the last path segment is sent, e.g. "/sdcard/books/a.txt" gives
				    // "a.txt". With no slash, lastIndexOf returns -1 and the whole string is kept.
				    mpEntity.addPart("filename", new StringBody(fileName.substring(fileName.lastIndexOf("/") + 1), "text/plain", Charset.forName("UTF-8")));
				    // When the call comes from selectNetFile, bookName, bookType and authority are
				    // empty strings.
				    mpEntity.addPart("bookName", new StringBody(bookName, "text/plain", Charset.forName("UTF-8")));
				    mpEntity.addPart("bookType", new StringBody(bookType, "text/plain", Charset.forName("UTF-8")));
				    mpEntity.addPart("authority", new StringBody(authority, "text/plain", Charset.forName("UTF-8")));
				    ContentBody cbFile=new FileBody(file);
				    
				    mpEntity.addPart("fileToUpload", cbFile);
				    post.setEntity(mpEntity);
				    // Blocks until the full response arrives or an IOException is thrown.
				    HttpResponse response = client.execute(post);  
				    // Only status 200 reads the body; any other status gets the server-error
				    // alert.
				    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				        String strResult = EntityUtils.toString(response.getEntity());
				        Log.d("strResult", strResult);
				        // An empty body is treated as a server error.
				        if(strResult==null || strResult.equals("")){
				        	handlerets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", function(){stopUpload();} , \"提示\", \"确定\");";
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
				        	// The reply must be a JSON object with a boolean "success". When
				        	// success is false, its "message" string is shown.
				        	JSONObject jsonObject = getJSON(strResult);
				        	if(!jsonObject.getBoolean("success")){
				        		// JSONObject.quote turns the server text into a double-quoted,
				        		// escaped JavaScript string, so quotes inside it cannot break the
				        		// alert call.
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
				        		// For a new book, the reply must also carry the new numeric
				        		// bookId, which goes to openPZ. For example,
				        		// {"success":true,"bookId":42} sends openPZ(42);. Any other bookId
				        		// finishes the upload and reloads the page.
				        		if (bookId.equals("-1")) {
									Long reid = jsonObject.getLong("bookId");
									handlerets = "openPZ("+reid+");";
								}else{
									handlerets = "finishUpload();location.reload();";
								}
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
				    }
					else{
						handlerets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\",function(){stopUpload();},\"提示\",\"确定\");";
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
		    // MalformedURLException extends IOException and is caught first; it is only printed,
		    // so the page gets no script.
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
	 *	选择文件章节
	 * 
	 ******************************************************************************************************************************************/

	@JavascriptInterface    
	public void selectNetFile(final String bookId,final String uname,final String upassword){
		
		// Same icons and filter as selectFile, but the callback only hands the chosen path back to
		// the page instead of uploading it.
		Map<String, Integer> images = new HashMap<String, Integer>();
	     // 下面几句设置各文件类型的图标， 需要你先把图标添加到资源文件夹
	     images.put("/", R.drawable.filedialog_root);   // 根目录图标
	     images.put("..", R.drawable.filedialog_folder_up);   //返回上一层的图标
	     images.put(".", R.drawable.filedialog_folder);   //文件夹图标
	     images.put("txt", R.drawable.txt_256);    //txt文件的图标
	     images.put("zip", R.drawable.zip_512);    //zip文件的图标
	     images.put("", R.drawable.filedialog_root);

		 OpenFileDialog.createDialog(openfileDialogId, view.getContext(), "上传新章节", new CallbackBundle() {
	         @Override
	         public void callback(Bundle bundle) throws Exception  {
	        	 filename =  bundle.getString("path");
	        	 Log.d("filename", filename);
	        	 // Builds startUploadBook() followed by a window.AddBook.uploadbooktext call with
	        	 // the picked path, so the upload starts when the page runs this script. Every
	        	 // value is quoted with JSONObject.quote, and bookName, bookType and authority are
	        	 // passed as ''.
	        	 handlerets = "startUploadBook();"
								+ "window.AddBook.uploadbooktext(" + JSONObject.quote(bookId) + ","
								+ JSONObject.quote(filename) + "," + JSONObject.quote(uname) + ","
								+ JSONObject.quote(upassword) + ",'','','')";

					new Handler().post(new Runnable() {
						public void run() {
							view.sendJavascript(handlerets);
						}
					});
	         }
	     }
	     ,".txt;.zip;"
	     ,images
	     );
	}
	
	@JavascriptInterface    
	public void selectNetBook(){
		
		// Picks a file only to display it in the page; nothing is uploaded here.
		Map<String, Integer> images = new HashMap<String, Integer>();
	     // 下面几句设置各文件类型的图标， 需要你先把图标添加到资源文件夹
	     images.put("/", R.drawable.filedialog_root);   // 根目录图标
	     images.put("..", R.drawable.filedialog_folder_up);   //返回上一层的图标
	     images.put(".", R.drawable.filedialog_folder);   //文件夹图标
	     images.put("txt", R.drawable.txt_256);    //txt文件的图标
	     images.put("zip", R.drawable.zip_512);    //zip文件的图标
	     images.put("", R.drawable.filedialog_root);
	     
		 OpenFileDialog.createDialog(openfileDialogId, view.getContext(), "上传新章节", new CallbackBundle() {
	         @Override
	         public void callback(Bundle bundle) throws Exception  {
	        	 filename =  bundle.getString("path");
	        	 Log.d("filename", filename);
	         	// The short name, e.g. "/sdcard/x/b.zip" gives "b.zip".
	         	String sfn = filename.substring(filename.lastIndexOf("/") + 1);
	        	 // jQuery text() sets the full path in #filePath and the short name in
	        	 // #li_userfile as plain text, not HTML.
	        	 handlerets = "$(\"#filePath\").text("+JSONObject.quote(filename)+");" +
						"$(\"#li_userfile\").text("+JSONObject.quote(sfn)+");";

					new Handler().post(new Runnable() {
						public void run() {
							view.sendJavascript(handlerets);
						}
					});
	         }
	     }
	     ,".txt;.zip;"
	     ,images
	     );
	}
}
