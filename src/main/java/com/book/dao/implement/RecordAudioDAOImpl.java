/*
 * Recorded audio entries are read and written through the shared generic base DAO.
 */
package com.book.dao.implement;

import com.book.dao.RecordAudioDao;
import com.book.model.RecordAudio;

public class RecordAudioDAOImpl extends BaseDAOImpl<RecordAudio> implements
		RecordAudioDao {
}
