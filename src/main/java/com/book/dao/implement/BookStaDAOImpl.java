/*
 * Book status records are read and written through the shared generic base DAO.
 */
package com.book.dao.implement;

import com.book.dao.BookStaDao;
import com.book.model.BookSta;

public class BookStaDAOImpl extends BaseDAOImpl<BookSta> implements BookStaDao {
}
