package com.book.controller;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import com.book.dao.implement.BookDAOImpl;
import com.book.dao.implement.IAudioDAOImpl;
import com.book.dao.implement.PicsDAOImpl;
import com.book.model.IAudio;
import com.book.model.Pics;
import com.solbeno.newui.MainActivity;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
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

public class UploadControll1119 {
	private CordovaWebView view = null;
	private BookDAOImpl bookDao;
	private PicsDAOImpl picsDao;
	private IAudioDAOImpl iAudioDao;
	private String rets = "";
	
	@JavascriptInterface
	public void chapterImgBasic(String sbookId,String bookId,String schapterId,String chapterId) throws JSONException, IOException {
		//图片上传
		Pics pic = picsDao.get("select * from pics where chapterid=? and  spicid is null order by picid limit 0,1", new String[]{chapterId});
		 if (pic == null){
			 //如果查询为空则开始音频上传
			 rets = "uplodChapterIAduioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
				try {
					Handler handler = new Handler();
					handler.post(new Runnable() {
						public void run () {
							view.sendJavascript(rets);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
		 }else {
		//上传图片至服务器
		 String uriAPI = MainActivity.httpPath + "/bookUpload/chapterImgBasic.do";
		 	try {
			    HttpPost httpRequest = new HttpPost(uriAPI);
			    List <NameValuePair> netParams = new ArrayList<NameValuePair>(); 
			    netParams.add(new BasicNameValuePair("chapterId", schapterId)); 
			    netParams.add(new BasicNameValuePair("startCount", String.valueOf(pic.getStartCount()))); 
			    netParams.add(new BasicNameValuePair("height", String.valueOf(pic.getHeight()))); 
				httpRequest.setEntity(new UrlEncodedFormEntity(netParams,"UTF-8"));
				HttpResponse httpResponse =
				  new DefaultHttpClient().execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode()==200){
				  String strResult = EntityUtils.toString(httpResponse.getEntity());
				  if (strResult == null || strResult.equals("")){
					  rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
						try {
							Handler handler = new Handler();
							handler.post(new Runnable() {
								public void run () {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
				  } else {
					  JSONObject jsonObject = getJSON(strResult);
					  if (!jsonObject.getBoolean("success")){
						  //表示上传未成功更改该表数据
						  bookDao.update("update pics set spicid=-1 where picid="+pic.getPicId());
						  rets = "addmsg('"+jsonObject.getString("message")+"');uplodChapterImgBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+"); ";
							try {
								Handler handler = new Handler();
								handler.post(new Runnable() {
									public void run () {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
					  } else {
						  //上传成功，修改该表的数据
						  long spicId = jsonObject.getLong("spicId");
						  bookDao.update("update pics set spicid="+spicId+" where picid="+pic.getPicId());
						  rets = "uplodChapterImg("+sbookId+","+bookId+","+schapterId+","+chapterId+","+spicId+","+pic.getPicId()+");";
							try {
								Handler handler = new Handler();
								handler.post(new Runnable() {
									public void run () {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
					  }
				  }
				}else {
					rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
					try {
						Handler handler = new Handler();
						handler.post(new Runnable() {
							public void run () {
								view.sendJavascript(rets);
							}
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
	
	@JavascriptInterface
	public void chapterImg(String sbookId,String bookId,String schapterId,String chapterId,String spicId,String picId) throws JSONException {
		//图片上传
		String[] params = new String[]{picId};
		Pics pic = picsDao.get("select * from pics where picId=?", params);
		//上传图片至服务器
		if (pic.getPicUrl() == null || pic.getPicUrl().equals("")){
			 rets = "uplodChapterImgBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
				try {
					Handler handler = new Handler();
					handler.post(new Runnable() {
						public void run () {
							view.sendJavascript(rets);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
		}else{
			try {
		    	File file = new File(pic.getPicUrl());
		        if (file == null){
		        	 rets = "chapterImgBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
						try {
							Handler handler = new Handler();
							handler.post(new Runnable() {
								public void run () {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
		        }else{
			        String RequestURL = MainActivity.httpPath + "/bookUpload/chapterImg.do";
			        HttpClient  client = new  DefaultHttpClient();
					HttpPost  post =  new  HttpPost(RequestURL);
					MultipartEntity mpEntity = new  MultipartEntity (HttpMultipartMode.BROWSER_COMPATIBLE);
				    mpEntity.addPart("bookId", new  StringBody(sbookId, "text/plain", Charset.forName("UTF-8")));
				    mpEntity.addPart("picId", new  StringBody(spicId, "text/plain", Charset.forName("UTF-8")));
				    mpEntity.addPart("fileName", new  StringBody(pic.getPicUrl().substring(pic.getPicUrl().lastIndexOf("/")+1), "text/plain", Charset.forName("UTF-8")));
				    ContentBody cbFile = new  FileBody(file);
				    mpEntity.addPart("fileToUpload" , cbFile);
				    post.setEntity(mpEntity);
				    HttpResponse response =  client.execute(post); 
				    if(response.getStatusLine().getStatusCode()==200){
						  String strResult = EntityUtils.toString(response.getEntity());
						  if (strResult == null || strResult.equals("")){
							  rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
								try {
									Handler handler = new Handler();
									handler.post(new Runnable() {
										public void run () {
											view.sendJavascript(rets);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
						  } else {
							  JSONObject jsonObject = getJSON(strResult);
							  if (!jsonObject.getBoolean("success")){
								  //表示上传未成功
								  rets = "addmsg('"+jsonObject.getString("message")+"');uplodChapterImgBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
									try {
										Handler handler = new Handler();
										handler.post(new Runnable() {
											public void run () {
												view.sendJavascript(rets);
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}
							  }  else {
								  rets = "uplodChapterImgBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
									try {
										Handler handler = new Handler();
										handler.post(new Runnable() {
											public void run () {
												view.sendJavascript(rets);
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}
							  }
						  }
				    }else {
				    	rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
						try {
							Handler handler = new Handler();
							handler.post(new Runnable() {
								public void run () {
									view.sendJavascript(rets);
								}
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
		}
	}
	
	@JavascriptInterface
	public void chapterIAudioBasic(String sbookId,String bookId,String schapterId,String chapterId) throws JSONException, IOException {
		//音频上传
		//如果查询为空则开始视频上传
		IAudio iAudio = iAudioDao.get("select * from iAudio where chapterid=? and  siAudioid is null order by iAudioid limit 0,1", new String[]{chapterId});
		 if (iAudio == null){
			 rets = "uplodChapterIVideoBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
				try {
					Handler handler = new Handler();
					handler.post(new Runnable() {
						public void run () {
							view.sendJavascript(rets);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
		 }else {
		//上传音频至服务器
		 String uriAPI = MainActivity.httpPath + "/bookUpload/chapterIAudioBasic.do";
		 	try {
			    HttpPost httpRequest = new HttpPost(uriAPI);
			    List <NameValuePair> netParams = new ArrayList<NameValuePair>(); 
			    netParams.add(new BasicNameValuePair("chapterId", schapterId)); 
			    netParams.add(new BasicNameValuePair("startCount", String.valueOf(iAudio.getStartCount()))); 
			    netParams.add(new BasicNameValuePair("audioIntr", iAudio.getAudioIntr())); 
				httpRequest.setEntity(new UrlEncodedFormEntity(netParams,"UTF-8"));
				HttpResponse httpResponse =
				  new DefaultHttpClient().execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode()==200){
				  String strResult = EntityUtils.toString(httpResponse.getEntity());
				  if (strResult == null || strResult.equals("")){
					  rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
						try {
							Handler handler = new Handler();
							handler.post(new Runnable() {
								public void run () {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
				  } else {
					  JSONObject jsonObject = getJSON(strResult);
					  if (!jsonObject.getBoolean("success")){
						  //表示上传未成功更改该表数据
						  bookDao.update("update iaudio set siaudioid=-1 where iaudioid="+iAudio.getIaudioId());
						  rets = "addmsg('"+jsonObject.getString("message")+"');uplodChapterIAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+"); ";
							try {
								Handler handler = new Handler();
								handler.post(new Runnable() {
									public void run () {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
					  } else {
						  //上传成功，修改该表的数据
						  long siAudioId = jsonObject.getLong("siAudioId");
						  bookDao.update("update iaudio set siaudioid="+siAudioId+" where iaudioid="+iAudio.getIaudioId());
						  rets = "uplodChapterIAudio("+sbookId+","+bookId+","+schapterId+","+chapterId+","+siAudioId+","+iAudio.getIaudioId()+");";
							try {
								Handler handler = new Handler();
								handler.post(new Runnable() {
									public void run () {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
					  }
				  }
				}else {
					rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
					try {
						Handler handler = new Handler();
						handler.post(new Runnable() {
							public void run () {
								view.sendJavascript(rets);
							}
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
	
	@JavascriptInterface
	public void chapterIAudio(String sbookId,String bookId,String schapterId,String chapterId,String siaudioId,String iaudioId) throws JSONException {
		//音频上传
		String[] params = new String[]{iaudioId};
		IAudio iAudio = iAudioDao.get("select * from iaudio where iaudioId=?", params);
		//上传音频至服务器
		if (iAudio.getAudioUrl() == null || iAudio.getAudioUrl().equals("")){
			 rets = "uplodChapterIAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
				try {
					Handler handler = new Handler();
					handler.post(new Runnable() {
						public void run () {
							view.sendJavascript(rets);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
		}else{
			try {
		    	File file = new File(iAudio.getAudioUrl());
		        if (file == null){
		        	 rets = "uplodChapterIAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
						try {
							Handler handler = new Handler();
							handler.post(new Runnable() {
								public void run () {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
		        }else{
			        String RequestURL = MainActivity.httpPath + "/bookUpload/chapterIAudioBasic.do";
			        HttpClient  client = new  DefaultHttpClient();
					HttpPost  post =  new  HttpPost(RequestURL);
					MultipartEntity mpEntity = new  MultipartEntity (HttpMultipartMode.BROWSER_COMPATIBLE);
				    mpEntity.addPart("bookId", new  StringBody(sbookId, "text/plain", Charset.forName("UTF-8")));
				    mpEntity.addPart("iAudioId", new  StringBody(siaudioId, "text/plain", Charset.forName("UTF-8")));
				    mpEntity.addPart("fileName", new  StringBody(iAudio.getAudioUrl().substring(iAudio.getAudioUrl().lastIndexOf("/")+1), "text/plain", Charset.forName("UTF-8")));
				    ContentBody cbFile = new  FileBody(file);
				    mpEntity.addPart("fileToUpload" , cbFile);
				    post.setEntity(mpEntity);
				    HttpResponse response =  client.execute(post); 
				    if(response.getStatusLine().getStatusCode()==200){
						  String strResult = EntityUtils.toString(response.getEntity());
						  if (strResult == null || strResult.equals("")){
							  rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
								try {
									Handler handler = new Handler();
									handler.post(new Runnable() {
										public void run () {
											view.sendJavascript(rets);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
						  } else {
							  JSONObject jsonObject = getJSON(strResult);
							  if (!jsonObject.getBoolean("success")){
								  //表示上传未成功
								  rets = "addmsg('"+jsonObject.getString("message")+"');uplodChapterIAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
									try {
										Handler handler = new Handler();
										handler.post(new Runnable() {
											public void run () {
												view.sendJavascript(rets);
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}
							  }  else {
								  rets = "uplodChapterIAudioBasic("+sbookId+","+bookId+","+schapterId+","+chapterId+");";
									try {
										Handler handler = new Handler();
										handler.post(new Runnable() {
											public void run () {
												view.sendJavascript(rets);
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}
							  }
						  }
				    }else {
				    	rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
						try {
							Handler handler = new Handler();
							handler.post(new Runnable() {
								public void run () {
									view.sendJavascript(rets);
								}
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
	   }
 }
}
