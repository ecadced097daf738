/*
 * Resource records are read and written through the shared generic base DAO.
 */
package com.book.dao.implement;

import com.book.dao.ResourceDao;
import com.book.model.Resource;

public class ResourceDAOImpl extends BaseDAOImpl<Resource> implements
		ResourceDao {
}
