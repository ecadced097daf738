/*
 * Binds all IBaseDao query and update operations to IAudio entities.
 */
package com.book.dao;

import com.book.model.IAudio;

public interface IAudioDao extends IBaseDao<IAudio>{

}
