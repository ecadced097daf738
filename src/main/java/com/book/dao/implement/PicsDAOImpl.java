/*
 * Picture records are read and written through the shared generic base DAO.
 */
package com.book.dao.implement;

import com.book.dao.PicsDao;
import com.book.model.Pics;

public class PicsDAOImpl extends BaseDAOImpl<Pics> implements PicsDao {
}
