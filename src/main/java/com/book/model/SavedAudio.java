/*
 * Carries one saved audio entry as a Serializable bean. Each field is a nullable wrapper or
 * reference, exposed by a getter and setter pair with no logic between them.
 */
package com.book.model;

import java.io.Serializable;
import java.util.Date;

public class SavedAudio implements Serializable{
    
    private Long savedAudioId;
    private Long oAudioId;
    private Long chapterId;
    /**
     * startCount is a Long here, whereas SavedRecord declares its startCount as Integer, so
     * copying between the two needs a conversion.
     */
    private Long startCount;
    private String audioUrl;
    private Integer ltime;
    /**
     * The field name is all capitals, and JavaBeans introspection keeps a name whose first two
     * letters are uppercase unchanged, so getADDTIME and setADDTIME expose the property ADDTIME.
     */
    private Date ADDTIME;
    private Date savedTime;
    private String susername;
    
   

    public String getSusername() {
        return susername;
    }
    public void setSusername(String susername) {
        this.susername = susername;
    }
    public Long getSavedAudioId() {
        return savedAudioId;
    }
    public void setSavedAudioId(Long savedAudioId) {
        this.savedAudioId = savedAudioId;
    }
    
    /**
     * getoAudioId and setoAudioId expose this value as the property oAudioId.
     */
    public Long getoAudioId() {
        return oAudioId;
    }
    public void setoAudioId(Long oAudioId) {
        this.oAudioId = oAudioId;
    }
    public Long getChapterId() {
        return chapterId;
    }
    public void setChapterId(Long chapterId) {
        this.chapterId = chapterId;
    }
    public Long getStartCount() {
        return startCount;
    }
    public void setStartCount(Long startCount) {
        this.startCount = startCount;
    }
    public String getAudioUrl() {
        return audioUrl;
    }
    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
    public Integer getLtime() {
        return ltime;
    }
    public void setLtime(Integer ltime) {
        this.ltime = ltime;
    }
    public Date getADDTIME() {
        return ADDTIME;
    }
    /**
     * The parameter is spelled aDDTIME, so the bare assignment reaches the field without this.
     */
    public void setADDTIME(Date aDDTIME) {
        ADDTIME = aDDTIME;
    }
    public Date getSavedTime() {
        return savedTime;
    }
    public void setSavedTime(Date savedTime) {
        this.savedTime = savedTime;
    }
   

}
