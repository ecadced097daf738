/*
 * Saved record entries are read and written through the shared generic base DAO.
 */
package com.book.dao.implement;

import com.book.dao.SavedRecordDao;
import com.book.model.SavedRecord;

public class SavedRecordDAOImpl extends BaseDAOImpl<SavedRecord> implements
		SavedRecordDao {
}
