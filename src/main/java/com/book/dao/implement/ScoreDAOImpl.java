/*
 * Score data access; all behaviour comes from BaseDAOImpl, nothing is added.
 */
package com.book.dao.implement;

import com.book.dao.ScoreDao;
import com.book.model.Score;

public class ScoreDAOImpl extends  BaseDAOImpl<Score> implements ScoreDao{
    
}
