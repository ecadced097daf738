/*
 * Declares lookups for a last chapter id, globally or within one book, plus book and chapter
 * listings.
 */
package com.service;

import com.book.model.Book;
import com.book.model.Chapter;

import java.util.List;

public interface LastChapterServ {

	// 全局最后一次模式
	public Long getLC();
	
	//book列表
	public List<Book> listBook();
	public List<Chapter> listChapterByBook(Long bookId);
	public List<Chapter> listChapter();
	
	public Long getLCByBook(Long bookId);
	
	
}
