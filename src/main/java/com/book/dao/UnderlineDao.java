/*
 * Adds a chapter-URL lookup for an Underline to IBaseDao's Underline operations.
 */
package com.book.dao;

import com.book.model.Underline;

public interface UnderlineDao extends IBaseDao<Underline>{

	
	public String getChapterUrl(Underline underline);
}
