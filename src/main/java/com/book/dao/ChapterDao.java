/*
 * Adds a lookup of the Book for a chapter ID to IBaseDao's Chapter operations.
 */
package com.book.dao;

import com.book.model.Book;
import com.book.model.Chapter;

public interface ChapterDao extends IBaseDao<Chapter> {	
	
	public Book findBook(Long chapterID);
	
}
