package com.service;

import java.util.Map;

public interface URServ {
//pics列表
	public Map<Long, String> getMapPics(Long bookId);

	//audio列表
	public Map<Long, String> getMapAudio(Long bookId);
	
	//sdrecord列表
	public Map<Long, String> getMapSDRecord(Long bookId);
	
	//video列表
	public Map<Long, String> getMapVideo(Long bookId);

}
