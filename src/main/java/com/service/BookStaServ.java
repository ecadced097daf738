/*
 * Declares book statistics lookups: one book's counts and a paged list across books.
 */
package com.service;

import com.book.model.BookSta;

import java.util.List;

public interface BookStaServ {

	
	public BookSta getSta(Long bookId);
	//分页
	public List<BookSta> findPageByBookSta(final int offset, final int length) ;
	
}
