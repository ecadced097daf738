/*
 * Bean for one decoration on a chapter: its id, the chapter id, an integer type code and two
 * integer bounds, start and end. It holds no logic and does not check that start is at most end,
 * and unset values stay null.
 */
package com.book.model;

import java.io.Serializable;

public class Decoration implements Serializable {
    private Long decoId;
    private Long chapterId;
    private Integer decoType;
    private Integer start;
    private Integer  end;

    public Long getDecoId() {
        return decoId;
    }

    public void setDecoId(Long decoId) {
        this.decoId = decoId;
    }

    public Long getChapterId() {
        return chapterId;
    }

    public void setChapterId(Long chapterId) {
        this.chapterId = chapterId;
    }

    public Integer getDecoType() {
        return decoType;
    }

    public void setDecoType(Integer decoType) {
        this.decoType = decoType;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Integer getEnd() {
        return end;
    }

    public void setEnd(Integer end) {
        this.end = end;
    }
}
