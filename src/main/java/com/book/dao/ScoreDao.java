/*
 * Binds all IBaseDao query and update operations to Score entities.
 */
package com.book.dao;

import com.book.model.Score;

public interface ScoreDao extends IBaseDao<Score> {

}
