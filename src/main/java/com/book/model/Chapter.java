/*
 * Bean for one chapter row: id, name, sequence, owning book, URL, several code and time fields,
 * and changed and hide flags. The data-access queries select chapterId, chapterName, chapterUrl
 * and bookId from the chapter table, and UnderlineDAOImpl reads chapterUrl from this bean.
 */
package com.book.model;

import java.io.Serializable;
import java.util.Date;

public class Chapter implements Serializable {
    private Long chapterId;
    private String chapterName;
    private Integer chapterSequence;
    private Long bookId;
    private String chapterUrl;
    private Integer ccode;
    /**
     * UpdateTime is capitalised but exposed as getUpdateTime/setUpdateTime.
     */
    private Date  UpdateTime;
    private String code;
    private String codeVar1;
    /**
     * edittime and editTime are separate fields differing only in case, each with its own accessor
     * pair (getEdittime/getEditTime), so setting one leaves the other untouched. sedittime is a
     * third, independent date.
     */
    private Date edittime;
    private Date sedittime;
    private Date editTime;
    /**
     * Being Boolean rather than boolean, changed and hide can be null, so callers must check
     * before unboxing.
     */
    private Boolean changed;//标记是否变化
    private Boolean hide;//标记是否隐藏不作显示
    /**
     * schapterId is a String while chapterId is a Long; the bean does not tie them together.
     */
    private String schapterId;

    public String getCodeVar1() {
        return codeVar1;
    }

    public void setCodeVar1(String codeVar1) {
        this.codeVar1 = codeVar1;
    }

    public Date getEditTime() {
        return editTime;
    }

    public void setEditTime(Date editTime) {
        this.editTime = editTime;
    }

    public Long getChapterId() {
        return chapterId;
    }

    public void setChapterId(Long chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public Integer getChapterSequence() {
        return chapterSequence;
    }

    public void setChapterSequence(Integer chapterSequence) {
        this.chapterSequence = chapterSequence;
    }

    public Long getBookId() {
        return bookId;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public Integer getCcode() {
        return ccode;
    }

    public void setCcode(Integer ccode) {
        this.ccode = ccode;
    }

    public Date getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(Date updateTime) {
        UpdateTime = updateTime;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Date getEdittime() {
        return edittime;
    }

    public void setEdittime(Date edittime) {
        this.edittime = edittime;
    }

    public Date getSedittime() {
        return sedittime;
    }

    public void setSedittime(Date sedittime) {
        this.sedittime = sedittime;
    }

    public Boolean getChanged() {
        return changed;
    }

    public void setChanged(Boolean changed) {
        this.changed = changed;
    }

    public Boolean getHide() {
        return hide;
    }

    public void setHide(Boolean hide) {
        this.hide = hide;
    }

    public String getSchapterId() {
        return schapterId;
    }

    public void setSchapterId(String schapterId) {
        this.schapterId = schapterId;
    }
}
