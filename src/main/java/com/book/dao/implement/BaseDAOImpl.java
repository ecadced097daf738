/*
 * A generic DAO that runs SQL for one model type and turns the result rows into model objects. On
 * construction it reads the model class from the subclass's type argument and makes sure the
 * shared DBUtils exists. Queries go through QuerySQL, which gets string-valued rows from
 * DBUtils.execQuerySQL and maps them into the model class with SqlHelper. Writes and single-value
 * lookups pass straight to DBUtils.
 */
package com.book.dao.implement;

import com.book.dao.IBaseDao;
import com.solbeno.newui.MainActivity;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseDAOImpl<T> implements IBaseDao<T> {
	private Class<?> modelClazz;
	private String mTableName;
	/**
	 * Static, so every DAO instance uses one helper and one open database; setDbUtils replaces it
	 * for all of them.
	 */
	private static DBUtils dbUtils;

	public Class<?> getModelClazz() {
		return modelClazz;
	}

	public void setModelClazz(Class<?> modelClazz) {
		this.modelClazz = modelClazz;
	}

	public String getmTableName() {
		return mTableName;
	}

	public void setmTableName(String mTableName) {
		this.mTableName = mTableName;
	}

	public DBUtils getDbUtils() {
		return dbUtils;
	}

	public void setDbUtils(DBUtils dbUtils) {
		BaseDAOImpl.dbUtils = dbUtils;
	}

	public BaseDAOImpl() {
		// This works only when a subclass extends BaseDAOImpl with a concrete type argument; a raw
		// BaseDAOImpl has no ParameterizedType superclass, so this cast throws.
		modelClazz = (Class<?>) (((ParameterizedType) getClass()
				.getGenericSuperclass()).getActualTypeArguments()[0]);
		mTableName = modelClazz.getName();
		if (dbUtils == null)
			dbUtils = new DBUtils(MainActivity.dataPath + "/ysdataNU/ysbook.db");
	}

	/**
	 * 查询SQL语句
	 * 
	 * @return T 泛型List列表
	 */
	public List<T> QuerySQL(String sql, String[] bindArgs) {
		List<T> resultList = new ArrayList<T>();
		// execQuerySQL returns null if the SQL fails, and that null is passed on to the mapper.
		List<QueryResult> queryList = dbUtils.execQuerySQL(sql, bindArgs);
		SqlHelper.parseQueryResultListToModelList(queryList, resultList, modelClazz);
		return resultList;
	}

	public int add(String sql, String[] params) {
		dbUtils.execSQL(sql, params);
		// Always returns 0, whether or not the statement succeeded.
		return 0;
	}

	public List<T> query(String sql, String[] params) {
		return this.QuerySQL(sql, params);
	}

	public List<T> list() {
		// The table name is the model's simple class name, not mTableName.
		String sql = "select * from " + modelClazz.getSimpleName();
		String[] params = {};
		return query(sql, params);
	}

	public long count(String sql) {
		return dbUtils.count(sql);
	}

	@Override
	public Integer qfi(String sql, String[] params) {
		return dbUtils.qfi(sql, params);
	}

	@Override
	public Long qfl(String sql, String[] params) {
		return dbUtils.qfl(sql, params);
	}

	/**
	 * 分页
	 * 
	 * @param sql
	 *            不得带LIMIT
	 * @param offset
	 *            作为 offset 传入
	 */
	public List<T> findPage(String sql, int offset, int pageSize, String[] params) {
		// Example: params {"5"}, offset 20, pageSize 10 gives {"5","10","20"}; null params gives
		// only the last two.
		int pl = params == null ? 2 : params.length + 2;
		String[] paramso = new String[pl];
		if (params != null)
			for (int i = 0; i < params.length; i++)
				paramso[i] = params[i];
		// In "LIMIT ? offset ?" the page size binds before the offset, so they must take the last
		// two slots in that order.
		paramso[pl - 2] = String.valueOf(pageSize);
		paramso[pl - 1] = String.valueOf(offset);
		return this.query(sql + " LIMIT ? offset ?", paramso);
	}

	public List<T> findPage(String sql, int offset, int pageSize) {
		return findPage(sql, offset, pageSize, null);
	}

	public T get(String sql, String[] params) {
		List<T> resultList = this.QuerySQL(sql, params);
		T ret = null;
		// Returns the first row, or null when there are no rows or the query failed.
		if (resultList != null && resultList.size() != 0)
			ret = resultList.get(0);
		return ret;
	}

	@Override
	public boolean update(String sql) {
		return dbUtils.execSQL(sql);
	}

	@Override
	public boolean update(String sql, Object... params) {
		return dbUtils.execSQL(sql, params);
	}

	@Override
	public Date qfd(String sql, String[] params) {
		return dbUtils.qfd(sql, params);
	}

	@Override
	public String qfs(String sql, String[] params) {
		return dbUtils.qfs(sql, params);
	}
}
