/*
 * Per-book summary bean carrying name, type id, image, creation time, owner, a string book id,
 * record count, author details and author count. It has only getters and setters, and every field
 * is a boxed or reference type, so absent values stay null.
 */
package com.book.model;

import java.util.Date;

/*
 * 书籍信息统计
 */
public class BookSta {
    /**
     * Several fields begin with a capital letter (BookName, BtID, Img, RecordCount, BookId) while
     * their accessors use the usual getX/setX names. Bean-property mapping therefore goes by the
     * accessors rather than by the field names.
     */
    private String BookName;
    private Integer BtID;
    private String Img;
    private Date createTime;
    private String ownerID;
    private String ownerName;
    private String sbookID;
    private  Long  RecordCount;
    private  Long  authorId;
    private  Long  authorCount;
    /**
     * BookId is a Long while sbookID holds a String form of an id; nothing in this bean keeps the
     * two in step.
     */
    private  Long  BookId;
    private String authorName;

    public String getBookName() {
        return BookName;
    }

    public void setBookName(String bookName) {
        this.BookName = bookName;
    }

    public Integer getBtID() {
        return BtID;
    }

    public void setBtID(Integer btID) {
        BtID = btID;
    }

    public String getImg() {
        return Img;
    }

    public void setImg(String img) {
        Img = img;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getSbookID() {
        return sbookID;
    }

    public void setSbookID(String sbookID) {
        this.sbookID = sbookID;
    }

    public Long getRecordCount() {
        return RecordCount;
    }

    public void setRecordCount(Long recordCount) {
        RecordCount = recordCount;
    }

    public Long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(Long authorId) {
        this.authorId = authorId;
    }

    public Long getAuthorCount() {
        return authorCount;
    }

    public void setAuthorCount(Long authorCount) {
        this.authorCount = authorCount;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public Long getBookId() {
        return BookId;
    }

    public void setBookId(Long bookId) {
        BookId = bookId;
    }
}
