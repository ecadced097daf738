package com.book.dao.implement;

import com.book.dao.UploadlogDao;
import com.book.model.Uploadlog;

/**
 * 上传日志
 */
public  class UploadlogDAOImpl extends BaseDAOImpl<Uploadlog> implements UploadlogDao{

}
