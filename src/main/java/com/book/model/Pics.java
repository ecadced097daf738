/*
 * Bean for a picture placed in a chapter: its id, chapter, character position startCount, URL,
 * height, a string id, a description, a resource id and a countUrl integer. It has no logic, and
 * all fields are boxed, so unset values stay null.
 */
package com.book.model;

import java.io.Serializable;

public class Pics implements Serializable {

    private Long picId;
    private Long chapterId;
    /**
     * As a character index, startCount should fall within the chapter text length, but this bean
     * checks neither that nor that it is non-negative.
     */
    private Integer startCount;//相对于该章节开始计数（主要指从章节开始所有字符索引）
    private String picUrl;
    private Integer height;
    private String spicId;
    private String picIntr;
    private Long resId;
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

    public String getPicIntr() {
        return picIntr;
    }

    public void setPicIntr(String picIntr) {
        this.picIntr = picIntr;
    }

    public Long getPicId() {
        return picId;
    }

    public void setPicId(Long picId) {
        this.picId = picId;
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

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getSpicId() {
        return spicId;
    }

    public void setSpicId(String spicId) {
        this.spicId = spicId;
    }
}
