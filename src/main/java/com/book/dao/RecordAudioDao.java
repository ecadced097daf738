/*
 * Binds all IBaseDao query and update operations to RecordAudio entities.
 */
package com.book.dao;

import com.book.model.RecordAudio;

public interface RecordAudioDao extends IBaseDao<RecordAudio>{

}
