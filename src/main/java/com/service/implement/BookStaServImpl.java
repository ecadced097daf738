/*
 * Computes book activity statistics by building SQL strings and passing them to BookStaDAOImpl.
 * getSta sums underline, record and audio counts for one book into a BookSta's record count.
 * findPageByBookSta runs the larger query from getLSql through the DAO's paging call. Each call
 * creates its own DAO, and no state is kept between calls.
 */
package com.service.implement;

import android.util.Log;

import com.book.dao.implement.BookStaDAOImpl;
import com.book.model.BookSta;
import com.service.BookStaServ;

import java.util.List;

public class BookStaServImpl implements BookStaServ {

	/**
	 * Builds one query listing every book with its total activity count, its author count from the
	 * ba table and an author name from author, newest book first. Activity is underline entries
	 * deduplicated by chapter and add time, plus record and audio rows, counted per chapter and
	 * then summed per book. The left joins keep books with no chapters or activity, and for those
	 * books recordcount comes back null.
	 */
	private String getLSql(){
		// Reused as the book filter in every subquery, so no book is excluded.
		String bookIdsql="SELECT bookid FROM book ";
		return "SELECT   "
				+ "a.recordcount , b.bookId, b.BookName,b.Img,b.createTime,b.ownerid,b.ownername,b.sbookId, d.authorCount, e.author authorName "
				+ "FROM book b "
				+ "left join "
				+ "( SELECT a.bookid,SUM(b.con) RecordCount "
				+ " FROM  "
				+ "(SELECT b.bookid,b.chapterid FROM( "
				+ "("+bookIdsql+") AS a  "
				+ "LEFT JOIN "
				+ "(SELECT bookid,chapterid FROM chapter)AS b "
				+ "ON a.bookid=b.bookid) "
				+ ")a "
				+ "LEFT JOIN "
				+ "(SELECT chapterid, COUNT( chapterId) AS con FROM( "
				+ "SELECT DISTINCT  chapterid, ADDTIME FROM underline "
				+ "WHERE chapterid IN( "
				+ "SELECT b.chapterid FROM( "
				+ "("
				+ bookIdsql
				+ ") AS a  "
				+ "LEFT JOIN  "
				+ "(SELECT bookid,chapterid FROM chapter) AS b  "
				+ "ON a.bookid=b.bookid)  "
				+ ") "
				+ ")a GROUP BY chapterid "
				+ "UNION ALL "
				+ "SELECT chapterid, COUNT( chapterId) AS con FROM record "
				+ "WHERE chapterid IN( "
				+ "SELECT b.chapterid FROM( "
				+ "("
				+ bookIdsql
				+ ")  "
				+ "AS a LEFT JOIN (SELECT bookid,chapterid FROM chapter) "
				+ "AS b ON a.bookid=b.bookid) "
				+ ") "
				+ " GROUP BY chapterid UNION ALL "
				+ "SELECT chapterid, COUNT( chapterId) AS con FROM audios "
				+ "WHERE chapterid IN( "
				+ "SELECT b.chapterid FROM( "
				+ "("
				+ bookIdsql
				+ ") AS a "
				+ "LEFT JOIN "
				+ "(SELECT bookid,chapterid FROM chapter) AS b ON a.bookid=b.bookid) "
				+ ") "
				+ "GROUP BY chapterid ) b "
				+ "ON a.chapterid=b.chapterid "
				+ "GROUP BY a.bookid ) a  "
				+ "ON a.bookid=b.bookid "
				+ "LEFT JOIN "
				+ "(SELECT bookid,COUNT(*) authorCount, authorid FROM ba "
				+ "WHERE bookid IN("
				+ bookIdsql
				+ ") GROUP BY bookid) d ON b.bookid=d.bookid "
				+ "LEFT JOIN author e ON d.authorid=e.authorid order by b.CreateTime desc";
	}
	@Override
	public BookSta getSta(Long bookId) {
		BookSta bs = new BookSta();
		String[] params = new String[0];
		// bookId is written straight into the SQL text, which is why params stays empty. Underline
		// rows are deduplicated on user, chapter and add time before counting, while record and
		// audio rows are counted as they are, and the three counts are added. Example: 3 distinct
		// underline groups, 2 records and 1 audio row give bcount 6.
		String sql=" SELECT  SUM(con ) AS bcount "
				+ "FROM "
				+ "( "
				+ "SELECT COUNT(b.chapterId) AS con FROM( "
						+ "SELECT DISTINCT userid, chapterid, ADDTIME FROM underline "
						+ ")a "
						+ "JOIN  "
						+ "( "
						+ "SELECT chapterid FROM chapter WHERE bookid="+bookId
						+ ")b  "
						+ "ON a.chapterId=b.chapterId "
						+ " "
						+ "UNION ALL "
						+ " "
						+ "SELECT COUNT( c.chapterId) AS con  "
						+ "FROM record e "
				
						+ "JOIN "
						+ "(SELECT chapterid FROM chapter WHERE bookid="+bookId
						+")c ON e.chapterid = c.chapterId "
						+" "
				+ "UNION ALL "
				+ "SELECT  COUNT( c.chapterId) AS con  "
						+ "FROM  "
						+ "audios b "
						+ "JOIN "
						+ "(SELECT chapterid FROM chapter WHERE bookid="+bookId
							+") c ON b.chapterid = c.chapterId "
				+ ")a";
		BookStaDAOImpl ld = new BookStaDAOImpl();
		// The value qfl returns becomes the record count, the only field set on the returned
		// BookSta.
		bs.setRecordCount(ld.qfl(sql, params));
		return bs;
	}



	@Override
	public List<BookSta> findPageByBookSta(final int offset, final int length) {
		String[] params = new String[] {};
		String sql=getLSql();
		Log.d("bookstasql", sql);
		BookStaDAOImpl ld = new BookStaDAOImpl();
		// offset and length are passed unchanged to the DAO's findPage, which applies the paging.
		return ld.findPage(sql, offset, length, params);
	}


}
