/*
 * Finds a book's authors through the ba link table, using the shared base DAO methods.
 */
package com.book.dao.implement;

import com.book.dao.BookDao;
import com.book.model.Author;
import com.book.model.Book;

import java.util.List;

public class BookDAOImpl extends BaseDAOImpl<Book> implements BookDao {
	@Override
	public List<Author> listAuthor(Long bookId) {
		String sql = "SELECT author.*   FROM book LEFT JOIN ba ON  book.bookId = ba.bookId  JOIN author ON  ba.authorId =author.authorId   WHERE book.bookId=  ? ";
		String[] params = { bookId.toString() };
		// Rows are author columns, so they are mapped with an author DAO that shares the same
		// database helper.
		return new AuthorDAOImpl().query(sql, params);
	}

}
