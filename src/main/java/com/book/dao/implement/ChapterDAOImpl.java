/*
 * Finds the book a chapter belongs to by joining chapter to book on bookId.
 */
package com.book.dao.implement;

import com.book.dao.ChapterDao;
import com.book.model.Book;
import com.book.model.Chapter;

import java.util.List;

public class ChapterDAOImpl extends BaseDAOImpl<Chapter> implements ChapterDao {
	@Override
	public Book findBook(Long chapterId) {
		String sql = "SELECT book.*  FROM chapter JOIN book ON chapter.bookId = book.bookId  WHERE chapter.chapterid = ?";
		String[] params = {chapterId.toString()};
		List<Book> bookList=new BookDAOImpl().query(sql, params);
		// Returns only the first matching book, or null when none matches or the query failed.
		return bookList!=null&&bookList.size()>0?bookList.get(0):null;
	}

}
