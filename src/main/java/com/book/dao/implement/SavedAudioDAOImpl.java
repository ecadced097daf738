/*
 * Saved audio entries are read and written through the shared generic base DAO.
 */
package com.book.dao.implement;

import com.book.dao.SavedAudioDao;
import com.book.model.SavedAudio;

public class SavedAudioDAOImpl extends BaseDAOImpl<SavedAudio> implements
		SavedAudioDao {
}
