/*
 * Adds a book listing keyed by author ID to IBaseDao's Author operations.
 */
package com.book.dao;

import com.book.model.Author;
import com.book.model.Book;

import java.util.List;

public interface AuthorDao extends IBaseDao<Author> {
	
	public List<Book> listBook(Long authorID);
}
