/*
 * Binds all IBaseDao query and update operations to Uploadlog entities.
 */
package com.book.dao;

import com.book.model.Uploadlog;

public interface UploadlogDao extends IBaseDao<Uploadlog>{

}
