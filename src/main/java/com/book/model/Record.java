package com.book.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A text note in a chapter at startCount; the other record columns are selected too but nothing
 * reads them.
 */
public class Record implements Serializable {
    private Long recordId;
    private Long chapterId;
    private Integer startCount;
    private String record;
    private Date addTime;

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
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
}
