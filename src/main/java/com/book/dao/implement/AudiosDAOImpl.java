/*
 * Audio records are read and written through the shared generic base DAO.
 */
package com.book.dao.implement;

import com.book.dao.AudiosDao;
import com.book.model.Audios;

public class AudiosDAOImpl extends BaseDAOImpl<Audios> implements AudiosDao {

}
