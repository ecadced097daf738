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

	public void setFileConf(FileConf fl);

	// 获得文件
	public String getChapterStr(Long l);

	// 获得章节内片段
	public String[] getChapterStrArr(Long l);

	// 下划线列表
	public void setUList(Long chapterId, List<Integer> ulpeg,
			List<Integer> uling, List<Long> timerange);

	// dialog位置
	public void setDList(Long chapterId, List<Integer> dlpeg,
			List<Integer> dling, List<Long> dlmap, List<Integer> dlstate);

	// 插入图片
	public void setMapPic(Long bookId, List<Integer> pegs,
			List<Pics> mapPicPegList);

	// 插入视频
	public void setMapVideo(Long bookId, List<Integer> pegs,
			List<IVideo> mapVideoPegList);

	// 插入音频

	public void setMapIAudio(Long bookId, List<Integer> pegs,
			List<IAudio> mapIAudioPegList);


	public void setMapSDRecordAudio(Long bookId, List<Integer> pegs,
			List<RecordAudio> mapIRecordAudioPegList);

	// 插入音频

	public void setMapRecordAudio(Long bookId, List<Integer> pegs,
			List<RecordAudio> mapIRecordAudioPegList);

	// main顶部html
	public String getSimpleMainHtml(Long bookId, Integer page, String AccountId)
			throws UnsupportedEncodingException;

	// html
	public String getMainHtml(Long bookId, Integer page, String AccountId,
			String OtherAccountId) throws UnsupportedEncodingException;

	public Date getVersionTime(Long bookId);

	public String getChapterTitle(Long bookId);


}
