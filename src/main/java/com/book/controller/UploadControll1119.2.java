package com.book.controller;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import com.book.dao.implement.BookDAOImpl;
import com.book.dao.implement.ChapterDAOImpl;
import com.book.dao.implement.IAudioDAOImpl;
import com.book.dao.implement.PicsDAOImpl;
import com.book.model.Chapter;
import com.book.model.IAudio;
import com.book.model.Pics;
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

	private CordovaWebView view = null;
	private String rets = "";
	private BookDAOImpl bookDao;
	private ChapterDAOImpl chapterDao;
	private PicsDAOImpl picsDao;
	private IAudioDAOImpl iAudioDao;
	private ChapterFileServImpl chapterFileServ;
	private FileConf fileConf;

	@JavascriptInterface
	public void soleChapterText(String sbookId, String bookId,
			String schapterId, String chapterId) throws JSONException {

		// 取得本章
		Chapter chapter = chapterDao.get("select * from chapter where chapterId=?",
				new String[] { chapterId });

		if (chapter.getChapterUrl() == null
				|| chapter.getChapterUrl().equals("")) {

			rets = "navigator.notification.alert(\"上传完毕!\", null , \"提示\", \"确定\"); stopUpload();";
			// 调用javascript
			try {
				new Handler().post(new Runnable() {
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		if (new File(chapter.getChapterUrl()) == null) {

			rets = "navigator.notification.alert(\"上传完毕!\", null , \"提示\", \"确定\"); stopUpload();";
			// 调用javascript
			try {
				new Handler().post(new Runnable() {
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;

		}
		try {

			// 文件上传的接口
			File file = new File(fileConf.getFTxtTempDir() + chapter.getChapterUrl());
			if (!file.exists()) {
				file.createNewFile();
			}

			String ws = chapterFileServ.getChapterStr(Long.valueOf(chapterId));
			if(ws.equals("")){
				ws=" ";
			}
			ByteArrayInputStream stream = new ByteArrayInputStream(ws.getBytes());

			OutputStream os = new FileOutputStream(file);

			byte[] buffer = new byte[8192];
			int bytesRead;
			while ((bytesRead = stream.read(buffer, 0, 8192)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			os.close();
			stream.close();

			String RequestURL = MainActivity.httpPath
					+ "/bookUpload/chapterText.do";
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(RequestURL);
			MultipartEntity mpEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);

			// 传入参数
			mpEntity.addPart("chapterId", new StringBody(schapterId,
					"text/plain", Charset.forName("UTF-8")));
			mpEntity.addPart(
					"fileName",
					new StringBody(chapter.getChapterUrl().substring(
							chapter.getChapterUrl().lastIndexOf("/") + 1),
							"text/plain", Charset.forName("UTF-8")));
			ContentBody cbFile = new FileBody(file);
			mpEntity.addPart("fileToUpload", cbFile);

			post.setEntity(mpEntity);

			HttpResponse httpResponse = client.execute(post);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				if (strResult != null && !strResult.equals("")) {
					rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
					try {
						new Handler().post(new Runnable() {
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {

					JSONObject jsonObject = getJSON(strResult);
					if (jsonObject.getBoolean("success")) {
						rets = "uploadSoleChapterImgBasic(" + sbookId + ","
								+ bookId + "," + schapterId + "," + chapterId
								+ ");";
						try {
							new Handler().post(new Runnable() {
								public void run() {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						rets = "navigator.notification.alert(\""
								+ jsonObject.getString("message")
								+ "\", null , \"提示\", \"确定\");stopUpload();";
						try {
							new Handler().post(new Runnable() {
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
						public void run() {
							view.sendJavascript(rets);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@JavascriptInterface
	public void soleChapterImgBasic(String sbookId, String bookId,
			String schapterId, String chapterId) throws JSONException,
			IOException {

		// 从数据库中取图片
		Pics pic = picsDao.get(
				"select * from pics where chapterid=?"
						+ " and  spicid is null order by picid limit 0,1",
				new String[] { chapterId });

		if (pic == null) {

			rets = "uploadSoleChapterIAduioBasic(" + sbookId + "," + bookId
					+ "," + schapterId + "," + chapterId + ");";
			// 调用javascript
			try {
				new Handler().post(new Runnable() {
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			String uriAPI = MainActivity.httpPath
					+ "/bookUpload/chapterImgBasic.do";
			try {
				HttpPost httpRequest = new HttpPost(uriAPI);
				List<NameValuePair> netParams = new ArrayList<NameValuePair>();

				netParams.add(new BasicNameValuePair("chapterId", schapterId));
				netParams.add(new BasicNameValuePair("startCount", String
						.valueOf(pic.getStartCount())));
				netParams.add(new BasicNameValuePair("height", String
						.valueOf(pic.getHeight())));
				httpRequest.setEntity(new UrlEncodedFormEntity(netParams,
						"UTF-8"));

				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					if (strResult != null && !strResult.equals("")) {
						rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
						try {
							new Handler().post(new Runnable() {
								public void run() {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						JSONObject jsonObject = getJSON(strResult);

						if (jsonObject.getBoolean("success") == false) {
							// 恢复本地标识
							bookDao.update("update pics set spicid=-1 where picid="
									+ pic.getPicId());
							rets = "addmsg('"
									+ jsonObject.getString("message")
									+ "');uploadSoleChapterImgBasic("
									+ sbookId
									+ ","
									+ bookId
									+ ","
									+ schapterId
									+ "," + chapterId + "); ";
							try {
								new Handler().post(new Runnable() {
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {

							// 更新本地标识
							bookDao.update("update pics set spicid="
									+ String.valueOf(jsonObject.getLong("spicId"))
									+ " where picid=" + pic.getPicId());

							rets = "uploadSoleChapterImg(" + sbookId + ","
									+ bookId + "," + schapterId + ","
									+ chapterId + ","
									+ jsonObject.getString("spicId") + ","
									+ pic.getPicId() + ");";
							try {
								new Handler().post(new Runnable() {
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

	@JavascriptInterface
	public void soleChapterImg(String sbookId, String bookId,
			String schapterId, String chapterId, String spicId, String picId)
			throws JSONException {

		// 取得图片
		Pics pic = picsDao.get("select * from pics where picId=?",
				new String[] { picId });

		if (pic.getPicUrl() == null || pic.getPicUrl().equals("")) {
			rets = "uploadSoleChapterImgBasic(" + sbookId + "," + bookId + ","
					+ schapterId + "," + chapterId + ");";
			// 调用javascript
			try {
				new Handler().post(new Runnable() {
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		File file = new File(pic.getPicUrl());
		if (file == null) {
			rets = "uploadSoleChapterImgBasic(" + sbookId + "," + bookId + ","
					+ schapterId + "," + chapterId + ");";
			// 调用javascript
			try {
				new Handler().post(new Runnable() {
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;

		}
		try {

			// 文件上传的接口

			String RequestURL = MainActivity.httpPath
					+ "/bookUpload/chapterImg.do";
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(RequestURL);
			MultipartEntity mpEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);

			// 传入参数
			mpEntity.addPart("bookId", new StringBody(sbookId, "text/plain",
					Charset.forName("UTF-8")));
			mpEntity.addPart("picId",
					new StringBody(spicId, "text/plain", Charset
							.forName("UTF-8")));
			mpEntity.addPart(
					"fileName",
					new StringBody(pic.getPicUrl().substring(
							pic.getPicUrl().lastIndexOf("/") + 1),
							"text/plain", Charset.forName("UTF-8")));
			ContentBody cbFile = new FileBody(file);
			mpEntity.addPart("fileToUpload", cbFile);

			post.setEntity(mpEntity);

			HttpResponse httpResponse = client.execute(post);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				if (strResult != null && !strResult.equals("")) {
					rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
					try {
						new Handler().post(new Runnable() {
							public void run() {
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {

					JSONObject jsonObject = getJSON(strResult);

					if (jsonObject.getBoolean("success") == false) {
						rets = "addmsg('"
								+ jsonObject.getString("message")
								+ "');uploadSoleChapterImgBasic(" + sbookId
								+ "," + bookId + "," + schapterId + ","
								+ chapterId + ");";
						try {
							new Handler().post(new Runnable() {
								public void run() {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						rets = "uploadSoleChapterImgBasic(" + sbookId + ","
								+ bookId + "," + schapterId + "," + chapterId
								+ ");";
						try {
							new Handler().post(new Runnable() {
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
						public void run() {
							view.sendJavascript(rets);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@JavascriptInterface
	public void soleChapterIAudioBasic(String sbookId, String bookId,
			String schapterId, String chapterId) throws JSONException,
			IOException {

		// 从数据库中取音频
		IAudio iAudio = iAudioDao.get(
				"select * from iAudio where chapterid=?"
						+ " and  siAudioid is null order by iAudioid limit 0,1",
				new String[] { chapterId });

		if (iAudio == null) {

			rets = "uploadSoleChapterIVideoBasic(" + sbookId + "," + bookId
					+ "," + schapterId + "," + chapterId + ");";
			// 调用javascript
			try {
				new Handler().post(new Runnable() {
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			String uriAPI = MainActivity.httpPath
					+ "/bookUpload/chapterIAudioBasic.do";
			try {
				HttpPost httpRequest = new HttpPost(uriAPI);
				List<NameValuePair> netParams = new ArrayList<NameValuePair>();

				netParams.add(new BasicNameValuePair("chapterId", schapterId));
				netParams.add(new BasicNameValuePair("startCount", String
						.valueOf(iAudio.getStartCount())));
				netParams.add(new BasicNameValuePair("audioIntr", iAudio
						.getAudioIntr()));
				httpRequest.setEntity(new UrlEncodedFormEntity(netParams,
						"UTF-8"));

				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					if (strResult != null && !strResult.equals("")) {
						rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");stopUpload();";
						try {
							new Handler().post(new Runnable() {
								public void run() {
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						JSONObject jsonObject = getJSON(strResult);
						if (jsonObject.getBoolean("success") == false) {

							// 恢复本地标识
							bookDao.update("update iaudio set siaudioid=-1 where iaudioid="
									+ iAudio.getIaudioId());

							rets = "addmsg('"
									+ jsonObject.getString("message")
									+ "');uploadSoleChapterIAudioBasic("
									+ sbookId
									+ ","
									+ bookId
									+ ","
									+ schapterId
									+ "," + chapterId + "); ";
							try {
								new Handler().post(new Runnable() {
									public void run() {
										view.sendJavascript(rets);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {

							// 更新本地标识
							bookDao.update("update iaudio set siaudioid="
									+ String.valueOf(jsonObject.getLong("siAudioId"))
									+ " where iaudioid=" + iAudio.getIaudioId());

							rets = "uploadSoleChapterIAudio(" + sbookId + ","
									+ bookId + "," + schapterId + ","
									+ chapterId + ","
									+ jsonObject.getString("siAudioId") + ","
									+ iAudio.getIaudioId() + ");";
							try {
								new Handler().post(new Runnable() {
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

	
}
