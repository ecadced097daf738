/*
 * Backs the reading screens of a Cordova web view: each method marked as a JavaScript interface is
 * called from page script, queries the local database through the DAO and service objects, and
 * builds one jQuery script string. Every method first assigns or resets the shared field rets,
 * appends to it, then posts a Runnable that passes rets to the web view's sendJavascript. Because
 * the Runnable reads the field when it runs, the script sent is whatever rets holds at that
 * moment. Paging methods take page numbers starting at 1 and convert them to row offsets.
 */
package com.book.controller;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.book.dao.implement.AuthorDAOImpl;
import com.book.dao.implement.BookDAOImpl;
import com.book.dao.implement.ChapterDAOImpl;
import com.book.dao.implement.RecordDAOImpl;
import com.book.dao.implement.ResourceDAOImpl;
import com.book.dao.implement.SavedURDAOImpl;
import com.book.dao.implement.Underline_RecordDAOImpl;
import com.book.model.Author;
import com.book.model.Book;
import com.book.model.BookSta;
import com.book.model.Chapter;
import com.book.model.Record;
import com.book.model.Resource;
import com.book.model.SavedUR;
import com.book.model.Underline_Record;
import com.book.model.UserState;
import com.solbeno.newui.MainActivity;
import com.service.implement.BookStaServImpl;
import com.service.implement.ChapterFileServImpl;
import com.service.implement.LastChapterServImpl;
import com.service.implement.UserStaServImpl;
import com.utils.FileConf;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaWebView;

public class ReadView {
	
	private  Context context=null;
	private CordovaWebView view=null;
	/**
	 * Script text built by the current call; every interface method either assigns it or starts
	 * from the empty string before appending.
	 */
	private String rets="";
	// 服务
	private UserStaServImpl userStateServ;
	private RecordDAOImpl recordDao;
	private ChapterDAOImpl chapterDao;
	private BookDAOImpl bookDao;
	private Underline_RecordDAOImpl underline_RecordDao;
	private LastChapterServImpl lastChapterServ;
	private FileConf fileConf;
	private ChapterFileServImpl chapterFileServ;
	private BookStaServImpl bookStaServ;
	private AuthorDAOImpl authorDao;
	private ResourceDAOImpl resourceDao;
	private SavedURDAOImpl savedURDao;
	private ViewMaker viewMaker;
	
	/**
	 * All DAOs and services are created eagerly here, so the first bridge call needs no setup; the
	 * FileConf is rooted at the books and resource folders under MainActivity.dataPath.
	 */
	public ReadView(Context con,CordovaWebView webview){
		context=con;
		view=webview;
		userStateServ=new UserStaServImpl();
		recordDao=new RecordDAOImpl();
		chapterDao=new ChapterDAOImpl();
		bookDao=new BookDAOImpl();
		underline_RecordDao=new Underline_RecordDAOImpl();
		lastChapterServ=new LastChapterServImpl();
		fileConf=new FileConf(MainActivity.dataPath+"/ysdataNU/books/","",MainActivity.dataPath+"/ysdataNU/resource/","");
		chapterFileServ=new ChapterFileServImpl(fileConf);
		bookStaServ=new BookStaServImpl();
		authorDao=new AuthorDAOImpl();
		resourceDao=new ResourceDAOImpl();
		savedURDao=new SavedURDAOImpl();
		viewMaker=new ViewMaker();
	}
	
