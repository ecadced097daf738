/*
 * Declares per-chapter maps from a Long key to a String for pictures, audio, SD recordings and
 * video.
 */
package com.service;

import java.util.Map;

public interface URServ {
//pics列表
	public Map<Long, String> getMapPics(Long chapterId);

	//audio列表
	public Map<Long, String> getMapAudio(Long chapterId);
	
	//sdrecord列表
	public Map<Long, String> getMapSDRecord(Long chapterId);
	
	//video列表
	public Map<Long, String> getMapVideo(Long chapterId);

}
