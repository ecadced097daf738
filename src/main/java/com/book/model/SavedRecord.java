/*
 * Is a Serializable bean holding one saved row: a source record id, a chapter id, a start count,
 * the record text, two timestamps and an owner name. All of these are nullable and are accessed
 * only through trivial getters and setters. No serialVersionUID is declared, so the default serial
 * form follows the field list.
 */
package com.book.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 转存锻炼记录表的data bean
 */
public class SavedRecord implements Serializable {

    private Long savedRecordId;
    /**
     * getoRecordId and setoRecordId expose this value as the JavaBeans property oRecordId.
     */
    private Long oRecordId;
    private Long chapterId;
    private Integer startCount;
    private String record;
    /**
     * addTime and savedTime are independent of each other, and nothing here orders them or fills
     * either one in automatically.
     */
    private Date addTime;
    private Date savedTime;
    private String susername;

    public Long getSavedRecordId() {
        return savedRecordId;
    }

    public void setSavedRecordId(Long savedRecordId) {
        this.savedRecordId = savedRecordId;
    }

    public Long getoRecordId() {
        return oRecordId;
    }

    public void setoRecordId(Long oRecordId) {
        this.oRecordId = oRecordId;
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

    public String getSusername() {
        return susername;
    }

    public void setSusername(String susername) {
        this.susername = susername;
    }

}
