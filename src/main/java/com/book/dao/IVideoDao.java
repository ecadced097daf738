/*
 * Binds all IBaseDao query and update operations to IVideo entities.
 */
package com.book.dao;

import com.book.model.IVideo;

public interface IVideoDao extends IBaseDao<IVideo>{

}
