/*
 * Decoration records are read and written through the shared generic base DAO.
 */
package com.book.dao.implement;

import com.book.dao.DecorationDao;
import com.book.model.Decoration;

public class DecorationDAOImpl extends BaseDAOImpl<Decoration> implements
		DecorationDao {
}
