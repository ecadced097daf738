package com.book.model;

import java.io.Serializable;

/**
 * An author row; sauthorid is selected too but nothing reads it.
 */
public class Author implements Serializable {
    private Long authorId;
    private String author;

    public Long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(Long authorId) {
        this.authorId = authorId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