	@JavascriptInterface
	public void index(){
		UserState usta = userStateServ.getSta();
		rets="$('#recordCount').html('"+usta.getRecordCount() 
				+"');$('#resCount').html('"+usta.getResCount() 
				+"');$('#savedCount').html('"+usta.getSaveCount()+"'); ";
		// Only records whose chapter still exists are considered; ordering by recordid descending
		// with LIMIT 0,1 takes the single newest one, and null means no record exists.
		Record lastRecord=this.recordDao.get("SELECT chapterid, recordid FROM record WHERE chapterid IN (SELECT chapterid FROM chapter) ORDER BY recordid DESC LIMIT 0,1",new String[0]);
		if(lastRecord!=null){
			// The chapter is looked up by the record's chapter id, then its book by the chapter's
			// book id, so book and chapter names shown come from the same record.
			Chapter lastChapter=chapterDao.get("select chapterid,bookid,chaptername from chapter where chapterid=?",
					new String[]{String.valueOf(lastRecord.getChapterId())});
			Book lastBook=bookDao.get("select bookid,bookname from book where bookid=?",new String[]{String.valueOf(lastChapter.getBookId())});
			rets+="$('#bookName').html('"+ViewMaker.escapeHtml(lastBook.getBookName()) 
				+"'); $('#chapterName').html('"+ViewMaker.escapeHtml(lastChapter.getChapterName()) 
				+"');$('#chapterName').attr('name' , '"+lastChapter.getChapterId()+"'); ";
			rets+="$('#record').html('"+lastRecord.getRecordId() +"'); ";
		}
		// book list data
		List<Book> lb = bookDao.list();
		StringBuffer  DivStr= new StringBuffer ();
		// With no books the options string stays empty and #bname is cleared rather than left
		// unchanged.
		if (lb != null && lb.size() > 0) {
			for (int i = 0; i < lb.size(); i++) {
				DivStr.append("<option value=\""+lb.get(i).getBookId()+"\">"+ViewMaker.escapeHtml(lb.get(i).getBookName())+"</option>");
			}
		}
		rets+="$('#bname').html('"+DivStr.toString()+"');";
		
		// move stored user data into the page's local storage
		String uname = bookDao .qfs("select uname from user",new String[0]);
		if((uname!=null)&&!uname.equals("")){
			// The password is read before the delete below, because after the delete the user
			// table has no rows to read it from.
			String upassword = bookDao .qfs("select upassword from user",new String[0]);
			bookDao.update("delete from user");
			rets+="window.localStorage.setItem('uname','"+uname+"');";
			rets+="window.localStorage.setItem('upassword','"+upassword+"');";
		}
		
		try{
		     // Delivery is deferred to a Handler; if creating or posting it throws, the stack
		     // trace is printed and no script is sent.
		     new Handler().post(new Runnable() {    
		        public void run() { 
		        	view.sendJavascript(rets);
		        }    
		    });    
		}catch(Exception e){    
		  e.printStackTrace();  
		}  
	}
	
