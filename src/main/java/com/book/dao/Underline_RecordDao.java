/*
 * Extends IBaseDao for Underline_Record with a count per chapter ID and two paged lookups by
 * chapter ID, each taking an offset and page size.
 */
package com.book.dao;

import com.book.model.Underline_Record;

import java.util.List;

public interface Underline_RecordDao extends IBaseDao<Underline_Record>{

	public List<Underline_Record> findPageByChapter(Long chapterID, int offset, int pageSize);	
	
	public Integer CountByChapter(Long chapterID);	
	
	public List<Underline_Record> findPageByChapterP(Long chapterID, int offset, int pageSize);	
}
