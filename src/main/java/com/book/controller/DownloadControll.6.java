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

	private CordovaWebView view = null;
	private BookDAOImpl bookDao;
	private FileConf fileConf;
	private String rets = "";
	private DefaultHttpClient httpClient;
	public static String JSESSIONID = null;

	private static String sqlLiteral(String v) {
		if (v == null || "null".equals(v))
			return "null";
		if ("true".equals(v) || "false".equals(v) || v.matches("-?\\d+(\\.\\d+)?"))
			return v;
		return DatabaseUtils.sqlEscapeString(v);
	}
	
	@JavascriptInterface
	public void soleBookImg(final String sbookId,final String bookId,final String img,final String schapterId) throws JSONException {
		String uriAPI =MainActivity.httpPath+ "/download/urlResource.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		// 参数
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("url", img));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			if(JSESSIONID!=null)
			httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				if(httpResponse.getHeaders("Content-Length").length > 0){
					int i=0;
					while(i<httpResponse.getHeaders("Content-Length").length && httpResponse.getHeaders("Content-Length")[i].getValue().equals("0"))
						i++;
					// 所有 Content-Length 头都为 0 时表示没有内容
					if(i!=httpResponse.getHeaders("Content-Length").length){
						if(httpResponse.getEntity()!=null&&httpResponse.getEntity().getContentType()!=null){
							String imgType = httpResponse.getEntity().getContentType().toString();
							imgType=imgType.substring(imgType.lastIndexOf("/")+1);
							if(imgType.indexOf(";")>0)
								imgType=imgType.substring(0, imgType.indexOf(";"));
							if(imgType!=null||!imgType.equals("")){
								InputStream is = httpResponse.getEntity().getContent();
								String mid = UUID.randomUUID().toString()
										.replaceAll("-", "");
								String fpath = fileConf.getFResDir() + mid + "."+imgType;
								File file = new File(fpath);
								if (!file.exists()) {
									file.createNewFile();
								}
								FileOutputStream fos = new FileOutputStream(file);
								byte[] buffer = new byte[500];
								int read = -1;
								while ((read = is.read(buffer)) > 0) {
									fos.write(buffer, 0, read);
								}
								fos.close();
								is.close();
								String sql = "update book set img=" + DatabaseUtils.sqlEscapeString(fileConf.getFResDir() + mid + "."+imgType) + "  where bookid=" + sqlLiteral(bookId) ;
								bookDao.update(sql);
								rets = "soleChapterBasic(" + sbookId + "," + bookId+ ","+schapterId+");";
								try {
									 new Handler().post(
									            new Runnable() {
									              public void run() {
									                view.sendJavascript(rets);
									              }
									            }
									          );
								} catch (Exception e) {
									e.printStackTrace();
								}
								return;
							}else{
								rets = "soleChapterBasic(" + sbookId + "," + bookId+ ","+schapterId+");";
								try {
									 new Handler().post(
									            new Runnable() {
									              public void run() {
									                view.sendJavascript(rets);
									              }
									            }
									          );
								} catch (Exception e) {
									e.printStackTrace();
								}
								return;
							}
						}else{
							rets = "soleChapterBasic(" + sbookId + "," + bookId+ ","+schapterId+");";
							try {
								 new Handler().post(
								            new Runnable() {
								              public void run() {
								                view.sendJavascript(rets);
								              }
								            }
								          );
							} catch (Exception e) {
								e.printStackTrace();
							}
							return;
						}
					}else{
						rets = "soleChapterBasic(" + sbookId + "," + bookId+ ","+schapterId+");";
						try {
							 new Handler().post(
							            new Runnable() {
							              public void run() {
							                view.sendJavascript(rets);
							              }
							            }
							          );
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}
				}else{
					rets = "soleChapterBasic(" + sbookId + "," + bookId+ ","+schapterId+");";
					try {
						 new Handler().post(
						            new Runnable() {
						              public void run() {
						                view.sendJavascript(rets);
						              }
						            }
						          );
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
			} else {
				rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				try {
					 new Handler().post(
					            new Runnable() {
					              public void run() {
					                view.sendJavascript(rets);
					              }
					            }
					          );
				} catch (Exception e) {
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
			 new Handler().post(
			            new Runnable() {
			              public void run() {
			                view.sendJavascript(rets);
			              }
			            }
			          );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void soleChapterBasic(final String sbookId,final String bookId,final String schapterId) throws JSONException {
		String uriAPI =MainActivity.httpPath+ "/download/soleChapterBasic.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		// 参数
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("bookId", sbookId));
		netParams.add(new BasicNameValuePair("chapterId", schapterId));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			if(JSESSIONID!=null)
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				if (strResult != null && !strResult.equals("")) {
					JSONObject jsonObject = getJSON(strResult);
					if(jsonObject.getString("soleChapterBasic").equals("null")){
						rets = "finishsoledownload();";
						try {
							 new Handler().post(
							            new Runnable() {
							              public void run() {
							                view.sendJavascript(rets);
							              }
							            }
							          );
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}

					JSONObject jsonchapter = new JSONObject(jsonObject.getString("soleChapterBasic"));

					Date d = new Date();
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String dname = formatter.format(d);
					
					String editTime = jsonchapter.getString("editTime");
					if(!editTime.equals("null")){
						editTime = DatabaseUtils.sqlEscapeString(jsonchapter.getString("codeVar1"));
					}
					String sql = "insert into chapter(chapterName,bookId,chapterSequence,updatetime,hide,sedittime,changed,schapterId)values("
							+ DatabaseUtils.sqlEscapeString(jsonchapter.getString("chapterName"))
											+ ","
											+ sqlLiteral(bookId)
											+ ","
											+ sqlLiteral(jsonchapter.getString("chapterSequence"))
											+ ",'"
											+ dname
											+ "',"
											+ sqlLiteral(jsonchapter.getString("hide"))
											+ ","
											+ editTime
											+ ",0,"
											+ DatabaseUtils.sqlEscapeString(jsonchapter.getString("chapterId"))
											+ ")";
									bookDao.update(sql);
									Long chapterId = bookDao
											.qfl("select chapterid from chapter order by chapterid desc limit 0,1", new String[0]);

									if (!jsonchapter.getString("chapterUrl")
											.equals("null")
											&& !jsonchapter.getString("chapterUrl")
													.equals("")) {
										rets = "soleChapterText(" + sbookId + ","
												+ bookId + ","
												+schapterId+","
												+ chapterId + ");";
									} else {
										rets = "finishsoledownload();";
									}
								try {
									 new Handler().post(
									            new Runnable() {
									              public void run() {
									                view.sendJavascript(rets);
									              }
									            }
									          );
								}catch (Exception e) {
									e.printStackTrace();
								}
								return;
							} else {
								rets = "navigator.notification.alert(\"抱歉!本章节暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
								try {
									 new Handler().post(
									            new Runnable() {
									              public void run() {
									                view.sendJavascript(rets);
									              }
									            }
									          );
								}catch (Exception e) {
									e.printStackTrace();
								}
								return;
							}
						} else {
							rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
							try {
								 new Handler().post(
								            new Runnable() {
								              public void run() {
								                view.sendJavascript(rets);
								              }
								            }
								          );
							}catch (Exception e) {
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
						 new Handler().post(
						            new Runnable() {
						              public void run() {
						                view.sendJavascript(rets);
						              }
						            }
						          );
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	
	@JavascriptInterface
	public void soleChapterText(final String sbookId,final String bookId,final String schapterId,final String chapterId) throws JSONException {
		String uriAPI = MainActivity.httpPath+"/download/soleChapterText.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("chapterId", schapterId));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			if(JSESSIONID!=null)
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				if(httpResponse.getHeaders("Content-Length").length > 0){
					int i=0;
					while(i<httpResponse.getHeaders("Content-Length").length && httpResponse.getHeaders("Content-Length")[i].getValue().equals("0"))
						i++;
					if(i!=httpResponse.getHeaders("Content-Length").length){//通过Content-Length头信息的值是否为0来判断josn文本是否为null
						if(httpResponse.getEntity()!=null&&httpResponse.getEntity().getContentType()!=null){
							InputStream is = httpResponse.getEntity().getContent();
							String mid = UUID.randomUUID().toString().replaceAll("-", "");
							String fpath = fileConf.getFTxtDir() + mid + ".txt";
							File file = new File(fpath);
							if (!file.exists()) 
								file.createNewFile();
							FileOutputStream fos = new FileOutputStream(file);
							byte[] buffer = new byte[500];
							int read = -1;
							while ((read = is.read(buffer)) > 0)
								fos.write(buffer, 0, read);
							fos.close();
							is.close();
							String sql = "update chapter set chapterUrl=" + DatabaseUtils.sqlEscapeString(fileConf.getFTxtDir() + mid + ".txt") + " where chapterid=" + sqlLiteral(chapterId);
							bookDao.update(sql);

							rets = "soleChapterImgBasic(" + sbookId + "," + bookId + "," + schapterId + ","+ chapterId + ",'');";
							try {
								 new Handler().post(
								            new Runnable() {
								              public void run() {
								                view.sendJavascript(rets);
								              }
								            }
								          );
							}catch (Exception e) {
								e.printStackTrace();
							}
							return;
						}else{
							rets = "finishsoledownload();";
							try {
								 new Handler().post(
								            new Runnable() {
								              public void run() {
								                view.sendJavascript(rets);
								              }
								            }
								          );
							}catch (Exception e) {
								e.printStackTrace();
							}
							return;
						}
					}else{
						rets = "finishsoledownload();";
						try {
							 new Handler().post(
							            new Runnable() {
							              public void run() {
							                view.sendJavascript(rets);
							              }
							            }
							          );
						}catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}
				}else{
					rets = "finishsoledownload();";
					try {
						 new Handler().post(
						            new Runnable() {
						              public void run() {
						                view.sendJavascript(rets);
						              }
						            }
						          );
					}catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
			}else{
				rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				try {
					 new Handler().post(
					            new Runnable() {
					              public void run() {
					                view.sendJavascript(rets);
					              }
					            }
					          );
				}catch (Exception e) {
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
			 new Handler().post(
			            new Runnable() {
			              public void run() {
			                view.sendJavascript(rets);
			              }
			            }
			          );
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void soleChapterImgBasic(final String sbookId,final String bookId,final String schapterId,final String chapterId,final String picIds) throws JSONException {
		String uriAPI = MainActivity.httpPath+"/download/soleChapterImgBasic.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("chapterId", schapterId));
		netParams.add(new BasicNameValuePair("picIds", picIds));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			if(JSESSIONID!=null)
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
				if (strResult != null && !strResult.equals("")) {
							JSONObject jsonObject = getJSON(strResult);
							if(jsonObject.getString("soleChapterImgBasic").equals("null")){
								rets = "soleChapterIAudioBasic("+ sbookId + "," + bookId + "," + schapterId + "," + chapterId+ ",'');";
								try {
									 new Handler().post(
									            new Runnable() {
									              public void run() {
									                view.sendJavascript(rets);
									              }
									            }
									          );
								}catch (Exception e) {
									e.printStackTrace();
								}
								return;
							}
							JSONObject jsonpic = new JSONObject(jsonObject.getString("soleChapterImgBasic"));
							// jsonpic为积木图结构的json格式
							Date d = new Date();
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							formatter.format(d);
							String tpicIds;
							if(picIds.equals("")){
								tpicIds=jsonpic.getString("picId");
							}else{
								tpicIds=picIds+","+jsonpic.getString("picId");
							}
							if ((jsonpic.getString("picUrl").equals("null")|| jsonpic.getString("picUrl").equals(""))) {
								rets = "soleChapterImgBasic("+ sbookId + "," + bookId + "," + schapterId + "," + chapterId+ ",'"+tpicIds+"');";
							} else {
								String sql = "insert into pics(chapterId,startCount,picIntr,height,spicid)values("
												+ sqlLiteral(chapterId)
												+ ","
												+ sqlLiteral(jsonpic.getString("startCount"))
												+ ","
												+ DatabaseUtils.sqlEscapeString(jsonpic.getString("picIntr"))
												+ ","
												+ sqlLiteral(jsonpic.getString("height"))
												+ ","
												+ DatabaseUtils.sqlEscapeString(jsonpic.getString("picId"))
												+ ");";
								bookDao.update(sql);

									Long picId = bookDao.qfl("select picid from pics order by picid desc limit 0,1", new String[0]);
									rets = "soleChapterImg(" + sbookId + "," + bookId + "," + schapterId + ","+ chapterId + ",'"+tpicIds+"','"+jsonpic.getString("picUrl").replace("\\", "\\\\")+"',"+picId+");";
								
							}
							try {
								 new Handler().post(
								            new Runnable() {
								              public void run() {
								                view.sendJavascript(rets);
								              }
								            }
								          );
							}catch (Exception e) {
								e.printStackTrace();
							}
							return;
						} else {
							rets = "navigator.notification.alert(\"抱歉!本章节暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
							try {
								 new Handler().post(
								            new Runnable() {
								              public void run() {
								                view.sendJavascript(rets);
								              }
								            }
								          );
							}catch (Exception e) {
								e.printStackTrace();
							}
							return;
						}
					} else {
						rets = "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
						try {
							 new Handler().post(
							            new Runnable() {
							              public void run() {
							                view.sendJavascript(rets);
							              }
							            }
							          );
						}catch (Exception e) {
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
					 new Handler().post(
					            new Runnable() {
					              public void run() {
					                view.sendJavascript(rets);
					              }
					            }
					          );
				}catch (Exception e) {
					e.printStackTrace();
				}
	}

}
