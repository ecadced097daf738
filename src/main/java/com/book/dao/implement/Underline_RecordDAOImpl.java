/*
 * Serves the annotations of one chapter (records, underlines and audios) a page at a time.
 * CountByChapter gives the total for paging. findPageByChapterP loads one page of rows with
 * chapter details and saved-copy ids. findPageByChapter then runs setRecord, so underline rows
 * carry HTML of the text they cover. setRecord loads the chapter text and marker maps once and
 * reuses them for every row, since all rows share the queried chapter.
 */
package com.book.dao.implement;

import com.book.dao.Underline_RecordDao;
import com.book.model.Underline_Record;
import com.service.implement.ChapterFileServImpl;
import com.service.implement.URServImpl;

import java.util.List;
import java.util.Map;

public class Underline_RecordDAOImpl extends BaseDAOImpl<Underline_Record> implements Underline_RecordDao {

    /**
     * 统计章节内划线、记录和录音的总数
     */
    @Override
    public Integer CountByChapter(Long chapterId){
        // Adds three counts: distinct (chapterid, ADDTIME) pairs in underline, so several
        // underline rows added at the same moment count once, plus all record rows and all audio
        // rows. For example, 5 underline rows over 2 add times, 3 records and 1 audio give 6. The
        // chapter id is concatenated into the text, hence the empty parameter array.
        String sql="SELECT  SUM(con ) AS bcount  FROM(" +
                "SELECT COUNT(a.chapterId) AS con FROM(SELECT DISTINCT chapterid, ADDTIME  FROM underline where chapterid="+chapterId+") a" +
                " UNION ALL SELECT COUNT( chapterId) AS con  FROM record where chapterid="+chapterId+"" +
                " UNION ALL SELECT  COUNT( chapterId) AS con  FROM audios where chapterid="+chapterId+"" +
                " ) a";

        return qfi(sql,new String[0]);
    }

    /**
     * <p>按章节分页查询划线、记录和录音</p>
     */
    @Override
    public List<Underline_Record>findPageByChapterP(Long chapterId,int start,int pageSize) {
         // cond holds one ? placeholder and appears in all three branches, so the call below
         // passes the chapter id three times, in branch order.
         String cond=" where chapterid=?  ";
            // The underline branch groups by ADDTIME, merging underlines added together into one
            // row with the lowest underlineid and startcount and the highest endcount; rows 10–20
            // and 25–40 with one add time become 10–40. UNION ALL keeps every row. The LEFT JOINs
            // add the id of a saved copy, or NULL when the item has not been saved. The inner join
            // to chapter adds its name and URL.
            String sql="SELECT a.*,b.chapterurl,b.chapterName ,d.savedunderlineid,e.savedrecordid,f.savedaudioid FROM " +
                    " (SELECT chapterId,NULL AS underlineid,recordid,NULL as audioId,startcount,NULL AS endcount,record,ADDTIME,NULL as audioUrl,NULL as ltime,locked ,susername ,flag FROM record "+cond+
                    " UNION ALL " +
                    " SELECT chapterId,min(underlineid),NULL AS recordid,NULL as audioId,min(startcount),max(endcount),NULL AS record,ADDTIME ,NULL as audioUrl,NULL as ltime ," +
                    "null as locked,null as susername ,null as flag FROM underline "+cond+"   GROUP BY ADDTIME " +
                    " UNION ALL " +
                    " SELECT chapterId,NULL as underlineid,NULL AS recordid,audioid,startcount,NULL as endcount,NULL AS record,ADDTIME,audioUrl,ltime, " +
                    " locked ,susername,null as flag FROM audios "+cond +
                    ") AS a " +
                    " JOIN (SELECT chapterId ,chapterName,chapterUrl FROM chapter) AS b " +
                    " ON a.chapterId = b.chapterId " +
                    " LEFT JOIN (SELECT savedunderlineid,ounderlineid FROM savedunderline ) AS d " +
                    " ON a.underlineid = d.ounderlineid " +
                    "LEFT JOIN (SELECT savedrecordid,orecordid FROM savedrecord  ) AS e " +
                    " ON e.orecordid = a.recordid " +
                    "LEFT JOIN (SELECT savedaudioid , oaudioid FROM savedaudio ) AS f " +
                    " ON f.oaudioid = a.audioid " +
                    " order by addtime desc";
        return this.findPage(sql,start,pageSize,new String[]{String.valueOf(chapterId),String.valueOf(chapterId),String.valueOf(chapterId)});
    }


    /**
     * 将标注区间内的章节文字转为带图片、音频、视频和录音标记的HTML文本
     */
  private void setRecord(List<Underline_Record> beans,Long chapterId) {
      if (beans == null || beans.size() == 0)
          return;

          // All beans belong to chapterId, so the text and the four marker maps are loaded once
          // here rather than once per row.
          String chapterStr = new ChapterFileServImpl().getChapterStr(chapterId);
            //加载图片、视频、音频、普通录音标志
          Map<Long, String> mapPics = new URServImpl().getMapPics(chapterId);
          Map<Long, String> mapAudio = new URServImpl().getMapAudio(chapterId);
          Map<Long, String> mapVideo = new URServImpl().getMapVideo(chapterId);
          Map<Long, String> mapSDRecord = new URServImpl().getMapSDRecord(chapterId);

      if (beans != null) {
          for(int i=0;i<beans.size();i++) {
              Underline_Record ur=beans.get(i);
              // Only merged underline rows have an endcount; record rows keep the record text from
              // the query and audio rows keep NULL.
              if (ur.getEndCount() != null && ur.getEndCount()>0) {
                       int u_start=ur.getStartCount();//下划线开始位置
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
                          // endCount must not exceed the chapter text length, or charAt throws.
                          // Unlike the saved-item rendering, quotes are escaped here too; for
                          // example, a"b becomes a&quot;b.
                          char thischar = chapterStr.charAt(j);//当前字符
                          if (thischar ==' ') {
                              mhtml.append("<span class=\"zwa\">a</span>");

                          }else if(thischar =='\u00a0')//不换行空格
                              mhtml.append("<span class=\"zwa\">a</span>");
                          else if (thischar =='>')
                              mhtml.append("&gt;");
                          else if(thischar =='<')
                              mhtml.append("&lt;");
                          else if(thischar =='"')
                              mhtml.append("&quot;");
                          else if(thischar =='\'')
                              mhtml.append("&apos;");
                          else
                          mhtml.append(thischar);
                      }
                      // replaceAll treats "\r\n" as a regex, which here matches only the literal
                      // CRLF pair, each becoming two line breaks.
                      ur.setRecord(mhtml.toString().replaceAll("\r\n","<br><br>"));
              }
          }
      }
   }

    /**
     * <p>按章节分页查询划线、记录和录音，并生成其文本</p>
     */
    @Override
    public List<Underline_Record> findPageByChapter(Long chapterId,int start,int pageSize) {
        // Query first, then render: setRecord needs the loaded beans and overwrites record only on
        // rows with a positive endCount.
        List<Underline_Record> lur=findPageByChapterP(chapterId,start,pageSize);
        setRecord(lur,chapterId); //将标注信息变为text集合
        return lur;
    }

}
