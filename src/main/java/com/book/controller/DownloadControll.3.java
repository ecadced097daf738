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
	
	private  CordovaWebView view = null;
	
	private DefaultHttpClient httpClient;
    private BookDAOImpl bookDao;  //数据库类
	
	private FileConf fileConf;  //配置文件类
	 
	public static String JSESSIONID=null;   //session


    private String rets = "";   //页面回调方法调用语句

    private static String sqlNumber(String value) {
        if (value == null || !value.trim().matches("-?\\d+(\\.\\d+)?")) {
            return "NULL";
        }
        return value.trim();
    }


	/**
	 * chapterIAudioBasic - 下载章节音频信息 (不含音频资源文件)
	 * @param bookId    书的主键 
	 * @param schapterId   服务器端章节主键
	 * @param iaudioIds    已处理的音频ID
	 * @throws org.json.JSONException
	 */
	@JavascriptInterface
	public void chapterIAudioBasic(final String sbookId,final String bookId,final String chapterIds,String schapterId,final String chapterId,final String iaudioIds) throws JSONException {
		
		String uriAPI = MainActivity.httpPath+"/download/chapterIAudioBasic.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
	    netParams.add(new BasicNameValuePair("chapterId",schapterId));
	    netParams.add(new BasicNameValuePair("iAudioIds",iaudioIds));
	    try {
			
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams,HTTP.UTF_8));

	        if(JSESSIONID != null){
	        	httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
	        }

			HttpResponse httpResponse = httpClient.execute(httpRequest);
			
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				String strResult = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
				if(strResult != null && !strResult.equals("")){
					JSONObject jsonObject = getJSON(strResult);
					
					if(jsonObject.getString("chapterIAudioBasic").equals("null")){
						//没有更多音频，转去下载视频信息
						rets = "chapterIVideoBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'');";
						try {
							new Handler().post(new Runnable(){
								@Override
								public void run(){
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}						
						return;
					}

					JSONObject jsoniaudio = new JSONObject(jsonObject.getString("chapterIAudioBasic"));
					Date d = new Date();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					formatter.format(d);
					String string ;
					if(iaudioIds .equals("")){
						string = jsoniaudio.getString("iaudioId");
					}else{
						string = iaudioIds + "," + jsoniaudio.getString("iaudioId");
					}
					if(jsoniaudio.getString("audioUrl").equals("null") || jsoniaudio.getString("audioUrl").equals("")){
						//无音频地址，继续取下一条音频信息
						rets = "chapterIAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+string+"');";
					}else{
						String sql="insert into iaudio(chapterId,startCount,audioIntr,sIaudioId)values("+sqlNumber(chapterId)+","+sqlNumber(jsoniaudio.getString("startCount"))+","+
								DatabaseUtils.sqlEscapeString(jsoniaudio.getString("audioIntr"))+","+DatabaseUtils.sqlEscapeString(jsoniaudio.getString("iaudioId"))+");";
						bookDao.update(sql);
						Long iaudioId = bookDao.qfl("select iaudioid from iaudio order by iaudioid desc limit 0,1", new String[0]);
						//回调页面下载音频资源
						rets = "chapterIAudio("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+string+"','"+jsoniaudio.getString("audioUrl").replace("\\", "\\\\")+"',"+iaudioId+");";
					}
					try {
						new Handler().post(new Runnable(){
							@Override
							public void run(){
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}	
					return;
				}
			}else{
				
				rets = "navigator.notification.alert(\"\u670d\u52a1\u5668\u4e0a\u6709\u9519\u8bef\u8bef\u6682\u65f6\u65e0\u6cd5\u4e0b\u8f7d!\", function(){stopDownload();}  , \"\u63d0\u793a\", \"\u786e\u5b9a\"); ";
				try {
					new Handler().post(new Runnable(){
						@Override
						public void run(){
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
		} catch (IOException e) {
			e.printStackTrace();
		} 
	    
	    rets = "navigator.notification.alert(\"\u62b1\u6b49!\u672c\u4e66\u7c4d\u6682\u65f6\u65e0\u6cd5\u4e0b\u8f7d!\", function(){stopDownload();}  , \"\u63d0\u793a\", \"\u786e\u5b9a\"); ";
		try {
			new Handler().post(new Runnable(){
				@Override
				public void run(){
					view.sendJavascript(rets);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * chapterIAudio - 下载章节音频文件并记录本地路径
	 * @param bookId 书的主键
	 * @param schapterId 服务器端章节主键
	 * @param iaudioIds 已处理的音频ID
	 * @param audioUrl 音频的url地址
	 * @param iaudioId 本地音频记录主键
	 * @throws org.json.JSONException
	 */

	@JavascriptInterface
	public void chapterIAudio(final String sbookId,final String bookId,final String chapterIds,String schapterId,final String chapterId,final String iaudioIds,String audioUrl,final String iaudioId) throws JSONException {
		
		String uriAPI = MainActivity.httpPath+"/download/urlResource.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
	    netParams.add(new BasicNameValuePair("url",audioUrl));
	    try {
	    	httpRequest.setEntity(new UrlEncodedFormEntity(netParams,HTTP.UTF_8));

	        if(JSESSIONID != null){
	        	httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
	        }
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				if(httpResponse.getHeaders("Content-Length").length>0){
					int i = 0;
					for (;i < httpResponse.getHeaders("Content-Length").length; i++) {
						if(!httpResponse.getHeaders("Content-Length")[i].getValue().equals("0")){
							break;
						}
					}
					if(i == httpResponse.getAllHeaders().length){
						bookDao.update("delete from iaudio where iaudioid="+sqlNumber(iaudioId));
						//资源为空，删除记录并继续取下一条音频信息
						rets = "chapterIAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+iaudioIds+"');";
						try {
							new Handler().post(new Runnable(){
								@Override
								public void run(){
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}	
						return;
					}
				}else{
					//无Content-Length，删除记录并继续取下一条音频信息
					bookDao.update("delete from iaudio where iaudioid="+sqlNumber(iaudioId));
					rets = "chapterIAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+iaudioIds+"');";
					try {
						new Handler().post(new Runnable(){
							@Override
							public void run(){
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}	
					return;
				}
			    if(httpResponse.getEntity() != null && httpResponse.getEntity().getContentType() != null){
			    	String imgType = httpResponse.getEntity().getContentType().toString();
			    	imgType = imgType.substring(imgType.lastIndexOf("/")+1);
			    	if(imgType.indexOf(";") > 0 ){
			    		imgType = imgType.substring(0,imgType.indexOf(";"));
			    	}
			    	if(imgType != null || !imgType.equals("")){

					    InputStream is = httpResponse.getEntity().getContent();
					    
					    String mid= UUID.randomUUID().toString().replaceAll("-", "");
			            String fpath = fileConf.getFResDir() + mid + "."+imgType;
					    File file=new File(fpath);   
					    if(!file.exists()){   
					        file.createNewFile();   
					    } 
					    FileOutputStream fos = new FileOutputStream(file);
					    
					    byte[] buffer = new byte[500];
					    int ch = 0;   
					    while ((ch = is.read(buffer)) > 0) {   
					        fos.write(buffer, 0, ch);   
					    }   
					    fos.close(); 
					    is.close();
					    
					    String sql = "update iaudio set audioUrl="+DatabaseUtils.sqlEscapeString(fileConf.getFResDir()+mid+"."+imgType)+" where iaudioId="+sqlNumber(iaudioId);
					    bookDao.update(sql);
						//音频已保存，继续取下一条音频信息
						rets = "chapterIAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+iaudioIds+"');";
						try {
							new Handler().post(new Runnable(){
								@Override
								public void run(){
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}	
						
					    return;
			    	}
			    }
			    bookDao.update("delete from iaudio where iaudioid="+sqlNumber(iaudioId));
				//无法获取资源，删除记录并继续取下一条音频信息
				rets = "chapterIAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+iaudioIds+"');";
				try {
					new Handler().post(new Runnable(){
						@Override
						public void run(){
							view.sendJavascript(rets);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}	
				return;
			}else{
				
				rets = "navigator.notification.alert(\"\u670d\u52a1\u5668\u4e0a\u6709\u9519\u8bef\u8bef\u6682\u65f6\u65e0\u6cd5\u4e0b\u8f7d!\", function(){stopDownload();}  , \"\u63d0\u793a\", \"\u786e\u5b9a\"); ";
				try {
					new Handler().post(new Runnable(){
						@Override
						public void run(){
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
		} catch (IOException e) {
			e.printStackTrace();
		}

	    
	    rets = "navigator.notification.alert(\"\u62b1\u6b49!\u672c\u4e66\u7c4d\u6682\u65f6\u65e0\u6cd5\u4e0b\u8f7d!\", function(){stopDownload();}  , \"\u63d0\u793a\", \"\u786e\u5b9a\"); ";
		try {
			new Handler().post(new Runnable(){
				@Override
				public void run(){
					view.sendJavascript(rets);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * chapterIVideoBasic - 下载章节视频信息 (不含视频资源文件)
	 * @param bookId    书的主键 
	 * @param schapterId   服务器端章节主键
	 * @param iVideoIds    已处理的视频ID
	 * @throws org.json.JSONException
	 */
	@JavascriptInterface
	public void chapterIVideoBasic(final String sbookId,final String bookId,final String chapterIds,String schapterId,final String chapterId,final String iVideoIds) throws JSONException {
		
		String uriAPI = MainActivity.httpPath+"/download/chapterIVideoBasic.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
	    netParams.add(new BasicNameValuePair("chapterId",schapterId));
	    netParams.add(new BasicNameValuePair("iVideoIds",iVideoIds));
	    try {
	    	httpRequest.setEntity(new UrlEncodedFormEntity(netParams,HTTP.UTF_8));

	        if(JSESSIONID != null){
	        	httpRequest.setHeader("Cookie", "JSESSIONID="+JSESSIONID);
	        }
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				String strResult = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
				if(strResult != null && !strResult.equals("")){
					
					JSONObject jsonObject = getJSON(strResult);
					if(jsonObject.getString("chapterIVideoBasic").equals("null")){
						//没有更多视频，转去下一类资源
						rets = "chapterSDAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'');";
						try {
							new Handler().post(new Runnable(){
								@Override
								public void run(){
									view.sendJavascript(rets);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}	
						return;
					}
					JSONObject jsonivideo = new JSONObject(jsonObject.getString("chapterIVideoBasic"));

					Date d = new Date();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					formatter.format(d);

					String string ;
					if(iVideoIds .equals("")){
						string = jsonivideo.getString("ivideoId");
					}else{
						string = iVideoIds + "," + jsonivideo.getString("ivideoId");
					}
					if(jsonivideo.getString("videoUrl").equals("null") || jsonivideo.getString("videoUrl").equals("")){
						//无视频地址，继续取下一条视频信息
						rets = "chapterIVideoBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+string+"');";
					}else{
						String sql="insert into ivideo(chapterId,startCount,videoIntr,sIvideoId)values("+sqlNumber(chapterId)+","+sqlNumber(jsonivideo.getString("startCount"))+","+
								DatabaseUtils.sqlEscapeString(jsonivideo.getString("videoIntr"))+","+DatabaseUtils.sqlEscapeString(jsonivideo.getString("ivideoId"))+");";

						bookDao.update(sql);
						Long iVideoId = bookDao.qfl("select ivideoid from ivideo order by ivideoid desc limit 0,1", new String[0]);
		
						rets = "chapterIVideo("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+string+"','"+jsonivideo.getString("videoUrl").replace("\\", "\\\\")+"',"+iVideoId+");";
					}
					try {
						new Handler().post(new Runnable(){
							@Override
							public void run(){
								view.sendJavascript(rets);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}	
					
					return;
				}
			}else{
				
				rets = "navigator.notification.alert(\"\u670d\u52a1\u5668\u4e0a\u6709\u9519\u8bef\u8bef\u6682\u65f6\u65e0\u6cd5\u4e0b\u8f7d!\", function(){stopDownload();}  , \"\u63d0\u793a\", \"\u786e\u5b9a\"); ";
				try {
					new Handler().post(new Runnable(){
						@Override
						public void run(){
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
		} catch (IOException e) {
			e.printStackTrace();
		}

	    
	    rets = "navigator.notification.alert(\"\u62b1\u6b49!\u672c\u4e66\u7c4d\u6682\u65f6\u65e0\u6cd5\u4e0b\u8f7d!\", function(){stopDownload();}  , \"\u63d0\u793a\", \"\u786e\u5b9a\"); ";
		try {
			new Handler().post(new Runnable(){
				@Override
				public void run(){
					view.sendJavascript(rets);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
}