	@JavascriptInterface
	public void record(String bookId,String cwidth,String fonts) throws NumberFormatException, UnsupportedEncodingException{
		Integer pageSize=10;
		UserState usta = new UserState();
		Long lastChapterId;
		Long lastBookId=null;
		String mhtml;
		Book selBook=null;
		List<Underline_Record> lur = new ArrayList<Underline_Record>();
		Integer totalCount=0;
		List<Book> lbook = new ArrayList<Book>();
		List<Chapter> lchapter=new ArrayList<Chapter>();
		rets="";
		// In the "-1" branch the user state is loaded for the header; in the other branch usta
		// stays a fresh UserState and is not passed on.
		if(bookId.equals("-1")){
			usta = userStateServ.getSta();
			lastChapterId = lastChapterServ.getLC();
			// A null or zero chapter id means nothing has been read yet: the main text and the
			// record list are skipped, but the header is still appended.
			if (lastChapterId != null&& lastChapterId!=0) {
				lur = underline_RecordDao.findPageByChapter(lastChapterId, 0, pageSize);
				lbook = lastChapterServ.listBook();
				lchapter = lastChapterServ.listChapter();
				// Linear scan for the book owning the last chapter; if several entries match, the
				// last one wins, and lastBookId stays null when none match.
				for(int i=0;i<lchapter.size();i++ ){
					if(lchapter.get(i).getChapterId().equals(lastChapterId)){
						lastBookId=lchapter.get(i).getBookId();
					}
				}
				mhtml = chapterFileServ.getSimpleMainHtml(lastChapterId,Integer.valueOf(cwidth),fonts);
				rets="$('#MainDiv').html('"+mhtml+"');";
				totalCount=underline_RecordDao.CountByChapter(lastChapterId);
				// The first page is always page 1 with pageSize 10, so the page script can compute
				// page count from totalCount.
				rets+= "$('#totalCount').html('"+totalCount+"');$('#pageSize').html('"+pageSize+"');$('#curPage').html('1');";
				rets+= "$('#cwidth').html('"+cwidth+"');$('#fonts').html('"+fonts+"');"
						+ "$('#selBookId').html('"+lastBookId+"');$('#selChapterId').html('"+lastChapterId+"');";
				rets+= "$('#RSDiv').html('"+viewMaker.makeRecord(lur)+"');";
			}
			rets+=viewMaker.makeUserRecordHead(usta,lastChapterId,lastBookId,lbook,lchapter);
		}else{
			lastChapterId = lastChapterServ.getLCByBook(Long.valueOf(bookId));
			selBook=bookDao.get("select * from book where bookid=?", new String[]{bookId});
			if (lastChapterId != null&&lastChapterId!=0) {
				lur = underline_RecordDao.findPageByChapter(lastChapterId, 0, pageSize);
				lchapter = lastChapterServ.listChapterByBook(Long.valueOf(bookId));
				mhtml = chapterFileServ.getSimpleMainHtml(lastChapterId,Integer.valueOf(cwidth),fonts);
				rets="$('#MainDiv').html('"+mhtml+"');";
				totalCount=underline_RecordDao.CountByChapter(lastChapterId);
				rets+= "$('#totalCount').html('"+totalCount+"');$('#pageSize').html('"+pageSize+"');$('#curPage').html('1');";
				rets+= "$('#cwidth').html('"+cwidth+"');$('#fonts').html('"+fonts+"');"
						+ "$('#selBookId').html('"+bookId+"');$('#selChapterId').html('"+lastChapterId+"');";
				rets+= "$('#RSDiv').html('"+viewMaker.makeRecord(lur)+"');";
				// Only this branch, and only when a chapter exists, triggers appfuncreadfun;
				// readreadfunc below runs in every case.
				rets+="appfuncreadfun();";
			}
			rets+=viewMaker.makeBookRecordHeader(lastChapterId,selBook,lchapter);
		}
		rets+="readreadfunc(); ";
		try{
		     new Handler().post(new Runnable() {    
		        public void run() { 
		        	view.sendJavascript(rets);
		        }    
		    });    
		}catch(Exception e){    
		  e.printStackTrace();  
		}  
	}
	
	@JavascriptInterface
	public void getRecord(String bookId,String chapterId,String cwidth,String fonts,String needHTML,String pageSize,String page
			,String iptd) throws UnsupportedEncodingException{
		List<Underline_Record> lur = new ArrayList<Underline_Record>();
		Integer totalCount=0;
		String mhtml;
		// The offset is (page-1)*pageSize: page 3 with pageSize 10 skips 20 rows and returns up to
		// 10.
		lur = underline_RecordDao.findPageByChapter(Long.valueOf(chapterId), (Integer.valueOf(page)-1)*Integer.valueOf(pageSize), Integer.valueOf(pageSize));
		rets="$('#RSDiv').html('"+viewMaker.makeRecord(lur)+"');";
		// Boolean.valueOf is true only for "true" in any letter case; any other value skips the
		// count and chapter HTML and refreshes just the record list.
		if(Boolean.valueOf(needHTML)){
			totalCount=underline_RecordDao.CountByChapter(Long.valueOf(chapterId));
			mhtml = chapterFileServ.getSimpleMainHtml(Long.valueOf(chapterId),Integer.valueOf(cwidth),fonts);  
			rets+="$('#totalCount').html('"+totalCount+"');$('#MainDiv').html('"+mhtml+"');";	
		}
		// The arguments are inserted as raw JavaScript literals, so they must already be valid
		// literals such as numbers or true/false.
		rets+="afterpagenation("+needHTML+","+page+","+bookId+","+chapterId+","+iptd+");";	
		try{
		     new Handler().post(new Runnable() {    
		        public void run() { 
		        	view.sendJavascript(rets);
		        }    
		    });    
		}catch(Exception e){    
		  e.printStackTrace();  
		}  
	}
	
