/*
 * IAudio records are read and written through the shared generic base DAO.
 */
package com.book.dao.implement;

import com.book.dao.IAudioDao;
import com.book.model.IAudio;

public class IAudioDAOImpl extends BaseDAOImpl<IAudio> implements IAudioDao {
}
