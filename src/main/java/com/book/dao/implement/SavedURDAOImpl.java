/*
 * Builds the list of saved items shown to a reader. findPageSUR merges saved records, saved
 * underlines and saved audios into one paged result, newest save first. setRecord then fills the
 * record of each underline-style row with HTML built from the chapter text, using the chapterId,
 * startCount and endCount of the loaded beans. For each bean not yet marked, it loads the chapter
 * text and marker maps through the service classes and marks the bean with codeVar2 "1" once
 * rendered.
 */
package com.book.dao.implement;

import com.book.dao.SavedURDao;
import com.book.model.SavedUR;
import com.service.implement.ChapterFileServImpl;
import com.service.implement.URServImpl;

import java.util.List;
import java.util.Map;

/**
 * 已收藏事件列表
 */
public class SavedURDAOImpl extends  BaseDAOImpl<SavedUR> implements SavedURDao {
    @Override
    public List<SavedUR> findPageSUR(int start, int pageSize) {
     // Each branch of the UNION pads the columns it lacks with NULL, so all three share one column
     // list, and UNION, unlike UNION ALL, drops identical rows. The inner joins to chapter and
     // book add bookId, bookname, chapterurl and chapterName. They also leave out any saved row
     // whose chapter or book row is absent.
     String sql="SELECT a.*,b.bookId,e.bookname,b.chapterurl,b.chapterName  FROM( " +
            " SELECT  savedrecordid,NULL AS savedunderlineid,NULL AS savedAudioId, NULL AS oaudioid,NULL AS audioUrl,NULL AS ltime, " +
            " NULL AS ounderlineid,orecordid,chapterId, startcount,NULL AS endcount,record,ADDTIME,savedtime,susername " +
            " FROM savedrecord  " +
            " UNION " +
            " SELECT NULL AS savedrecordid,savedunderlineid,NULL AS savedAudioId, NULL AS oaudioid,NULL AS audioUrl,NULL AS ltime, " +
            " ounderlineid,NULL AS orecordid,chapterId, startcount,endcount,NULL AS record,ADDTIME,savedtime ,null as susername " +
            " FROM savedunderline  " +
            " UNION " +
            " SELECT  NULL AS savedrecordid,NULL AS savedunderlineid,savedAudioId,oaudioid,audioUrl,ltime,  NULL AS ounderlineid,NULL AS orecordid, " +
            " chapterId,startcount,NULL endcount,NULL AS record,ADDTIME, savedtime,susername " +
            " FROM savedaudio " +
            ") AS a " +
            " JOIN(SELECT bookId,chapterId,chapterName,chapterUrl FROM chapter) AS b ON a.chapterId=b.chapterId " +
            " JOIN(SELECT bookid,bookname FROM book) AS e ON b.bookid=e.bookid " +
            " order by savedtime desc";
        List<SavedUR> lur=this.findPage(sql,start,pageSize);
        // Rendering must follow the query, because setRecord reads startCount, endCount and
        // chapterId from the beans it loaded.
        setRecord(lur);//将标注状态转为文本
        return lur;
    }

     /**
     * 将标注区间内的章节文字转为带图片、音频、视频和录音标记的HTML文本
     */
  private void setRecord(List<SavedUR> beans) {
      if (beans == null || beans.size() == 0)
          return;
      if (beans != null) {
          for(int i=0;i<beans.size();i++) {
              // A bean already marked with codeVar2 "1" has its record built, so its chapter is
              // not loaded and it is not rendered again.
              if(beans.get(i).getCodeVar2()!=null&&beans.get(i).getCodeVar2().equals("1"))
                 continue;
              Long chapterId = beans.get(i).getChapterId();
            //加载章节内容
              String chapterStr = new ChapterFileServImpl().getChapterStr(chapterId);
            //加载图片、视频、音频、普通录音标志
              Map<Long, String> mapPics = new URServImpl().getMapPics(chapterId);
              Map<Long, String> mapAudio = new URServImpl().getMapAudio(chapterId);
              Map<Long, String> mapVideo = new URServImpl().getMapVideo(chapterId);
              Map<Long, String> mapSDRecord = new URServImpl().getMapSDRecord(chapterId);
              for (int t=i;t<beans.size();t++) {
                 if(beans.get(t).getChapterId()!=chapterId)continue;
                 SavedUR ur=beans.get(i);
                 // Only rows with a positive endCount are rendered. Saved records get a NULL
                 // endcount from the query and keep their stored record text, and saved audios
                 // keep a NULL record.
                 if (ur.getEndCount() != null && ur.getEndCount() > 0) {
                       int u_start=ur.getStartCount();//下划线开始位置
                       // A negative start is clamped to 0; for example, start -3 and end 2 render
                       // characters 0 and 1.
                       if (u_start<0)u_start=0;
                       StringBuffer mhtml=new StringBuffer();
                      for (int j = u_start; j < ur.getEndCount(); j++) {
                          if(mapPics.get(j)!=null)//添加图片
                              mhtml.append(mapPics.get(j));
                          if(mapAudio.get(j)!=null)//添加音频
                              mhtml.append(mapAudio.get(j));
                          if(mapVideo.get(j)!=null)//添加视频
                              mhtml.append(mapVideo.get(j));
                          if(mapSDRecord.get(j)!=null)//添加录音
                              mhtml.append(mapSDRecord.get(j));
                          // endCount must not exceed the chapter text length, or charAt throws
                          // StringIndexOutOfBoundsException.
                          char thischar = chapterStr.charAt(j);//当前字符
                          // Plain and no-break spaces become a styled placeholder span, and angle
                          // brackets become entities. Every other character, including \r and \n,
                          // is copied as is.
                          if (thischar ==' ') {
                              mhtml.append("<span class=\"zwa\">a</span>");

                          }else if(thischar =='\u00a0')//不换行空格
                          mhtml.append("<span class=\"zwa\">a</span>");
                          else if (thischar =='>')
                              mhtml.append("&gt;");
                          else if(thischar =='<')
                              mhtml.append("&lt;");
                          else
                          mhtml.append(thischar);
                      }
                       // CRLF pairs survive the loop and become two line breaks here; for example,
                       // text "x y\r\nz" over 0..6 yields x<span class="zwa">a</span>y<br><br>z.
                       // Setting codeVar2 afterwards is what lets the outer loop skip this bean.
                       ur.setRecord( mhtml.toString().replace("\r\n", "<br><br>"));
                       ur.setCodeVar2("1");
                   }
               }
          }
      }
   }
  
}
