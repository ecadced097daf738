/*
 * Exposes local book-editing operations to a page running in a Cordova web view. These cover
 * comments, underlines, styles, text repairs, attached pictures, audio and video, book and chapter
 * settings, voice recordings and two server posts. Most methods run SQL through the DAO objects
 * built in the constructor and add or remove files under MainActivity.dataPath. They then write a
 * JavaScript call into the shared rets field and post it through a Handler, so view.sendJavascript
 * passes the result to a page callback. Several inserts read back their new key by selecting the
 * highest id, and the underline methods rely on each save's rows sharing one addTime.
 */
package com.book.controller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.book.dao.implement.AudiosDAOImpl;
import com.book.dao.implement.AuthorDAOImpl;
import com.book.dao.implement.BookDAOImpl;
import com.book.dao.implement.ChapterDAOImpl;
import com.book.dao.implement.IAudioDAOImpl;
import com.book.dao.implement.IVideoDAOImpl;
import com.book.dao.implement.PicsDAOImpl;
import com.book.dao.implement.RecordDAOImpl;
import com.book.dao.implement.RepairDAOImpl;
import com.book.dao.implement.ResourceDAOImpl;
import com.book.dao.implement.SavedURDAOImpl;
import com.book.dao.implement.Underline_RecordDAOImpl;
import com.book.dao.implement.UploadlogDAOImpl;
import com.book.model.Audios;
import com.book.model.Author;
import com.book.model.Book;
import com.book.model.BookSta;
import com.book.model.Chapter;
import com.book.model.IAudio;
import com.book.model.IVideo;
import com.book.model.Pics;
import com.book.model.Repair;
import com.book.model.Resource;
import com.book.model.SavedUR;
import com.book.model.Underline_Record;
import com.book.model.Uploadlog;
import com.book.test.WavRecorder;
import com.solbeno.newui.MainActivity;
import com.service.implement.BookStaServImpl;
import com.utils.ExtAudioRecorder;
import com.utils.FileConf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.cordova.CordovaWebView;
import org.apache.http.HttpStatus;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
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

/**
 * Each public method takes only strings from the page and parses numbers and booleans itself.
 * Integer.valueOf throws NumberFormatException on non-numeric text. Boolean.valueOf yields true
 * only for "true" in any letter case, so any other flag text takes the false branch.
 */
public class ActionControll {
	/**
	 * Static, so the recorder started by startAudio on one instance is the one stopAudio stops,
	 * even through another instance.
	 */
	private static ExtAudioRecorder extRecorder = null;

	private Context context = null;
	private CordovaWebView view = null;
	/**
	 * Holds the script for the next page callback. Each method overwrites it, or resets it and
	 * appends, just before posting. The posted Runnable reads the field when it runs rather than
	 * keeping a copy.
	 */
	private String rets = "";

	private RecordDAOImpl recordDao;
	private ResourceDAOImpl resourceDao;
	private BookDAOImpl bookDao;
	private AuthorDAOImpl authorDao;
	private AudiosDAOImpl audiosDao;
	private IAudioDAOImpl iAudioDao;
	private IVideoDAOImpl iVideoDao;
	private PicsDAOImpl picsDao;
	private ChapterDAOImpl chapterDao;
	private RepairDAOImpl repairDao;
	private ViewMaker viewMaker;
	private UploadlogDAOImpl uploadlogDao;
	private Underline_RecordDAOImpl underline_RecordDao;
	private SavedURDAOImpl savedURDao;
	private BookStaServImpl bookStaServ;
	
	private FileConf fileConf;

	/**
	 * Builds one of each DAO and service, so every call on this object reuses them. fileConf roots
	 * new chapter text files under the books directory through getFTxtDir, and the resource
	 * directory is passed beside it.
	 */
	public ActionControll(Context context, CordovaWebView view) {
		this.context = context;
		this.view = view;

		recordDao = new RecordDAOImpl();
		resourceDao = new ResourceDAOImpl();
		bookDao = new BookDAOImpl();
		authorDao = new AuthorDAOImpl();
		audiosDao = new AudiosDAOImpl();
		iAudioDao = new IAudioDAOImpl();
		iVideoDao = new IVideoDAOImpl();
		picsDao = new PicsDAOImpl();
		chapterDao = new ChapterDAOImpl();
		repairDao = new RepairDAOImpl();
		viewMaker = new ViewMaker();
		uploadlogDao = new UploadlogDAOImpl();
		underline_RecordDao = new Underline_RecordDAOImpl();
		savedURDao = new SavedURDAOImpl();
		bookStaServ = new BookStaServImpl();
		fileConf = new FileConf(MainActivity.dataPath + "/ysdataNU/books/",
				"", MainActivity.dataPath + "/ysdataNU/resource/", "");
	}

	// 直接更新文字评论内容
	@JavascriptInterface
	public void simpleUpdateRecord(String recordId, String record) {
		// Overwrites a text comment, refreshes its addTime with millisecond local time and sets
		// flag back to 0. Unlike updateRecord, it never deletes on empty text and sends no
		// callback to the page.
		Log.d("simpleUpdateRecord", recordId + " " + record);
		String sql = "update record set record=? , addTime=strftime('%Y-%m-%d %H:%M:%f','now','localtime') , flag=0 where recordId=?";
		// Escapes the text before storing it. For example "a<b>'c" becomes "a&lt;b&gt;&apos;c".
		// The "&" character is not escaped, so text that already holds an entity is stored
		// unchanged.
		bookDao.update(sql, record.replaceAll(">", "&gt;").replaceAll("<", "&lt;").replace("'", "&apos;"), recordId);
	}

