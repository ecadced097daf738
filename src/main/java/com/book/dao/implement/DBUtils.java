/*
 * Wraps one SQLite database file and runs inserts, updates, deletes and queries on it. Query
 * results are flattened into QueryResult objects, one per row, keyed by column name with every
 * value read as a string. The CRUD and raw-SQL methods call openDB first, so they reopen the file
 * after closeDB, while the count and single-value helpers use the current handle directly. Errors
 * are caught and printed, and the caller gets false or null instead of an exception.
 */
package com.book.dao.implement;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBUtils {
	private SQLiteDatabase mSQLiteDatabase;
	private String dbName;

	public DBUtils(String dbName) {
		this.dbName = dbName;
		// Opened at construction, so the file must exist; NO_LOCALIZED_COLLATORS skips setting up
		// locale collation.
		mSQLiteDatabase = SQLiteDatabase.openDatabase(dbName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	/**
	 * 更新数据
	 */
	public boolean update(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		try {
			openDB();
			// True only if at least one row changed; no matching row gives false.
			return mSQLiteDatabase.update(table, values, whereClause, whereArgs) > 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * 插入
	 */
	public boolean insert(String table, ContentValues values) {
		try {
			openDB();
			// insertOrThrow throws on failure, so a failed insert reaches the catch and returns
			// false.
			return mSQLiteDatabase.insertOrThrow(table, null, values) != -1;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * 插入或替换
	 */
	public boolean insertOrReplace(String table, ContentValues values) {
		try {
			openDB();
			return mSQLiteDatabase.replaceOrThrow(table, null, values) != -1;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * 插入多条数据
	 */
	public boolean batchInsert(String table, List<ContentValues> listVal) {
		try {
			openDB();
			// No transaction is opened here, so rows inserted before a failing one remain unless
			// the caller wraps this in beginTransaction and endTransaction.
			for (ContentValues contentValues : listVal) {
				mSQLiteDatabase.insertOrThrow(table, null, contentValues);
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * 删除
	 */
	public boolean delete(String table, String whereClause, String[] whereArgs) {
		try {
			openDB();
			return mSQLiteDatabase.delete(table, whereClause, whereArgs) > 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * 查询
	 */
	public List<QueryResult> query(String table, String[] columns, String selection, String groupBy, String having, String orderBy, String... selectionArgs) {
		Cursor cursor = null;
		try {
			openDB();
			cursor = mSQLiteDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
			List<QueryResult> list = new ArrayList<QueryResult>();
			parseCursorToResult(cursor, list);
			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any exception gives null, so callers must tell failure apart from an empty list.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public List<QueryResult> query(String table, String[] columns, String selection, String... selectionArgs) {
		return this.query(table, columns, selection, null, null, null, selectionArgs);
	}

	/**
	 * 通过SQL执行SQL
	 */
	public boolean execSQL(String sql, Object... bindArgs) {
		try {
			openDB();
			// Only SQLException is caught; other runtime exceptions reach the caller.
			mSQLiteDatabase.execSQL(sql, bindArgs);
			return true;
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * 通过SQL执行查询
	 */
	public List<QueryResult> execQuerySQL(String sql, String[] bindArgs) {
		Cursor cursor = null;
		try {
			List<QueryResult> list = new ArrayList<QueryResult>();
			openDB();
			// Only SQLException is caught here; on that error the method returns null, not an
			// empty list.
			cursor = mSQLiteDatabase.rawQuery(sql, bindArgs);
			parseCursorToResult(cursor, list);
			return list;
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 事务开始
	 */
	public void beginTransaction() {
		// Call order is beginTransaction, the work, setTransactionSuccessful, then endTransaction
		// in a finally block; endTransaction without setTransactionSuccessful rolls the work back.
		mSQLiteDatabase.beginTransaction();
	}

	/**
	 * 事务结束
	 */
	public void endTransaction() {
		mSQLiteDatabase.endTransaction();
	}

	/**
	 * 事务成功
	 */
	public void setTransactionSuccessful() {
		mSQLiteDatabase.setTransactionSuccessful();
	}

	/**
	 * 打开数据库
	 */
	public void openDB() {
		// Reopens with the same flags as the constructor, using dbName, which setDbName can
		// change.
		if (!mSQLiteDatabase.isOpen()) {
			mSQLiteDatabase = SQLiteDatabase.openDatabase(dbName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		if (mSQLiteDatabase.isOpen()) {
			mSQLiteDatabase.close();
		}
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	@SuppressLint("NewApi")
	private void parseCursorToResult(Cursor cursor, List<QueryResult> resultList) {
		int columnCount = cursor.getColumnCount();
		String colname;
		while (cursor.moveToNext()) {
			QueryResult result = new QueryResult();
			for (int index = 0; index < columnCount; index++) {
				// Every column is read as a string, whatever its SQLite type.
				String columnVal = cursor.getString(index);
				// Text up to the first dot is cut off, so "book.title" becomes "title"; a name
				// with no dot gives indexOf -1, so the cut starts at 0 and the name is kept.
				colname = cursor.getColumnName(index);
				// 去掉列名中的表名前缀
				colname = colname.substring(colname.indexOf(".") + 1);
				result.setProperty(colname, columnVal);
			}
			resultList.add(result);
		}
	}

	public long count(String sql) {
		// The SQL runs as a subquery, so "select * from book" becomes "select count(*) from
		// (select * from book)as forcount", which always returns one row.
		Cursor cursor = mSQLiteDatabase.rawQuery("select count(*) from ("
				+ sql + ")as forcount", null);
		cursor.moveToFirst();
		Long count = cursor.getLong(0);
		cursor.close();
		return count;
	}

	public Integer qfi(String sql, String[] params) {
		// Reads the first column of the first row; a query with no rows gives null.
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, params);
		Integer v = null;
		if (cursor.getCount() == 0) {
			cursor.close();
			return v;
		}
		cursor.moveToFirst();
		v = cursor.getInt(0);
		cursor.close();
		return v;
	}

	public Long qfl(String sql, String[] params) {
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, params);
		Long v = null;
		if (cursor.getCount() == 0) {
			cursor.close();
			return v;
		}
		cursor.moveToFirst();
		v = cursor.getLong(0);
		cursor.close();
		return v;
	}

	public Date qfd(String sql, String[] params) {
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, params);
		Date d = null;
		String ls;
		if (cursor.getCount() == 0) {
			cursor.close();
			return d;
		}
		cursor.moveToFirst();
		ls = cursor.getString(0);
		cursor.close();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd");
        // Null or empty text gives null; text longer than the ten characters of "yyyy-MM-dd" is
        // parsed with the time part, and shorter text as a date only; a parse failure leaves null.
        if(ls!=null&&ls.length()!=0){
			if(ls.length()>10)
				try {
					d= sdf.parse(ls);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			else try {
				d= sdf2.parse(ls);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return d;
	}

	public String qfs(String sql, String[] params) {
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, params);
		// Same pattern as qfi, but returns the first column of the first row as text.
		String v = null;
		if (cursor.getCount() == 0) {
			cursor.close();
			return v;
		}
		cursor.moveToFirst();
		v =cursor.getString(0);
		cursor.close();
		return v;
	}
}
