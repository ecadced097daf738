/*
 * Binds all IBaseDao query and update operations to Record entities.
 */
package com.book.dao;

import com.book.model.Record;

public interface RecordDao extends IBaseDao<Record>{

}
