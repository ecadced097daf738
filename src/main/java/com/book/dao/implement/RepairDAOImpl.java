/*
 * Repair records are read and written through the shared generic base DAO.
 */
package com.book.dao.implement;

import com.book.dao.RepairDao;
import com.book.model.Repair;

public class RepairDAOImpl extends BaseDAOImpl<Repair> implements RepairDao {
}
