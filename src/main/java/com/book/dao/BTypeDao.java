/*
 * Binds all IBaseDao query and update operations to the BType type.
 */
package com.book.dao;

import com.book.model.BType;

public interface BTypeDao extends IBaseDao<BType>{

}
