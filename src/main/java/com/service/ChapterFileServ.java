/*
 * Declares chapter content operations: reading a chapter's text whole or as fragments, registering
 * position lists for underlines, dialogs, pictures, videos and audio items, and rendering the
 * chapter as HTML for a given width, fonts and mode. The set methods pair lists of positions with
 * matching ids, types or media items, all keyed by chapter id. The two HTML getters declare
 * UnsupportedEncodingException.
 */
package com.service;

import com.book.model.IAudio;
import com.book.model.IVideo;
import com.book.model.Pics;
import com.book.model.RecordAudio;
import com.utils.FileConf;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

public interface ChapterFileServ {

	/**
	 * Supplies the FileConf object an implementation works with.
	 */
	public void setFileConf(FileConf fileConf);

	// 获得文件
	public String getChapterStr(Long chapterId);

	// 获得章节内片段
	public String[] getChapterStrArr(Long chapterId);

	// 下划线列表
	public void setUList(Long chapterId, List<Integer> listStart,
			List<Integer> listEnd, List<Long> listUid);

	// dialog位置
	public void setDList(Long chapterId, List<Integer> listDStart,
			List<Integer> listDEnd, List<Long> listDid, List<Integer> listDType);

	// 插入图片
	public void setMapPic(Long chapterId, List<Integer> listPicPlace,
			List<Pics> listPic);

	// 插入视频
	public void setMapVideo(Long chapterId, List<Integer> listVideoPlace,
			List<IVideo> listVideo);

	// 插入音频

	public void setMapIAudio(Long chapterId, List<Integer> listIAPlace,
			List<IAudio> listIAudio);


	/**
	 * Same shape as the other audio setters: insertion positions paired with RecordAudio items,
	 * here for the SD record variant.
	 */
	public void setMapSDRecordAudio(Long chapterId, List<Integer> listSDRAPlace,
			List<RecordAudio> listSDRA);

	// 插入音频

	public void setMapRecordAudio(Long chapterId, List<Integer> listRAPlace,
			List<RecordAudio> listRA);

	// main顶部html
	public String getSimpleMainHtml(Long chapterId, Integer cwidth, String fonts)
			throws UnsupportedEncodingException;

	// html
	public String getMainHtml(Long chapterId, Integer cwidth, String fonts,
			String mode) throws UnsupportedEncodingException;

	/**
	 * Returns a Date tied to the given chapter, named as its version time.
	 */
	public Date getVersionTime(Long chapterId);

	/**
	 * Returns the chapter's title text for the given id.
	 */
	public String getChapterTitle(Long chapterId);


}
