package com.book.dao.implement;

import com.book.dao.UserStateDao;
import com.book.model.UserState;

/**
 * 用户状态
 */
public class UserStateDAOImpl extends  BaseDAOImpl<UserState> implements UserStateDao{
    
}
