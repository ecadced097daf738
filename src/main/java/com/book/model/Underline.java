package com.book.model;

import java.io.Serializable;

/**
 * An underline in a chapter from startCount to endCount; addtime is selected too but nothing
 * reads it.
 */
public class Underline implements Serializable {
    private Long underLineId;
    private Long chapterId;
    private Integer startCount;
    private Integer endCount;

    public Long getUnderLineId() {
        return underLineId;
    }

    public void setUnderLineId(Long underLineId) {
        this.underLineId = underLineId;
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
}
