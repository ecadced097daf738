/*
 * Adds findPageSUR, an offset-and-page-size lookup, to IBaseDao's SavedUR operations.
 */
package com.book.dao;

import com.book.model.SavedUR;

import java.util.List;

public interface SavedURDao extends IBaseDao<SavedUR>{
	List<SavedUR> findPageSUR(int offset,int pageSize);
}
