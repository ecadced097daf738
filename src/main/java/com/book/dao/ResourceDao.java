/*
 * Binds all IBaseDao query and update operations to Resource entities.
 */
package com.book.dao;

import com.book.model.Resource;

public interface ResourceDao extends IBaseDao<Resource>{

}
