/*
 * Binds all IBaseDao query and update operations to BookSta entities.
 */
package com.book.dao;

import com.book.model.BookSta;

public interface BookStaDao extends IBaseDao<BookSta>{

}
