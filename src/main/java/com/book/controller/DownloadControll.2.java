package com.book.controller;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadControll {
	public static String JSESSIONID = null;
	
	private CordovaWebView view = null ;
	
	private DefaultHttpClient httpClient;	
	
	private FileConf fileConf;
		
	private BookDAOImpl bookDao;
	
	private String rets = "";
	
	//章节文本
	@JavascriptInterface
	@SuppressWarnings("deprecation")
	public void chapterText(final String sbookId, final String bookId, final String chapterIds,String schapterId, final String chapterId) throws JSONException {
		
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
			if (httpResponse.getHeaders("Content-Length").length > 0) {
				int row = 0;
				while ((row < httpResponse.getHeaders("Content-Length").length) && httpResponse.getHeaders("Content-Length")[row].getValue().equals("0")) {
					row++;
				}
				if (row == httpResponse.getAllHeaders().length) {
					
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
					String sql = "update chapter set chapterUrl='" + fileConf.getFTxtDir()+ mid + ".txt' where chapterid=" + sqlLiteral(chapterId);
					
					bookDao.update(sql);
	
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
			String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			if (strResult != null && !strResult.equals("")) {
				
				JSONObject jsonObject = getJSON(strResult);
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
				if(picIds.equals("")){
					npicids = jsonpic.getString("picId");
				}else{
					npicids = picIds + "," + jsonpic.getString("picId");
				}
				if(!jsonpic.getString("picUrl").equals("null") && !jsonpic.getString("picUrl").equals("")){
					// quoted text values are escaped for SQL string literals
					String sql = "insert into pics(chapterId,startCount,picIntr," +
							"height,spicid)values(" + sqlLiteral(chapterId) + "," + sqlLiteral(jsonpic.getString("startCount")) + ",'" + jsonpic.getString("picIntr").replace("'", "''") +"'," +
							sqlLiteral(jsonpic.getString("height")) + ",'" + jsonpic.getString("picId").replace("'", "''") + "');";
					
					bookDao.update(sql);
					
					Long picId = bookDao.qfl("select picid from pics order by picid desc limit 0,1", new String[0]);
					
					rets = "chapterImg(" + sbookId + "," + bookId + ",'"+ chapterIds+ "',"
							+ schapterId + "," + chapterId + ",'" + npicids + "','" 
							+ jsonpic.getString("picUrl").replace("\\", "\\\\") + "'," 
							+ picId + ");";
					
				}else{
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
				if (httpResponse.getHeaders("Content-Length").length > 0) {
					int row = 0;
					while ((row < httpResponse.getHeaders("Content-Length").length) && httpResponse.getHeaders("Content-Length")[row].getValue().equals("0")) {
						row++;
					}
					if (row == httpResponse.getAllHeaders().length) {
						String sql = "delete from pics where picid="+sqlLiteral(picId);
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
							String sql = "update pics set picUrl='" + fileConf.getFResDir()
									+ mid + "." + imgType.replace("'", "''") + "' where picId=" + sqlLiteral(picId);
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
							String sql = "delete from pics where picid="+sqlLiteral(picId);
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
						String sql = "delete from pics where picid="+sqlLiteral(picId);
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
					String sql = "delete from pics where picid="+sqlLiteral(picId);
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

	private static String sqlLiteral(String value) {
		if (value == null || value.equals("null")) {
			return "NULL";
		}
		return "'" + value.replace("'", "''") + "'";
	}
}
