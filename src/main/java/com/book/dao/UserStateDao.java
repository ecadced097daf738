/*
 * Binds all IBaseDao query and update operations to UserState entities.
 */
package com.book.dao;

import com.book.model.UserState;

public interface UserStateDao extends IBaseDao<UserState>{

}