	@JavascriptInterface
	public void book(){
		Integer pageSize=8;
		Long totalCount=0l;
		UserState usta = new UserState();
		List<Author> lsa=new ArrayList<Author>();
		List<BookSta> lsb = new ArrayList<BookSta>();
		Map<Long,List<Author>> mapau=new HashMap<Long, List<Author>>(); 
		usta = userStateServ.getSta();
		lsb = bookStaServ.findPageByBookSta(0, pageSize) ;
		String img;
		// The pagination total is taken from the user state's resource count, not from the number
		// of BookSta rows returned.
		totalCount=usta.getResCount();
		for(int i=0;i<lsb.size();i++){
		     img=lsb.get(i).getImg();
		    // Backslashes in image paths are turned into forward slashes so they work as URL paths
		    // in the page.
		    if((img!=null)&&!img.equals("")){
		    	img=img.replace("\\", "/");
		    	lsb.get(i).setImg(img);
		    }
		    // Null counts are set to 0 here; otherwise the greater-than comparison below would
		    // unbox null and throw NullPointerException.
		    if(lsb.get(i).getAuthorCount()==null)
		    	lsb.get(i).setAuthorCount(0l);
		    if(lsb.get(i).getRecordCount()==null)
		    	lsb.get(i).setRecordCount(0l);
		    // Author lists are fetched only for books with more than one author; books with one or
		    // none get no map entry, keyed by book id.
		    if(lsb.get(i).getAuthorCount()>1){
		    	 lsa=authorDao.query("SELECT * FROM author WHERE authorid IN (SELECT authorid FROM ba WHERE bookid ="+lsb.get(i).getBookId()+")",new String[0]);
		    	 mapau.put(lsb.get(i).getBookId(), lsa);
		    }
		}
		rets="totalCount="+totalCount+";pageSize="+pageSize+";curPage=1;setPagination();";
		rets+=viewMaker.makeBookHeader(usta);
		rets+=viewMaker.makeBook(lsb,mapau);
		// The click handler is bound after the cards are inserted, since the .bookd elements only
		// exist once the HTML above is in the page.
		rets+="$('.bookd').bind('click', booksclick);";
		List<Book> lb = bookDao.list();
		StringBuffer  DivStr= new StringBuffer ();
		if (lb != null && lb.size() > 0) {
			for (int i = 0; i < lb.size(); i++) {
				DivStr.append("<option value=\""+lb.get(i).getBookId()+"\">"+ViewMaker.escapeHtml(lb.get(i).getBookName())+"</option>");
			}
		}
		rets+="$('#bname').html('"+DivStr.toString()+"');";	
		
		try{
		     new Handler().post(new Runnable() {    
		        public void run() { 
		        	view.sendJavascript(rets);
		        }    
		    });    
		}catch(Exception e){    
		  e.printStackTrace();  
		}  
	}
	
	@JavascriptInterface
	public void getBook(String page,String pageSize){
		List<Author> lsa=new ArrayList<Author>();
		List<BookSta> lsb = new ArrayList<BookSta>();
		Map<Long,List<Author>> mapau = new HashMap<Long,List<Author>>();
		// Offset follows (page-1)*pageSize; page 2 with pageSize 8 starts at row 8.
		lsb = bookStaServ.findPageByBookSta((Integer.valueOf(page)-1)*Integer.valueOf(pageSize), Integer.valueOf(pageSize)) ;
		String img;
		for(int i=0;i<lsb.size();i++){
			img=lsb.get(i).getImg();
			if((img!=null)&&!img.equals("")){
		    	img=img.replace("\\", "/");
		    	lsb.get(i).setImg(img);
		    }
		    if(lsb.get(i).getAuthorCount()==null)
		    	lsb.get(i).setAuthorCount(0l);
		    if(lsb.get(i).getRecordCount()==null)
		    	lsb.get(i).setRecordCount(0l);
		    if(lsb.get(i).getAuthorCount()>1){
		    	 lsa=authorDao.query("SELECT * FROM author WHERE authorid IN (SELECT authorid FROM ba WHERE bookid ="+lsb.get(i).getBookId()+")",new String[0]);
		    	 mapau.put(lsb.get(i).getBookId(), lsa);
		    }
		}
		// Only curPage is reset here; totalCount and pageSize are assumed to be set by an earlier
		// book() call.
		rets="curPage="+page+";setPagination();";
		rets+=viewMaker.makeBook(lsb,mapau);
		rets+="$('.bookd').bind('click', booksclick);";
		try{
		     new Handler().post(new Runnable() {    
		        public void run() { 
		        	view.sendJavascript(rets);
		        }    
		    });    
		}catch(Exception e){    
		  e.printStackTrace();  
		}  
	}
	
