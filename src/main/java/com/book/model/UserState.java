/*
 * Bundles four Long values in a non-Serializable bean. Each value is null until set rather than
 * zero, so unboxing an unset value for arithmetic throws NullPointerException.
 */
package com.book.model;

public class UserState {
    
    private Long recordCount;
    private Long saveCount;
    private Long resCount;
    /**
     * The field name is capitalized, but getScore and setScore expose it as the property score.
     */
    private Long Score;

    public Long getScore() {
        return Score;
    }
    public void setScore(Long score) {
        Score = score;
    }
    public Long getRecordCount() {
        return recordCount;
    }
    public void setRecordCount(Long recordCount) {
        this.recordCount = recordCount;
    }
    public Long getResCount() {
        return resCount;
    }
    public void setResCount(Long resCount) {
        this.resCount = resCount;
    }
    public Long getSaveCount() {
        return saveCount;
    }
    public void setSaveCount(Long saveCount) {
        this.saveCount = saveCount;
    }
    
}
