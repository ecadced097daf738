/*
 * IVideo records are read and written through the shared generic base DAO.
 */
package com.book.dao.implement;

import com.book.dao.IVideoDao;
import com.book.model.IVideo;

public class IVideoDAOImpl extends BaseDAOImpl<IVideo> implements IVideoDao {
}
