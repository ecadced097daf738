/*
 * Builds the HTML for a reading app's pages and wraps most of it in jQuery statements, as strings
 * for a script host to run. Each make method reads model objects, appends markup to a StringBuffer
 * and usually returns a call like $('#id').html('...') aimed at one fixed element id. makeRecord,
 * makeB and makekcontent return bare markup, which makeBook and makekrecordcontent then wrap. The
 * markup sits inside single-quoted JavaScript literals, so the private helpers turn apostrophes
 * and backslashes in user text into HTML entities. The class has no fields, but three header
 * builders write a zero score back into the UserState they receive.
 */
package com.book.controller;

import android.util.Log;

import com.book.model.Author;
import com.book.model.Book;
import com.book.model.BookSta;
import com.book.model.Chapter;
import com.book.model.Repair;
import com.book.model.SavedUR;
import com.book.model.Underline_Record;
import com.book.model.UserState;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class ViewMaker {
	
	/**
	 * 制作阅读记录的头部
	 * */
	public String makeUserRecordHead(UserState usta,Long lastChapterId,Long lastBookId,List<Book> lbook,List<Chapter> lchapter){
		// A null score is written back into the caller's UserState as 0, so the change outlasts
		// this call and the panel shows 0 rather than "null".
		if(usta.getScore()==null){usta.setScore(0l);}
		String rets="$('#apptitle').html('阅读记录');";
		StringBuffer DivStr = new StringBuffer();
		//第一个头部
		DivStr.append("<div class=\"CenterDiv\" style=\"background-color:#ddd;padding:8px 0 4px 4px;color:#000;border-bottom:1px solid #000\">");
			DivStr.append("<div class=\"zw\"><div class=\"jf\">");
				DivStr.append("阅读积分:"+usta.getScore()+"</div>");
				DivStr.append("<div class=\"qtxx\"><table width=\"100%\" border=0 margin=0 padding=0 cellspacing=0 cellpadding=0>");
					// The ids RCount, UBook and cUR are reused in makeBookHeader and
					// makekrecordheader, so page script can update the counters whichever header
					// is showing.
					DivStr.append("<tr><td width=\"5%\"><td><td onclick=\"findRecord()\" class=\"statitle\"><span id=\"RCount\">"+usta.getRecordCount()+"</span><br><a href=\"#\">记录</a></td>");
					DivStr.append("<td>|</td><td onclick=\"openUBook()\" class=\"statitle\"><span id=\"UBook\">"+usta.getResCount()+"</span><br><a href=\"#\">书籍</a></td>");
					DivStr.append("<td>|</td><td onclick=\"findKeepRecord()\" class=\"statitle\"><span id=\"cUR\">"+usta.getSaveCount()+"</span><br><a href=\"#\">收藏</a></td>");
					DivStr.append("<td width=\"20%\"><td></tr></table></div></div></div>");
		//第二个头部
		DivStr.append("<div class=\"CenterDiv\" style=\"background-color:#ddd;padding:5px 0;\">");
			DivStr.append("<select data-role=\"none\" id=\"booksel\" style=\"border:0px;background-color:#f9f9f9;width:160px\" onchange=\"bookchange()\">");
			//填充书籍
			if(lbook!=null&&lbook.size()>0)
			for(int i=0;i<lbook.size();i++){
				// Book ids are emitted unquoted and unescaped, so the option value is the id's
				// plain toString.
				DivStr.append("<option value=\""+lbook.get(i).getBookId()+"\"");
				// equals on Long compares values, so an option is selected whenever the book id
				// matches lastBookId; a null lastBookId selects nothing.
				if(lbook.get(i).getBookId().equals(lastBookId)){
					DivStr.append(" selected=\"true\" ");
				}
				DivStr.append(">"+escapeHtml(lbook.get(i).getBookName())+"</option>");
			}
			DivStr.append("</select>");
			DivStr.append("<span style=\"float:right; padding-right:10px;\"><a href=\"#\" onclick=\"findexOpenBook()\">阅读</a></span>");
		DivStr.append("</div>");
		//第三个头部
		DivStr.append("<div class=\"CenterDiv\" style=\"background-color:#ddd; padding:3px 0 0 0;\">");
			DivStr.append("<select data-role=\"none\" id=\"chaptersel\" style=\"border: 0px; background-color:#f9f9f9;width:160px\" onchange=\"chapterChange()\">");
			//填充章节
			if(lchapter!=null&&lchapter.size()>0)
			for(int i=0;i<lchapter.size();i++){
				// The visible chapter list gets at most the chapters whose id equals
				// lastChapterId, and the inner check then always holds, so each such option is
				// marked selected.
				if(lchapter.get(i).getChapterId().equals(lastChapterId))//只填充最后阅读的章节
				{
					DivStr.append("<option value=\""+lchapter.get(i).getChapterId()+"\" class=\"b"+lchapter.get(i).getBookId()+"\"");
					if(lchapter.get(i).getChapterId().equals(lastChapterId)){
						DivStr.append(" selected=\"true\" ");
					}
					DivStr.append(">"+escapeHtml(lchapter.get(i).getChapterName())+"</option>");
				}
			}
			DivStr.append("</select>");
			// The hidden select holds every chapter, each with class "b" plus its book id (e.g.
			// b12 for book 12), so a book change in booksel can pick that book's chapters out of
			// this list.
			DivStr.append("<select data-role=\"none\" id=\"chapterselhide\" style=\"border: 0px; background-color:#f9f9f9;width:160px;display:none;\" onchange=\"chapterChange()\">");
			if(lchapter!=null&&lchapter.size()>0)
			for(int i=0;i<lchapter.size();i++){
				DivStr.append("<option value=\""+lchapter.get(i).getChapterId()+"\" class=\"b"+lchapter.get(i).getBookId()+"\"");
				DivStr.append(">"+escapeHtml(lchapter.get(i).getChapterName())+"</option>");
			}
			DivStr.append("</select>");
		DivStr.append("</div>");
		
		// The markup becomes a single-quoted JS string literal; escapeHtml has already turned any
		// apostrophe in names into &#39;, so names cannot end the literal early.
		rets+="$('#appheader').html('"+DivStr.toString()+"');";
		return rets;
	}
	
	/**
	 * 制作某本书在某章节下的记录的头部
	 * */
	public String makeBookRecordHeader(Long lastChapterId,Book selBook,List<Chapter> lchapter){
		// The book name is escaped both for the title text and for the single-quoted script around
		// it.
		String rets="$('#apptitle').html('《"+escapeHtml(selBook.getBookName())+"》阅读记录');";
		StringBuffer DivStr = new StringBuffer();
		
		//第一个头部
		DivStr.append("<div class=\"CenterDiv\" style=\"background-color:#ddd;padding:10px 0 5px 0\">");
		// indexOpenBook gets the raw numeric book id as its argument.
		DivStr.append("<a href=\"#\" onclick=\"indexOpenBook("+selBook.getBookId()+")\">"+escapeHtml(selBook.getBookName())+"</a>");
		DivStr.append("</div>");
		
		//第二个头部
		DivStr.append("<div class=\"CenterDiv\" style=\"background-color:#ddd; padding:5px 0 0 0;\">");
			DivStr.append("<select data-role=\"none\" id=\"chaptersel\" style=\"border:0px;background-color:#f9f9f9;width:160px\" onchange=\"chapterChange()\">");
			if(lchapter!=null&&lchapter.size()>0)
			for(int i=0;i<lchapter.size();i++){
				DivStr.append("<option value=\""+lchapter.get(i).getChapterId()+"\"");
				// Only the chapter matching lastChapterId is preselected; with no match the
				// browser shows the first option.
				if(lchapter.get(i).getChapterId().equals(lastChapterId)){
					DivStr.append(" selected=\"true\" ");
				}
				DivStr.append(">"+escapeHtml(lchapter.get(i).getChapterName())+"</option>");
			}
			DivStr.append("</select>");
		DivStr.append("</div>");
		rets+="$('#appheader').html('"+DivStr.toString()+"');";
		return rets;
	}
	
	/**
	 * 制作记录内容部分
	 * */
	public String makeRecord(List<Underline_Record> lur){
		// The formatter is local to each call, so no instance is shared between callers.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuffer DivStr = new StringBuffer();
		// lur must not be null; an empty list gives an empty string. The caller wraps the result,
		// since no jQuery call is added here.
		for(int i=0;i<lur.size();i++){
			Underline_Record ur = lur.get(i);
			// These three checks are independent, so one entry can produce an underline body, a
			// note body and an audio body one after another, unlike makekcontent, which picks only
			// one.
			if(ur.getUnderlineId()!=null){
				// The id packs fields joined by "-": u-0-savedUnderlineId-underlineId-start-end,
				// e.g. u-0-null-7-120-135 for an unsaved underline 7 over 120..135. A null field
				// is written as "null".
				DivStr.append("<div class=\"records\" name=\"u"+ur.getUnderlineId()+"\" id=\"u-0-"+ur.getSavedUnderlineId()+"-"+ur.getUnderlineId()+"-"+ur.getStartCount()+"-"+ur.getEndCount()+"\">");
				DivStr.append("<div class=\"record_content\" style=\"word-wrap:break-word;\">");
				// Only apostrophes are converted here, so the JS literal stays closed; the rest of
				// the underlined text reaches the page as written.
				DivStr.append("@:<font class=\"addLine\">"+ur.getRecord().replace("'", "&apos;")+"</font>");
				DivStr.append("</div>");
			}
			if(ur.getRecordId()!=null){
				// Note ids follow n-0-savedRecordId-locked-recordId-start, with the lock flag in
				// the fourth place, unlike underline ids, which end with the end count.
				DivStr.append("<div class=\"records\" name=\"n"+ur.getRecordId()+"\" id=\"n-0-"+ur.getSavedRecordId()+"-"+ur.getLocked()+"-"+ur.getRecordId()+"-"+ur.getStartCount()+"\">");
				DivStr.append("<div class=\"record_content\" name=\""+escapeHtml(ur.getFlag())+"\" style=\"word-wrap:break-word;\">");
				DivStr.append("@:<span class=\"record_detail\">"+recordHtml(ur.getRecord()));
				DivStr.append("</span></div>");
			}
			if(ur.getAudioId()!=null){
				// Audio ids use the same order as note ids: a-0-savedAudioId-locked-audioId-start.
				DivStr.append("<div class=\"records\" name=\"a"+ur.getAudioId()+"\" id=\"a-0-"+ur.getSavedAudioId()+"-"+ur.getLocked()+"-"+ur.getAudioId()+"-"+ur.getStartCount()+"\">");
				DivStr.append("<div class=\"record_content\" style=\"word-wrap:break-word;padding:10px 0;\">");
				DivStr.append("<span class=\"bi\">@:"+ur.getLTime()+"秒</span>");
				// The URL is JS-escaped first and HTML-escaped second. The browser decodes the
				// attribute's entities, including the &apos; around the URL, before running the
				// handler, which then sees playSound(id, seconds, 'url') with quotes and
				// backslashes still escaped for JS.
				DivStr.append("<span class=\"bf\" onmousedown=\"playSound("+ur.getAudioId()+","+ur.getLTime()+",&apos;"+escapeHtml(escapeJs(ur.getAudioUrl()))+"&apos;)\">播放</span>");
				DivStr.append("</div>");
			}
			DivStr.append("<div class=\"record_bottom\" style=\"overflow:hidden;\">");
			DivStr.append("<table style=\"width:100%;text-align:right\"><tbody><tr>");
			DivStr.append("<td class=\"flag\" style=\"text-align:left;padding-left:5px;min-width:30px\">");
				// The keep icon shows when any of the three saved ids is set, whichever body was
				// drawn.
				if(ur.getSavedUnderlineId()!=null||ur.getSavedRecordId()!=null||ur.getSavedAudioId()!=null){
					DivStr.append("<div class=\"keeped\" style=\"float:left;\"><img src=\"rpic/keep.png\"></div>");
				}
				// The null check comes before the comparison so a missing lock value is not
				// unboxed.
				if(ur.getLocked()!=null&&ur.getLocked()==1){
					DivStr.append("<div class=\"locked\" style=\"float:left;margin-left:3px;\"><img src=\"rpic/lock.png\"></div>");
				}
				DivStr.append("</td>");
			DivStr.append("<td><a href=\"#\" onclick=\"openChapter("+ur.getChapterId()+")\">"+escapeHtml(ur.getChapterName())+"</a></td>");
			DivStr.append("<td style=\"width:160px;\"><span style=\"float:right\">"+df.format(ur.getAddTime())+"</span></td></tr>");
			DivStr.append("</tbody></table></div></div>");
		}
		return DivStr.toString();
	}
	
	/**
	 * Gives the same statistics panel as the first header of makeUserRecordHead, without its
	 * bottom border, and also sets a null score to 0 in the caller's object.
	 */
	public String makeBookHeader(UserState usta){
		StringBuffer DivStr = new StringBuffer();
		if(usta.getScore()==null){usta.setScore(0l);}
		DivStr.append("<div class=\"CenterDiv\" style=\"background-color:#ddd;padding:8px 0 4px 4px;color:#000;\">");
			DivStr.append("<div class=\"zw\"><div class=\"jf\">");
				DivStr.append("阅读积分:"+usta.getScore()+"</div>");
				DivStr.append("<div class=\"qtxx\"><table width=\"100%\" border=0 margin=0 padding=0 cellspacing=0 cellpadding=0>");
					DivStr.append("<tr><td width=\"5%\"><td><td onclick=\"findRecord()\" class=\"statitle\"><span id=\"RCount\">"+usta.getRecordCount()+"</span><br><a href=\"#\">记录</a></td>");
					DivStr.append("<td>|</td><td onclick=\"openUBook()\" class=\"statitle\"><span id=\"UBook\">"+usta.getResCount()+"</span><br><a href=\"#\">书籍</a></td>");
					DivStr.append("<td>|</td><td onclick=\"findKeepRecord()\" class=\"statitle\"><span id=\"cUR\">"+usta.getSaveCount()+"</span><br><a href=\"#\">收藏</a></td>");
					DivStr.append("<td width=\"20%\"><td></tr></table></div></div></div>");
		return "$('#appheader').html('"+DivStr.toString()+"');";
	}
	
	public String makeB(List<BookSta> lsb,Map<Long,List<Author>> mapau){
		// An empty or null list gives "", which makeBook also checks so it emits no script.
		if(lsb==null||lsb.size()==0){return "";}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuffer DivStr = new StringBuffer();
		for(int i=0;i<lsb.size();i++){
			BookSta booksta = lsb.get(i);
			String downclass = "";
			// A book gets the extra class "den" when either its owner id or owner name is
			// non-empty. The id is checked first, but both branches give the same class.
			if(booksta.getOwnerID()!=null&&!booksta.getOwnerID().equals("")){
				downclass = " den";
			}else if(booksta.getOwnerName()!=null&&!booksta.getOwnerName().equals("")){
				downclass = " den";
			}
			// The debug log writes owner details and the chosen class for each book.
			Log.d("den", booksta.getOwnerID()+","+booksta.getOwnerName()+","+downclass);
			// The block's id is the local book id and its name is the remote-side id from
			// getSbookID, so script can read both from one element.
			DivStr.append("<div class=\"bookd"+downclass+"\" id=\""+booksta.getBookId()+"\" name=\""+booksta.getSbookID()+"\">");
				DivStr.append("<table border=0 style=\"width:100%\"><tr>");
					DivStr.append("<td style=\"width:14%;min-width:116px\"><img src=\""+escapeHtml(booksta.getImg())+"\" alt=\"暂无封面\" onclick=\"indexOpenBook("+booksta.getBookId()+")\"></td><td>");
					DivStr.append("</td><td style=\"width:84%\">");
						DivStr.append("<div class=\"static\">");
						DivStr.append("<div id=\"bin\">书名:&nbsp;&nbsp;"+escapeHtml(booksta.getBookName())+"</div>");
						DivStr.append("<div id=\"ain\">作者:&nbsp;&nbsp;");
					    // One author uses the name stored on the BookSta. More than one reads the
					    // author list from mapau keyed by book id, so mapau must hold that id or
					    // get returns null and size() throws. A null or zero count leaves the
					    // author line empty.
					    if(booksta.getAuthorCount()!=null&&booksta.getAuthorCount()==1){DivStr.append(escapeHtml(booksta.getAuthorName()));
					    }else if(booksta.getAuthorCount()!=null&&booksta.getAuthorCount()>1){
						for(int j=0;j<mapau.get(booksta.getBookId()).size();j++){
							  DivStr.append(escapeHtml(mapau.get(booksta.getBookId()).get(j).getAuthor())+"&nbsp;");
						}}
						DivStr.append("</div>");
						DivStr.append("<div id=\"bsta\">记录:&nbsp;&nbsp;<a href=\"#\" onclick=\"openBookRecord("+booksta.getBookId()+")\">"+booksta.getRecordCount()+"</a></div>");
						DivStr.append("</div></td></tr></table>");
						DivStr.append("<div class=\"record_bottom\" style=\"overflow:hidden;\">");
						DivStr.append("<table style=\"width:100%;text-align:right;\"><tbody>");
						DivStr.append("<tr><td style=\"text-align:left;padding-left:5px\">");
							// The else-if condition is the exact complement of the if, so the cell
							// always shows either the owner name or the not-uploaded label.
							if(booksta.getOwnerName()!=null&&!booksta.getOwnerName().equals("")){
								DivStr.append(escapeHtml(booksta.getOwnerName()));
							}else if(booksta.getOwnerName()==null||booksta.getOwnerName().equals("")){DivStr.append("未上传");}
							Log.d("datetime", String.valueOf(booksta.getCreateTime()));
						// getCreateTime is logged just before it is formatted here.
						DivStr.append("</td><td></td><td style=\"width:100px;\"><span style=\"float:right\">"+df.format(booksta.getCreateTime())+"</span></td></tr></tbody></table></div>");
			    DivStr.append("</div>");
		};
		return DivStr.toString();
	}
	
	public String makeBook(List<BookSta> lsb,Map<Long,List<Author>> mapau){
		if(lsb==null||lsb.size()==0){return "";}
		// makeB runs once and its markup becomes the content of #MainDiv.
		return "$('#MainDiv').html('"+makeB(lsb,mapau)+"');";
	}
	
	/**
	 *制作逐书设置中的book和author
	 * */
	public String makebooksetHeader(Book book,String anames,String aids){
		StringBuffer DivStr = new StringBuffer();
		DivStr.append("<div style=\"width:35%;float:left;padding-top:10px;\">");
			DivStr.append("<div style=\"width:116px;float:top;height:150px\">");
			// Clicking the cover opens the book with its raw numeric id.
			DivStr.append("<img id=\"cover\" src=\""+escapeHtml(book.getImg())+"\" alt=\"请添加封面\" style=\"width:116px;height:150px;\" onclick=\"indexOpenBook("+book.getBookId()+")\"></div>");
			DivStr.append("<div style=\"float:top; height:50px\">");
			DivStr.append("<div><a href=\"#\" onclick=\"selRes()\">封面图片</a></div></div></div>");
			DivStr.append("<div style=\"float:left;height:200px;width:65%;\">");
			DivStr.append("<div style=\"height:35px;float:top;margin-top:10px;font-size:14px;\">");
				DivStr.append("<input type=\"text\" id=\"bookname\" placeholder=\"书名\" style=\"width:100%;\" value=\""+escapeHtml(book.getBookName())+"\"/></div>");
				DivStr.append("<div style=\"height:35px;float:top;margin-top:10px;margin-bottom:10px;\">");
					DivStr.append("<div style=\"float:left;width:50%;font-size:14px;\">");
						// The author name field is read-only, so the add and delete buttons are
						// its only editors; the matching ids travel alongside in the hidden
						// authorid field.
						DivStr.append("<input type=\"text\" style=\"width:100%\" id=\"authorname\" placeholder=\"作者名\" value=\""+escapeHtml(anames)+"\" readonly=\"readonly\" />");
						DivStr.append("<input type=\"hidden\" id=\"authorid\" style=\"display:none\" value=\""+escapeHtml(aids)+"\" /></div>");
						DivStr.append("<div style=\"float:right;width:22%;min-width:40px;\">");
						DivStr.append("<button id=\"newname\" onclick=\"addAuthor()\" style=\"width:98%;height:27px; padding:0;font-size:14px\">添加</button></div>");
						DivStr.append("<div style=\"float:right;width:22%;min-width:40px;\">");
						DivStr.append("<button id=\"delname\" onclick=\"delAuthor()\" style=\"width:98%;height:27px; padding:0;font-size:14px\">删除</button>");
						DivStr.append("</div></div>");
					DivStr.append("<div style=\"height:45px ;float:top;\"><div style=\"float:left; width:50%;z-index:0;\">");
					// The three radios share the name authority with values 1, 3 and 2. At most
					// one is checked from book.getAuthority(), and a null or other value leaves
					// all unchecked.
					DivStr.append("<label><input name=\"authority\" type=\"radio\" id=\"r1\" value=\"1\" ");
					if(book.getAuthority()!=null&&book.getAuthority()==1){DivStr.append(" checked=\"true\" ");}
					DivStr.append(" /><font style=\"font-size:14px;line-height:0px;\">公开</font></label></div>");
					DivStr.append("<div style=\"float:left;width:50%;z-index:0;\" >");
					DivStr.append("<label><input name=\"authority\"  type=\"radio\" id=\"r3\" value=\"3\" ");
					if(book.getAuthority()!=null&&book.getAuthority()==3){DivStr.append(" checked=\"true\" ");}
					DivStr.append(" /><font style=\"font-size:14px;line-height:0px;\">私人</font></label></div>");
					DivStr.append("<div style=\"float:left;width:100%;z-index:10;margin-top:10px;\" >");
					DivStr.append("<label><input name=\"authority\"  type=\"radio\" id=\"r2\" value=\"2\" ");
					if(book.getAuthority()!=null&&book.getAuthority()==2){DivStr.append(" checked=\"true\" ");}
					DivStr.append(" /><font style=\"font-size:14px;line-height:0px;\">好友可见</font></label></div></div>");
			DivStr.append("</div>");
		return "$('#bookHeader').html('"+DivStr.toString()+"');";
	}
	
	/**
	 * 制作逐书设置中的Chapter
	 * */
	public String makebooksetChapters(List<Chapter> lc,Book book){
		StringBuffer DivStr = new StringBuffer();
		String rets = "";
		// A null or empty list leaves rets as "", so neither #Chapters nor #hiddenv is touched.
		if(lc!=null&&lc.size()>0){
			// Each row is 50px tall, so the container is set to count*50; three chapters give
			// 150px.
			int oh = lc.size()*50;
			for(int i=0;i<lc.size();i++){
				Chapter chapter = lc.get(i);
				// Rows are positioned absolutely at i*50+210 px: the first at 210px, the third
				// (i=2) at 310px.
				DivStr.append("<div id=\"pz"+chapter.getChapterId()+"\" class=\"chapterPZ\" style=\"position:absolute;width:100%;border-bottom:1px solid #ddd;top:"+((i*50)+210)+"px;");
				// A chapter with a null or empty URL gets a light blue row background.
				if(chapter.getChapterUrl()==null||chapter.getChapterUrl().equals(""))DivStr.append("background-color:#D8F0FA;");
				DivStr.append("\">");
					DivStr.append("<table width=\"100%\" style=\"font-size:14px;\"><tr>");
					    DivStr.append("<td style=\"min-width:35px\"><img style=\"width:100%;\" class=\"imgsel\" id=\"pi"+chapter.getChapterId()+"\" src=\"rpic/arrunsel.png\" name=\"unsel\" /></td>");
					    DivStr.append("<td style=\"width:100%\">");
					    DivStr.append("<input type=\"text\" id=\"cname"+chapter.getChapterId()+"\" value=\""+escapeHtml(chapter.getChapterName())+"\" style=\"width:100%;margin:0px 0px 0px 10px; padding:0;");
						// Hidden chapters get a yellow name and others black; a null hide flag
						// counts as not hidden.
						if(chapter.getHide()!=null&&chapter.getHide()){DivStr.append("color:#ffd000;");}else{DivStr.append("color:#000;");}
						DivStr.append("\" /></td>");
						// sid stays -1 when the remote chapter id is null or empty. It is written
						// unquoted into uploadChapter(...), so a non-numeric id reaches the
						// handler as raw script text.
						String sid = "-1";
						if(chapter.getSchapterId()!=null&&!chapter.getSchapterId().equals("")){
							sid=chapter.getSchapterId();
						}
						DivStr.append("<td style=\"min-width:55px;padding-left:10px;\"><button class=\"uploadButton\" onclick=\"uploadChapter("+chapter.getChapterId()+","+sid+")\" >上传</button></td>");
						DivStr.append("</tr></table></div>");
				}
			rets="$('#Chapters').html('"+DivStr.toString()+"');" +
					"$('#Chapters').css('height','"+oh+"px');";
		}
		StringBuffer DivStr2 = new StringBuffer();
		if(lc!=null&&lc.size()>0){
			for(int i=0;i<lc.size();i++){
				Chapter chapter = lc.get(i);
				// Each value is written into two hidden divs, one id with the prefix "o". Both
				// hold the same text when rendered, so script can compare an edited copy with the
				// first one. A null hide flag or code shows as "null".
				DivStr2.append("<div class=\"JSPVar\" id=\"ocname"+chapter.getChapterId()+"\">"+escapeHtml(chapter.getChapterName())+"</div>");
				DivStr2.append("<div class=\"JSPVar\" id=\"seq"+chapter.getChapterId()+"\">"+chapter.getChapterSequence()+"</div>");
				DivStr2.append("<div class=\"JSPVar\" id=\"oseq"+chapter.getChapterId()+"\">"+chapter.getChapterSequence()+"</div>");
				DivStr2.append("<div class=\"JSPVar\" id=\"hide"+chapter.getChapterId()+"\">"+chapter.getHide()+"</div>");
				DivStr2.append("<div class=\"JSPVar\" id=\"ohide"+chapter.getChapterId()+"\">"+chapter.getHide()+"</div>");
				DivStr2.append("<div class=\"JSPVar\" id=\"ccode"+chapter.getChapterId()+"\">"+chapter.getCcode()+"</div>");
				DivStr2.append("<div class=\"JSPVar\" id=\"occode"+chapter.getChapterId()+"\">"+chapter.getCcode()+"</div>");
			}
			rets+="$('#hiddenv').html('"+DivStr2.toString()+"');";
		}
		return rets;
	}
	
	/**
	 * 制作逐书设置中作者下拉菜单
	 * */
	public String makebooksetAuthor(List<Author> la){
		StringBuffer DivStr = new StringBuffer();
		// A blank option with value -1 is always first and preselected; la must not be null.
		DivStr.append("<option value=\"-1\" selected=\"true\"></option>");
		    for(int i=0;i<la.size();i++){
		    DivStr.append("<option value=\""+la.get(i).getAuthorId()+"\">"+escapeHtml(la.get(i).getAuthor())+"</option>");
		 }
		   return "$('#oaname').html('"+DivStr.toString()+"');";
	}
	
	/**
	 * 制作收藏头部
	 * */
	public String makekrecordheader(UserState usta){
		// Same statistics panel as makeBookHeader; a null score is again set to 0 in the caller's
		// object.
		if(usta.getScore()==null){usta.setScore(0l);}
		String rets="";
		StringBuffer DivStr = new StringBuffer();
	    DivStr.append("<div class=\"CenterDiv\" style=\"background-color:#ddd;padding:8px 0 4px 4px;color:#000;\">");
		    DivStr.append("<div class=\"zw\"><div class=\"jf\">");
			DivStr.append("阅读积分:"+usta.getScore()+"</div>");
			DivStr.append("<div class=\"qtxx\"><table width=\"100%\" border=0 margin=0 padding=0 cellspacing=0 cellpadding=0>");
				    DivStr.append("<tr><td width=\"5%\"><td><td onclick=\"findRecord()\" class=\"statitle\"><span id=\"RCount\">"+usta.getRecordCount()+"</span><br><a href=\"#\">记录</a></td>");
				    DivStr.append("<td>|</td><td onclick=\"openUBook()\" class=\"statitle\"><span id=\"UBook\">"+usta.getResCount()+"</span><br><a href=\"#\">书籍</a></td>");
				    DivStr.append("<td>|</td><td onclick=\"findKeepRecord()\" class=\"statitle\"><span id=\"cUR\">"+usta.getSaveCount()+"</span><br><a href=\"#\">收藏</a></td>");
				    DivStr.append("<td width=\"20%\"><td></tr></table></div></div></div>");
		rets+="$('#appheader').html('"+DivStr.toString()+"');";
		return rets;
	}
	
	/**
	 * 制作收藏内容
	 * */
	public String makekcontent(List<SavedUR> lur){
		// Null or empty input gives "", which makekrecordcontent also checks before wrapping.
		if(lur==null||lur.size()==0){return "";}
		StringBuffer DivStr = new StringBuffer();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for(int i=0;i<lur.size();i++){
			SavedUR ur = lur.get(i);
			// Only one body is drawn per saved item, in this order of priority: underline, then
			// note, then audio. An item with none of the three ids gets just the bottom bar.
			if(ur.getSavedUnderlineId()!=null){
				// Saved ids are plain type-id pairs, e.g. u-5, unlike the longer packed ids in
				// makeRecord.
				DivStr.append("<div class=\"records\" id=\"u-"+ur.getSavedUnderlineId()+"\">");
				DivStr.append("<div class=\"record_content\" style=\"word-wrap:break-word;\">");
				DivStr.append("@: <font class=\"addLine\">"+ur.getRecord().replace("'", "&apos;")+"</font>");
				DivStr.append("</div>");
			}else if(ur.getSavedRecordId()!=null){
				DivStr.append("<div class=\"records\" id=\"n-"+ur.getSavedRecordId()+"\">");
				DivStr.append("<div class=\"record_content\" style=\"word-wrap:break-word;\">");
				DivStr.append("@: "+recordHtml(ur.getRecord()));
				DivStr.append("</div>");
			}else if(ur.getSavedAudioId()!=null){
				DivStr.append("<div class=\"records\" id=\"a-"+ur.getSavedAudioId()+"\">");
				DivStr.append("<div class=\"record_content\" style=\"word-wrap:break-word;padding:10px 0;\">");
				DivStr.append("<span class=\"bi\">@ :"+ur.getLTime()+"秒</span>");
				// The saved audio id, not the source audio id, is passed to playSound, with the
				// URL escaped for JS and then for HTML as in makeRecord.
				DivStr.append("<span class=\"bf\" onmousedown=\"playSound("+ur.getSavedAudioId()+","+ur.getLTime()+",&apos;"+escapeHtml(escapeJs(ur.getAudioUrl()))+"&apos;)\">播放</span>");
				DivStr.append("</div>");
			}
			//修饰小条
			DivStr.append("<div class=\"record_bottom\" style=\"overflow:hidden;\">");
			DivStr.append("<table style=\"width:100%;text-align:right\"><tbody><tr>");
			DivStr.append("<td class=\"flag\" style=\"text-align:left;padding-left:5px\">");
			// The bar links both to the book and to the chapter the saved item came from.
			DivStr.append("</td><td><a href=\"#\" onclick=\"indexOpenBook("+ur.getBookId()+")\">"+escapeHtml(ur.getBookName())+"</a>-- " +
					"   <a href=\"#\" onclick=\"openChapter("+ur.getChapterId()+")\">"+escapeHtml(ur.getChapterName())+"</a></td>");
			DivStr.append("<td style=\"width:160px;\"><span style=\"float:right\">"+df.format(ur.getAddTime())+"</span></td></tr>");
			DivStr.append("</tbody></table></div></div>");
		}
		return DivStr.toString();
	}
	
	/**
	 * 制作收藏记录
	 * */
	public String makekrecordcontent(List<SavedUR> lur){
		String s= "";
		if(lur!=null&&lur.size()>0){
			// The debug log builds the markup once and the assignment builds it again, so
			// makekcontent runs twice for each call.
			Log.d("krsdiv", "$('#RSDiv').html('"+makekcontent(lur)+"');");
			s = "$('#RSDiv').html('"+makekcontent(lur)+"');";
		}
		return s;
	}
	
	/**
	 * 制作修订界面
	 * */
	public String makeRepair(int fadjustment,List<Repair> lcur,List<Repair> luncur){
		SimpleDateFormat tf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuffer DivStr = new StringBuffer();
		// Corrected repairs are drawn in list order. Each one is followed by the uncorrected
		// entries tied to it.
		for(int res=0;res<lcur.size();res++){//先遍历已修订内容
			int tmpfadjustment =  fadjustment;
			// A repair's shift is fadjustment plus the adjustments of every corrected repair that
			// starts strictly before it. A repair at the same start adds nothing, and neither does
			// the repair itself.
			for (int rss=0;rss<lcur.size();rss++){//已修订结果的修订量总和
				if(lcur.get(rss).getStart()<lcur.get(res).getStart())//查询已修订结果中，小于当前修订开头的结果集
				tmpfadjustment += lcur.get(rss).getAdjustment();
			}
			// With fadjustment 0, repair A (start 10, end 15, adjustment 3) and repair B (start
			// 30, end 32, adjustment -1): A gets 10..18, since 15+0+3=18, and B gets shift 3, so
			// 33..34, since 32+3-1=34. The end also adds the repair's own adjustment.
			int rstartc = lcur.get(res).getStart()+tmpfadjustment;
			int rendc = lcur.get(res).getEnd()+tmpfadjustment+lcur.get(res).getAdjustment();
			String record = repairHtml(lcur.get(res).getRecord());
			String orecord = repairHtml(lcur.get(res).getOrecord());
			// Pressing the block jumps to the shifted range; the undo button below gets the same
			// range plus the repair id.
			DivStr.append("<div class=\"res res_top\" onmousedown=\"locatHref("+rstartc+","+rendc+",true)\">");
			 DivStr.append("<table border=0 margin=0 padding=0 cellspacing=\"0\" cellpadding=\"0\" ");
             DivStr.append("style=\"word-break:break-all;font-weight:normal;\">");
                 DivStr.append("<tr><td style=\"width:80px\"><table>");
                	 DivStr.append("<tr><td>"+tf.format(lcur.get(res).getCreateTime())+"</td></tr>");
                	 DivStr.append("<tr><td><button class=\"ui-btn ui-shadow ui-corner-al\" style=\"font-size:12px\" onmouseup=\"undo("+rstartc+","+rendc+","+lcur.get(res).getRepairId()+")\">恢复</button></td></tr>");
                 DivStr.append("</table></td><td><table border=0 margin=0 padding=0 cellspacing=\"0\" cellpadding=\"0\">");
                 	// The cells get ids "c" and "f" plus the repair id, so script can find the new
                 	// and old text of one repair.
                 	DivStr.append("<tr><td style=\"padding:4px 0 4px 0;\" id=\"c"+lcur.get(res).getRepairId()+"\">");
                 	DivStr.append(record+"</td></tr><tr><td style=\"color:red\">修改前:</td></tr>");
                 	DivStr.append("<tr><td style=\"padding:4px 0 4px 0;\" id=\"f"+lcur.get(res).getRepairId()+"\">"+orecord);
                 	DivStr.append("</td></tr></table></td></tr></table></div>");
			for(int ris=0;ris<luncur.size();ris++){//再遍历由已修订结果修订量变化后的未修订内容
				 // codeVar2 holds the corrected repair's id as text, so it is compared with the id
				 // as a string. An uncorrected entry whose codeVar2 matches no corrected id is
				 // never drawn.
				 if(String.valueOf(lcur.get(res).getRepairId()).equals(luncur.get(ris).getCodeVar2())){//codeVar2为修订记录ID
					 String record1 = repairHtml(luncur.get(ris).getRecord());
					 String orecord1 = repairHtml(luncur.get(ris).getOrecord());	 
					 // Uncorrected entries get the res_normal style, no undo button and no click
					 // handler.
					 DivStr.append("<div class=\"res res_normal\">");
					 DivStr.append("<table border=0 margin=0 padding=0 cellspacing=\"0\" cellpadding=\"0\" ");
		             DivStr.append("style=\"word-break:break-all;font-weight:normal;\">");
		                 DivStr.append("<tr><td style=\"width:80px\"><table>");
		                	 DivStr.append("<tr><td>"+tf.format(luncur.get(ris).getCreateTime())+"</td></tr>");
		                	 DivStr.append("<tr><td></td></tr>");
		                 DivStr.append("</table></td><td><table border=0 margin=0 padding=0 cellspacing=\"0\" cellpadding=\"0\">");
		                 	DivStr.append("<tr><td style=\"padding:4px 0 4px 0;\">");
		                 	DivStr.append(record1+"</td></tr><tr><td style=\"color:red\">修改前:</td></tr>");
		                 	DivStr.append("<tr><td style=\"padding:4px 0 4px 0;\">"+orecord1);
		                 	DivStr.append("</td></tr></table></td></tr></table></div>");
				 }
			}
		}
		// Both lists must be non-null. With no corrected repairs #repairOuter is emptied, since
		// uncorrected entries only appear under a corrected one.
		return "$('#repairOuter').html('"+DivStr.toString()+"');";
	}
	
	/** A note's text on the records and favourites pages: line breaks become <br>. */
	private static String recordHtml(String record) {
		// Line breaks are turned into <br> last, so the tags inserted here are not escaped again.
		return record.replaceAll("<", "&lt;").replaceAll(">", "&gt;").replace("'", "&apos;").replace("\\", "&#92;").replaceAll("\r\n|\r|\n", "<br>");
	}
	
	/** A correction's text, new or old, on the corrections page. */
	private static String repairHtml(String text) {
		// As in recordHtml, line breaks become <br> only after the angle brackets are escaped, so
		// the new tags survive.
		return text.replaceAll(">", "&gt;").replace("<", "&lt;").replace("\"", "&quot;").replace("'", "&apos;").replace("\\", "&#92;").replaceAll("\r\n|\r|\n", "<br>");
	}
	
	/** For text inside a single-quoted JS string. */
	static String escapeJs(Object value) {
		// Backslashes are doubled before quotes get their backslash, so the added escapes are not
		// doubled. A null value becomes the text "null".
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}
	
	/**
	 * Ampersands are replaced first so later entities are not escaped twice. The backslash entity
	 * keeps the outer JS literal from reading it as an escape. A null value yields "null".
	 */
	static String escapeHtml(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;").replace("\\", "&#92;");
	}
	
}
