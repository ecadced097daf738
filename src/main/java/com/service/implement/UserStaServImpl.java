/*
 * Reads site-wide totals with one query and maps the single result row to a UserState through
 * UserStateDAOImpl. Each union branch fills one column and leaves the others at 0, and the outer
 * SUM adds them up.
 */
package com.service.implement;

import com.book.dao.implement.UserStateDAOImpl;
import com.book.model.UserState;
import com.service.UserStaServ;

public class UserStaServImpl implements UserStaServ {

	@Override
	public UserState getSta() {
		UserState us = new UserState();
		// UNION ALL keeps equal branch rows: with plain UNION, record and audio counts of 4 and 4
		// would collapse into one row, and RecordCount, which adds distinct underline times,
		// records and audios, would lose 4.
		String sql = " SELECT SUM(score) AS score , SUM(RCount) AS RecordCount,"
				+ "SUM(SCount) AS resCount ,SUM(srcount) AS savecount   "
				+ " FROM (  SELECT 0 as score,  0 AS RCount , "
				+ "COUNT(bookId) AS SCount , 0 AS srcount  FROM book  "
				+ " UNION ALL   SELECT 0 as score, "
				+ "COUNT( DISTINCT(ADDTIME)) AS RCount,0 AS SCount ,"
				+ " 0 AS srcount FROM underline  "
				+ " UNION ALL   SELECT 0 as score, "
				+ "COUNT(recordId ) AS RCount,0 AS SCount,"
				+ " 0 AS srcount  FROM record  "
				+ " UNION ALL   SELECT 0 as score, "
				+ "COUNT(audioId ) AS RCount ,0 AS SCount, 0 AS srcount"
				+ "  FROM audios  "
				+ " UNION ALL   SELECT 0 as score, 0 AS RCount ,0 AS SCount,"
				+ " COUNT(*) AS srcount  FROM savedrecord  "
				+ " UNION ALL   "
				+ "SELECT 0 as score, 0 AS RCount ,0 AS SCount,"
				+ " COUNT(*) AS srcount  FROM savedunderline  "
				+ "  UNION ALL   SELECT 0 as score, 0 AS RCount ,0 AS SCount,"
				+ " COUNT(*) AS srcount  FROM savedaudio  "
				+ " UNION ALL   SELECT fscore as score, 0 AS RCount ,0 AS SCount,"
				+ " 0 AS srcount  FROM score "
				+ " ) A  ";
		return new UserStateDAOImpl().get(sql, new String[] {});
	}

}