	@JavascriptInterface
	public void chapterlist(String bookId){
		 Book book=bookDao.get("select * from book where bookId=?",new String[]{bookId});
		 rets="$('#apptitle').html('《"+ViewMaker.escapeHtml(book.getBookName())+"》目录');";
		 StringBuffer  DivStr= new StringBuffer ();
		 // ifnull maps a null hide flag to 0, so only chapters with hide exactly 1 are left out.
		 List<Chapter> lchapter=chapterDao .query("select * from chapter where bookid=? and ifnull(hide,0)<>1 order by chaptersequence",new String[]{bookId});
		 if(lchapter != null && lchapter.size() > 0){
			for(int i=0;i<lchapter.size();i++){
				// Plain spaces become U+3000 ideographic spaces, so name spacing keeps full
				// character width.
				lchapter.get(i).setChapterName(lchapter.get(i).getChapterName().replace(" ", "　"));
				Chapter chapter=lchapter.get(i);
				DivStr.append("<div class=\"chapterContent\" ");
				// An empty chapterUrl gives a coloured entry with no click handler; any other
				// value, null included, gets openChapter with the chapter id.
				if(!"".equals(chapter.getChapterUrl())){
					DivStr.append(" onclick=\"openChapter("+chapter.getChapterId()+")\" ");
				}else{
					DivStr.append(" style=\"color:#9999f9\" ");
				}
				DivStr.append("><span style=\"padding-left:10px\">"+ViewMaker.escapeHtml(chapter.getChapterName())+"</span></div>");
			}
			// With no visible chapters only the title is updated and #resouter keeps its old
			// content.
			rets+="$('#resouter').html('"+DivStr.toString()+"');";
		 }
		 try{
		     new Handler().post(new Runnable() {    
		        public void run() { 
		        	view.sendJavascript(rets);
		        }    
		    });    
		}catch(Exception e){    
		  e.printStackTrace();  
		}  
	}
	
	@JavascriptInterface
	public void readBook(String chapterId,String cwidth,String fonts,String mode) throws NumberFormatException, UnsupportedEncodingException{
		String chapterTitle=chapterFileServ.getChapterTitle(Long.valueOf(chapterId));
		String mhtml = chapterFileServ.getMainHtml(Long.valueOf(chapterId),Integer.valueOf(cwidth),fonts,mode);
		Date curdate=new Date();
		// Today's date is formatted as year-month-day and pre-filled in #resdate.
		String curds=new SimpleDateFormat("yyyy-MM-dd").format(curdate);
		rets="$('#chapterId').html('"+chapterId+"');$('#cwidth').html('"+cwidth+"');$('#fonts').html('"+fonts+"');$('#mode').html('"+mode+"');";
		rets+="$('#resdate').val('"+curds+"');";
		rets+="$('#apptitle').html('"+chapterTitle+"');";
		rets+="$('#MainDiv').html('"+mhtml+"');";
		// These page functions run only after #MainDiv holds the chapter HTML, since they work on
		// that content.
		rets+="readbookfun();footerfun();playerfun();appfunfun();appfuneditfun();";
		try{
		     new Handler().post(new Runnable() {    
		        public void run() { 
		        	view.sendJavascript(rets);
		        }    
		    });    
		}catch(Exception e){    
		  e.printStackTrace();  
		}  
	}
	
