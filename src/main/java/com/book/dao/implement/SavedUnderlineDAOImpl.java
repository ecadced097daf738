package com.book.dao.implement;

import com.book.dao.SavedUnderlineDao;
import com.book.model.SavedUnderline;

/**
 * 已收藏划线列表
 */
public class SavedUnderlineDAOImpl extends  BaseDAOImpl<SavedUnderline> implements SavedUnderlineDao{
    
}
