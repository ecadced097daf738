package com.book.model;

import java.io.Serializable;

/**
 * A text note or a voice recording of a chapter, from the union of record and audios; audioUrl
 * is null for a note. chapterid and addtime are selected too but nothing reads them.
 */
public class RecordAudio implements Serializable {
    private Long recordId;
    private Integer startCount;
    private String record;
    private String audioUrl;
    /**
     * Length of the recording in seconds.
     */
    private Integer lTime;
    private String sUsername;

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

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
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

    public void setLTime(Integer lTime) {
        this.lTime = lTime;
    }

    public String getsUsername() {
        return sUsername;
    }

    public void setsUsername(String sUsername) {
        this.sUsername = sUsername;
    }
}
