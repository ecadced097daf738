/*
 * Record entries are read and written through the shared generic base DAO.
 */
package com.book.dao.implement;

import com.book.dao.RecordDao;
import com.book.model.Record;

public class RecordDAOImpl extends BaseDAOImpl<Record> implements RecordDao {
}
