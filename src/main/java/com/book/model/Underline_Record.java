/*
 * Combines an underline's position and note text with the ids of related record, audio and saved
 * entries, plus chapter, user, flag and lock values, into one mutable bean. Each field has exactly
 * one getter and one setter that only read or write it, and all fields start as null. This class
 * does not implement Serializable, unlike most of the model beans here.
 */
package com.book.model;

import java.util.Date;

public class Underline_Record {
   
    private  Long        underlineId;  //划线id
    /**
     * recordId, audioId and the three saved ids are independent nullable links, and this class
     * never fills one from another.
     */
    private  Long        recordId;
    private  Long        audioId;
    private  Long        savedAudioId;
    private  Long        savedRecordId ;
    private  Long        savedUnderlineId ;
    private  Long        chapterId;       //对应的章节id
    private  Integer  startCount;      //划线序列起始值
    private  Integer  endCount;        //划线序列结束值
    private  String     record;              //笔记内容
    private  String     userName;       //修改记录和划线的user
    /**
     * sUserName is kept apart from userName, and getsUserName maps it to the property sUserName.
     */
    private  String     sUserName;
    private  String     chapterName;    //对应的章节名称
    private  String     chapterUrl;     //对应的章节url
    private  String     audioUrl;
    /**
     * getLTime and setLTime expose this lower-case field as the property LTime, because
     * introspection keeps two leading capitals unchanged.
     */
    private  Integer  lTime;
    private  Date        addTime;           //加线时间
    /**
     * flag and Locked are plain Integers, and no range or set of values is enforced on them here.
     */
    private  Integer    flag;
    /**
     * Despite the capital letter, this field is reached as the property locked through getLocked
     * and setLocked.
     */
    private  Integer    Locked;    
    private  String		codeVar1;
    
     
    
	public String getCodeVar1() {
		return codeVar1;
	}
	public void setCodeVar1(String codeVar1) {
		this.codeVar1 = codeVar1;
	}
	public Integer getLocked() {
		return Locked;
	}
	public void setLocked(Integer locked) {
		Locked = locked;
	}
	public Long getAudioId() {
		return audioId;
	}
	public void setAudioId(Long audioId) {
		this.audioId = audioId;
	}
	public String getAudioUrl() {
		return audioUrl;
	}
	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}
	
	public Integer getLTime() {
		return lTime;
	}
	/**
	 * The parameter is named time, which differs from lTime, so the assignment needs no this.
	 */
	public void setLTime(Integer time) {
		lTime = time;
	}
	public Long getSavedAudioId() {
		return savedAudioId;
	}
	public void setSavedAudioId(Long savedAudioId) {
		this.savedAudioId = savedAudioId;
	}
	public Long getChapterId() {
		return chapterId;
	}
	public void setChapterId(Long chapterId) {
		this.chapterId = chapterId;
	}
	public Long getUnderlineId() {
		return underlineId;
	}
	public void setUnderlineId(Long underlineId) {
		this.underlineId = underlineId;
	}
	public Long getRecordId() {
		return recordId;
	}
	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}
	public Integer getStartCount() {
		return startCount;
	}
	public void setStartCount(Integer startCount) {
		this.startCount = startCount;
	}
	public Integer getEndCount() {
		return endCount;
	}
	public void setEndCount(Integer endCount) {
		this.endCount = endCount;
	}
	public String getRecord() {
		return record;
	}
	public void setRecord(String record) {
		this.record = record;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getChapterName() {
		return chapterName;
	}
	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}
	public String getChapterUrl() {
		return chapterUrl;
	}
	public void setChapterUrl(String chapterUrl) {
		this.chapterUrl = chapterUrl;
	}
	public Date getAddTime() {
		return addTime;
	}
	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}
	public Long getSavedUnderlineId() {
		return savedUnderlineId;
	}
	public void setSavedUnderlineId(Long savedUnderlineId) {
		this.savedUnderlineId = savedUnderlineId;
	}
	public Long getSavedRecordId() {
		return savedRecordId;
	}
	public void setSavedRecordId(Long savedRecordId) {
		this.savedRecordId = savedRecordId;
	}
	public String getsUserName() {
		return sUserName;
	}
	public void setsUserName(String sUserName) {
		this.sUserName = sUserName;
	}
	public Integer getFlag() {
		return flag;
	}
	public void setFlag(Integer flag) {
		this.flag = flag;
	}
    
    
   
    
}
