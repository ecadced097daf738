/*
 * Binds all IBaseDao query and update operations to SavedUnderline entities.
 */
package com.book.dao;

import com.book.model.SavedUnderline;

public interface SavedUnderlineDao extends IBaseDao<SavedUnderline>{

}
