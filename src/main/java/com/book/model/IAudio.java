/*
 * Bean for an audio item placed in a chapter at startCount, with a resource id, its own id, URL,
 * description text, a string id SIaudioId and a countUrl integer. All values are boxed and stay
 * null until set.
 */
package com.book.model;

import java.io.Serializable;

public class IAudio implements Serializable {
    private Long resId;
    private Long iaudioId;
    private Long chapterId;
    private Integer startCount;
    private String audioUrl;
    private String audioIntr;
    private String SIaudioId;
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

    public Long getIaudioId() {
        return iaudioId;
    }

    public void setIaudioId(Long iaudioId) {
        this.iaudioId = iaudioId;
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

    public String getAudioIntr() {
        return audioIntr;
    }

    public void setAudioIntr(String audioIntr) {
        this.audioIntr = audioIntr;
    }

    /**
     * The accessor keeps the field's leading capitals. By the JavaBeans rule, a name starting with
     * two capitals is not decapitalised, so the property is named SIaudioId.
     */
    public String getSIaudioId() {
        return SIaudioId;
    }

    public void setSIaudioId(String SIaudioId) {
        this.SIaudioId = SIaudioId;
    }
}
