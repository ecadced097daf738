/*
 * Binds all IBaseDao query and update operations to Decoration entities.
 */
package com.book.dao;

import com.book.model.Decoration;

public interface DecorationDao  extends IBaseDao<Decoration>{

}
