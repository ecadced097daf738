/*
 * Bean for a video item placed in a chapter at startCount, with a resource id, its own id, URL,
 * add time, description, a string id and a countUrl integer. There is no logic, and unset values
 * stay null.
 */
package com.book.model;

import java.io.Serializable;
import java.util.Date;

public class IVideo implements Serializable {
    private Long resId;
    private Long ivideoId;
    private Long chapterId;
    private Integer startCount;
    private String videoUrl;
    private Date addTime;
    private String videoIntr;
    private String sIvideoId;
    private Integer countUrl;

    public Integer getCountUrl() {
        return countUrl;
    }

    public void setCountUrl(Integer countUrl) {
        this.countUrl = countUrl;
    }

    public Long getResId() {
        return resId;
    }

    public void setResId(Long resId) {
        this.resId = resId;
    }

    public Long getIvideoId() {
        return ivideoId;
    }

    public void setIvideoId(Long ivideoId) {
        this.ivideoId = ivideoId;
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

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public String getVideoIntr() {
        return videoIntr;
    }

    public void setVideoIntr(String videoIntr) {
        this.videoIntr = videoIntr;
    }

    /**
     * getsIvideoId/setsIvideoId follow the lower-case-then-capital spelling of the field, so
     * JavaBeans introspection names this property sIvideoId. Code that maps columns by property
     * name has to use that spelling.
     */
    public String getsIvideoId() {
        return sIvideoId;
    }

    public void setsIvideoId(String sIvideoId) {
        this.sIvideoId = sIvideoId;
    }
}
