package com.book.controller;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import com.book.dao.implement.BookDAOImpl;
import com.book.dao.implement.DecorationDAOImpl;
import com.book.dao.implement.RecordDAOImpl;
import com.book.model.Decoration;
import com.book.model.Record;
import com.solbeno.newui.MainActivity;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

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

/**
 * JavaScript bridge methods that send chapter records, decorations and
 * session data to the server and push the resulting script calls back
 * to the web view.
 */
public class UploadControll1119 {

	private CordovaWebView view = null;
	private String rets = "";
	private RecordDAOImpl recordDao;
	private BookDAOImpl bookDao;
	private DecorationDAOImpl decorationDao;

	@JavascriptInterface
	public void chapterSDRecord(String sbookId, String bookId, String schapterId,
			String chapterId) throws JSONException, IOException {
		// 根据章节ID查找播放记录
		Record record1 = recordDao
				.get("select * from record where chapterid=?"
						+ " and locked=1 and  srecordid is null   order by recordid limit 0,1", new String[] { chapterId });
		if (record1 == null) {
			rets = "uplodChapterDecoration(" + sbookId + "," + bookId + "," + schapterId
					+ "," + chapterId + ");";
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
			return;
		}
		// 设置日期时间的格式
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String uriAPI = MainActivity.httpPath
			+ "/bookUpload/chapterSDAudioBaisc.do";
		try {
			// 创建http post请求
			HttpPost httpRequest = new HttpPost(uriAPI);
			// 设置传递的参数
			List<NameValuePair> netParams = new ArrayList<NameValuePair>();
			netParams.add(new BasicNameValuePair("chapterId", schapterId));
			netParams.add(new BasicNameValuePair("startCount", String
					.valueOf(record1.getStartCount())));
			netParams.add(new BasicNameValuePair("addTime", df.format(record1
					.getAddTime())));
			netParams.add(new BasicNameValuePair("record", record1.getRecord()));
			// 设置请求参数
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			// 返回码为200时读取请求结果
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 获取HttpEntity
				String strResult = EntityUtils.toString(httpResponse.getEntity());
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
					return;
				}
				JSONObject jsonObject = getJSON(strResult);
				if (!jsonObject.getBoolean("success")) {
					bookDao.update("update record set srecordid=-1 where recordid="
							+ record1.getRecordId());
					rets = "addmsg('" + jsonObject.getString("message")
							+ "');uplodChapterSDRecord(" + sbookId + "," + bookId + ","
							+ schapterId + "," + chapterId + "); ";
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
					return;
				} else {
					bookDao.update("update record set srecordid="
							+ jsonObject.getLong("sRecordId") + " where recordId="
							+ record1.getRecordId());
					rets = "uplodChapterSDRecord(" + sbookId + "," + bookId
							+ "," + schapterId + "," + chapterId + ");";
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
					return;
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
				return;
			}
		} catch (@SuppressWarnings("hiding") ClientProtocolException e) {
			e.printStackTrace();
		} catch (@SuppressWarnings("hiding") UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// 上传标注
	@JavascriptInterface
	public void chapterDecoration(String sbookId, String bookId, String chapterIds,
			String schapterId, String chapterId) throws JSONException, IOException {
		// 根据章节ID查找标注
		List<Decoration> ld = decorationDao
				.query("select * from decoration where chapterid=?", new String[] { schapterId });
		// 判断是否有标注
		if (ld == null || ld.size() == 0) {
			rets = "uplodChapterBaisc(" + sbookId + "," + bookId + ");";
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
			return;
		}
		// 合并标注
		String dtypeStr = String.valueOf(ld.get(0).getDecoType());
		String startStr = String.valueOf(ld.get(0).getStart());
		String endStr = String.valueOf(ld.get(0).getEnd());
		for (int i = 1; i < ld.size(); i++) {
			dtypeStr += String.valueOf(ld.get(i).getDecoType());
			startStr += String.valueOf(ld.get(i).getStart());
			endStr += String.valueOf(ld.get(i).getEnd());
		}

		// 开始上传
		String uriAPI = MainActivity.httpPath
				+ "/bookUpload/chapterDecoration.do";

		try {
			// 创建http post请求
			HttpPost httpRequest = new HttpPost(uriAPI);
			// 设置传递的参数
			List<NameValuePair> netParams = new ArrayList<NameValuePair>();
			netParams.add(new BasicNameValuePair("chapterId", schapterId));
			netParams.add(new BasicNameValuePair("dtypeStr", dtypeStr));
			netParams.add(new BasicNameValuePair("startStr", startStr));
			netParams.add(new BasicNameValuePair("endStr", endStr));
			// 设置请求参数
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			// 返回码为200时读取请求结果
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 获取HttpEntity
				String strResult = EntityUtils.toString(httpResponse.getEntity());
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
					return;
				}
				JSONObject jsonObject = getJSON(strResult);
				if (!jsonObject.getBoolean("success")) {
					rets = "addmsg('" + jsonObject.getString("message")
							+ "');uplodChapterBaisc(" + sbookId + "," + bookId + ");";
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
					return;
				} else {
					rets = "uplodChapterBaisc(" + sbookId + "," + bookId + ");";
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
					return;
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
				return;
			}
		} catch (@SuppressWarnings("hiding") ClientProtocolException e) {
			e.printStackTrace();
		} catch (@SuppressWarnings("hiding") UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void incrementalUpload(String sbookId, String bookId, String uname,
			String upassword) throws JSONException, IOException {
	}
	
	@JavascriptInterface
	public void startUploadBook(String bookId,String uname,String upassword) throws JSONException {
		// 校验用户名密码
		String uriAPI = MainActivity.httpPath + "/bookUpload/setSession.do";
		// 实例化HttpPost对象
		HttpPost httpRequest = new HttpPost(uriAPI);
		// Post提交参数设置
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("ReadLoginName", uname));
		netParams.add(new BasicNameValuePair("ReadLoginPass", upassword));
		try {
			// 发出HTTP request
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			// 取得HTTP response
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);

			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				if (strResult == null || strResult.equals("")) {
					this.rets += "navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", null , \"提示\", \"确定\");stopDownload();";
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
					return;
				}
				JSONObject jsonObject = getJSON(strResult);
				if (!jsonObject.getBoolean("success")) {
					this.rets += "navigator.notification.alert(\"服务器上账号密码改变,请重新登录!\", null , \"提示\", \"确定\");stopUpload();";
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
					return;
				} else {
					this.rets += "uploadBookBasic("+ bookId + ");";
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
					return;
				}
			} else {
				this.rets += "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", null , \"提示\", \"确定\");stopUpload();";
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
				return;
			}
		} catch (@SuppressWarnings("hiding") ClientProtocolException e) {
			e.printStackTrace();
		} catch (@SuppressWarnings("hiding") UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (@SuppressWarnings("hiding") IOException e) {
			e.printStackTrace();
		}
		this.rets += "navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", null , \"提示\", \"确定\");stopDownload();";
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
	
	@JavascriptInterface
	public void uploadSole(String sbookId,String bookId,String schapterId,String chapterId,String uname,String upassword) throws JSONException {
		// 校验用户名密码
		String uriAPI = MainActivity.httpPath + "/bookUpload/setSession.do";
		// 实例化HttpPost对象
		HttpPost httpRequest = new HttpPost(uriAPI);
		// Post提交参数设置
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("ReadLoginName", uname));
		netParams.add(new BasicNameValuePair("ReadLoginPass", upassword));
		try {
			// 发出HTTP request
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			// 取得HTTP response
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);

			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
				if (strResult == null || strResult.equals("")) {
					this.rets += "navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", null , \"提示\", \"确定\");stopDownload();";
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
					return;
				}
				JSONObject jsonObject = getJSON(strResult);
				if (!jsonObject.getBoolean("success")) {
					this.rets += "navigator.notification.alert(\"服务器上账号密码改变,请重新登录!\", null , \"提示\", \"确定\");stopUpload();";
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
					return;
				} else {
					if (sbookId.equals("")) {
						this.rets += "uploadSoleBookBasic("+ chapterId + ");";
					} else {
						this.rets += "uploadSoleChapterBasic("+ sbookId + "," + bookId + ","+ chapterId + ");";
					}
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
					return;
				}
			} else {
				this.rets += "navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", null , \"提示\", \"确定\");stopUpload();";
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
				return;
			}
		} catch (@SuppressWarnings("hiding")ClientProtocolException e) {
			e.printStackTrace();
		} catch (@SuppressWarnings("hiding")UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (@SuppressWarnings("hiding")IOException e) {
			e.printStackTrace();
		}
		this.rets += "navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", null , \"提示\", \"确定\");stopDownload();";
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