	// 文字评论编辑
	@JavascriptInterface
	public void updateRecord(String da, String recordId, String record,
			String sd, String isdel, String needdel, String isrecordfunc) {

		// sql and args start empty and are filled by exactly one branch. In the audio branch, a
		// row that is neither deleted nor relocked leaves sql as the empty string passed to
		// update.
		String sql = "";
		String[] args = new String[0];
		// da "n" selects the text comment table, and any other value selects the audios table. sd
		// "-1" means no lock change; any other sd is written as the new locked value.
		if (da.equals("n")) {
			if (sd.equals("-1")) {//删除或者修改内容
				if (!Boolean.valueOf(isdel)) {//修改内容
					String s = record.replaceAll(">", "&gt;").replaceAll("<",
							"&lt;").replace("'", "&apos;");
					// The emptiness test runs on the escaped text. Saving a comment as blank
					// therefore deletes the row rather than storing an empty comment.
					if (s.equals("")) {
						sql = "delete from record where recordid=?";
						args = new String[] { recordId };
					} else {
						sql = "update record set record=?"
								+ " , addTime=strftime('%Y-%m-%d %H:%M:%f','now','localtime') , flag=0 where recordId=?";
						args = new String[] { s, recordId };
					}
				} else {//直接删除
					sql = "delete from record where recordid=?";
					args = new String[] { recordId };
				}
			} else {//仅修改锁定状态
				sql = "update record set locked=? where recordid=?";
				args = new String[] { sd, recordId };
			}
		} else {//音频
			if (Boolean.valueOf(isdel)) {//删除
				sql = "delete from audios where audioid=?";
				args = new String[] { recordId };
			} else {
				if (!sd.equals("-1")) {//仅修改锁定状态
					sql = "update audios set locked=? where audioid=?";
					args = new String[] { sd, recordId };
				}
			}
		}

		bookDao.update(sql, args);

		// recordId, needdel and sd are pasted into the call without quotes, so the page must send
		// numeric or boolean literals for the script to parse.
		if (!Boolean.valueOf(isrecordfunc)) {

			rets = "aftersubrep(" + recordId + "," + needdel + ");";
		} else {

			rets = "aftersdrecord(" + sd + ");";
		}

		try {
			// new Handler() binds to the Looper of the calling thread and throws if that thread
			// has none. In that case the catch only prints the trace and the page receives no
			// callback. The same pattern follows every database or file step below.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					view.sendJavascript(rets); // 要执行的方法
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 图片高度编辑
	@JavascriptInterface
	public void savePicHeight(String picId, String height) {
		// Stores the new display height as given. A toast in the page confirms the save.
		String sql = "update pics set height=? where picId=?";
		bookDao.update(sql, height, picId);
		rets = "window.ToastClient.maketoast(\"高度调整已经保存!\");";
		try {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					view.sendJavascript(rets); // 要执行的方法
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除图片音频视频或修改其文字说明
	@JavascriptInterface
	public void dealResource(String chapterId, String RRType, String RRId,
			String Intr, String needdel, String IntrCase) {
		String sql = "";
		String[] args = new String[0];
		// IntrCase false deletes the attachment of kind RRType ("pic", "ado" or "vdo") by id. True
		// instead rewrites its description with Intr. An RRType outside those three leaves sql
		// empty. The callback names differ by branch and are not tied to the branch wording.
		if (!Boolean.valueOf(IntrCase)) {
			if (RRType.equals("pic")) {
				sql = "delete from pics where picid=?";
				args = new String[] { RRId };
			} else if (RRType.equals("ado")) {
				sql = "delete from iaudio where iaudioid=?";
				args = new String[] { RRId };
			} else if (RRType.equals("vdo")) {
				sql = "delete from ivideo where ivideoid=?";
				args = new String[] { RRId };
			}
			bookDao.update(sql, args);

			rets = "aftersubAVIntr('" + RRType + "'," + RRId + ");";

			try {
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						view.sendJavascript(rets); // 要执行的方法
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (RRType.equals("pic")) {
				sql = "update pics set picIntr=?  where picid=?";
				args = new String[] { Intr, RRId };
			} else if (RRType.equals("ado")) {
				sql = "update iaudio set audioIntr=? where iaudioid=?";
				args = new String[] { Intr, RRId };
			} else if (RRType.equals("vdo")) {
				sql = "update ivideo set videoIntr=? where ivideoid=?";
				args = new String[] { Intr, RRId };
			}
			bookDao.update(sql, args);

			rets = "afterdelAV(" + needdel + ");";

			try {
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						view.sendJavascript(rets); // 要执行的方法
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 保存标记
	@JavascriptInterface
	public void saveUnderline(String chapterId, String startCount,
			String endCount, String guidstr) {
		// startCount and endCount are parallel comma lists, one pair per underlined span. For
		// example "3,10" and "7,15" store spans 3–7 and 10–15. The loop runs over the end list, so
		// the start list needs at least as many entries.
		String[] startCountArr = startCount.split(",");
		String[] endCountArr = endCount.split(",");
		String sql;
		String ids = "";

		// Formatted once, outside the loop, so every span from this call gets the same
		// second-precision addTime. dealKeep and dealDelete group on that shared value to treat
		// the spans as one underline.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		Date nd = new Date();
		String nds = df.format(nd);

		for (int i = 0; i < endCountArr.length; i++) {
			sql = "insert into underline ("
					+ "   chapterId , startCount , endCount ,addTime) values(?,?,?,?)";
			bookDao.update(sql, chapterId, startCountArr[i], endCountArr[i],
					nds);

			// The new key is taken as the highest underlineid right after each insert. In the
			// example above, ids becomes something like "41,42", in the same order as the spans.
			sql = "SELECT underlineid FROM underline ORDER BY underlineid DESC LIMIT 0 , 1";

			if (i == 0) {
				ids += recordDao.qfl(sql, new String[0]);
			} else {
				ids += "," + recordDao.qfl(sql, new String[0]);
			}
		}

		// The score row is incremented once per call, not once per span.
		sql = "update score set fscore=fscore + 1  ";
		recordDao.update(sql);
		rets = "aftersrecordclick('" + guidstr + "','" + startCount + "','"
				+ endCount + "','" + ids + "');";

		try {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					view.sendJavascript(rets); // 要执行的方法
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 保存评论
	@JavascriptInterface
	public void saveRecord(String chapterId, String startCount, String record,
			String uid, String hasouter) {

		// Stores the comment escaped like simpleUpdateRecord, with a millisecond timestamp, and
		// adds one to the score. The newest recordid is then sent back so the page can tie its new
		// element to the stored row.
		String sql = "insert into record ("
				+ "   chapterId , startCount ,record,  addTime) values("
				+ "?,?,?,strftime('%Y-%m-%d %H:%M:%f','now','localtime') ) ";
		bookDao.update(sql, chapterId, startCount,
				record.replaceAll(">", "&gt;").replaceAll("<", "&lt;")
						.replace("'", "&apos;"));

		sql = "update score set  fscore=fscore + 1  ";
		recordDao.update(sql);

		sql = "select recordid from record  order by recordid desc limit 0,1";

		Long rid = recordDao.qfl(sql, new String[0]);
		rets = "aftersubmitComment(" + rid + ",'" + uid + "'," + hasouter
				+ ");";

		try {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					view.sendJavascript(rets); // 要执行的方法
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 添加本地资源
	@JavascriptInterface
	public void useResource(String resId, String resType, String chapterId,
			String startCount, String url, String intr, String uid,
			String scount) {
		String sql;
		Long rid = null;

		// resType 0 stores into pics, 1 into iaudio and 2 into ivideo, each linked back to the
		// resource by resId. The new id is the highest one within this chapter. Any other type
		// leaves rid null, which reaches the page as the literal null.
		if (Integer.valueOf(resType) == 0) {
			sql = "insert into pics(" + " chapterid,startcount,picurl,picintr,resid)" + "values(?,?,?,?,?)";
			bookDao.update(sql, chapterId, startCount, url, intr, resId);

			sql = "select picid from pics where chapterid=?"
					+ " order by picid desc limit 0,1";
			rid = recordDao.qfl(sql, new String[] { chapterId });
		} else if (Integer.valueOf(resType) == 1) {
			sql = "insert into iaudio(" + "chapterid,startcount,audiourl,audiointr,resid)"
					+ "values(?,?,?,?,?)";
			bookDao.update(sql, chapterId, startCount, url, intr, resId);

			sql = "select iaudioid from iaudio where chapterid=?"
					+ " order by iaudioid desc limit 0,1";
			rid = recordDao.qfl(sql, new String[] { chapterId });
		} else if (Integer.valueOf(resType) == 2) {
			sql = "insert into ivideo(" + "chapterid,startcount,videourl,videointr,resid)"
					+ "values(?,?,?,?,?)";
			bookDao.update(sql, chapterId, startCount, url, intr, resId);

			sql = "select ivideoid from ivideo where chapterid=?"
					+ " order by ivideoid desc limit 0,1";
			rid = recordDao.qfl(sql, new String[] { chapterId });
		}

		// Only url is quoted. resType, rid, uid, resId and scount must therefore be numeric
		// literals for the script to run.
		rets = "afteruseRes( " + resType + "," + rid + "," + uid + "," + resId
				+ ",'" + url + "'," + scount + ");";

		try {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					view.sendJavascript(rets); // 要执行的方法
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 收藏或取消收藏记录
	@JavascriptInterface
	public void dealKeep(String dotype, String da, String recordId, String start) {
		String sql = "";
		String[] args = new String[0];
		// "add" copies the current row into the matching saved table through INSERT ... SELECT, so
		// later edits to the source do not change the saved copy. da "n" copies a text comment,
		// "a" a recording and "u" an underline.
		if (dotype.equals("add")) {
			if (da.equals("n")) {
				sql = "INSERT INTO savedRecord("
						+ "  orecordid , chapterId ,startcount, record, ADDTIME ,relatedRecordId, savedTime) "
						+ " SELECT recordid AS orecordId, chapterId ,startcount, record, ADDTIME, relatedRecordId , strftime('%Y-%m-%d %H:%M:%f','now','localtime') as addTime FROM record WHERE recordid = ?";
				args = new String[] { recordId };
			} else if (da.equals("a")) {
				sql = "INSERT INTO savedAudio("
						+ "  oAudioId ,   chapterId ,startcount, audioUrl,ltime, ADDTIME ,  savedTime) "
						+ " SELECT  audioId AS oAudioId, chapterId ,startcount, audioUrl,ltime, ADDTIME, strftime('%Y-%m-%d %H:%M:%f','now','localtime') as addTime FROM audios WHERE audioid = ?";
				args = new String[] { recordId };
			} else if (da.equals("u")) {
				// Saves a multi-span underline as one row. The rows sharing chapterid and ADDTIME
				// are grouped, and only the group whose smallest underlineId equals the given id
				// is kept, storing its smallest start and largest end. For example, rows 41 (3–7)
				// and 42 (10–15) with id "41" save one row spanning 3–15. The CAST makes the
				// string parameter compare as a number.
				sql = "INSERT INTO savedUnderline(" + " oUnderlineId,"
						+ "chapterId ,startcount, endcount, ADDTIME , saveDtime) "
						+ " select min(underlineId) as oid ,  chapterid, Min(startCount), max(endCount) , addtime,"
						+ " strftime('%Y-%m-%d %H:%M:%f','now','localtime') from underline  "
						+ " group by  chapterid ,ADDTIME  having  Min(underlineId)=CAST(? AS INTEGER)";
				args = new String[] { recordId };
			}

			bookDao.update(sql, args);

			rets = "afterkeeprecord();";

			try {
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						view.sendJavascript(rets); // 要执行的方法
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (dotype.equals("del")) {
			if (da.equals("n")) {
				sql = "delete from savedrecord where savedRecordid = ?";
				args = new String[] { recordId };
			} else if (da.equals("a")) {
				sql = "delete from savedAudio where savedAudioid = ?";
				args = new String[] { recordId };
			} else if (da.equals("u")) {
				sql = "delete from savedunderline where savedunderlineid = ?";
				args = new String[] { recordId };
			}
			bookDao.update(sql, args);

			// After a "del", one more saved entry is fetched with start and a count of 1. It is
			// appended so the visible list keeps its length.
			List<SavedUR> lur = new ArrayList<SavedUR>();
			lur = savedURDao.findPageSUR(Integer.valueOf(start), 1);

			// The HTML from makekcontent is placed inside a single-quoted script string. The total
			// counter then drops by one, and the click handler is bound again on .records so the
			// appended element responds.
			rets = "afterDeletekrecord();" + "$('#RSDiv').append('"
					+ viewMaker.makekcontent(lur) + "');"
					+ "$(\"#totalCount\").html(parseInt($(\"#totalCount\").text())-1);"
					+ "$(\".records\").bind(\"click\", recordsclick);";

			try {
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						view.sendJavascript(rets); // 要执行的方法
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	// 删除记录和音频
	@JavascriptInterface
	public void dealDelete(String da, String recordId, String start) {
		String sql = "";
		Long chapterId = null;
		String[] idParams = new String[] { recordId };

		// The chapter id, and for recordings the file path, are read before the row is deleted,
		// since neither is available afterwards. The recording's file is removed from disk when it
		// exists.
		if (da.equals("a")) {
			sql = "delete from Audios where Audioid = ?";

			chapterId = recordDao
					.qfl("select chapterid from audios where audioid=?",
							idParams);

			String url = recordDao
					.qfs("select audiourl from audios where audioid=?",
							idParams);
			if (url != null && !url.equals("")) {
				File file = new File(url);
				if (file.exists()) {
					file.delete();
				}
			}
		} else if (da.equals("n")) {
			sql = "delete from record where Recordid = ?";

			chapterId = recordDao
					.qfl("select chapterid from record where recordid=?",
							idParams);
		} else if (da.equals("u")) {
			// An underline id stands for its whole save. Every row with the same ADDTIME is
			// deleted, which removes all spans written by one saveUnderline call.
			sql = " DELETE FROM underline WHERE ADDTIME=(SELECT ADDTIME FROM underline WHERE underlineId = ?) ";

			chapterId = recordDao
					.qfl("select chapterid from underline WHERE ADDTIME=(SELECT ADDTIME FROM underline WHERE underlineId = ?) limit 0,1",
							idParams);
		}
		Log.d("deleterecord", sql);
		bookDao.update(sql, idParams);

		List<Underline_Record> lur = new ArrayList<Underline_Record>();
		// chapterId must have been found above. For an unknown da or an id with no row it stays
		// null, and longValue throws NullPointerException. The single entry fetched refills the
		// page as in dealKeep.
		lur = underline_RecordDao.findPageByChapter(chapterId.longValue(),
				Integer.valueOf(start), 1);

		rets = "afterdeleterecord();" + "$('#RSDiv').append('"
				+ viewMaker.makeRecord(lur) + "');"
				+ "$(\"#totalCount\").html(parseInt($(\"#totalCount\").text())-1);"
				+ "$(\".records\").bind(\"click\", recordsclick);";

		try {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					view.sendJavascript(rets); // 要执行的方法
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除或者编辑本地资源
	@JavascriptInterface
	public void funcResource(String DE, String resId, String resIds,
			String resIntr) {

		String sql;
		String[] params = {};

		if (DE.equals("D")) {
			List<Resource> lrs = new ArrayList<Resource>();
			// "D" takes a comma list of resource ids and builds one ? per id. For example "3, 5"
			// gives ["3","5"] and "?,?". An unrecognised DE does nothing.
			String[] idArr = splitIds(resIds);
			String marks = placeholders(idArr.length);

			lrs = resourceDao.query(
					"select * from resource where resid in (" + marks + ")",
					idArr);

			// Files are deleted first, while the resource rows that hold their paths still exist.
			for (int i = 0; i < lrs.size(); i++) {
				File file = new File(lrs.get(i).getResUrl());
				if (file.exists()) {
					file.delete();
				}
			}

			// Rows in pics, iaudio and ivideo that embed the resources go before the resource rows
			// themselves, so no chapter attachment keeps pointing at a removed resource.
			sql = "delete from pics where resId in (" + marks + ")";
			resourceDao.update(sql, idArr);
			sql = "delete from iaudio where resId in (" + marks + ")";
			resourceDao.update(sql, idArr);
			sql = "delete from ivideo where resId in (" + marks + ")";
			resourceDao.update(sql, idArr);

			sql = "delete from resource where resId in (" + marks + ")";
			resourceDao.update(sql, idArr);

			rets = "afterresdel();";

			try {
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (DE.equals("E")) {
			sql = "update resource set resIntr=? where resId=?";
			resourceDao.update(sql, new String[] { resIntr, resId });

			rets = "aftersubedit(" + resId + ");";

			try {
				Handler handler = new Handler();
				handler.post(new Runnable() {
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

	// 书藉设置添加作者
	@JavascriptInterface
	public void BookCaseAddAuthor(String bookId, String authorId, String naname) {
		Log.d("addauthor", bookId + " , " + authorId + " , " + naname);

		// authorId "-100" means naname is a new author. The author is inserted, its highest
		// authorid is read back and linked to the book, and the page receives the new id with the
		// escaped name. Any other authorId is only linked, and the page gets no callback.
		if (authorId.equals("-100")) {
			bookDao.update("insert into author(author)values(?)", naname);
			Long auid = bookDao
					.qfl("select authorid from author order by authorid desc limit 0 ,1 ", new String[0]);
			bookDao.update("insert into ba(authorid,bookid)values(?,?)", auid,
					bookId);

			rets = "aftercaddAuthor(" + auid + ",'" + ViewMaker.escapeJs(naname) + "');";

			try {
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			bookDao.update("insert into ba(authorid,bookid)values(?,?)",
					authorId, bookId);

		}
	}

	// 书藉设置删除作者
	@JavascriptInterface
	public void BookCaseDelAuthor(String bookId, String authorId) {
		bookDao.update("delete from ba where bookid=? and authorid=?", bookId,
				authorId);

	}

	/**
	 * Not exposed to the page; BookCaseSavePz and BookCaseDelC call it first so pending settings
	 * are written before their own step. The cover path and name are always written. authority is
	 * written only when it differs from null and from the texts "null", "" and "undefined", which
	 * stand for an unset value.
	 */
	public void BooksetCase(String chapterStr, String bookId, String authority,
			String authorIds, String url, String bookName) {

		if (authority != null && !authority.equals("null")
				&& !authority.equals("") && !authority.equals("undefined")) {
			bookDao.update("update book set img=?,authority=?,bookname=? where bookid=?",
					url, authority, bookName, bookId);
		} else {
			bookDao.update("update book set img=?,bookname=? where bookid=?",
					url, bookName, bookId);
		}

		// A non-empty list replaces every author link of the book. The old ba rows are deleted,
		// then one row is inserted per id. An empty string keeps the links unchanged.
		if (!authorIds.equals("")) {
			String[] authorarr = authorIds.split(",");

			bookDao.update("delete from ba where bookid=?", bookId);
			for (int i = 0; i < authorarr.length; i++) {
				bookDao.update("insert into ba(bookid,authorid)values(?,?)",
						bookId, authorarr[i]);
			}
		}

		// 每行格式为 章节id-字段类型-值，同一章节的多行合并为一条更新
		if (!chapterStr.equals("")) {
			// Lines are split on CRLF, and each non-empty line must contain at least two '-'
			// characters. Otherwise indexOf returns -1 and substring throws. The chapter id and
			// field type may not contain '-', but the value after the second '-' may.
			String[] carr = chapterStr.split("\r\n");

			String sql;
			String cid;
			String ct;
			String oid;
			List<String> args;

			for (int i = 0; i < carr.length; i++) {
				sql = "update chapter set";
				args = new ArrayList<String>();

				if (carr[i].equals("")) {
					continue;
				} else {
					cid = carr[i].substring(0, carr[i].indexOf("-"));

					carr[i] = carr[i].substring(carr[i].indexOf("-") + 1);
					ct = carr[i].substring(0, carr[i].indexOf("-"));

					if (ct.equals("cname")) {
						sql += " chaptername=?";
						// The value is everything after the type's '-'. For example
						// "5-cname-Part-A" gives chaptername "Part-A".
						args.add(carr[i].substring(carr[i].indexOf("-") + 1));
					} else if (ct.equals("seq")) {
						sql += " chaptersequence=?";
						args.add(carr[i].substring(carr[i].indexOf("-") + 1));
					} else if (ct.equals("hide")) {
						sql += " hide=?";
						args.add(carr[i].substring(carr[i].indexOf("-") + 1));
					}
					// Clearing a consumed line lets the outer loop skip it through the empty
					// check. The inner loop clears the later lines of the same chapter the same
					// way.
					carr[i] = "";

					// Merges later lines for the same chapter into this statement. For example
					// "5-cname-Intro\r\n6-seq-2\r\n5-hide-1" runs update chapter set
					// chaptername=?,hide=?,updatetime=... where chapterid=? with [Intro,1,5], then
					// a second update for chapter 6 with [2,6].
					for (int j = i + 1; j < carr.length; j++) {
						if (carr[j].equals("")) {
							continue;
						} else {
							oid = carr[j].substring(0, carr[j].indexOf("-"));

							if (oid.equals(cid)) {
								carr[j] = carr[j].substring(carr[j]
										.indexOf("-") + 1);
								ct = carr[j].substring(0,
										carr[j].indexOf("-"));

								if (ct.equals("cname")) {
									sql += ",chaptername=?";
									args.add(carr[j].substring(carr[j]
											.indexOf("-") + 1));
								} else if (ct.equals("seq")) {
									sql += ",chaptersequence=?";
									args.add(carr[j].substring(carr[j]
											.indexOf("-") + 1));
								} else if (ct.equals("hide")) {
									sql += ",hide=?";
									args.add(carr[j].substring(carr[j]
											.indexOf("-") + 1));
								}
								carr[j] = "";
							}
						}
					}

					// The chapter id is added last, matching the final ? after the field values
					// and updatetime.
					sql += ",updatetime=strftime('%Y-%m-%d %H:%M:%f','now','localtime') where chapterid=?";
					args.add(cid);

					bookDao.update(sql, args.toArray(new String[args.size()]));
				}
			}
		}
	}

	// 书藉设置保存配置
	@JavascriptInterface
	public void BookCaseSavePz(String chapterStr, String bookId,
			String authority, String authorIds, String url, String bookName,
			String needAlert) {

		// After saving, needAlert "true" only notifies the page. Any other value also appends a
		// new empty chapter and reopens the settings view.
		BooksetCase(chapterStr, bookId, authority, authorIds, url, bookName);

		if (Boolean.valueOf(needAlert)) {
			rets = "aftersavepz(" + needAlert + ");";

			try {
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						view.sendJavascript(rets);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// The next sequence is one past the book's current maximum. max() over a book with no
			// chapters returns null, so the first chapter gets sequence 1.
			Integer oldsequence = 0;
			String sql;

			sql = "select max(chapterSequence) from chapter where bookid=?";
			oldsequence = bookDao.qfi(sql, new String[] { bookId });

			if (oldsequence == null) {
				oldsequence = 0;
			}

			// A random UUID with its dashes removed (32 hex characters) names both a new folder
			// and the text file inside it, so each chapter gets its own directory.
			UUID uuid = UUID.randomUUID();
			String mid = uuid.toString().replaceAll("-", "");
			String fdir = fileConf.getFTxtDir() + mid;
			File file = new File(fdir);

			if (!file.exists()) {// 如果文件夹不存在
				file.mkdirs();// 创建文件夹
			}

			String fname = fileConf.getFTxtDir() + mid + "/" + mid + ".txt";
			File file1 = new File(fname);
			try {
				file1.createNewFile();

				// The file is seeded with a single space through the copy loop. An IOException
				// here is only printed, and the chapter row is inserted even if the file could not
				// be written.
				String ws = " ";
				ByteArrayInputStream stream = new ByteArrayInputStream(ws.getBytes());
				OutputStream os = new FileOutputStream(file1);
				byte buffer[] = new byte[8 * 1024];
				int length;
				while ((length = stream.read(buffer, 0, buffer.length)) != -1) {
					os.write(buffer, 0, length);
				}
				os.close();
				stream.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

			sql = " insert into chapter "
					+ "(chapterName,chapterUrl,bookId,chapterSequence)" + "values('新建章节',?,?,?)";

			bookDao.update(sql, fname, bookId, oldsequence + 1);

			rets = "openPZ(" + bookId + ");";

			try {
				Handler handler = new Handler();
				handler.post(new Runnable() {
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

	// 书藉设置删除章节
	@JavascriptInterface
	public void BookCaseDelC(String chapterStr, String bookId,
			String authority, String authorIds, String url, String bookName,
			String chapterId) {

		// Applies the pending settings first, then removes the chapter row and reopens the
		// settings view for the book.
		BooksetCase(chapterStr, bookId, authority, authorIds, url, bookName);

		String sql = " delete from chapter where chapterid=?";
		bookDao.update(sql, chapterId);

		rets = "openPZ(" + bookId + ");";

		try {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					view.sendJavascript(rets);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 本地资源列表
	@JavascriptInterface
	public void listResource(String selDate, String selType, String pageSize,
			String page) {
		String sql;
		String condition;
		String condition2;
		String[] params = {};

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Cleared first because both the count callback and the list HTML are appended with +=.
		rets = "";

		sql = "select * from resource";
		condition = "";
		condition2 = "";

		// An empty selDate means no date filter. Otherwise the bound is the end of that day, so
		// resources uploaded at any time on selDate are included.
		if (!selDate.equals("")) {
			condition = " uploadtime<=?";
			params = new String[] { selDate + " 23:59:59.999" };
		}

		// selType -1 means every type. The two conditions are joined with "where" and "and"
		// depending on which of them are present.
		if (Integer.valueOf(selType) != -1) {
			condition2 = "  resType=" + selType;
		}

		if (condition.equals("")) {
			if (!condition2.equals("")) {
				sql += " where " + condition2;
			}
		} else {
			sql += " where " + condition;

			if (!condition2.equals("")) {
				sql += " and " + condition2;
			}
		}

		// page -1 marks the first request. The total count is sent first so the page can build its
		// pager, and the request then continues as page 1.
		if (Integer.valueOf(page) == -1) {
			int totalCount = resourceDao
					.qfi("select count(*) from (" + sql + ") a ", params);

			rets += "afterListResource(" + totalCount + "," + page + ");";
			page = "1";
		}

		List<Resource> lres = new ArrayList<Resource>();
		sql += " order by resid desc";

		// The offset is (page - 1) * pageSize. For example page 3 with pageSize 10 skips 20 rows
		// and returns up to 10, newest resid first.
		lres = resourceDao.findPage(sql, ((Integer.valueOf(page) - 1) * Integer
				.valueOf(pageSize)), Integer.valueOf(pageSize), params);

		if (lres != null) {
			StringBuffer DivStr = new StringBuffer();

			for (int i = 0; i < lres.size(); i++) {
				Resource res = lres.get(i);
				// The URL is wrapped in &apos; rather than a raw quote because the whole HTML goes
				// inside a single-quoted script string. A raw ' would end that string, while the
				// entity turns back into a quote when the page parses the HTML attribute.
				DivStr.append("<div class=\"rescontent\" onclick=\"useRes("
						+ res.getResId() + "," + res.getResType() + ","
						+ "&apos;" + res.getResUrl() + "&apos;" + ")\">");

				DivStr.append("<table width=\"100%\" border=0 margin=0 padding=0 cellspacing=\"0\" cellpadding=\"0\">");
				DivStr.append("<tr>" + "<td>" + ViewMaker.escapeHtml(res.getResName()) + "</td>"
						+ "<td width=\"70px\">" + df.format(res.getUploadTime())
						+ "</td>" + "</tr></table>" + "</div>");
			}
			rets += "$('#resouter').html('" + DivStr.toString() + "');";
		}

		try {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					view.sendJavascript(rets);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 新建书藉
	@JavascriptInterface
	public void newBook() {
		String sql;

		// Creates a book with a fixed placeholder name, the current local time and fixed btid and
		// authority values. The highest bookid is then read back and its settings view is opened.
		sql = "insert into book ( bookname , createtime,btid,authority) values ("
				+ "'新建书籍'" + ","
				+ "strftime('%Y-%m-%d %H:%M:%f','now','localtime'),8,1" + ")";
		bookDao.update(sql);

		sql = "select bookid from book order by bookid desc limit 0 ,1";
		Long bookId = bookDao.qfl(sql, new String[0]);

		rets = "openPZ(" + bookId + ");";

		try {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					view.sendJavascript(rets);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 新建章节
	@JavascriptInterface
	public void indexNewChapter(String bookId, String chapterName)
			throws IOException {
		// Same chapter creation as BookCaseSavePz, but with the given name, and any IOException
		// from the file steps propagates to the caller. The new chapter's id is read as the
		// highest chapterid over every book.
		Integer oldsequence = 0;
		String sql;

		sql = "select max(chapterSequence) from chapter where bookid=?";
		oldsequence = bookDao.qfi(sql, new String[] { bookId });

		if (oldsequence == null) {
			oldsequence = 0;
		}

		UUID uuid = UUID.randomUUID();
		String mid = uuid.toString().replaceAll("-", "");
		String fdir = fileConf.getFTxtDir() + mid;
		File file = new File(fdir);

		if (!file.exists()) {// 如果文件夹不存在
			file.mkdirs();// 创建文件夹
		}

		String fname = fileConf.getFTxtDir() + mid + "/" + mid + ".txt";
		File file1 = new File(fname);
		file1.createNewFile();

		String tempstr = " ";
		ByteArrayInputStream stream = new ByteArrayInputStream(tempstr.getBytes());
		OutputStream os = new FileOutputStream(file1);
		byte buffer[] = new byte[8 * 1024];
		int length;
		while ((length = stream.read(buffer, 0, buffer.length)) != -1) {
			os.write(buffer, 0, length);
		}
		os.close();
		stream.close();

		sql = " insert into chapter "
				+ "(chapterName,chapterUrl,bookId,chapterSequence)" + "values(?,?,?,?)";
		Log.d("chaptersql", sql);

		bookDao.update(sql, chapterName, fname, bookId, oldsequence + 1);

		sql = "select chapterid from chapter order by chapterid desc limit 0 ,1";
		Long chapterId = bookDao.qfl(sql, new String[0]);

		// Sets the page's stored mode before opening, so the new chapter opens in the edit mode
		// that value names.
		rets = "window.localStorage.setItem('mode','medit');"
				+ "openChapter(" + chapterId + ");";

		try {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					view.sendJavascript(rets);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 创建音频文件
	@JavascriptInterface
	public void creatAudio(String vfname) {
		File dir = new File(MainActivity.dataPath+"/ysdataNU/SoundRecord/");
		if (!dir.exists()) {// 如果文件夹不存在
			dir.mkdirs();// 创建文件夹
		}
		// filename has no extension. The page receives this stem, and startAudio, audioSave,
		// netAudioSave and audioDelete each append their own ".wav" or ".mp3".
		String filename = MainActivity.dataPath+"/ysdataNU/SoundRecord/" + vfname;
		File file = new File(filename + ".wav");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		rets = "startRecord('" + filename + "');";
		try {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					view.sendJavascript(rets); // 要执行的方法
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 开始录音
	@JavascriptInterface
	public void startAudio(String fname) {
		// Replaces the static recorder and must run in this order: output file, then prepare, then
		// start. A recorder left from an earlier call is overwritten without being stopped here.
		extRecorder = ExtAudioRecorder.getInstance(false);
		extRecorder.setOutputFile(fname + ".wav");
		extRecorder.prepare();
		extRecorder.start();
	}

	// 结束录音
	@JavascriptInterface
	public void stopAudio() {
		// Stops and releases the static recorder but leaves the field set. A later startAudio
		// replaces it.
		if (extRecorder != null) {
			extRecorder.stop();
			extRecorder.release();
		}
	}

	// 录音保存
	@JavascriptInterface
	public void audioSave(String chapterId, String startCount, String aurl,
			String ltime) {
		File mp3file = new File(aurl + ".mp3");

		// The WAV is converted only when no non-empty MP3 exists yet for the stem. The WAV is then
		// deleted in every case, and the row stores the ".mp3" path.
		if (!mp3file.exists() || mp3file.length() == 0) {
			WavRecorder wavrecorder = new WavRecorder();
			wavrecorder.convert(aurl + ".wav");
		}
		new File(aurl + ".wav").delete();
		String s = aurl + ".mp3";
		String[] params = {};

		String sql = "insert into audios(" + "  chapterid , startCount,audioUrl ,addtime,ltime )values(";
		sql += "?,?,?,"
				+ "strftime('%Y-%m-%d %H:%M:%f','now','localtime'),"
				+ "?)";

		bookDao.update(sql, chapterId, startCount, s, ltime);
		sql = "select * from audios order by audioid desc limit 0,1";

		// The new audio id is taken from the newest audios row and passed to the page's
		// afterRecord.
		Long recid = bookDao.qfl(sql, params);

		rets = "afterRecord(" + recid + ");";
		try {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					view.sendJavascript(rets);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 网络录音保存
	@JavascriptInterface
	public void netAudioSave(String chapterId, String startCount, String aurl,
			String lTime, String guid, String pagetime, String sessionId)
			throws JSONException {

		File mp3file = new File(aurl + ".mp3");

		// Conversion works as in audioSave. File.length() is read again from disk below, so a file
		// written by the conversion is seen there. If no non-empty MP3 results, nothing is sent
		// and the page gets no callback.
		if (!mp3file.exists() || mp3file.length() == 0) {
			WavRecorder wavrecorder = new WavRecorder();
			wavrecorder.convert(aurl + ".wav");
		}
		new File(aurl + ".wav").delete();

		// 上传文件到网络的部分
		if (mp3file.length() != 0) {
			try {
				// Posts the recording as a multipart form. Each text field is sent as UTF-8 plain
				// text, and the file is named by guid so the server can relate it to the page
				// element.
				String RequestURL = MainActivity.httpPath+ "/bookUpload/netAudioSave.do";
				HttpPost post = new HttpPost(RequestURL);

				MultipartEntity mpEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				mpEntity.addPart("chapterId", new StringBody(chapterId,
						"text/plain", Charset.forName("UTF-8")));
				mpEntity.addPart("startCount", new StringBody(startCount,
						"text/plain", Charset.forName("UTF-8")));
				mpEntity.addPart("lTime", new StringBody(lTime, "text/plain",
						Charset.forName("UTF-8")));
				mpEntity.addPart("pagetime", new StringBody(pagetime,
						"text/plain", Charset.forName("UTF-8")));
				mpEntity.addPart(
						"fileName",
						new StringBody(guid + ".mp3", "text/plain", Charset
								.forName("UTF-8")));

				ContentBody cbFile = new FileBody(mp3file);
				mpEntity.addPart("fileToUpload", cbFile);

				post.setEntity(mpEntity);
				// Sends the page's session id as JSESSIONID so the server treats the upload as
				// part of that web session.
				post.setHeader("Cookie", "JSESSIONID=" + sessionId);

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(post);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(response
							.getEntity());

					if (strResult != null && !strResult.equals("")) {
						JSONObject jsonObject = getJSON(strResult);

						// getBoolean throws JSONException when the key is absent, and this method
						// passes that exception on. On success the local MP3 is deleted.
						if (jsonObject.getBoolean("success")) {
							mp3file.delete();
							Long audioId = jsonObject.getLong("audioId");

							// Renames the page element from "a" + guid to "a" + the server's
							// audioId, so later actions on it use the server key.
							rets = "$(\"#a" + guid + "\").attr(\"id\",\"a"
									+ audioId + "\");";

							try {
								Handler handler = new Handler();
								handler.post(new Runnable() {
									@Override
									public void run() {
										view.sendJavascript(rets); // 要执行的方法
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							if (!jsonObject.getString("message").equals("null")) {
								Log.d("需要登录", "需要登录");
							}

							// refresh true means the server rejected the file as changed. The page
							// is told to reload by reassigning location after the alert. Any other
							// failure shows a generic error alert. Every failure path deletes the
							// local MP3.
							if (jsonObject.getBoolean("refresh")) {// 文件被修改，请刷新页面重新提交!
								mp3file.delete();

								rets = "navigator.notification.alert(\"文件被修改，请刷新页面重新提交!\", function(){location=location;},\"提示\", \"确定\");";

								try {
									Handler handler = new Handler();
									handler.post(new Runnable() {
										@Override
										public void run() {
											view.sendJavascript(rets); // 要执行的方法
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								mp3file.delete();

								rets = "navigator.notification.alert(\"服务器上有错误误暂时无法录音!\", null "
										+ ", \"提示\", \"确定\"); ";

								try {
									Handler handler = new Handler();
									handler.post(new Runnable() {
										@Override
										public void run() {
											view.sendJavascript(rets); // 要执行的方法
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

					} else {
						mp3file.delete();

						rets = "navigator.notification.alert(\"服务器上有错误误暂时无法录音!\", null "
								+ ", \"提示\", \"确定\"); ";

						try {
							Handler handler = new Handler();
							handler.post(new Runnable() {
								@Override
								public void run() {
									view.sendJavascript(rets); // 要执行的方法
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {// 提交出现问题
					// Reached for any status other than 200. IO failures during the request are
					// only printed below and give the page no callback.
					mp3file.delete();

					rets = "navigator.notification.alert(\"服务器上有错误误暂时无法录音!\","
							+ "null, \"提示\", \"确定\"); ";

					try {
						Handler handler = new Handler();
						handler.post(new Runnable() {
							@Override
							public void run() {
								view.sendJavascript(rets); // 要执行的方法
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

	/**
	 * Parses the response body and throws JSONException for text that is not a JSON object.
	 */
	public JSONObject getJSON(String json) throws JSONException {
		return new JSONObject(json);
	}

	/**
	 * Splits on commas and trims each part. For example " 3, 5 ,7" gives ["3","5","7"]. An empty
	 * string gives one empty element rather than an empty array.
	 */
	private static String[] splitIds(String ids) {
		String[] arr = ids.split(",");
		for (int i = 0; i < arr.length; i++) {
			arr[i] = arr[i].trim();
		}
		return arr;
	}

	/**
	 * Returns count question marks joined by commas. For example 3 gives "?,?,?" and 0 gives "".
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}

	// 音频删除
	@JavascriptInterface
	public void audioDelete(String fname) {
		// Removes only the WAV for the stem. An MP3 made earlier from it is left in place.
		File file = new File(fname + ".wav");
		if (file.exists()) {
			file.delete();
		}
	}

	// 为本地已有且有所有者的书籍添加样式
	@JavascriptInterface
	public void addLocalDownloadClass(String ids) {
		StringBuffer DivStr = new StringBuffer();
		List<Book> lb = new ArrayList<Book>();

		String[] idArr = splitIds(ids);
		lb = bookDao.query("select * from book where sbookid in (" + placeholders(idArr.length) + ")", idArr);

		for (int i = 0; i < lb.size(); i++) {
			Book book = lb.get(i);
			// A local book counts as owned when either owner field is set. The script adds class
			// "den" to the element whose id is the book's sbookId.
			if (book.getOwnerId() != null || book.getOwnerName() != null) {
				DivStr.append("$(\"#" + book.getSbookId()
						+ "\").addClass(\"den\");");
			}
		}

		rets = DivStr.toString();

		try {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					view.sendJavascript(rets); // 要执行的方法
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 为本地已有的书籍添加样式
	@JavascriptInterface
	public void addDownloadClass(String ids) {
		StringBuffer DivStr = new StringBuffer();
		List<Book> lb = new ArrayList<Book>();

		String[] idArr = splitIds(ids);
		lb = bookDao.query("select * from book where sbookid in (" + placeholders(idArr.length) + ")", idArr);

		for (int i = 0; i < lb.size(); i++) {
			Book book = lb.get(i);
			// Unlike addLocalDownloadClass, every local book whose sbookid appears in the list is
			// marked, owned or not.
			DivStr.append("$(\"#" + book.getSbookId()
					+ "\").addClass(\"den\");");
		}

		rets = DivStr.toString();
		Log.d("rets", rets);
		try {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					view.sendJavascript(rets); // 要执行的方法
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除书籍
	@JavascriptInterface
	public void delBook(String bookId, String start) {
		String sql;
		String[] bookParams = new String[] { bookId };

		// Every child delete selects chapters by bookid. The chapter rows must therefore stay
		// until these and the media steps below are done, and the book row is deleted last.
		sql = "delete from record where chapterid in (select chapterid from chapter where bookid=?)";
		bookDao.update(sql, bookParams);
		sql = "delete from underline where chapterid in (select chapterid from chapter where bookid=?)";
		bookDao.update(sql, bookParams);
		sql = "delete from repair where chapterid in (select chapterid from chapter where bookid=?)";
		bookDao.update(sql, bookParams);
		sql = "delete from decoration where chapterid in (select chapterid from chapter where bookid=?)";
		bookDao.update(sql, bookParams);

		sql = "delete from savedRecord where chapterid in (select chapterid from chapter where bookid=?)";
		bookDao.update(sql, bookParams);
		sql = "delete from savedunderline where chapterid in (select chapterid from chapter where bookid=?)";
		bookDao.update(sql, bookParams);
		sql = "delete from savedaudio where chapterid in (select chapterid from chapter where bookid=?)";
		bookDao.update(sql, bookParams);

		List<Pics> lp = new ArrayList<Pics>();
		// Returns one row per distinct picture path. countUrl counts uses of that path in other
		// books' chapters plus entries in the resource table. A file is deleted only when that
		// count is 0, so a path still used elsewhere keeps its file. For example a path also
		// registered as a resource has countUrl 1 and survives.
		sql = "select picurl ,(select count(*) from pics p where p.picurl=pics.picurl and p.chapterid not in (select chapterid from chapter where bookid=?))+(select count(*) from resource where resurl=pics.picurl)as countUrl from pics where chapterid in (select chapterid from chapter where bookid=?) group by picurl";

		lp = picsDao.query(sql, new String[] { bookId, bookId });
		if (lp != null) {
			for (int i = 0; i < lp.size(); i++) {
				Pics pics = lp.get(i);
				Log.d("pics", pics.getPicUrl() + " , " + pics.getCountUrl());
				if (pics.getPicUrl() != null
						&& pics.getCountUrl().intValue() == 0) {
					String url = pics.getPicUrl();
					File file = new File(url);

					if (file.exists()) {
						file.delete();
					}
				}
			}
		}

		// The rows go only after the paths have been read and checked, since the query above needs
		// them.
		sql = "delete from pics where chapterid in (select chapterid from chapter where bookid=?)";
		bookDao.update(sql, bookParams);

		List<IAudio> li = new ArrayList<IAudio>();
		sql = "select audiourl ,(select count(*) from iaudio a where a.audiourl=Iaudio.audiourl and a.chapterid not in (select chapterid from chapter where bookid=?))+(select count(*) from resource where resurl=Iaudio.audiourl)as countUrl from Iaudio where chapterid in (select chapterid from chapter where bookid=?) group by audiourl";

		li = iAudioDao.query(sql, new String[] { bookId, bookId });
		if (li != null) {
			for (int i = 0; i < li.size(); i++) {
				IAudio iaudio = li.get(i);
				if (iaudio.getAudioUrl() != null
						&& iaudio.getCountUrl().intValue() == 0) {
					String url = iaudio.getAudioUrl();
					File file = new File(url);

					if (file.exists()) {
						file.delete();
					}
				}
			}
		}

		sql = "delete from iaudio where chapterid in (select chapterid from chapter where bookid=?)";
		bookDao.update(sql, bookParams);

		List<IVideo> lv = new ArrayList<IVideo>();
		sql = "select videourl ,(select count(*) from ivideo v where v.videourl=Ivideo.videourl and v.chapterid not in (select chapterid from chapter where bookid=?))+(select count(*) from resource where resurl=Ivideo.videourl)as countUrl from Ivideo where chapterid in (select chapterid from chapter where bookid=?) group by videourl";

		lv = iVideoDao.query(sql, new String[] { bookId, bookId });
		if (lv != null) {
			for (int i = 0; i < lv.size(); i++) {
				IVideo ivideo = lv.get(i);
				if (ivideo.getVideoUrl() != null
						&& ivideo.getCountUrl().intValue() == 0) {
					String url = ivideo.getVideoUrl();
					File file = new File(url);

					if (file.exists()) {
						file.delete();
					}
				}
			}
		}

		sql = "delete from ivideo where chapterid in (select chapterid from chapter where bookid=?)";
		bookDao.update(sql, bookParams);

		List<Audios> la = new ArrayList<Audios>();
		sql = "select audiourl from audios where chapterid in (select chapterid from chapter where bookid=?)";

		// Recording files belong to their chapter and are deleted without a sharing check.
		la = audiosDao.query(sql, bookParams);
		for (int i = 0; i < la.size(); i++) {
			Audios au = la.get(i);
			if (au.getAudioUrl() != null) {
				String url = au.getAudioUrl();
				File file = new File(url);
				if (file.exists()) {
					file.delete();
				}
			}
		}

		sql = "delete from audios where chapterid in (select chapterid from chapter where bookid=?)";
		bookDao.update(sql, bookParams);

		List<Chapter> lc = new ArrayList<Chapter>();
		// Reads the chapter text paths so their files can be removed before the rows go.
		sql = "select chapterurl from chapter where chapterid in (select chapterid from chapter where bookid=?)";

		lc = chapterDao.query(sql, bookParams);
		for (int i = 0; i < lc.size(); i++) {
			Chapter c = lc.get(i);
			if (c.getChapterUrl() != null) {
				String url = c.getChapterUrl();
				File file = new File(url);
				if (file.exists()) {
					file.delete();
				}
			}
		}

		sql = "delete from chapter where chapterid in (select chapterid from chapter where bookid=?)";
		bookDao.update(sql, bookParams);

		// The book row must exist, since getImg is called on the result. The cover file is deleted
		// whether or not another row uses the same path.
		Book b = bookDao.get("select * from book where bookId=?", bookParams);
		String url = b.getImg();
		if (url != null) {
			File file = new File(url);
			if (file.exists()) {
				file.delete();
			}
		}

		sql = "delete from book where bookid=?";
		bookDao.update(sql, bookParams);

		List<BookSta> lsb = new ArrayList<BookSta>();
		Map<Long, List<Author>> mapau = new HashMap<Long, List<Author>>();

		// Fetches one entry at start with count 1 to refill the list after the removal.
		// Backslashes in the cover path become '/', and null counts become 0.
		lsb = bookStaServ.findPageByBookSta(Integer.valueOf(start), 1);
		for (int i = 0; i < lsb.size(); i++) {
			String img = lsb.get(i).getImg();
			if (img != null && !img.equals("")) {
				img = img.replace("\\", "/");
				lsb.get(i).setImg(img);
			}
			if (lsb.get(i).getAuthorCount() == null) {
				lsb.get(i).setAuthorCount((long) 0);
			}
			if (lsb.get(i).getRecordCount() == null) {
				lsb.get(i).setRecordCount((long) 0);
			}

			// Author rows are loaded only for books with more than one author, keyed by bookId in
			// the map that makeB receives.
			if (lsb.get(i).getAuthorCount() > 1) {
				List<Author> lsa = authorDao
						.query("SELECT * FROM author WHERE authorid IN (SELECT authorid FROM ba WHERE bookid ="
								+ lsb.get(i).getBookId() + ")", new String[0]);
				mapau.put(lsb.get(i).getBookId(), lsa);
			}

		}

		// Lowers both counters by one, drops the selected element, appends the refill HTML and
		// binds the click handler again on .bookd.
		rets = "$('#UBook').html(parseInt($('#UBook').text())-1);"
				+ "window.ToastClient.maketoast(\"删除成功!\");"
				+ "$('.recordSel').remove();"
				+ "$('#MainDiv').append('"
				+ viewMaker.makeB(lsb, mapau)
				+ "');"
				+ "$(\"#totalCount\").html(parseInt($(\"#totalCount\").text())-1);"
				+ "$('.bookd').bind('click', booksclick);";

		try {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					view.sendJavascript(rets); // 要执行的方法
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@JavascriptInterface
	public void getRepair(String chapterId, String timeperiod,
			String pageSize, String page) {
		Log.d("repairvar", chapterId + "," + pageSize + "," + page + ","
				+ timeperiod);

		rets = "";
		String startts = "";
		String endts = "";
		String sql;
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		SimpleDateFormat edf = new SimpleDateFormat("yyyy-MM-dd 23:59:59");

		Calendar rightNow = Calendar.getInstance();

		// timeperiod 0 covers today, 1 the last 7 days plus today, and 2 the last 30 days plus
		// today. The patterns print literal 00:00:00 and 23:59:59 around the date. Any other value
		// leaves startts empty, which switches off the date filter.
		if (Integer.valueOf(timeperiod) == 0) {
			startts = sdf.format(date);
			endts = edf.format(date);
		} else if (Integer.valueOf(timeperiod) == 1) {
			rightNow.setTime(date);
			rightNow.add(Calendar.DAY_OF_YEAR, -7);
			Date dt1 = rightNow.getTime();

			startts = sdf.format(dt1);
			endts = edf.format(date);
		} else if (Integer.valueOf(timeperiod) == 2) {
			rightNow.setTime(date);
			rightNow.add(Calendar.DAY_OF_YEAR, -30);
			Date dt1 = rightNow.getTime();

			startts = sdf.format(dt1);
			endts = edf.format(date);
		}

		// page -1 sends the count of current repairs first and then serves page 1, as in
		// listResource.
		if (Integer.valueOf(page) == -1) {
			int rcount = startts.equals("") ? repairDao.qfi("select count(*)  from repair where chapterid=? and iscur=1 ", new String[] { chapterId })
					: repairDao
					.qfi("select count(*)  from repair where chapterid=? and iscur=1 and createtime>=? and createtime<=? ",
							new String[] { chapterId, startts, endts });

			rets = "afterGetRepairs(" + rcount + "," + page + ");";
			page = "1";
		}

		List<Repair> lcur = new ArrayList<Repair>();
		if (!startts.equals("")) {
			sql = "select * from repair where chapterid=? and iscur=1 and createtime>=? and createtime<=? order by createtime desc";
			lcur = repairDao.findPage(sql, ((Integer.valueOf(page) - 1) * Integer
					.valueOf(pageSize)), Integer.valueOf(pageSize),
					new String[] { chapterId, startts, endts });
		} else {
			sql = "select * from repair where chapterid=? and iscur=1  order by createtime desc";
			lcur = repairDao.findPage(sql, ((Integer.valueOf(page) - 1) * Integer
					.valueOf(pageSize)), Integer.valueOf(pageSize),
					new String[] { chapterId });
		}

		// Finds the smallest start and largest end among the current repairs on this page.
		int minstart = 0;
		int maxend = 0;
		if (lcur.size() > 0) {
			minstart = lcur.get(0).getStart();
			maxend = lcur.get(0).getEnd();
		}

		for (int i = 0; i < lcur.size(); i++) {
			if (lcur.get(i).getStart() < minstart) {
				minstart = lcur.get(i).getStart();
			}
			if (lcur.get(i).getEnd() > maxend) {
				maxend = lcur.get(i).getEnd();
			}
		}

		int fadjustment = 0;
		if (lcur.size() > 0) {
			// Sums the length changes of current repairs that start before this page's first
			// repair. makeRepair receives it as the offset between stored positions and the
			// displayed text.
			sql = "select sum(adjustment) from repair where chapterid=? and  iscur=1 and start<?";
			fadjustment = repairDao.qfi(sql, new String[] { chapterId,
					String.valueOf(minstart) });
		}

		List<Repair> luncur = new ArrayList<Repair>();
		if (!startts.equals("")) {
			sql = "select * from repair where chapterid=? and iscur=0 and createtime>=? and createtime<=? order by createtime desc";
			luncur = repairDao.query(sql, new String[] { chapterId, startts,
					endts });
		} else {
			sql = "select * from repair where chapterid=? and iscur=0  order by createtime desc";
			luncur = repairDao.query(sql, new String[] { chapterId });
		}

		// 记录每个历史修复所属的当前修复
		for (int i = 0; i < luncur.size(); i++) {
			// Each past repair (iscur=0) is tied to the first current repair on this page whose
			// range contains it. The owner's repairId is stored in codeVar2 for makeRepair. A past
			// repair with no containing repair on the page keeps codeVar2 as it was.
			for (int j = 0; j < lcur.size(); j++) {
				if (luncur.get(i).getStart() >= lcur.get(j).getStart()
						&& luncur.get(i).getEnd() <= lcur.get(j).getEnd()) {
					luncur.get(i)
							.setCodeVar2(
									String.valueOf(lcur.get(j).getRepairId()));
					break;
				}
			}
		}

		Log.d("getrepair", fadjustment + " , " + lcur.size() + " , "
				+ luncur.size());

		rets += viewMaker.makeRepair(fadjustment, lcur, luncur);

		try {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					view.sendJavascript(rets); // 要执行的方法
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 保存样式
	@JavascriptInterface
	public void saveDecoration(String chapterId, String startCount,
			String endCount, String classStr) {
		String[] startCountArr = startCount.split(",");
		String[] endCountArr = endCount.split(",");
		String[] classStrArr = classStr.split(",");
		String sql;
		String ids = "";

		// The first start and the last end bound the cleared range. Every existing decoration
		// fully inside it is removed before the new ones are written, so the lists must run in
		// ascending order.
		String min = startCountArr[0];
		String max = endCountArr[endCountArr.length - 1];
		sql = "delete from decoration where chapterid=?"
				+ " and start>=? and end<=?";

		bookDao.update(sql, chapterId, min, max);
		for (int i = 0; i < endCountArr.length; i++) {
			// Class "0" means no style. No row is inserted, but an empty slot stays in ids so
			// positions still match the spans. For example classes "b,0,i" give ids like "12,,13".
			if (!classStrArr[i].equals("0")) {
				sql = "insert into decoration("
						+ "chapterId,start,end,decotype) values(?,?,?,?)";

				bookDao.update(sql, chapterId, startCountArr[i],
						endCountArr[i], classStrArr[i]);

				sql = "SELECT decoid FROM decoration ORDER BY decoid DESC LIMIT 0 , 1";
				if (i == 0) {
					ids += bookDao.qfl(sql, new String[0]);
				} else {
					ids += "," + bookDao.qfl(sql, new String[0]);
				}
			} else {
				if (i == 0) {
					ids += "";
				} else {
					ids += ",";
				}
			}
		}

		rets = "afterSetStyle('" + ids + "')";

		try {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					view.sendJavascript(rets);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 保存修复
	@JavascriptInterface
	public void saveRepair(String chapterId, String startCount,
			String endCount, String record, String orecord, String adjustment,
			String repairId) {
		// A repair replaces the text between startCount and endCount with record. orecord is the
		// text being replaced, and adjustment is the change in length. The steps below realign
		// every annotation of the chapter to the new text, and they run for both branches.
		String sql;
		String[] rangeParams = new String[] { chapterId, startCount, endCount };
		String[] shiftParams = new String[] { adjustment, chapterId, endCount };
		String[] overlapParams = new String[] { chapterId, endCount,
				startCount };
		String[] spanShiftParams = new String[] { adjustment, adjustment,
				chapterId, endCount };

		// Point annotations (recordings, attachments, comments and saved copies) whose startCount
		// is in (startCount, endCount] are deleted. Those after endCount move by adjustment. For
		// example replacing 10–20 with adjustment +3 deletes one at 15 and moves one at 25 to 28.
		sql = "delete from audios where chapterid=?"
				+ " and startCount>? and startCount<=?";
		bookDao.update(sql, rangeParams);
		sql = "update audios set startcount=startcount+?"
				+ " where chapterid=? and startCount>?";
		bookDao.update(sql, shiftParams);

		// overlapParams places endCount before startCount, so this deletes ranges that overlap the
		// edit. With an edit of 10–20, 5–12 is removed, while 2–10 and 20–30 are kept. Ranges
		// starting at or after endCount then move at both ends, so 20–30 becomes 23–33.
		sql = "delete from decoration where chapterid=?"
				+ " and not( (start>=?)or(end<=?))";
		bookDao.update(sql, overlapParams);
		sql = "update decoration set start=start+?,end=end+?"
				+ " where chapterid=?"
				+ " and  start>=?";
		bookDao.update(sql, spanShiftParams);

		sql = "delete from iaudio where chapterid=?"
				+ " and startCount>? and startCount<=?";
		bookDao.update(sql, rangeParams);
		sql = "update iaudio set startcount=startcount+?"
				+ " where chapterid=? and startCount>?";
		bookDao.update(sql, shiftParams);

		sql = "delete from ivideo where chapterid=?"
				+ " and startCount>? and startCount<=?";
		bookDao.update(sql, rangeParams);
		sql = "update ivideo set startcount=startcount+?"
				+ " where chapterid=? and startCount>?";
		bookDao.update(sql, shiftParams);

		sql = "delete from pics where chapterid=?"
				+ " and startCount>? and startCount<=?";
		bookDao.update(sql, rangeParams);
		sql = "update pics set startcount=startcount+?"
				+ " where chapterid=? and startCount>?";
		bookDao.update(sql, shiftParams);

		sql = "delete from record where chapterid=?"
				+ " and startCount>? and startCount<=?";
		bookDao.update(sql, rangeParams);
		sql = "update record set startcount=startcount+?"
				+ " where chapterid=? and startCount>?";
		bookDao.update(sql, shiftParams);

		sql = "delete from savedaudio where chapterid=?"
				+ " and startCount>? and startCount<=?";
		bookDao.update(sql, rangeParams);
		sql = "update savedaudio set startcount=startcount+?"
				+ " where chapterid=? and startCount>?";
		bookDao.update(sql, shiftParams);

		sql = "delete from savedrecord where chapterid=?"
				+ " and startCount>? and startCount<=?";
		bookDao.update(sql, rangeParams);
		sql = "update savedrecord set startcount=startcount+?"
				+ " where chapterid=? and startCount>?";
		bookDao.update(sql, shiftParams);

		sql = "delete from savedUnderline where chapterid=?"
				+ " and not( (startCount>=?)or(endCount<=?))";
		bookDao.update(sql, overlapParams);
		sql = "update savedUnderline set startCount=startCount+?"
				+ ",endCount=endCount+? where chapterid=?"
				+ " and  startCount>=?";
		bookDao.update(sql, spanShiftParams);

		sql = "delete from  Underline where chapterid=?"
				+ " and not( (startCount>=?)or(endCount<=?))";
		bookDao.update(sql, overlapParams);
		sql = "update  Underline set startCount=startCount+?"
				+ ",endCount=endCount+? where chapterid=?"
				+ " and  startCount>=?";
		bookDao.update(sql, spanShiftParams);

		// repairId -1 records a new repair; any other value undoes that repair. Stored repairs use
		// positions in the text before any current repair, while startCount and endCount arrive in
		// positions of the displayed text.
		if (Integer.valueOf(repairId) == -1) {
			List<Repair> lrp = new ArrayList<Repair>();
			sql = "select * from repair where chapterid=?"
					+ " and iscur=1" + " order by start";

			lrp = repairDao.query(sql, new String[] { chapterId });

			Integer totalAdjustment = 0;
			Integer startTotalAdjustment = 0;
			List<Repair> comlrp = new ArrayList<Repair>();

			// Sums the adjustments of current repairs that end before the new start. Each end is
			// compared as shown, meaning stored end plus earlier adjustments plus its own. For
			// example a repair 5–8 with +2 shows its end at 10, so an edit at shown 20–25 has
			// startTotalAdjustment 2.
			for (int i = 0; i < lrp.size(); i++) {
				Repair repair = lrp.get(i);
				if (repair.getEnd() + startTotalAdjustment
						+ repair.getAdjustment() < Integer.valueOf(startCount)) {
					startTotalAdjustment += repair.getAdjustment();
				}
			}

			boolean endBehind = false;
			boolean startBefore = false;

			// Sorts each current repair by its shown range against the new edit. It may contain
			// the whole edit (both flags), contain only the edit's start (startBefore), contain
			// only its end (endBehind), or lie inside the edit (no flag). totalAdjustment builds
			// up in start order, so each range is compared in shown positions.
			for (int i = 0; i < lrp.size(); i++) {
				Repair repair = lrp.get(i);

				if (repair.getStart()
						+ totalAdjustment <= Integer
						.valueOf(startCount)
						&& repair.getEnd() + totalAdjustment
								+ repair.getAdjustment() >= Integer
								.valueOf(endCount)) {//在一个标记之间

					comlrp.add(repair);
					endBehind = true;
					startBefore = true;

				} else if (repair.getStart()
						+ totalAdjustment <= Integer
						.valueOf(startCount)
						&& repair.getEnd() + repair.getAdjustment()
								+ totalAdjustment >= Integer
								.valueOf(startCount)) {//在从前一个标记标记之间

					comlrp.add(repair);
					startBefore = true;

				} else if (repair.getStart()
						+ totalAdjustment <= Integer
						.valueOf(endCount)
						&& repair.getEnd() + repair.getAdjustment()
								+ totalAdjustment >= Integer
								.valueOf(endCount)) {//在从前一个标记标记到后一个标记之间

					comlrp.add(repair);
					endBehind = true;

				} else if (repair.getStart()
						+ totalAdjustment > Integer
						.valueOf(startCount)
						&& repair.getEnd() + repair.getAdjustment()
								+ totalAdjustment < Integer
								.valueOf(endCount)) {//小于一个标记

					comlrp.add(repair);
				}

				totalAdjustment += repair.getAdjustment();
			}

			// With no overlap, both ends are converted to stored positions. In the 5–8 example, an
			// edit at 20–25 is stored as 18–23.
			if (comlrp.size() == 0) {
				startCount = String.valueOf(Integer.valueOf(startCount)
						- startTotalAdjustment);
				endCount = String.valueOf(Integer.valueOf(endCount)
						- startTotalAdjustment);
			} else {
				// When the edit only covers inner repairs, it absorbs them. Their adjustments are
				// added to its own, and the end is converted after including them, so the new row
				// stands for all of them.
				if (!startBefore && !endBehind) {
					startCount = String.valueOf(Integer.valueOf(startCount)
							- startTotalAdjustment);

					for (int i = 0; i < comlrp.size(); i++) {
						startTotalAdjustment += comlrp.get(i).getAdjustment();
						adjustment = String.valueOf(Integer.valueOf(adjustment) + comlrp.get(i).getAdjustment());
					}

					endCount = String.valueOf(Integer.valueOf(endCount)
							- startTotalAdjustment);
				} else if (startBefore && !endBehind) {
					// The start lies inside an earlier repair. That repair's text before the edit
					// point is prepended, and the new row starts where it starts. For example A at
					// 10–14 with +2 and record "abcdef", edited at shown 13–18 with "XY", gives
					// insertStr "abc", range 10–16, record "abcXY" and adjustment 5-6=-1.
					int insertCount = Integer.valueOf(startCount)
							- startTotalAdjustment
							- comlrp.get(0).getStart();
					String insertStr = comlrp.get(0).getRecord()
							.substring(0, insertCount);
					for (int i = 0; i < comlrp.size(); i++) {
						startTotalAdjustment += comlrp.get(i).getAdjustment();
					}

					startCount = String.valueOf(comlrp.get(0).getStart());
					endCount = String.valueOf(Integer.valueOf(endCount)
							- startTotalAdjustment);

					orecord = insertStr + orecord;
					record = insertStr + record;
					adjustment = String.valueOf(record.length()
							- (Integer.valueOf(endCount) - Integer
									.valueOf(startCount)));
				} else if (!startBefore && endBehind) {
					startCount = String.valueOf(Integer.valueOf(startCount)
							- startTotalAdjustment);
					for (int i = 0; i < comlrp.size(); i++) {
						startTotalAdjustment += comlrp.get(i).getAdjustment();
					}

					// The end lies inside a later repair. The tail of its replacement text after
					// the edit end is appended, and the new row ends at that repair's stored end.
					// strlen is the length of that repair's text in the current version, and
					// appendCount is how much of it lies past endCount.
					int appendCount = comlrp.get(comlrp.size() - 1).getEnd()
							+ startTotalAdjustment - Integer.valueOf(endCount);
					int strlen = comlrp.get(comlrp.size() - 1).getEnd()
							- comlrp.get(comlrp.size() - 1).getStart()
							+ comlrp.get(comlrp.size() - 1).getAdjustment();
					String appendStr = comlrp.get(comlrp.size() - 1)
							.getRecord().substring(strlen - appendCount);

					endCount = String.valueOf(comlrp.get(comlrp.size() - 1)
							.getEnd());

					orecord += appendStr;
					record += appendStr;
					adjustment = String.valueOf(record.length()
							- (Integer.valueOf(endCount) - Integer
									.valueOf(startCount)));
				} else if (startBefore && endBehind) {
					int insertCount = Integer.valueOf(startCount)
							- startTotalAdjustment
							- comlrp.get(0).getStart();
					String insertStr = comlrp.get(0).getRecord()
							.substring(0, insertCount);
					for (int i = 0; i < comlrp.size(); i++) {
						startTotalAdjustment += comlrp.get(i).getAdjustment();
					}

					int appendCount = comlrp.get(comlrp.size() - 1).getEnd()
							+ startTotalAdjustment - Integer.valueOf(endCount);
					int strlen = comlrp.get(comlrp.size() - 1).getEnd()
							- comlrp.get(comlrp.size() - 1).getStart()
							+ comlrp.get(comlrp.size() - 1).getAdjustment();
					String appendStr = comlrp.get(comlrp.size() - 1)
							.getRecord().substring(strlen - appendCount);

					startCount = String.valueOf(comlrp.get(0).getStart());
					endCount = String.valueOf(comlrp.get(comlrp.size() - 1)
							.getEnd());

					orecord = insertStr + orecord + appendStr;
					record = insertStr + record + appendStr;
					adjustment = String.valueOf(record.length()
							- (Integer.valueOf(endCount) - Integer
									.valueOf(startCount)));
				}

				// Overlapped repairs become history (iscur=0) rather than being deleted, so an
				// undo can restore them.
				for (int i = 0; i < comlrp.size(); i++) {
					sql = "update repair set iscur=0 where repairid="
							+ comlrp.get(i).getRepairId();
					repairDao.update(sql);
				}
			}
			Date date = new Date();
			String dates = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
					.format(date);
			sql = "insert into repair(chapterid,start,end,iscur,record,orecord,adjustment,createtime)"
					+ "values(?,?,?,1,?,?,?,?)";
			bookDao.update(sql, chapterId, startCount, endCount, record,
					orecord, adjustment, dates);
		} else {// 撤回
			List<Repair> lrp = new ArrayList<Repair>();
			Repair rep;

			rep = repairDao.get(
					"select * from repair where repairId=?",
					new String[] { repairId });

			if (rep != null) {
				// Loads the past repairs inside the range of the repair being undone, largest
				// first and newest first among equal sizes. The largest is restored first and its
				// range becomes the covered span.
				lrp = repairDao
						.query("select * from repair where chapterid=? and iscur=0 and start>=? and end<=? order by (end-start) desc ,createtime desc",
								new String[] { chapterId, String.valueOf(rep.getStart()),
										String.valueOf(rep.getEnd()) });
				List<Long> ll = new ArrayList<Long>();
				Integer minstart = 0;
				Integer maxend = 0;

				if (lrp.size() > 0) {
					minstart = lrp.get(0).getStart();
					maxend = lrp.get(0).getEnd();

					ll.add(lrp.get(0).getRepairId());
				}
				// Going down in size, an unmarked repair first marks every later one inside the
				// covered span with codeVar1 "1", so later passes skip them. If the repair reaches
				// outside the span, its range becomes the new span and it is restored as well.
				for (int i = 1; i < lrp.size(); i++) {
					if (lrp.get(i).getCodeVar1() == null) {
						for (int j = i + 1; j < lrp.size(); j++) {
							if (lrp.get(j).getStart() >= minstart
									&& lrp.get(j).getEnd() <= maxend) {
								lrp.get(j).setCodeVar1("1");
							}
						}

						if (lrp.get(i).getStart() < minstart
								|| lrp.get(i).getEnd() > maxend) {
							minstart = lrp.get(i).getStart();
							maxend = lrp.get(i).getEnd();

							ll.add(lrp.get(i).getRepairId());
						}
					}
				}

				// The undone repair is deleted and the chosen past repairs become current again.
				// The page then reloads the repair list through getRepair(-1).
				sql = "delete from repair where repairid=?";
				bookDao.update(sql, repairId);

				if (ll.size() > 0) {
					StringBuilder ids = new StringBuilder();
					boolean flag = false;
					for (Long l : ll) {
						if (flag) {
							ids.append(",");
						} else {
							flag = true;
						}
						ids.append(String.valueOf(l));
					}

					sql = "update repair set iscur=1 where repairid in ("
							+ ids + ")";
					repairDao.update(sql);
				}

				rets = "getRepair(-1);";

				try {
					Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							view.sendJavascript(rets); // 要执行的方法
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				rets = "window.ToastClient.maketoast(\"数据有误!\");";

				try {
					Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							view.sendJavascript(rets); // 要执行的方法
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	@JavascriptInterface
	public void updateCover(String bookId, String resurl) {
		bookDao.update("update book set img=? where bookid=?", resurl,
				bookId);
	}

	@JavascriptInterface
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void CCopy(String cs) {
		// The check is strictly greater than HONEYCOMB, so that level itself still uses the older
		// text clipboard API.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager c = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			c.setPrimaryClip(ClipData.newPlainText("text", cs));

		} else {
			android.text.ClipboardManager c = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			c.setText(cs);
		}
		rets = "window.ToastClient.maketoast(\"已经复制!\");";
		try {
			Handler handler = new Handler();
			handler.post(new Runnable() {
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
	public void loadUrl(String url) {
		view.loadUrl(url);
	}

	@JavascriptInterface
	public void checkDownload(String bookId) {
		Long hc = bookDao.qfl(
				"select count(*) from book where sbookid =?", new String[] { bookId });

		// A book already stored locally with this sbookid gets an incremental download; otherwise
		// a full download starts.
		if (hc > 0) {
			rets = "incrementalDownload(" + bookId + ");";
		} else {
			rets = "startDownloadBook(" + bookId + ");";
		}

		try {
			Handler handler = new Handler();
			handler.post(new Runnable() {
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
	public void uploadlog(String bookId) {
		// The left join keeps log rows whose chapter no longer exists; their chapter name comes
		// back null. Each line shows the upload time and the escaped chapter name, and the HTML is
		// placed inside a single-quoted script string.
		String sql = "select a.*,b.chaptername from (select * from  uploadlog where chapterid in(select chapterid from chapter where bookid=?"
				+ ")) a left join chapter b on a.chapterid=b.chapterid";

		List<Uploadlog> lul = new ArrayList<Uploadlog>();
		lul = uploadlogDao.query(sql, new String[] { bookId });

		String content = "书籍上传日志<br>";

		if (lul != null && lul.size() > 0) {
			StringBuffer DivStr = new StringBuffer();

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (int i = 0; i < lul.size(); i++) {
				DivStr.append(df.format(lul.get(i).getUpTime()) + "   "
						+ ViewMaker.escapeHtml(lul.get(i).getChapterName()) + "<br>");
			}

			content += DivStr.toString();
		}

		rets = "$('#msg').html('" + content + "');";

		try {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					view.sendJavascript(rets);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置用户登录
	@JavascriptInterface
	public void setuser(String uname, String upassword) {
		// Deleting first keeps the user table at the single pair given here.
		bookDao.update("delete from user");
		bookDao.update("insert into user values(?,?)", uname, upassword);
	}

	@JavascriptInterface
	public void SaveFlagRecord(String chapterId, String startCount,
			String record) {
		String sql = "select count(*) from record where chapterId=?"
				+ " and flag=1";
		// A chapter holds at most one flag=1 comment. The first save inserts it with its text, and
		// later saves move only its position and time, leaving the text unchanged.
		if (recordDao.qfl(sql, new String[] { chapterId }) == 0) {
			sql = "insert into record ("
					+ "   chapterId , startCount ,record,flag,addTime) values("
					+ "?,?,?,1,strftime('%Y-%m-%d %H:%M:%f','now','localtime'))  ";
			bookDao.update(sql, chapterId, startCount, record);
		} else {
			sql = "update record set startcount=?"
					+ ",addtime=strftime('%Y-%m-%d %H:%M:%f','now','localtime') "
					+ "where chapterId=? and flag=1";
			bookDao.update(sql, startCount, chapterId);
		}
	}

	@JavascriptInterface
	public void netSaveFlagRecord(String userId, String chapterId,
			String startCount, String record, String pagetime, String insteadId)
			throws IOException {
		Log.d("netSaveFlagRecord", userId + " " + chapterId + " " + startCount
				+ " " + record + " " + pagetime + " " + insteadId);

		// Posts the same flag as a UTF-8 form to the server. The response is not read, and only
		// the two caught exception types are absorbed; other IOExceptions propagate to the caller.
		String uriAPI = MainActivity.httpPath + "/action/SaveFlagRecord.do";

		try {
			HttpPost httpRequest = new HttpPost(uriAPI);
			List<NameValuePair> netParams = new ArrayList<NameValuePair>();

			netParams.add(new BasicNameValuePair("userId", userId));
			netParams.add(new BasicNameValuePair("startCount", startCount));
			netParams.add(new BasicNameValuePair("chapterId", chapterId));
			netParams.add(new BasicNameValuePair("record", record));
			netParams.add(new BasicNameValuePair("pagetime", pagetime));
			netParams.add(new BasicNameValuePair("insteadId", insteadId));
			httpRequest.setEntity(new UrlEncodedFormEntity(netParams, "UTF-8"));

			new DefaultHttpClient().execute(httpRequest);

			Log.d("netSaveFlagRecord2", userId + " " + chapterId + " "
					+ startCount + " " + record + " " + pagetime + " "
					+ insteadId);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
}
