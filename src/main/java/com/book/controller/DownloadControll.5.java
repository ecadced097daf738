package com.book.controller;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import com.book.dao.implement.BookDAOImpl;
import com.book.dao.implement.ChapterDAOImpl;
import com.book.model.Chapter;
import com.solbeno.newui.MainActivity;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadControll {
	public static String JSESSIONID=null;
	private CordovaWebView view = null;
	private String rets = "";
	private BookDAOImpl bookDao;
	private ChapterDAOImpl chapterDao;
	private DefaultHttpClient httpClient;

	private static String sqlText(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private static String sqlNumber(String value) {
		if (value == null || "null".equals(value)) {
			return "null";
		}
		return DatabaseUtils.sqlEscapeString(value);
	}
	/**
	 * 独享书籍信息插入
	 * @throws JSONException 
	 */
	@JavascriptInterface
	public void soleBookBasic(final String sbookId,final String schapterId) throws JSONException{
		String uriAPI =  MainActivity.httpPath+"/download/soleBookBasic.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("bookId", sbookId));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			if(JSESSIONID!=null){
				httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
			}
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(),
						"UTF-8");
				if (strResult != null&&!strResult.equals("")) {
					JSONObject jsonObject = getJSON(strResult);  
					JSONObject jsonbook = new JSONObject(jsonObject.getString("soleBookBasic"));
					Long bookId = null;
					Date d = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String dname = sdf.format(d);  
					String ownerid=null,ownername=null;
					if(!jsonObject.getString("buser").equals("null")){
						JSONObject jsonuser = new JSONObject(jsonObject.getString("buser"));
					
					if(jsonuser!=null){
						 ownerid = jsonuser.getString("userId");
						 ownername = jsonuser.getString("userName");
					}}

					String sql = "insert into book(bookName,btId,createtime,ownerid,ownername,sbookid)values("+sqlText(jsonbook.getString("bookName"))+","
									+sqlNumber(jsonbook.getString("btId"))+",'"+dname+"',"+sqlNumber(ownerid)+","+sqlText(ownername)+","+sqlNumber(sbookId)+")";

					bookDao.update(sql);
					 bookId = bookDao.qfl("select bookid from book order by bookid desc limit 0,1", new String[]{});

					if(!jsonObject.getString("la").equals("null")&&!jsonObject.getString("la").equals("")){
						JSONArray jarrla = jsonObject.getJSONArray("la");
						for (int i = 0; i < jarrla.length(); i++) {
							JSONObject jsonAuthor = (JSONObject) jarrla.get(i);
							Long sauthorId = jsonAuthor.getLong("authorId");
							String author=jsonAuthor.getString("author");
							String sql1 = "select authorId from author where sauthorid="+sauthorId;
							Long authorId=bookDao.qfl(sql1, new String[]{});
							if(authorId==null){
								sql1="insert into author (author,sauthorId)values("+sqlText(author)+","+sauthorId+")";
								bookDao.update(sql1);
								authorId=bookDao.qfl("select authorId from author order by authorid desc limit 0 ,1", new String[]{});
							}
							sql1="insert into ba(bookid,authorid)values("+bookId+","+authorId+")";
							bookDao.update(sql1);
						}
					}
					String	ret="";
					if(!jsonbook.getString("img").equals("null")&&!jsonbook.getString("img").equals("")){
						ret="soleBookImg("+sbookId+","+bookId+",'"+jsonbook.getString("img").replace("\\", "\\\\")+"',"+schapterId+");";
						}
					else{
						ret="soleChapterBasic("+sbookId+","+bookId+","+schapterId+");";
				}
					
					rets=ret;
					try{
					new Handler().post(new Runnable() {
					 @Override
							 public void run() {
							view.sendJavascript(rets);
							 }}); 
				}catch(Exception e){
					e.printStackTrace();
				}
					Log.d("soleBookimg show", ret);
					return;
				}
			} else {
				rets="navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				try{
				new Handler().post(new Runnable() {
					 @Override
							 public void run() {
						view.sendJavascript(rets);
					 }
				}); 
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
		rets="navigator.notification.alert(\"抱歉!本章节暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
		try{
		new Handler().post(new Runnable() {
					public void run() {
						view.sendJavascript(rets);
					}
				}); 
			}catch (Exception e) {e.printStackTrace();
										}
	}
	
	
	@JavascriptInterface
	public void incrementalDownload(final String sbookId,String uname,String upassword) throws JSONException{
		rets="";
		String uriAPI =  MainActivity.httpPath+"/download/setSession.do";
		Log.d("incrementalDownloadurl:", uriAPI);
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("ReadLoginName", uname));
		netParams.add(new BasicNameValuePair("ReadLoginPass", upassword));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(),
						"UTF-8");
				if (strResult != null&&!strResult.equals("")) {
					JSONObject jsonObject = getJSON(strResult);  
					boolean success = jsonObject.getBoolean("success");
					if(!success){
						rets+="navigator.notification.alert(\"密码改变，请重新登录!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
						try{
							new Handler().post(new Runnable() {
							 @Override
									 public void run() {
								view.sendJavascript(rets);
							 }
						}); 
					    }catch (Exception e) {e.printStackTrace();}
					    return;
					}
					
					BasicCookieStore mCookieStore = (BasicCookieStore) httpClient.getCookieStore();
					// 获取上边提取的cookie
					List<Cookie> cookies = mCookieStore.getCookies();
					
					int j=0;
					for(; j < cookies.size(); j++){  
		                if ("JSESSIONID".equals(cookies.get(j).getName())) {
		                	JSESSIONID = cookies.get(j).getValue();  
		                    break;  
		                }  
		            }
					
					Long bookId=null;
					bookId = bookDao.qfl("select bookid from book where sbookid=?", new String[]{sbookId});
					List<Chapter> lc=chapterDao.query("select schapterid from chapter where bookid="+bookId, new String[]{});
					String chapterIds ="";
					if(lc!=null&&lc.size()>0){
					chapterIds = lc.get(0).getSchapterId();
					for (int i = 1; i < lc.size(); i++) {
						chapterIds=chapterIds+","+lc.get(i).getSchapterId();
					}
					}
					rets+="chapterBasic("+sbookId+","+bookId+",'"+chapterIds+"');";
					try{
						new Handler().post(new Runnable() {
						 @Override
								 public void run() {
							view.sendJavascript(rets);
						 }
					}); 
				    }catch (Exception e) {e.printStackTrace();}
					Log.d("chapterBasicSbookId", sbookId+" , "+bookId+" , | "+chapterIds);
					return;
				}
			} else {
				rets+="navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				try{
				new Handler().post(new Runnable() {
					 @Override
							 public void run() {
						view.sendJavascript(rets);
					 }
				}); 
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
		rets+="navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
		try{
		new Handler().post(new Runnable() {
					public void run() {
						view.sendJavascript(rets);
					}
				}); 
			}catch (Exception e) {e.printStackTrace();	}
	}
		
		@JavascriptInterface
		public void chapterDecoration(final String sbookId,final String bookId,String chapterIds,final String schapterId,final String chapterId) throws JSONException{
		
			
			String uriAPI =  MainActivity.httpPath+"/download/chapterDecoration.do";
			HttpPost httpRequest = new HttpPost(uriAPI);
			List<NameValuePair> netParams = new ArrayList<NameValuePair>();
			netParams.add(new BasicNameValuePair("chapterId", schapterId));
			try {
				httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
				if(JSESSIONID!=null){
					httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
				}
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
					if (strResult != null&&!strResult.equals("")) {
						JSONObject jsonObject = getJSON(strResult);  
						if(!jsonObject.getString("chapterDecoration").equals("null")&&!jsonObject.getString("chapterDecoration").equals("")){
							JSONArray jarrlDecoration = jsonObject.getJSONArray("chapterDecoration");
							for (int i = 0; i < jarrlDecoration.length(); i++) {
								JSONObject jsonDecoration = (JSONObject) jarrlDecoration.get(i);
								String sql = "insert into Decoration(chapterId,decotype,start,end)values("+sqlNumber(chapterId)+","+sqlNumber(jsonDecoration.getString("decoType"))+","+sqlNumber(jsonDecoration.getString("start"))+","+sqlNumber(jsonDecoration.getString("end"))+")";
								bookDao.update(sql);
							}
							rets="chapterBasic("+sbookId+","+bookId+",'"+chapterIds+"');";
							try{
							new Handler().post(new Runnable() {
							 @Override
									 public void run() {
								view.sendJavascript(rets);
							 }
						}); 
					    }catch (Exception e) {e.printStackTrace();}
							return;
						}else{
							rets="chapterBasic("+sbookId+","+bookId+",'"+chapterIds+"');";
							try{
							new Handler().post(new Runnable() {
							 @Override
									 public void run() {
								view.sendJavascript(rets);
							 }
						}); 
					    }catch (Exception e) {e.printStackTrace();}
							return;
					}
					}
				} else {
					rets="navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
					try{
					new Handler().post(new Runnable() {
						 @Override
								 public void run() {
							view.sendJavascript(rets);
						 }
					}); 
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
			rets="navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
			try{
			new Handler().post(new Runnable() {
						public void run() {
							view.sendJavascript(rets);
						}
					}); 
				}catch (Exception e) {e.printStackTrace();	}
		
			
		}
		
		
		/**
		 * 批注下载插入
		 * @param sbookId
		 * @param bookId
		 * @param chapterIds
		 * @param schapterId
		 * @throws JSONException 
		 */
		@JavascriptInterface
		public void chapterSDRecord(final String sbookId,final String bookId,final String chapterIds,final String schapterId,final String chapterId) throws JSONException{
			String uriAPI =  MainActivity.httpPath+"/download/chapterSDRecord.do";
			HttpPost httpRequest = new HttpPost(uriAPI);
			List<NameValuePair> netParams = new ArrayList<NameValuePair>();
			netParams.add(new BasicNameValuePair("chapterId", schapterId));
			try {
				httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
				if(JSESSIONID!=null){
					httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
				}
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
					if (strResult != null&&!strResult.equals("")) {
						JSONObject jsonObject = getJSON(strResult);  
						if(!jsonObject.getString("chapterSDRecord").equals("null")&&!jsonObject.getString("chapterSDRecord").equals("")){
							JSONArray jarrlRecord = jsonObject.getJSONArray("chapterSDRecord");
							for (int i = 0; i < jarrlRecord.length(); i++) {
								JSONObject jsonRecord = (JSONObject) jarrlRecord.get(i);
								String sql = "insert into record(chapterId,startCount,record,addTime,locked,susername,srecordid)values("+sqlNumber(chapterId)+","+sqlNumber(jsonRecord.getString("startCount"))+","+sqlText(jsonRecord.getString("record"))+","+sqlText(jsonRecord.getString("codeVar1"))+",1,"+sqlText(jsonRecord.getString("sduserName"))+","+sqlNumber(jsonRecord.getString("recordId"))+")";
								bookDao.update(sql);
								
							}
							rets="chapterDecoration("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+");";
							try{
							new Handler().post(new Runnable() {
							 @Override
									 public void run() {
								view.sendJavascript(rets);
							 }
						}); 
					    }catch (Exception e) {e.printStackTrace();}
							return;
						}else{
							rets="chapterDecoration("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+");";
							try{
							new Handler().post(new Runnable() {
							 @Override
									 public void run() {
								view.sendJavascript(rets);
							 }
						}); 
					    }catch (Exception e) {e.printStackTrace();}
							return;
					}
					}
				} else {
					rets="navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
					try{
					new Handler().post(new Runnable() {
						 @Override
								 public void run() {
							view.sendJavascript(rets);
						 }
					}); 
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
			 	rets="navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
				try{
				new Handler().post(new Runnable() {
							public void run() {
								view.sendJavascript(rets);
							}
						}); 
					}catch (Exception e) {e.printStackTrace();	}
					
		}
}
