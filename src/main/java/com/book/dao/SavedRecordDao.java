/*
 * Binds all IBaseDao query and update operations to SavedRecord entities.
 */
package com.book.dao;

import com.book.model.SavedRecord;

public interface SavedRecordDao extends IBaseDao<SavedRecord>{

}
