package com.book.controller;
import android.os.Handler;

import com.book.dao.implement.AudiosDAOImpl;
import com.book.dao.implement.BookDAOImpl;
import com.book.dao.implement.ChapterDAOImpl;
import com.book.dao.implement.IAudioDAOImpl;
import com.book.dao.implement.IVideoDAOImpl;
import com.book.dao.implement.PicsDAOImpl;
import com.book.model.Audios;
import com.book.model.Chapter;
import com.book.model.IAudio;
import com.book.model.IVideo;
import com.book.model.Pics;
import com.utils.FileConf;

import java.io.File;
import java.util.List;

import org.apache.cordova.CordovaWebView;

// Deletion of a book or a chapter: removes the related database rows and the
// media and text files stored for them.
public class DownloadControll{
	private CordovaWebView view = null;
	private String rets = "";
	private BookDAOImpl bookDao;
	private ChapterDAOImpl chapterDao;
	private FileConf fileConf;
	public void delBook(String bookId){

		//根据id删除书籍数据,连带删除图片音频，视频资源
		bookId = numericId(bookId);
		AudiosDAOImpl audiosDao = new AudiosDAOImpl();
		IAudioDAOImpl iAudioDao = new IAudioDAOImpl();
		IVideoDAOImpl iVideoDao = new IVideoDAOImpl();
		PicsDAOImpl picsDao = new PicsDAOImpl();
		// Dependent tables are cleared while the chapter rows still exist, because each statement
		// finds its chapters through the chapter table by bookid.
		String sql = "delete from record where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		sql = "delete from underline where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		sql = "delete from repair where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		sql = "delete from decoration where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		sql = "delete from savedRecord where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		sql = "delete from savedunderline where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		sql = "delete from savedaudio where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		//图片，只被引用一次的文件才删除

		List<Pics> lp=picsDao.query("select picurl ,count(picurl)as countUrl from pics where chapterid in (select chapterid from chapter where bookid="+ bookId + ") group by picurl",new String[0]);
		if(lp!=null){
			for(int i=0;i<lp.size();i++){
				Pics pics =lp.get(i);
				if(pics.getPicUrl()!=null && pics.getCountUrl()==1){
					String url = pics.getPicUrl();
					File file = new File(this.fileConf.getFResDir()+url);
					if(file.exists())file.delete();
				}
			}

		}
		// Runs after the lookup, which needs these rows to find the file names.
		sql = "delete from pics where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		//全文朗读
		List<IAudio> li = iAudioDao.query("select audiourl ,count(audiourl)as countUrl from Iaudio where chapterid in (select chapterid from chapter where bookid="+ bookId + ") group by audiourl",new String[0]);
		if(li!=null){
			for(int i=0;i<li.size();i++){
				IAudio iaudio = li.get(i);
				if(iaudio.getAudioUrl()!=null && iaudio.getCountUrl()==1){
					String url = iaudio.getAudioUrl();
					File file = new File(this.fileConf.getFResDir()+url);
					if(file.exists())file.delete();
				}
			}

		}
		sql = "delete from iaudio where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		//全文视频
		List<IVideo> lv = iVideoDao.query("select videourl ,count(videourl)as countUrl from Ivideo where chapterid in (select chapterid from chapter where bookid="+ bookId + ") group by videourl",new String[0]);
		if(lv!=null){
			for(int i=0;i<lv.size();i++){
				IVideo ivideo = lv.get(i);
				if(ivideo.getVideoUrl()!=null && ivideo.getCountUrl()==1){
					String url = ivideo.getVideoUrl();
					File file = new File(this.fileConf.getFResDir()+url);
					if(file.exists())file.delete();
				}
			}

		}
		sql = "delete from ivideo where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		//分章节音频
		List<Audios> la = audiosDao.query("select audiourl from audios where chapterid in (select chapterid from chapter where bookid="+ bookId + ")",new String[0]);
		// Every listed file is removed, with no per-file reference count.
		for(int i=0;i<la.size();i++){
			Audios au = la.get(i);
			if(au.getAudioUrl()!=null){
				String url = au.getAudioUrl();
				File file = new File(this.fileConf.getFResDir()+url);
				if(file.exists())file.delete();
			}
		}
		sql = "delete from audios where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		//文件删除
		List<Chapter> lc = chapterDao.query("select chapterurl from chapter where chapterid in (select chapterid from chapter where bookid="+ bookId + ")",new String[0]);
		for(int i=0;i<lc.size();i++){
			Chapter c = lc.get(i);
			if(c.getChapterUrl()!=null){
				String url = c.getChapterUrl();
				File file = new File(this.fileConf.getFTxtDir()+url);
				if(file.exists())file.delete();
			}
		}

		// Chapter rows go last among the children, since every earlier subquery selects through
		// them. The book row follows.
		sql = "delete from chapter where chapterid in (select chapterid from chapter where bookid="+ bookId + ")";
		this.bookDao.update(sql);
		sql = "delete from book where bookid="+ bookId;
		this.bookDao.update(sql);
		rets = "navigator.notification.alert(\"删除成功!\", function(){$('.recordSel').remove();}  , \"提示\", \"确定\");";
		try {
			// The Handler binds to the calling thread's Looper. On a thread without one the
			// constructor throws, so the alert is skipped, but the deletions already made stay
			// made.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Runs later on that Looper's thread and reads the field at that time.
					view.sendJavascript(rets);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as delBook for a single chapter, without removing a book row and without sending
	 * a notification.
	 */
	public void delChapter(String chapterId){
			//根据id删除章节数据
			chapterId = numericId(chapterId);
			AudiosDAOImpl audiosDao = new AudiosDAOImpl();
			IAudioDAOImpl iAudioDao = new IAudioDAOImpl();
			IVideoDAOImpl iVideoDao = new IVideoDAOImpl();
			PicsDAOImpl picsDao = new PicsDAOImpl();
			String sql = "delete from record where chapterid="+ chapterId;
			this.bookDao.update(sql);
			sql = "delete from underline where chapterid="+ chapterId;
			this.bookDao.update(sql);
			sql = "delete from repair where chapterid="+ chapterId;
			this.bookDao.update(sql);
			sql = "delete from decoration where chapterid="+ chapterId;
			this.bookDao.update(sql);
			sql = "delete from savedRecord where chapterid="+ chapterId;
			this.bookDao.update(sql);
			sql = "delete from savedunderline where chapterid="+ chapterId;
			this.bookDao.update(sql);
			sql = "delete from savedaudio where chapterid="+ chapterId;
			this.bookDao.update(sql);
			//图片，只被引用一次的文件才删除
			List<Pics> lp=picsDao.query("select picurl ,count(picurl)as countUrl from pics where chapterid="+ chapterId + " group by picurl",new String[0]);
			if(lp!=null){
				for(int i=0;i<lp.size();i++){
					Pics pics =lp.get(i);
					if(pics.getPicUrl()!=null && pics.getCountUrl()==1){
						String url = pics.getPicUrl();
						File file = new File(this.fileConf.getFResDir()+url);
						if(file.exists())file.delete();
					}
				}

			}
			sql = "delete from pics where chapterid="+ chapterId ;
			this.bookDao.update(sql);
			//全文朗读
			List<IAudio> li = iAudioDao.query("select audiourl ,count(audiourl)as countUrl from Iaudio where chapterid="+ chapterId + " group by audiourl",new String[0]);
			if(li!=null){
				for(int i=0;i<li.size();i++){
					IAudio iaudio = li.get(i);
					if(iaudio.getAudioUrl()!=null && iaudio.getCountUrl()==1){
						String url = iaudio.getAudioUrl();
						File file = new File(this.fileConf.getFResDir()+url);
						if(file.exists())file.delete();
					}
				}

			}
			sql = "delete from iaudio where chapterid="+ chapterId ;
			this.bookDao.update(sql);
			//全文视频
			List<IVideo> lv = iVideoDao.query("select videourl ,count(videourl)as countUrl from Ivideo where chapterid="+ chapterId + " group by videourl",new String[0]);
			if(lv!=null){
				for(int i=0;i<lv.size();i++){
					IVideo ivideo = lv.get(i);
					if(ivideo.getVideoUrl()!=null && ivideo.getCountUrl()==1){
						String url = ivideo.getVideoUrl();
						File file = new File(this.fileConf.getFResDir()+url);
						if(file.exists())file.delete();
					}
				}

			}
			sql = "delete from ivideo where chapterid="+ chapterId ;
			this.bookDao.update(sql);
			//分章节音频
			List<Audios> la = audiosDao.query("select audiourl from audios where chapterid="+ chapterId,new String[0]);
			for(int i=0;i<la.size();i++){
				Audios au = la.get(i);
				if(au.getAudioUrl()!=null){
					String url = au.getAudioUrl();
					File file = new File(this.fileConf.getFResDir()+url);
					if(file.exists())file.delete();
				}
			}
			sql = "delete from audios where chapterid="+ chapterId ;
			this.bookDao.update(sql);
			//文件删除
			List<Chapter> lc = chapterDao.query("select chapterurl from chapter where chapterid="+ chapterId,new String[0]);
			for(int i=0;i<lc.size();i++){
				Chapter c = lc.get(i);
				if(c.getChapterUrl()!=null){
					String url = c.getChapterUrl();
					File file = new File(this.fileConf.getFTxtDir()+url);
					if(file.exists())file.delete();
				}
			}

			sql = "delete from chapter where chapterid="+ chapterId ;
			this.bookDao.update(sql);
	}

	/**
	 * Trims the id and requires it to parse as a long. Otherwise NumberFormatException propagates
	 * before any row or file is touched. The trimmed text is returned, not the parsed number, so "
	 * 007 " becomes "007". A null id throws NullPointerException.
	 */
	private static String numericId(String id){
		String value = id.trim();
		Long.parseLong(value);
		return value;
	}
}
