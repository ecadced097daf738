/*
 * Finds chapters and books that have activity in the record, underline or audios tables, by
 * building SQL and handing it to ChapterDAOImpl or BookDAOImpl. The two last-chapter methods take
 * each chapter's latest ADDTIME in each table and return the chapter id with the newest time. The
 * listing methods gather distinct chapter ids with activity and join them to chapter and book
 * rows, ordered by chaptersequence. No state is kept between calls.
 */
package com.service.implement;

import com.book.dao.implement.BookDAOImpl;
import com.book.dao.implement.ChapterDAOImpl;
import com.book.model.Book;
import com.book.model.Chapter;
import com.service.LastChapterServ;

import java.util.List;

public class LastChapterServImpl implements LastChapterServ{

	@Override
	public Long getLC() {
		// UNION merges the per-table maxima, so one chapter can appear up to three times with
		// different times. Ordering by addtime descending with LIMIT 0,1 keeps only the newest
		// row. Ids no longer in the chapter table are filtered out. Example: chapter 5 with record
		// time 100 and chapter 7 with underline time 200 gives 7.
		String sql=" SELECT a.chapterid "
			+" FROM( "
			+ "SELECT chapterid ,MAX(ADDTIME) ADDTIME FROM record  GROUP BY chapterid"
			+ " UNION "
			+ "SELECT chapterid ,MAX(ADDTIME) ADDTIME  FROM underline  GROUP BY chapterid "
			+ "UNION "
			+ " SELECT chapterid ,MAX(ADDTIME) ADDTIME FROM audios  GROUP BY chapterid"
			+ " ) a WHERE a.chapterid IN (SELECT chapterid FROM chapter) order by a.addtime DESC LIMIT 0,1";
		return (new ChapterDAOImpl()).qfl(sql, new String[]{});
	}
	
	
	@Override
	public Long getLCByBook(Long bookId) {
		// Per-book form of getLC: each union branch is limited to chapters of one book through its
		// own placeholder, and the newest row wins.
		String sql="" +
				" SELECT  chapterid  "
				+" FROM( "
				+" SELECT chapterid,MAX(ADDTIME) ADDTIME FROM record "
				+" WHERE chapterid IN (SELECT chapterid FROM chapter WHERE bookid=?) "
				+"  GROUP BY chapterid  "
				+"UNION "
				+" SELECT chapterid,MAX(ADDTIME) ADDTIME FROM underline  "
				+" WHERE chapterid IN (SELECT chapterid FROM chapter WHERE bookid=?) "
				+"  GROUP BY chapterid "
				+" UNION "
				+" SELECT chapterid,MAX(ADDTIME) ADDTIME FROM audios "
				+" WHERE chapterid IN (SELECT chapterid FROM chapter WHERE bookid=?) "
				+"GROUP BY chapterid "
				+") a "
				+"ORDER BY a.addtime DESC LIMIT 0,1 ";
		
		// The query has three placeholders, one per table, so the same id is supplied three times
		// in order.
		String params[]=new String[]{String.valueOf(bookId),String.valueOf(bookId),String.valueOf(bookId)};
		return (new ChapterDAOImpl()).qfl(sql,params);
	}


	@Override
	public List<Book> listBook() {
		// Returns distinct book id and name pairs for chapters with any activity; the inner joins
		// drop ids that have no matching chapter or book row.
		String sql= " SELECT distinct  c.bookId,c.bookName "
				+" FROM( "
				+" SELECT DISTINCT(chapterId) FROM ( "
				+" SELECT DISTINCT(chapterid) FROM record  "
				+" UNION "
				+"SELECT DISTINCT(chapterid) FROM underline  "
				+"UNION "
				+"SELECT DISTINCT(chapterid) FROM audios  "
				+") a "
				+")a "
				+"JOIN chapter b "
				+"ON a.chapterid=b.chapterId "
				+"JOIN book c "
				+"ON b.bookId=c.bookId order by b.chaptersequence";
		String[] params = new String[]{};
		return (new BookDAOImpl()).query(sql, params);
	}


	@Override
	public List<Chapter> listChapterByBook(Long bookId) {
		// Each of the three union branches filters by the book, matching the three copies of
		// bookId in params, and the outer DISTINCT removes chapters active in more than one table.
		String sql="" +
				"SELECT b.chapterid,b.chaptername,b.bookid,b.chaptersequence "
				+"FROM ( "
				+"SELECT DISTINCT chapterid FROM ( "
				+"SELECT DISTINCT chapterid FROM record WHERE chapterid IN (SELECT chapterid FROM chapter WHERE bookid=?) "
				+"UNION "
				+"SELECT DISTINCT chapterid FROM underline WHERE chapterid IN (SELECT chapterid FROM chapter WHERE bookid=?) "
				+"UNION "
				+"SELECT DISTINCT chapterid FROM audios WHERE chapterid IN (SELECT chapterid FROM chapter WHERE bookid=?) "
				+") a "
				+") a "
				+"LEFT JOIN chapter b ON a.chapterid = b.chapterId order by b.chaptersequence";
		String params[]=new String[]{String.valueOf(bookId),String.valueOf(bookId),String.valueOf(bookId)};
		return (new ChapterDAOImpl()).query(sql,params);
	}


	@Override
	public List<Chapter> listChapter() {
		// Same activity set as listBook, but returns chapter columns for chapters in any book; the
		// join to book drops chapters whose book row is missing.
		String sql= " SELECT b.chapterid,b.chaptername,b.bookid,b.chaptersequence "
				+" FROM( "
				+" SELECT DISTINCT(chapterId) FROM ( "
				+" SELECT DISTINCT(chapterid) FROM record  "
				+" UNION "
				+"SELECT DISTINCT(chapterid)  FROM underline  "
				+"UNION "
				+"SELECT DISTINCT(chapterid)  FROM audios  "
				+") a "
				+")a "
				+"JOIN chapter b "
				+"ON a.chapterid=b.chapterId "
				+"JOIN book c "
				+"ON b.bookId=c.bookId  order by b.chaptersequence";
		String[] params = new String[]{};
		return (new ChapterDAOImpl()).query(sql, params);
	}
	
	

}
