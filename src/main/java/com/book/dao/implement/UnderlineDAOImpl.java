/*
 * Looks up the URL of the chapter an underline belongs to, by querying the chapter table through
 * ChapterDAOImpl.
 */
package com.book.dao.implement;

import com.book.dao.UnderlineDao;
import com.book.model.Chapter;
import com.book.model.Underline;

import java.util.List;

/**
 * 划线列表
 */
public class UnderlineDAOImpl extends BaseDAOImpl<Underline> implements UnderlineDao{

    @Override
    public String getChapterUrl(Underline underline) {
        // The chapter id is concatenated into the SQL, so the parameter array is empty.
        String sqlc=" select * from chapter where chapterId = "+underline.getChapterId();
        String [] paramc=new String[0];
        List<Chapter> lurl = new ChapterDAOImpl().query(sqlc, paramc);
        // null is returned when no chapter row matches; with several, the first row's URL wins.
        String ret=null;
        if(lurl!=null&&lurl.size()>0)
            ret= lurl.get(0).getChapterUrl();
        return ret;
    }
}
