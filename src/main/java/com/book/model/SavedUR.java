/*
 * Gathers the ids and details of a record, an underline and an audio entry, together with chapter
 * and book data, into one flat bean, so a single object can carry all three kinds of saved item.
 * Every field has a getter and setter that only reads or writes it, and every field stays null
 * until set. Unlike the Serializable model beans, this class does not implement Serializable, so
 * it cannot go through Java object serialization. Several fields are declared after the methods
 * that use them, which Java allows because a field declared anywhere in the class body is visible
 * to all its methods.
 */
package com.book.model;

import java.util.Date;

public class SavedUR {
    
    /**
     * Property names come from the accessors, not from the field spelling. getORecordId keeps the
     * property ORecordId because its first two letters are uppercase, while getMoRecordId yields
     * moRecordId for the field MORecordId.
     */
    private Long ORecordId;
    private Long MORecordId;
    private Long SavedRecordId;
    private Long OUnderlineId;
    private Long MOUnderlineId;
    private Long SavedUnderlineId;
    private String record;
    /**
     * sUserName and userName are separate values with separate accessors, and getsUserName maps to
     * the property sUserName.
     */
    private String sUserName;
    private String userName;
    private Date addTime;
    private Long chapterId;
    private String chapterName;
    private String chapterUrl;
    private Date savedTime;
    private Long bookId;
    private String bookName;
    /**
     * startCount and endCount are stored as given and are not checked against each other.
     */
    private Integer startCount;
    private Integer endCount;
    
    private String codeVar1;
    private String codeVar2;
    


    public String getCodeVar1() {
		return codeVar1;
	}
	public void setCodeVar1(String codeVar1) {
		this.codeVar1 = codeVar1;
	}
	public String getCodeVar2() {
		return codeVar2;
	}
	public void setCodeVar2(String codeVar2) {
		this.codeVar2 = codeVar2;
	}
	public Long getSavedRecordId() {
        return SavedRecordId;
    }
    public void setSavedRecordId(Long savedRecordId) {
        SavedRecordId = savedRecordId;
    }
    public Long getSavedUnderlineId() {
        return SavedUnderlineId;
    }
    public void setSavedUnderlineId(Long savedUnderlineId) {
        SavedUnderlineId = savedUnderlineId;
    }
    
    public Long getChapterId() {
        return chapterId;
    }
    public void setChapterId(Long chapterId) {
        this.chapterId = chapterId;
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
    public Date getAddTime() {
        return addTime;
    }
    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }
    public Date getSavedTime() {
        return savedTime;
    }
    public void setSavedTime(Date savedTime) {
        this.savedTime = savedTime;
    }
    
    public Long getBookId() {
        return bookId;
    }
    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }
    public String getBookName() {
        return bookName;
    }
    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }
    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }
    public String getChapterName() {
        return chapterName;
    }
    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public Long getOUnderlineId() {
		return OUnderlineId;
	}
	public void setOUnderlineId(Long underlineId) {
		OUnderlineId = underlineId;
	}
	public Long getORecordId() {
		return ORecordId;
	}
	public void setORecordId(Long recordId) {
		ORecordId = recordId;
	}

	/**
	 * Code that refers to this value by property name must use moRecordId, not the field spelling
	 * MORecordId.
	 */
	public Long getMoRecordId() {
		return MORecordId;
	}
	public void setMoRecordId(Long moRecordId) {
		MORecordId = moRecordId;
	}
	public Long getMoUnderlineId() {
		return MOUnderlineId;
	}
	
	public Long getSavedAudioId() {
		return savedAudioId;
	}
	public void setSavedAudioId(Long savedAudioId) {
		this.savedAudioId = savedAudioId;
	}
	public Long getOAudioId() {
		return oAudioId;
	}
	public void setOAudioId(Long audioId) {
		oAudioId = audioId;
	}

	public void setMoUnderlineId(Long moUnderlineId) {
		MOUnderlineId = moUnderlineId;
	}
	/**
	 * savedAudioId and oAudioId are read by getters declared above them, and their position in the
	 * class body has no effect at runtime.
	 */
	private Long savedAudioId;
	private Long oAudioId;
	public String getsUserName() {
		return sUserName;
	}
	public void setsUserName(String sUserName) {
		this.sUserName = sUserName;
	}



	/**
	 * getLTime and setLTime expose the property LTime, which matches this field's casing.
	 */
	private Integer LTime ;
	private String audioUrl;
	
	public Integer getLTime() {
		return LTime;
	}
	public void setLTime(Integer time) {
		LTime = time;
	}
	public String getAudioUrl() {
		return audioUrl;
	}
	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}
}
