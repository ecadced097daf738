/*
 * Finds an author's books through the ba link table, using the shared base DAO methods.
 */
package com.book.dao.implement;

import com.book.dao.AuthorDao;
import com.book.model.Author;
import com.book.model.Book;

import java.util.List;

public class AuthorDAOImpl extends BaseDAOImpl<Author> implements AuthorDao {
	@Override
	public List<Book> listBook(Long authorId){
		String sql="SELECT book.*  FROM author  LEFT JOIN ba ON author.authorId = ba.authorId  JOIN book ON ba.bookId = book.bookId   WHERE author.authorId = ? ";
		String[] params={authorId.toString()};
		// Rows are book columns, so they are mapped with a book DAO, which shares the same static
		// database helper.
		return new BookDAOImpl().query(sql, params);
	}
}
