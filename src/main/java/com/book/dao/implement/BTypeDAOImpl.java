/*
 * Book type records are read and written through the shared generic base DAO.
 */
package com.book.dao.implement;

import com.book.dao.BTypeDao;
import com.book.model.BType;

public class BTypeDAOImpl extends BaseDAOImpl<BType> implements BTypeDao {
}
