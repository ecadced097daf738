/*
 * Binds all IBaseDao query and update operations to Repair entities.
 */
package com.book.dao;

import com.book.model.Repair;

public interface RepairDao extends IBaseDao<Repair> {

}
