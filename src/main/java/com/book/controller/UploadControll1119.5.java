package com.book.controller;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import com.book.dao.implement.BookDAOImpl;
import com.book.dao.implement.ChapterDAOImpl;
import com.book.model.Book;
import com.book.model.Chapter;
import com.solbeno.newui.MainActivity;
import com.service.implement.ChapterFileServImpl;
import com.utils.FileConf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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
	private FileConf fileConf;
	private BookDAOImpl bookDao;
	private ChapterDAOImpl chapterDao;
	private ChapterFileServImpl chapterFileServ;
	private CordovaWebView view = null;

	private String rets = "";

	private static String escapeSqlLiteral(String value) {
		return value == null ? "" : value.replace("'", "''");
	}

	/**
	 * 上传书籍基本信息 否则提示上传失败 停止动画
	 * 
	 * @throws JSONException
	 * @throws IOException
	 * */
	@JavascriptInterface
	public void bookBasic(String bId) throws JSONException, IOException {
		/** 根据bookId获得book **/
		String sql = "select * from book where bookId=?";
		String[] values = { bId };
		Book book = new BookDAOImpl().get(sql, values);

		if (book == null) {
			rets = "navigator.notification.alert(\"抱歉!本书籍暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
			try {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			/** 基本信息上传 **/
			String uriAPI = MainActivity.httpPath + "/bookUpload/bookBasic.do";
			HttpPost httpRequest;
			try {
				httpRequest = new HttpPost(uriAPI);

				/* 添加请求参数到请求对象 */
				List<NameValuePair> netParams = new ArrayList<NameValuePair>();
				netParams.add(new BasicNameValuePair("bookname", book
						.getBookName())); // 书名
				netParams.add(new BasicNameValuePair("authority", String
						.valueOf(book.getAuthority())));// 书籍权限
				netParams.add(new BasicNameValuePair("btId", "8"));// 书籍标签
				httpRequest.setEntity(new UrlEncodedFormEntity(netParams,
						"UTF-8"));
				// 发送请求并等待响应
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);
				// 若状态码为200 ok
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 取出响应字符串
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					if (strResult == null || strResult.equals("")) {
						rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
						try {
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						JSONObject obj = getJSON(strResult);
						if (!obj.getBoolean("success")) {
							rets = "navigator.notification.alert(\""
									+ obj.getString("message")
									+ "\", null , \"提示\", \"确定\");stopUpload();";
							try {
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							/** 上传书籍图片 **/
							bookDao.update(
									"update book set ownername='"
											+ escapeSqlLiteral(obj.getString("ownerName"))
											+ "'"
											+ ",sbookid="
											+ Long.valueOf(obj.getString("sbookId"))
											+ " where bookid=" + Long.valueOf(bId));

							rets = "uploadBookImg(" + obj.getString("sbookId")
									+ "," + bId + ");";
							try {
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
					try {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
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

	/**
	 * bookImg 上传书籍图片
	 * 
	 * @throws JSONException
	 * */
	@JavascriptInterface
	public void bookImg(String sid, String lid) throws JSONException {
		String sql = "select * from book where bookId=?";
		String[] values = { lid };
		Book book = bookDao.get(sql, values);
		if (book.getImg() == null || book.getImg().equals("")) {
			rets = "uplodChapterBasic(" + sid + "," + lid + ");";
			try {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				File file = new File(book.getImg());
				if (file == null) {
					rets = "uplodChapterBasic(" + sid + "," + lid + ");";
					try {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					String RequestURL = MainActivity.httpPath + "/bookUpload/bookImg.do";
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(RequestURL);
					
					MultipartEntity mpEntity = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE);
					ContentBody cbFile = new FileBody(file);

					mpEntity.addPart("bookId", new StringBody(sid,
							"text/plain", Charset.forName("UTF-8")));
					String fileName = book.getImg().substring(
							book.getImg().lastIndexOf("/") + 1);
					mpEntity.addPart("fileName", new StringBody(fileName,
							"text/plain", Charset.forName("UTF-8")));// 文件名

					mpEntity.addPart("fileToUpload", cbFile);// sourceFileUri

					post.setEntity(mpEntity);
					HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(response
								.getEntity());
						if (strResult == null || strResult.equals("")) {
							rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
							try {
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							JSONObject obj = getJSON(strResult);
							if (!obj.getBoolean("success")) {
								rets = "navigator.notification.alert(\""
										+ obj.getString("message")
										+ "\", null , \"提示\", \"确定\");stopUpload();";
								try {
									new Handler().post(new Runnable() {
										@Override
										public void run() {
											view.sendJavascript(rets);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								/** 上传章节基本信息 **/
								rets = "uplodChapterBasic(" + sid + "," + lid
										+ ");";
								try {
									new Handler().post(new Runnable() {
										@Override
										public void run() {
											view.sendJavascript(rets);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
						try {
							new Handler().post(new Runnable() {
								@Override
								public void run() {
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

	/**
	 * 上传章节基本信息 否则提示上传失败 停止动画
	 * 
	 * @throws IOException
	 * 
	 * @throws JSONException
	 * */
	@JavascriptInterface
	public void chapterBasic(String sid, String lid) throws JSONException,
			IOException {

		// 升序
		String sql = "select * from chapter where schapterid is not null order by chapterSequence limit 0 , 1 ";
		String[] values = {};
		Chapter chapterDis = chapterDao.get(sql, values);
		if (chapterDis == null) {
			rets = "navigator.notification.alert(\"上传完毕!\", null , \"提示\", \"确定\");finishUpload();";
			try {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			/** 基本信息上传 **/
			String uriAPI = MainActivity.httpPath + "/bookUpload/chapterBasic.do";
			HttpPost httpRequest;
			try {
				httpRequest = new HttpPost(uriAPI);

				/* 添加请求参数到请求对象 */
				List<NameValuePair> netParams = new ArrayList<NameValuePair>();
				netParams.add(new BasicNameValuePair("bookId", sid));
				netParams.add(new BasicNameValuePair("chapterName",
						chapterDis.getChapterName()));
				netParams.add(new BasicNameValuePair("sequence", String
						.valueOf(chapterDis.getChapterSequence())));
				netParams.add(new BasicNameValuePair("hide", String
						.valueOf(chapterDis.getHide())));

				httpRequest.setEntity(new UrlEncodedFormEntity(netParams,
						"UTF-8"));

				// 发送请求并等待响应
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);
				// 若状态码为200 ok
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 取出响应字符串
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					if (strResult == null || strResult.equals("")) {
						rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
						try {
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {

						JSONObject obj = getJSON(strResult);
						if (!obj.getBoolean("success")) {
							rets = "navigator.notification.alert(\""
									+ obj.getString("message")
									+ "\", null , \"提示\", \"确定\");stopUpload();";
							try {
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							/** 上传图片和文字 **/
							/*
							 * schapterId editTime 更新 数据库
							 */
							bookDao.update("update chapter set schapterid="
									+ Long.valueOf(obj.getString("schapterId")) + ","
									+ "edittime='" + escapeSqlLiteral(obj.getString("edittime"))
									+ "'" + "  where chapterid="
									+ chapterDis.getChapterId());

							rets = "uplodChapterText(" + sid + "," + lid + ","
									+ obj.getString("schapterId") + ","
									+ chapterDis.getChapterId() + ");";
							try {
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
					try {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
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

	/**
	 * chapterText 上传章节内容信息
	 * 
	 * @throws JSONException
	 * */
	@JavascriptInterface
	public void chapterText(String sid, String lid, String schapterId,
			String chapterId) throws JSONException {
		String sql = "select * from chapter where chapterId=?";
		String[] values = { chapterId };
		Chapter chapterDis = chapterDao.get(sql, values);
		if (chapterDis.getChapterUrl() == null
				|| chapterDis.getChapterUrl().equals("")) {
			rets = "uplodChapterBasic(" + sid + "," + lid + ");";
			try {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				File fileDB = new File(fileConf.getFTxtDir()
						+ chapterDis.getChapterUrl());
				if (fileDB == null) {
					rets = "uploadChapterBasic(" + sid + "," + lid + ");";
					try {
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					/* 先将字符串写入新文件 在上传文件 */
					File file = new File(fileConf.getFTxtTempDir()
							+ chapterDis.getChapterUrl());
					if (!file.exists()) {
						file.createNewFile();
					}

					ByteArrayInputStream is = new ByteArrayInputStream(
							chapterFileServ
									.getChapterStr(Long.valueOf(chapterId))
									.getBytes());
					OutputStream os = new FileOutputStream(file);
					byte[] buffer = new byte[8192]; // 8K
					int bytesRead;
					while ((bytesRead = is.read(buffer, 0, 8192)) != -1) {
						os.write(buffer, 0, bytesRead);

					}
					os.close();
					is.close();

					// 上传
					String RequestURL = MainActivity.httpPath+"/bookUpload/chapterText.do";
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(RequestURL);
					MultipartEntity mpEntity = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE);

					mpEntity.addPart("chapterId", new StringBody(schapterId,
							"text/plain", Charset.forName("UTF-8")));// chapterId
					String fileName = chapterDis.getChapterUrl().substring(
							chapterDis.getChapterUrl().lastIndexOf("/") + 1);
					mpEntity.addPart("fileName", new StringBody(fileName,
							"text/plain", Charset.forName("UTF-8")));// 文件名

					ContentBody cbFile = new FileBody(file);
					mpEntity.addPart("fileToUpload", cbFile);// sourceFileUri
					post.setEntity(mpEntity);
					HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(response
								.getEntity());
						if (strResult == null || strResult.equals("")) {
							rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
							try {
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							JSONObject obj = getJSON(strResult);
							if (!obj.getBoolean("success")) {
								rets = "navigator.notification.alert(\""
										+ obj.getString("message")
										+ "\", null , \"提示\", \"确定\");stopUpload();";
								try {
									new Handler().post(new Runnable() {
										@Override
										public void run() {
											view.sendJavascript(rets);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								/** 上传章节插图 **/
								rets = "uplodChapterImgBasic(" + sid + "," + lid
										+ "," + schapterId + "," +chapterId+
										");";
								try {
									new Handler().post(new Runnable() {
										@Override
										public void run() {
											view.sendJavascript(rets);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
						try {
							new Handler().post(new Runnable() {
								@Override
								public void run() {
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
