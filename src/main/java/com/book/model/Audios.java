/*
 * Plain bean for an audio annotation row: ids, chapter, start position, URL, the lTime field, add
 * time and a lock flag. Every field is a boxed or reference type, so an unset column stays null.
 */
package com.book.model;

import java.io.Serializable;
import java.util.Date;

public class Audios implements Serializable {
    private Long audioId;
    private Long chapterId  ;
    private Integer startCount;
    private String audioUrl  ;
    private Integer lTime ;
    private Date addTime  ;
    private Boolean  locked;

    /**
     * getLTime/setLTime and getlTime/setlTime read and write the same lTime field, so either
     * property name maps to it and a write through one pair is seen by the other.
     */
    public Integer getLTime() {
        return lTime;
    }

    public void setLTime(Integer LTime) {
        this.lTime = LTime;
    }

    public Boolean getLocked() {
        return locked;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public Long getAudioId() {
        return audioId;
    }
    public void setAudioId(Long audioId) {
        this.audioId = audioId;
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

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public Integer getlTime() {
        return lTime;
    }

    public void setlTime(Integer lTime) {
        this.lTime = lTime;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }
}
