package com.book.controller;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.book.dao.implement.AudiosDAOImpl;
import com.book.dao.implement.BookDAOImpl;
import com.book.dao.implement.DecorationDAOImpl;
import com.book.dao.implement.RecordDAOImpl;
import com.book.model.Audios;
import com.book.model.Decoration;
import com.book.model.Record;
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

public class UploadControll1119 {

	private CordovaWebView view = null;
	private String rets = "";
	private BookDAOImpl bookDao;
	private AudiosDAOImpl audiosDao;
	private RecordDAOImpl recordDao;
	private DecorationDAOImpl decorationDao;

	@JavascriptInterface
	public void soleChapterSDAudio(String sbookId, String bookId,
			String schapterId, String chapterId, String saudioId, String audioId)
			throws JSONException {

		Audios audio = audiosDao.get(
				"select * from audios where audioId=?", new String[] { audioId });
		if (audio.getAudioUrl() == null || audio.getAudioUrl().equals("")) {
			rets = "soleChapterSDAudioBasic(" + sbookId + "," + bookId + ","
					+ schapterId + "," + chapterId + ");";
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
			try {
				File file = new File(audio.getAudioUrl());
				if (file == null) {
					rets = "uploadSoleChapterSDAudioBasic(" + sbookId + ","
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
					return;
				}

				String RequestURL = MainActivity.httpPath + "/bookUpload/chapterSDAudio.do";

				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(RequestURL);
				MultipartEntity mpEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				ContentBody cbFile = null;

				mpEntity.addPart("bookId", new StringBody(sbookId, "text/plain",
						Charset.forName("UTF-8")));
				mpEntity.addPart("audioId", new StringBody(saudioId,
						"text/plain", Charset.forName("UTF-8")));
				mpEntity.addPart(
						"fileName",
						new StringBody(audio.getAudioUrl().substring(
								audio.getAudioUrl().lastIndexOf("/") + 1),
								"text/plain", Charset.forName("UTF-8")));
				cbFile = new FileBody(file);
				mpEntity.addPart("fileToUpload", cbFile);
				post.setEntity(mpEntity);

				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response.getEntity());
					if (strResult == null || strResult.equals("")) {
						rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");"
								+ "stopUpload();";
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
						if (!jsonObject.getBoolean("success")) {
							rets = "addmsg('"
									+ jsonObject.getString("message")
									+ "');"
									+ "uploadSoleChapterSDAudioBasic("
									+ sbookId
									+ ","
									+ bookId
									+ ","
									+ schapterId
									+ ","
									+ chapterId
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
							rets = "uploadSoleChapterSDAudioBasic(" + sbookId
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
						}
					}
				} else {
					rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");"
							+ "stopUpload();";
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
	}

	@JavascriptInterface
	public void soleChapterSDRecord(String sbookId, String bookId,
			String schapterId, String chapterId) throws JSONException,
			IOException {

		Record record = recordDao
				.get("select * from record where chapterid=?"
						+ " and locked=1 and  srecordid is null   order by recordid limit 0,1",
						new String[] { chapterId });

		if (record == null) {

			rets = "uploadSoleChapterDecoration(" + sbookId + "," + bookId
					+ "," + schapterId + "," + chapterId + ");";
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
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String uriAPI = MainActivity.httpPath + "/bookUpload/chapterSDAudioBaisc.do";

			try {
				HttpPost httpRequest = new HttpPost(uriAPI);
				List<NameValuePair> netParams = new ArrayList<NameValuePair>();

				netParams.add(new BasicNameValuePair("chapterId", schapterId));
				netParams.add(new BasicNameValuePair("startCount", String
						.valueOf(record.getStartCount())));
				netParams.add(new BasicNameValuePair("addTime", df
						.format(record.getAddTime())));
				netParams.add(new BasicNameValuePair("record", record
						.getRecord()));

				httpRequest.setEntity(new UrlEncodedFormEntity(netParams,
						"UTF-8"));
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					if (strResult == null || strResult.equals("")) {
						rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");"
								+ "stopUpload();";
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
						if (!jsonObject.getBoolean("success")) {
							bookDao.update("update record set srecordid=-1 where recordid="
									+ record.getRecordId());
							rets = "addmsg('"
									+ jsonObject.getString("message") + "');"
									+ "uploadSoleChapterSDRecord(" + sbookId
									+ "," + bookId + "," + schapterId + ","
									+ chapterId + "); ";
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
							bookDao.update("update record set srecordid="
									+ jsonObject.getString("sRecordId")
									+ " where recordId="
									+ record.getRecordId());

							rets = "uploadSoleChapterSDRecord(" + sbookId + ","
									+ bookId + "," + schapterId + ","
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
						}
					}
				} else {
					rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");"
							+ "stopUpload();";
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
	public void soleChapterDecoration(String sbookId, String bookId,
			String chapterIds, String schapterId, String chapterId)
			throws JSONException, IOException {
		List<Decoration> ld = decorationDao.query(
				"select * from decoration where chapterid=?",
				new String[] { schapterId });

		if (ld == null || ld.size() == 0) {
			rets = "navigator.notification.alert(\"上传完毕!\", null , \"提示\", \"确定\");"
					+ "stopUpload();";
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
			String dtypeStr = String.valueOf(ld.get(0).getDecoType());
			String startStr = String.valueOf(ld.get(0).getStart());
			String endStr = String.valueOf(ld.get(0).getEnd());

			for (int i = 1; i < ld.size(); i++) {
				dtypeStr += String.valueOf(ld.get(i).getDecoType());
				startStr += String.valueOf(ld.get(i).getStart());
				endStr += String.valueOf(ld.get(i).getEnd());
			}
			String uriAPI = MainActivity.httpPath + "/bookUpload/chapterDecoration.do";

			try {
				HttpPost httpRequest = new HttpPost(uriAPI);
				List<NameValuePair> netParams = new ArrayList<NameValuePair>();

				netParams.add(new BasicNameValuePair("chapterId", schapterId));
				netParams.add(new BasicNameValuePair("dtypeStr", dtypeStr));
				netParams.add(new BasicNameValuePair("startStr", startStr));
				netParams.add(new BasicNameValuePair("endStr", endStr));

				httpRequest.setEntity(new UrlEncodedFormEntity(netParams,
						"UTF-8"));
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					if (strResult == null || strResult.equals("")) {
						rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");"
								+ "stopUpload();";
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
					} else {
						JSONObject jsonObject = getJSON(strResult);
						if (!jsonObject.getBoolean("success")) {
							rets = "addmsg('"
									+ jsonObject.getString("message")
									+ "');"
									+ "navigator.notification.alert(\"上传完毕!\", null , \"提示\", \"确定\");"
									+ "stopUpload();";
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
							rets = "navigator.notification.alert(\"上传完毕!\", null , \"提示\", \"确定\");"
									+ "stopUpload();";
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
					}
				} else {
					rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");"
							+ "stopUpload();";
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
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public void prepareDeletbook(String bookId) throws JSONException,
			IOException {

		Long sbookId = new BookDAOImpl()
				.qfl("select sbookid from book where bookId=?",
						new String[] { bookId });
		if (sbookId == null) {
			rets = "uploadBookBasic(" + bookId + ");";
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
			String uriAPI = MainActivity.httpPath + "/Action/delBook.do";

			try {
				HttpPost httpRequest = new HttpPost(uriAPI);
				List<NameValuePair> netParams = new ArrayList<NameValuePair>();

				netParams.add(new BasicNameValuePair("bookId", String
						.valueOf(sbookId)));

				httpRequest.setEntity(new UrlEncodedFormEntity(netParams,
						"UTF-8"));
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					if (strResult == null || strResult.equals("")) {
						rets = "navigator.notification.alert(\"抱歉!服务器有误暂时无法上传!\", null , \"提示\", \"确定\");"
								+ "stopUpload();";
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
						if (!jsonObject.getBoolean("success")) {
							rets = "navigator.notification.alert(\""
									+ jsonObject.getString("message")
									+ "\", null , \"提示\", \"确定\");"
									+ "stopUpload();";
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
							rets = "uploadBookBasic(" + bookId + ");";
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
					rets = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\", null , \"提示\", \"确定\");"
							+ "stopUpload();";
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
