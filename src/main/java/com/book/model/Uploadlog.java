/*
 * Stores one upload log entry (a chapter id and name, an upload time and its own id) as a
 * Serializable bean with plain accessors.
 */
package com.book.model;

import java.io.Serializable;
import java.util.Date;

public class Uploadlog implements Serializable {

    private Long chapterId;
    private Date upTime;
    private String chapterName;
    /**
     * getlId and setlId expose this value as the property lId.
     */
    private Long lId;
    
    
    public Long getlId() {
        return lId;
    }
    public void setlId(Long lId) {
        this.lId = lId;
    }
    public Long getChapterId() {
        return chapterId;
    }
    public void setChapterId(Long chapterId) {
        this.chapterId = chapterId;
    }
    public Date getUpTime() {
        return upTime;
    }
    public void setUpTime(Date upTime) {
        this.upTime = upTime;
    }
    public String getChapterName() {
        return chapterName;
    }
    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }
    

}
