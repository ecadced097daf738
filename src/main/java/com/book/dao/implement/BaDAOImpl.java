/*
 * Records of the ba link table are read and written through the shared generic base DAO.
 */
package com.book.dao.implement;

import com.book.dao.BaDao;
import com.book.model.Ba;

public class BaDAOImpl extends BaseDAOImpl<Ba> implements BaDao {
}
