/*
 * Declares a generic save, delete, ID lookup, update and HQL-query contract.
 */
package com.book.dao;

import java.util.List;

public interface GDao<T> {
	
    T save(T t);
	
	void delete(T t);
	
	T findById(Long id);

	List<T> findAll();

	List<T> executeHQL(String hql);
	
	void update(T t);
}
