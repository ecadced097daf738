/*
 * Binds all IBaseDao query and update operations to Pics entities.
 */
package com.book.dao;

import com.book.model.Pics;

public interface PicsDao extends IBaseDao<Pics>{

}