	@JavascriptInterface
	public void resource(String selDate,String selType){
		Integer pageSize=15;
		Long totalCount=0l;
		List<Resource> lres=new ArrayList<Resource>();
		String[] params={};
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
		String sql;
		sql="select * from resource ";
		if(Integer.valueOf(selType)!=-1){
			// selType is inserted directly after being parsed as an integer above; a non-numeric
			// value has already thrown NumberFormatException.
			sql+=" where restype="+selType;
		}
		if(!selDate.equals("")){
			// quotes are doubled so the date stays inside the SQL literal
			if(Integer.valueOf(selType)!=-1){
				sql+=" and uploadtime<='"+selDate.replace("'", "''")+" 23:59:59.999'";
			}else{
				sql+=" where uploadtime<='"+selDate.replace("'", "''")+" 23:59:59.999'";
			}
		}
		// The count uses the filtered query without ordering; the page query adds ordering by
		// resid descending, so the highest ids come first.
		totalCount=resourceDao.count(sql);
		lres=resourceDao.findPage(sql+" order by resid desc",0,pageSize,params);
		rets="$('#totalCount').html('"+totalCount+"');$('#mCount').html('"+pageSize+"');$('#curPage').html('1');$('#selDate').html('"+selDate+"');$('#selType').html('"+selType+"');";
		StringBuffer  DivStr= new StringBuffer ();
		Resource res;
		for(int i=0;i<lres.size();i++){
			res=lres.get(i);
			// Each row has container id rc plus the resource id and checkbox id rs plus the same
			// id, which colorcheck and the selection script rely on.
			DivStr.append("<div class=\"rescontent\" id=\"rc"+res.getResId()+"\" onclick=\"colorcheck("+res.getResId()+")\">");
			DivStr.append("<table width=\"100%\"  border=0 margin=0 padding=0 cellspacing=\"0\" cellpadding=\"0\" >");
			DivStr.append("<tr><td width=\"30px\"><input type=\"checkbox\" class=\"resel\" id=\"rs"+res.getResId()+"\"/></td>");
			DivStr.append("<td>"+ViewMaker.escapeHtml(res.getResName())+"</td><td width=\"70px\">"+df.format(res.getUploadTime())+"</td></tr></table></div>");
		}
		rets+="$('#resouter').html('"+DivStr.toString()+"');readyfunc();";
		try{
		     new Handler().post(new Runnable() {    
		        public void run() { 
		        	view.sendJavascript(rets);
		        }    
		    });    
		}catch(Exception e){    
		  e.printStackTrace();  
		}  
	}
	
	@JavascriptInterface
	public void getResource(String pageSize,String page,String selDate,String selType){
		List<Resource> lres=new ArrayList<Resource>();
		String[] params={};
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
		String sql="select * from resource ";
		if(Integer.valueOf(selType)!=-1){
			sql+=" where restype="+selType;
		}
		if(!selDate.equals("")){
			// quotes are doubled so the date stays inside the SQL literal
			if(Integer.valueOf(selType)!=-1){
				sql+=" and uploadtime<='"+selDate.replace("'", "''")+" 23:59:59.999'";
			}else{
				sql+=" where uploadtime<='"+selDate.replace("'", "''")+" 23:59:59.999'";
			}
		}
		sql+=" order by resid desc";
		lres=resourceDao.findPage(sql,(Integer.valueOf(page)-1)*Integer.valueOf(pageSize),Integer.valueOf(pageSize),params);
		// When findPage returns null nothing is posted at all, so the page gets no
		// afterpageResource callback.
		if(lres!=null){
			StringBuffer  DivStr= new StringBuffer ();
			Resource res;
			for(int i=0;i<lres.size();i++){
				res=lres.get(i);
				DivStr.append("<div class=\"rescontent\" id=\"rc"+res.getResId()+"\" onclick=\"colorcheck("+res.getResId()+")\">");
				DivStr.append("<table width=\"100%\"  border=0 margin=0 padding=0 cellspacing=\"0\" cellpadding=\"0\" >");
				DivStr.append("<tr><td width=\"30px\"><input type=\"checkbox\" class=\"resel\" id=\"rs"+res.getResId()+"\"/></td>");
				DivStr.append("<td>"+ViewMaker.escapeHtml(res.getResName())+"</td><td width=\"70px\">"+df.format(res.getUploadTime())+"</td></tr></table></div>");
			}
			rets="$('#resouter').html('"+DivStr.toString()+"');afterpageResource("+page+");";
			try{
			     new Handler().post(new Runnable() {    
			        public void run() { 
			        	view.sendJavascript(rets);
			        }    
			    });    
			}catch(Exception e){    
			  e.printStackTrace();  
			}  
		}
	}
	
