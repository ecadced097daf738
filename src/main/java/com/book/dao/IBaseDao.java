/*
 * Declares the SQL-based operations that the entity DAOs inherit: listing, parameterised queries,
 * paging, counting, single-value lookups, inserts and updates.
 */
package com.book.dao;

import java.util.Date;
import java.util.List;

public interface IBaseDao<T>{
	public List<T> list();

	public List<T> query(String sql, String[] params);
	List<T> QuerySQL(String sql, String[] params);

	public List<T> findPage(String sql, int offset, int pageSize,String[] params );
	
	public long count(String sql);
	
	/**
	 * qfl, qfi, qfs and qfd take the same arguments and return Long, Integer, String and Date
	 * respectively.
	 */
	public Long qfl(String sql, String[] param);
	public Integer qfi(String sql, String[] param);
	public String qfs(String sql, String[] param);
	public Date qfd(String sql, String[] param);
	public T get(String sql, String[] param);
	public int add(String sql, String[] param);

	public boolean update(String strSql);	
	
	public boolean update(String sql, Object... params);	
}
