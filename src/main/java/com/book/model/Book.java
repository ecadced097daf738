package com.book.model;

import java.io.Serializable;

/**
 * A book row; btid and createtime are selected too but nothing reads them.
 */
public class Book implements Serializable {
    private Long bookId;
    private String bookName;
    private String img;
    /**
     * 1, 2 or 3; null when not set.
     */
    private Integer authority;
    private String ownerId;
    private String ownerName;
    /**
     * The book's id on the server; null until it is uploaded.
     */
    private Long sbookId;

    public Long getBookId() {
        return bookId;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public Integer getAuthority() {
        return authority;
    }

    public void setAuthority(Integer authority) {
        this.authority = authority;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public Long getSbookId() {
        return sbookId;
    }

    public void setSbookId(Long sbookId) {
        this.sbookId = sbookId;
    }
}
