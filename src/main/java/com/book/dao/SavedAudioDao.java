/*
 * Binds all IBaseDao query and update operations to SavedAudio entities.
 */
package com.book.dao;

import com.book.model.SavedAudio;

public interface SavedAudioDao  extends IBaseDao<SavedAudio>{

}
