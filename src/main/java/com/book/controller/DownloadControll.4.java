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

/**
 * 下载控制器
 * 以音频为例：
 * 1.请求服务器获取音频的基础数据
 * 2.拿到相关数据，保存到sqlite，通过回调通知js，js再通知android下载URL数据
 * 3.下载URL数据保存到本地，更新sqlite中的路径，再回调js获取下一个下载目标
 * 
 * @ClassName: DownloadControll
 * 
 */
public class DownloadControll {

	public static String JSESSIONID = null;
	private String rets = "";
	private CordovaWebView  view = null;
	private DefaultHttpClient httpClient;
	private BookDAOImpl bookDao ;
	private FileConf fileConf;// 文件路径
	
	/**
	 * 下载 互动资源
	 *   
	 * iVideo(ivideo) 
	 * sbookId  店铺的ID
	 * bookId：图书的ID
	 * chapterIds：章节组的ID集合
	 * schapterId：要下载的章节组ID
	 * chapterId：图书里面的一个章节ID，iVideo接口有加了这个参数
	 * iVideoIds:该章节组下面，要下载的互动资源的ID集合,可以为空
	 * videoUrl:要下载的iVideo资源的url地址
	 * iVideoId：要下载的互动资源的ID
	 * 
	 */
	@JavascriptInterface
	public void chapterIVideo(final String sbookId,final String bookId,final String chapterIds,final String schapterId,final String chapterId,final String  iVideoIds,final String videoUrl,final String iVideoId) throws JSONException {
		String uriAPI = MainActivity.httpPath + "/download/urlResource.do";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("url", videoUrl));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			if (DownloadControll.JSESSIONID != null) {
				httpRequest.setHeader("Cookie", "JSESSIONID="
						+ DownloadControll.JSESSIONID);
			}
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				if (httpResponse.getHeaders("Content-Length").length > 0) {
					int i = 0;
					for (; i < httpResponse.getHeaders("Content-Length").length; i++) {
						if (!httpResponse.getHeaders("Content-Length")[i]
								.getValue().equals("0")) {
							break;
						}
						;
					}
					// 所有Content-Length都为0时，资源为空
					if (i == httpResponse.getHeaders("Content-Length").length) {
						bookDao.update("delete from ivideo where ivideoid="
								+ DatabaseUtils.sqlEscapeString(iVideoId));
						rets="chapterIVideoBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+iVideoIds+"');";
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
				} else {
					bookDao.update("delete from ivideo where ivideoid="
							+ DatabaseUtils.sqlEscapeString(iVideoId));
					rets="chapterIVideoBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+iVideoIds+"');";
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

				if (httpResponse.getEntity() == null
						|| httpResponse.getEntity().getContentType() == null) {
					bookDao.update("delete from ivideo where ivideoid="
							+ DatabaseUtils.sqlEscapeString(iVideoId));
					rets="chapterIVideoBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+iVideoIds+"');";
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

				// 得到文件类型
				String imgType = httpResponse.getEntity().getContentType()
						.toString();

				imgType = imgType.substring(imgType.lastIndexOf("/") + 1);
				if (imgType.indexOf(";") > 0) {
					imgType = imgType.substring(0, imgType.indexOf(";"));
				}
				if (imgType == null || imgType.equals("")) {
					bookDao.update("delete from ivideo where ivideoid="
							+ DatabaseUtils.sqlEscapeString(iVideoId));
					rets="chapterIVideoBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+iVideoIds+"');";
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
				InputStream is = httpResponse.getEntity().getContent();
				String mid = UUID.randomUUID().toString().replaceAll("-", "");
				String fpath = fileConf.getFResDir() + mid + "."
						+ imgType;
				// 写入文件
				File file = new File(fpath);
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[500];
				int len;
				while ((len = is.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
				fos.close();
				is.close();
				String sql="update ivideo set videoUrl="
						+ DatabaseUtils.sqlEscapeString(fileConf.getFResDir() + mid + "."
						+ imgType) + " where ivideoId=" + DatabaseUtils.sqlEscapeString(iVideoId);
				bookDao.update(sql);
				
				rets="chapterIVideoBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+iVideoIds+"');";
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
			rets="navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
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
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		rets="navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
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

	/**
	 * 获取 音频资源的基础数据
	 *   
	 * sbookId  店铺的ID
	 * bookId：图书的ID
	 * chapterIds：章节组的ID集合
	 * schapterId：要下载的章节组ID
	 * chapterId：图书里面的一个章节ID
	 * audioIds:该章节组下面，要下载的音频资源的ID集合,可以为空
	 * 
	 */
	@JavascriptInterface
    public void chapterSDAudioBasic(final String sbookId,final String bookId,final String chapterIds,final String schapterId,final String chapterId,final String audioIds) throws JSONException {
        String uriAPI = MainActivity.httpPath +"/download/chapterSDAudioBasic.do"; 
        HttpPost httpRequest = new HttpPost(uriAPI);
        List<NameValuePair> netParams = new ArrayList<NameValuePair>();
        netParams.add(new BasicNameValuePair("chapterId", schapterId)); 
        netParams.add(new BasicNameValuePair("audioIds", audioIds)); 
     
        try{
            httpRequest.setEntity(new UrlEncodedFormEntity(netParams,"UTF-8"));

            if(JSESSIONID != null){
            	httpRequest.setHeader("Cookie","JSESSIONID="+JSESSIONID);	
            }
            
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            if(httpResponse.getStatusLine().getStatusCode() == 200){
                  
             //获取返回的数据
                 String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8"); 
                  if(strResult == null || strResult.equals("")){
                	  
                  }else{
                       JSONObject jsonObject = getJSON(strResult);
                          if(!jsonObject.getString("chapterSDAudioBasic").equals("null")){
                               JSONObject jsonaudio = new JSONObject(jsonObject.getString("chapterSDAudioBasic"));
                                    Date d = new Date();
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
                                    formatter.format(d);

                                    String string ="";
                                    if(audioIds.equals("")){
                                    	string =jsonaudio.getString("audioId");
                                    }else{
                                    	string=audioIds+","+jsonaudio.getString("audioId");
                                    }
                                   
                                    if(jsonaudio.getString("audioUrl").equals("null") || jsonaudio.getString("audioUrl").equals("")){
                                    	rets="chapterSDAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+string+"');";

               							try {  
           									new Handler().post(new Runnable() {  
           										public void run() {  
           											view.sendJavascript(rets);
           										}
           									}); 
               							} catch (Exception e) {
               								e.printStackTrace();
               							}
                                    }else{
                                    	String sql ="insert into audios(chapterId,startCount,addTime,ltime,locked,susername)values("+DatabaseUtils.sqlEscapeString(chapterId)+","+jsonaudio.getInt("startCount")+","+DatabaseUtils.sqlEscapeString(jsonaudio.getString("codeVar1"))+","+(jsonaudio.isNull("lTime") ? "null" : DatabaseUtils.sqlEscapeString(jsonaudio.getString("lTime")))+",1,"+DatabaseUtils.sqlEscapeString(jsonObject.getString("susername"))+")";
                                    	bookDao.update(sql);
                                    	Long audioId = bookDao.qfl("select audioid from audios order by audioid desc limit 0,1", new String[0]);
                                   		rets="chapterSDAudio("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+string+"','"+jsonaudio.getString("audioUrl").replace("\\", "\\\\")+"',"+audioId+");";
                                   		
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

		                		
		                	return;
		                }else{
		                		rets="chapterSDRecord("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+");";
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
            }else{
            	rets="navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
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
           }catch(ClientProtocolException e){  
                 e.printStackTrace();  
        }catch (UnsupportedEncodingException e) {
               e.printStackTrace();
        }catch(IOException e){  
             e.printStackTrace();  
        }
		rets="navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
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
	/**
	 * 
	 * @Title: chapterSDAudio
	 * @Description: 下载音频文件到本地，并更新audios表中的路径
	 * @param sbookId
	 * @param bookId
	 * @param chapterIds
	 * @param schapterId
	 * @param chapterId
	 * @param audioIds
	 * @param audioUrl
	 * @param audioId
	 * @throws JSONException
	 */

	@JavascriptInterface
	@SuppressWarnings("resource")
	public void chapterSDAudio(final String sbookId,final String bookId,final String chapterIds,final String schapterId,final String chapterId,final String audioIds,final String audioUrl,final String audioId) throws JSONException {
		String uriAPI = MainActivity.httpPath+"/download/urlResource.do";  
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> netParams = new ArrayList<NameValuePair>();
		netParams.add(new BasicNameValuePair("url",audioUrl));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));
			if(DownloadControll.JSESSIONID != null){
				httpRequest.setHeader("Cookie","JSESSIONID="+DownloadControll.JSESSIONID);
			}
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				if(httpResponse.getHeaders("Content-Length").length>0){
					int i =0;
					for(;i<httpResponse.getHeaders("Content-Length").length;i++){
						if(!httpResponse.getHeaders("Content-Length")[i].getValue().equals("0")){
							break;
						};
					}
					// 所有Content-Length都为0时，资源为空
					if(i==httpResponse.getHeaders("Content-Length").length){
		            	bookDao.update("delete from audios where audioid="+DatabaseUtils.sqlEscapeString(audioId));
						rets="chapterSDAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+audioIds+"');";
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
				}else{
		            	bookDao.update("delete from audios where audioid="+DatabaseUtils.sqlEscapeString(audioId));
						rets="chapterSDAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+audioIds+"');";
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
				
				if(httpResponse.getEntity() == null || httpResponse.getEntity().getContentType() == null){
	            	bookDao.update("delete from audios where audioid="+DatabaseUtils.sqlEscapeString(audioId));
					rets="chapterSDAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+audioIds+"');";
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

				//得到文件类型
				String imgType = httpResponse.getEntity().getContentType().toString();
			
				imgType =imgType.substring(imgType.lastIndexOf("/")+1);
				if(imgType.indexOf(";")>0){
					imgType=imgType.substring(0,imgType.indexOf(";"));
				}
				if(imgType==null || imgType.equals("")){
	            	bookDao.update("delete from audios where audioid="+DatabaseUtils.sqlEscapeString(audioId));
					rets="chapterSDAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+audioIds+"');";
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
				InputStream is = httpResponse.getEntity().getContent();
				String mid = UUID.randomUUID().toString().replaceAll("-", "");
				String fpath =fileConf.getFResDir()+mid+"."+imgType;
				// 写入文件
				File file = new File(fpath);
				
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[500];
				int len;
				while ((len = is.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
				fos.close();
				is.close();

				String sql = "update  audios set audioUrl="+DatabaseUtils.sqlEscapeString(fileConf.getFResDir()+mid+"."+imgType)+" where  audioId="+DatabaseUtils.sqlEscapeString(audioId);
            	bookDao.update(sql);
				rets="chapterSDAudioBasic("+sbookId+","+bookId+",'"+chapterIds+"',"+schapterId+","+chapterId+",'"+audioIds+"');";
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
			rets="navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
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
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        rets="navigator.notification.alert(\"抱歉!本书籍暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ";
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
