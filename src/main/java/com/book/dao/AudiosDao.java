/*
 * Binds all IBaseDao query and update operations to Audios entities.
 */
package com.book.dao;

import com.book.model.Audios;

public interface AudiosDao extends IBaseDao<Audios>{

}