	@JavascriptInterface
	public void bookset(String bookId){
		 Book book=bookDao.get("select * from book where bookId=?",new String[]{bookId});
		 // Backslashes in the cover path are replaced with forward slashes, as on the bookshelf.
		 if((book.getImg()!=null)&&!book.getImg().equals("")){
			 book.setImg(book.getImg().replace("\\", "/"));
		 }
		 // Unlike the contents list, this query does not filter on hide, so hidden chapters appear
		 // here too.
		 List<Chapter>  lc=chapterDao.query("select * from chapter where bookid=? order by chaptersequence",new String[]{bookId});
		 List<Author>  la=authorDao.query("SELECT * FROM author",new String[0]);
		 List<Author>  lba=authorDao.query("SELECT * FROM author WHERE authorid IN (SELECT authorid FROM ba WHERE bookid=?)",new String[]{bookId});
		 String anames="";
		 String aids="";
		 // Names and ids are joined with commas in query order: authors with ids 4 and 7 give aids
		 // "4,7". With no authors both strings stay empty.
		 if(lba!=null&&lba.size()>0){
			 anames=lba.get(0).getAuthor();
			 aids=""+lba.get(0).getAuthorId();
			 for(int i=1;i<lba.size();i++){
				 anames+=","+lba.get(i).getAuthor();
				 aids+=","+lba.get(i).getAuthorId();
			 }
		 }
		 rets="$('#apptitle').html('《"+ViewMaker.escapeHtml(book.getBookName())+"》配置');";
		 rets+=viewMaker.makebooksetHeader(book,anames,aids);
		 rets+=viewMaker.makebooksetChapters(lc,book);
		 rets+=viewMaker.makebooksetAuthor(la);
		 // These values are assigned to page globals for the settings script; authority and
		 // sbookId are inserted as returned by the book object.
		 rets+="booksetReady();selauthority="+book.getAuthority()+";ownername='"+book.getOwnerName()+"';sbookId='"+book.getSbookId()+"';";
		 try{
		     new Handler().post(new Runnable() {    
		        public void run() { 
		        	view.sendJavascript(rets);
		        }    
		    });    
		}catch(Exception e){    
		  e.printStackTrace();  
		}  
	}
	
	@JavascriptInterface
	public void krecord(){
		Integer pageSize=10;
		// UNION ALL keeps all three counts even when equal: tables holding 5, 5 and 2 rows sum to
		// 12, while UNION would drop the repeated 5 and give 7.
		Integer totalCount=bookDao.qfi("select sum(a.srcount) from(SELECT COUNT(*) AS srcount  FROM savedrecord  UNION ALL SELECT COUNT(*) AS srcount  FROM savedunderline   "
				       +" UNION ALL SELECT   COUNT(*) AS srcount  FROM savedaudio  )a",new String[0]);
		UserState usta = new UserState();
		List<SavedUR> lur = new ArrayList<SavedUR>();
		usta = userStateServ.getSta();
		// The item page comes from savedURDao, while the total comes from the three-table count
		// above, so both must cover the same tables for paging to match.
		lur = savedURDao.findPageSUR(0,pageSize);
		rets="$('#totalCount').html('"+totalCount+"');$('#pageSize').html('"+pageSize+"');$('#curPage').html('1');";
		rets+=viewMaker.makekrecordheader(usta);
		rets+=viewMaker.makekrecordcontent(lur);
		rets+="krecordready();";
		try{
			   new Handler().post(new Runnable() {    
				      public void run() { 
				            view.sendJavascript(rets);
				      }    
			   });    
		}catch(Exception e){    
			  e.printStackTrace();  
		} 
	}
	
	@JavascriptInterface
	public void getKrecord(String page,String pageSize){
		List<SavedUR> lur = new ArrayList<SavedUR>();
		lur = savedURDao.findPageSUR((Integer.valueOf(page)-1)*Integer.valueOf(pageSize), Integer.valueOf(pageSize));
		// Unlike krecord, rets starts directly with the content script; counters and header from
		// the first call stay as they are.
		rets=viewMaker.makekrecordcontent(lur);
		rets+="afterkrecordpage("+page+");";
		try{
			   new Handler().post(new Runnable() {    
				      public void run() { 
				            view.sendJavascript(rets);
				      }    
			   });    
		}catch(Exception e){    
			  e.printStackTrace();  
		} 
	}
	
}
