/*
 * Binds all IBaseDao query and update operations to the Ba type.
 */
package com.book.dao;

import com.book.model.Ba;

public interface BaDao extends IBaseDao<Ba>{

}
