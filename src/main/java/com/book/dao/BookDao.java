/*
 * Adds an author listing keyed by book ID to IBaseDao's Book operations.
 */
package com.book.dao;

import com.book.model.Author;
import com.book.model.Book;

import java.util.List;

public interface BookDao extends IBaseDao<Book> {

	public List<Author> listAuthor(Long bookID);
	
}
