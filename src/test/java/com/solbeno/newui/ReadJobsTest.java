/*
 * Drives the reading and browsing bridges that the activity registers for its web page. Each test
 * seeds the database directly with SQL inserts, calls one ReadView or ActionControll method, and
 * matches exact fragments of the JavaScript that lastScript returns. Any change in markup,
 * escaping, ordering or paging in those scripts therefore shows up here. Several tests call a
 * bridge twice to check paging, a login remembered only once, or a second book's view of the same
 * notes.
 */
package com.solbeno.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.book.controller.ActionControll;
import com.book.controller.ReadView;
import com.book.controller.ToastClient;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Reading and browsing jobs C1-C6 and B1-B4, started through the bridges MainActivity registered. */
public class ReadJobsTest extends AppTestBase {
	/**
	 * Returns the bridge registered under the name Read; the ReadView type comes from the return
	 * type, with no cast written.
	 */
	private ReadView read() {
		return bridge("Read");
	}

	private ActionControll action() {
		return bridge("Action");
	}

	/**
	 * Inserts one note at character offset start of the chapter and returns its row id, which
	 * assertions match against element ids in the script.
	 */
	private long record(long chapterId, int start, String text, String time) {
		return insert("insert into record(chapterid,startcount,record,addtime) values(?,?,?,?)", chapterId, start, text, time);
	}

	/**
	 * Inserts an underline covering offsets start up to end and returns its row id.
	 */
	private long underline(long chapterId, int start, int end, String time) {
		return insert("insert into underline(chapterid,startcount,endcount,addtime) values(?,?,?,?)", chapterId, start, end, time);
	}

	/**
	 * Inserts a favourite copy of a note with orecordid 0, startcount 0, and both addtime and
	 * savedtime set to savedTime. The id is returned so paging tests can find the entry's element.
	 */
	private long savedRecord(long chapterId, String text, String savedTime) {
		return insert("insert into savedrecord(orecordid,chapterid,startcount,record,addtime,savedtime) values(0,?,0,?,?,?)",
				chapterId, text, savedTime, savedTime);
	}

	// C1 + B4
	@Test
	public void homeShowsCountsLastCommentedChapterAndRememberedLoginOnce() throws Exception {
		// Alpha's carries an apostrophe so the assertion can check that it reaches the
		// single-quoted html() call as &#39;.
		long b1 = book("Alpha's"), b2 = book("Beta");
		long c1 = chapter(b1, 1, "One", "text"), c2 = chapter(b2, 1, "Two", "text");
		// c1's underlines dated the 3rd are newer than this note on c2 dated the 2nd, so c1 leads
		// the home page even though its own note r is dated the 1st.
		record(c2, 0, "older", "2024-01-02 00:00:00");
		long r = record(c1, 0, "newest", "2024-01-01 00:00:00");
		underline(c1, 0, 2, "2024-01-03 00:00:00");
		underline(c1, 3, 4, "2024-01-03 00:00:00");
		savedRecord(c1, "kept", "2024-01-04 00:00:00");
		action().setuser("ann", "pw");
		read().index();
		String js = lastScript();
		assertTrue(js, js.contains("$('#recordCount').html('3');$('#resCount').html('2');$('#savedCount').html('1');"));
		assertTrue(js, js.contains("$('#bookName').html('Alpha&#39;s'); $('#chapterName').html('One');$('#chapterName').attr('name' , '" + c1 + "');"));
		assertTrue(js, js.contains("$('#record').html('" + r + "');"));
		// Beta, the other book, appears as a plain option in the book selector.
		assertTrue(js, js.contains("<option value=\"" + b2 + "\">Beta</option>"));
		// setuser makes the next index() append the localStorage writes at the very end of the
		// script, while the user table keeps no uname row.
		assertTrue(js, js.endsWith("window.localStorage.setItem('uname','ann');window.localStorage.setItem('upassword','pw');"));
		assertNull(query("select uname from user"));
		// A second index() must not repeat the writes, so the login reaches the page once.
		read().index();
		assertFalse(lastScript().contains("localStorage"));
	}

	// C2
	@Test
	public void bookshelfShowsCardsAndPageTwoHoldsTheBooksAfterPageSize() throws Exception {
		// Ten books get createtime on days 10 to 19. The shelf lists the newest first, so page
		// one, of size 8, holds B9 down to B2, and page two holds B1 and B0.
		long[] ids = new long[10];
		for (int i = 0; i < 10; i++)
			ids[i] = insert("insert into book(bookname,createtime,btid,authority) values(?,?,8,1)", "B" + i, "2024-01-" + (10 + i) + " 00:00:00");
		// B9 gets Ann, B8 gets Ann and Bob, and B7 gets Bob. This covers one author, two authors
		// joined with &nbsp;, and a different single author.
		long a1 = insert("insert into author(author) values('Ann')"), a2 = insert("insert into author(author) values('Bob')");
		insert("insert into ba values(?,?)", ids[9], a1);
		insert("insert into ba values(?,?)", ids[8], a1);
		insert("insert into ba values(?,?)", ids[8], a2);
		insert("insert into ba values(?,?)", ids[7], a2);
		// Only B9's chapter gets a note and an underline, so its record link shows 2, the sum of
		// both.
		long c = chapter(ids[9], 1, "C", "text");
		chapter(ids[8], 1, "C", "text");
		record(c, 0, "n", "2024-02-01 00:00:00");
		underline(c, 0, 1, "2024-02-01 00:00:00");
		read().book();
		String js = lastScript();
		// The script opens with the pagination globals: 10 books in total, 8 per page, page 1.
		assertTrue(js, js.startsWith("totalCount=10;pageSize=8;curPage=1;setPagination();"));
		assertTrue(js, js.contains("<div id=\"bin\">书名:&nbsp;&nbsp;B9</div><div id=\"ain\">作者:&nbsp;&nbsp;Ann</div>"
				+ "<div id=\"bsta\">记录:&nbsp;&nbsp;<a href=\"#\" onclick=\"openBookRecord(" + ids[9] + ")\">2</a>"));
		assertTrue(js, js.contains("作者:&nbsp;&nbsp;Ann&nbsp;Bob&nbsp;</div>"));
		// 2024-01-19 is B9's createtime (day 10 + 9), shown in its card.
		assertTrue(js, js.contains("B7</div><div id=\"ain\">作者:&nbsp;&nbsp;Bob</div>") && js.contains(">2024-01-19 00:00:00</span>"));
		assertTrue(js, js.contains("B2</div>") && !js.contains("B1</div>"));
		// getBook takes the page number and page size as strings. Its answer sets only curPage and
		// replaces MainDiv, leaving totalCount and pageSize as book() set them.
		read().getBook("2", "8");
		js = lastScript();
		assertTrue(js, js.startsWith("curPage=2;setPagination();$('#MainDiv').html('"));
		assertTrue(js, js.contains("B1</div>") && js.contains("B0</div>") && !js.contains("B2</div>"));
	}

	// C3: sequence order; hide=1 left out, hide NULL or 0 shown; a heading (no URL) is not clickable
	@Test
	public void chapterListInSequenceWithoutHiddenChapters() throws Exception {
		long b = book("Gamma's");
		// The chapters are inserted out of order (sequence 2, 1, 3), so the list must be sorted by
		// chaptersequence rather than by id.
		long c2 = chapter(b, 2, "Second", "x"), c1 = chapter(b, 1, "First's", "x"), h = chapter(b, 3, "Hidden", "x");
		// Head has sequence 0, an empty chapterurl and hide NULL. It is listed first, gets a
		// colour style, and has no onclick.
		insert("insert into chapter(chaptername,chaptersequence,bookid,chapterurl,hide) values('Head',0,?,'',NULL)", b);
		// hide=1 on the sequence-3 chapter drops it from the list entirely.
		insert("update chapter set hide=1 where chapterid=?", h);
		read().chapterlist(String.valueOf(b));
		String js = lastScript();
		assertTrue(js, js.startsWith("$('#apptitle').html('《Gamma&#39;s》目录');"));
		assertTrue(js, js.contains("<div class=\"chapterContent\"  style=\"color:#9999f9\" ><span style=\"padding-left:10px\">Head</span></div>"
				+ "<div class=\"chapterContent\"  onclick=\"openChapter(" + c1 + ")\" ><span style=\"padding-left:10px\">First&#39;s</span></div>"
				+ "<div class=\"chapterContent\"  onclick=\"openChapter(" + c2 + ")\" ><span style=\"padding-left:10px\">Second</span></div>');"));
		assertFalse(js, js.contains("Hidden"));
	}

	// C4
	@Test
	public void readBookShowsTheTextWithUnderlineAndCommentInPlace() throws Exception {
		long b = book("Delta");
		// Each line gets its own readChapter div. The first has id p-1; the second has id p6,
		// because 5 characters plus the line break put its start at offset 6.
		long c = chapter(b, 1, "Ch", "春眠不觉晓\n处处闻啼鸟");
		// The underline from 1 to 3 wraps the characters at offsets 1 and 2 in a font element
		// whose id joins the underline id, start and end.
		long u = underline(c, 1, 3, "2024-01-01 00:00:00");
		// The note at offset 8 falls inside the second line, and its hm and r markers use 11,
		// where that line ends (6 + 5). Its user name is shown as @ann, and its line break becomes
		// <br>.
		long r = insert("insert into record(chapterid,startcount,record,addtime,susername) values(?,8,?,'2024-01-01 00:00:01','ann')", c, "好\n诗");
		// The arguments are chapter id, content width, font class and mode. The script echoes them
		// first into the hidden fields checked below.
		read().readBook(String.valueOf(c), "600", "fmiddle", "read");
		String js = lastScript();
		assertTrue(js, js.startsWith("$('#chapterId').html('" + c + "');$('#cwidth').html('600');$('#fonts').html('fmiddle');$('#mode').html('read');"));
		assertTrue(js, js.contains("$('#apptitle').html('Ch');"));
		assertTrue(js, js.contains("<div class=\"readChapter\" id=\"p-1\">春<font class=\"addLine\" id=\"L" + u + "-1-3\">眠不</font>觉晓"));
		assertTrue(js, js.contains("<div class=\"readChapter\" id=\"p6\">处处闻啼鸟<p class=\"hm\" id=\"hm11\"></p><div class=\"RecordOut\" id=\"r11\">"));
		assertTrue(js, js.contains("<div class=\"Record fsd sdeditenable\" id=\"n" + r + "\"  name=\"z8\">@ann:<span class=\"rc\" name=\"z\">好<br>诗</span>"));
		assertTrue(js, js.endsWith("readbookfun();footerfun();playerfun();appfunfun();appfuneditfun();"));
		// Reading the chapter stores its detected encoding in chapter.code, here UTF-8.
		assertEquals("UTF-8", query("select code from chapter where chapterid=?", c));
		// A backslash in the text must reach the script as &#92; so the JavaScript string literal
		// keeps it.
		read().readBook(String.valueOf(chapter(b, 2, "Ch2", "C:\\users")), "600", "fmiddle", "read");
		assertTrue(lastScript().contains(">C:&#92;users"));
	}

	// C5: record(-1) opens the last annotated chapter; getRecord pages through its entries
	@Test
	public void recordsOfTheLastAnnotatedChapterArePaged() throws Exception {
		long b = book("Eps");
		long c = chapter(b, 1, "Ch", "abcdef");
		record(c, 0, "first", "2024-01-01 00:00:00");
		record(c, 1, "second", "2024-01-02 00:00:00");
		underline(c, 2, 4, "2024-01-03 00:00:00");
		// With -1 no book is chosen, so the records view falls back to the last annotated chapter.
		// Its two notes and one underline give totalCount 3 with page size 10.
		read().record("-1", "600", "fmiddle");
		String js = lastScript();
		assertTrue(js, js.startsWith("$('#MainDiv').html('<div class=\"readChapter\" id=\"p-1\">abcdef"));
		assertTrue(js, js.contains("$('#totalCount').html('3');$('#pageSize').html('10');$('#curPage').html('1');"));
		assertTrue(js, js.contains("$('#selBookId').html('" + b + "');$('#selChapterId').html('" + c + "');"));
		// The underline from 2 to 4 shows cd, and both notes appear.
		assertTrue(js, js.contains("@:<font class=\"addLine\">cd</font>") && js.contains(">second<") && js.contains(">first<"));
		assertTrue(js, js.endsWith("readreadfunc(); "));
		// Entries run newest first: the underline, then second, then first. Page 2 with page size
		// 2 (the two 2s) therefore holds only first.
		read().getRecord(String.valueOf(b), String.valueOf(c), "600", "fmiddle", "false", "2", "2", "1");
		js = lastScript();
		assertTrue(js, js.contains(">first<") && !js.contains(">second<") && !js.contains("addLine"));
		// The script ends by calling afterpagenation with the flag, the page number, both ids and
		// the last argument passed in.
		assertTrue(js, js.endsWith("afterpagenation(false,2," + b + "," + c + ",1);"));
	}

	// C5, C6: a book without notes gets its records header; entries show the text as readBook does, a ' kept out of the script
	@Test
	public void recordsOfABookWithoutNotesAndEntriesShownAsInTheChapter() throws Exception {
		long b = book("Eta");
		long c = chapter(b, 1, "Ch", "old bridge's end");
		// Without any notes, record(b) still emits the book's records title and the closing
		// readreadfunc() call.
		read().record(String.valueOf(b), "600", "fmiddle");
		String js = lastScript();
		assertTrue(js, js.startsWith("$('#apptitle').html('《Eta》阅读记录');") && js.endsWith("readreadfunc(); "));
		// In the expected rendering, the chapter text's space becomes the zwa span and its
		// apostrophe becomes &apos;. The note is stored already escaped and passes through
		// unchanged.
		String line = "old<span class=\"zwa\">a</span>bridge&apos;s", note = "it&apos;s foggy &lt;again&gt;";
		// 0 to 12 covers exactly "old bridge's".
		underline(c, 0, 12, "2024-01-02 00:00:00");
		record(c, 0, note, "2024-01-01 00:00:00");
		// A favourite underline over the same span and a favourite copy of the note feed krecord.
		// krecord prefixes them with "@: " and a space, where the records page writes "@:" without
		// one.
		insert("insert into savedunderline(ounderlineid,chapterid,startcount,endcount,addtime,savedtime) values(0,?,0,12,?,?)",
				c, "2024-01-02 00:00:00", "2024-01-02 00:00:00");
		savedRecord(c, note, "2024-01-01 00:00:00");
		read().record(String.valueOf(b), "600", "fmiddle");
		js = lastScript();
		assertTrue(js, js.contains("@:<font class=\"addLine\">" + line + "</font>") && js.contains("record_detail\">" + note + "</span>"));
		read().krecord();
		js = lastScript();
		assertTrue(js, js.contains("@: <font class=\"addLine\">" + line + "</font>") && js.contains("@: " + note + "</div>"));
	}

	// C6
	@Test
	public void favouritesListAndPageTwo() throws Exception {
		long b = book("Zeta");
		long c = chapter(b, 1, "Ch", "abcdef");
		long s1 = savedRecord(c, "old", "2024-01-01 00:00:00");
		savedRecord(c, "mid", "2024-01-02 00:00:00");
		long su = insert("insert into savedunderline(ounderlineid,chapterid,startcount,endcount,addtime,savedtime) values(0,?,1,3,?,?)",
				c, "2024-01-03 00:00:00", "2024-01-03 00:00:00");
		// Sets the reading score shown in the favourites header to 2.
		insert("update score set fscore=2");
		read().krecord();
		String js = lastScript();
		assertTrue(js, js.contains("阅读积分:2</div>"));
		// Three favourites, two notes and one underline, on a page of size 10.
		assertTrue(js, js.startsWith("$('#totalCount').html('3');$('#pageSize').html('10');$('#curPage').html('1');"));
		// The favourite underline from 1 to 3 renders bc, and its element id is prefixed u-, where
		// favourite notes use n-.
		assertTrue(js, js.contains("<div class=\"records\" id=\"u-" + su + "\"><div class=\"record_content\" style=\"word-wrap:break-word;\">@: <font class=\"addLine\">bc</font>"));
		assertTrue(js, js.contains("indexOpenBook(" + b + ")\">Zeta</a>") && js.endsWith("krecordready();"));
		// getKrecord must carry @JavascriptInterface, since without it the page cannot call the
		// method through the bridge.
		assertNotNull(ReadView.class.getMethod("getKrecord", String.class, String.class).getAnnotation(JavascriptInterface.class));
		// Newest first the order is underline, mid, old, so page 2 of size 2 holds only old, whose
		// element id uses s1.
		read().getKrecord("2", "2");
		js = lastScript();
		assertTrue(js, js.startsWith("$('#RSDiv').html('<div class=\"records\" id=\"n-" + s1 + "\">"));
		assertTrue(js, js.contains("@: old") && !js.contains("mid") && js.endsWith("afterkrecordpage(2);"));
	}

	// B1
	@Test
	public void toastShowsTheMessage() {
		((ToastClient) bridge("ToastClient")).maketoast("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	// B2
	@Test
	public void copyPutsTextOnClipboardAndToasts() {
		// CCopy puts the text on the system clipboard and answers with a script that calls the
		// ToastClient bridge, not with a toast of its own.
		action().CCopy("copied text");
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copied text", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("window.ToastClient.maketoast(\"已经复制!\");", lastScript());
	}

	// B3
	@Test
	public void loadUrlNavigatesTheWebView() {
		action().loadUrl("http://127.0.0.1:8080/index.html");
		sent();
		assertEquals("http://127.0.0.1:8080/index.html", shadowOf(web).getLastLoadedUrl());
	}

	// rule: the last annotated chapter is the one with the newest note, underline or voice note, overall or in the book
	@Test
	public void lastAnnotatedChapterIsTheNewestAnnotationOverallOrInTheBook() throws Exception {
		long b1 = book("One"), b2 = book("Two");
		long c1 = chapter(b1, 1, "A", "abc"), c2 = chapter(b1, 2, "B", "abc"), c3 = chapter(b2, 1, "C", "abc");
		record(c1, 0, "n", "2024-01-05 00:00:00");
		underline(c2, 0, 1, "2024-01-06 00:00:00");
		// The voice note on c3 in book Two, dated the 7th, is the newest annotation overall, so
		// record(-1) selects b2 and c3.
		insert("insert into audios(chapterid,startcount,audiourl,addtime,ltime) values(?,0,'x.mp3','2024-01-07 00:00:00',3)", c3);
		// This note is inserted last but dated the 1st, showing that addtime, not insertion order,
		// decides.
		record(c1, 1, "n2", "2024-01-01 00:00:00");
		read().record("-1", "600", "fmiddle");
		assertTrue(lastScript().contains("$('#selBookId').html('" + b2 + "');$('#selChapterId').html('" + c3 + "');"));
		// Within b1, c2's underline dated the 6th beats c1's notes dated the 5th and the 1st.
		read().record(String.valueOf(b1), "600", "fmiddle");
		String js = lastScript();
		assertTrue(js, js.contains("$('#selBookId').html('" + b1 + "');$('#selChapterId').html('" + c2 + "');"));
	}

	// C1, C5 after F7: notes of a deleted chapter lead neither the home page nor the records page
	@Test
	public void homeAndRecordsSkipNotesOfADeletedChapter() throws Exception {
		long b = book("Theta");
		long c1 = chapter(b, 1, "One", "abcdef"), c2 = chapter(b, 2, "Two", "ghijkl");
		long r = record(c1, 0, "kept", "2024-01-01 00:00:00");
		underline(c2, 0, 2, "2024-01-02 00:00:00");
		record(c2, 1, "gone", "2024-01-03 00:00:00");
		// Deletes chapter c2 of book b. Its underline and note are newer than c1's, so both pages
		// must ignore them to land on c1 and note r.
		action().BookCaseDelC("", "" + b, "1", "", "", "Theta", "" + c2);
		read().index();
		String js = lastScript();
		assertTrue(js, js.contains("$('#chapterName').html('One');") && js.contains("$('#record').html('" + r + "');"));
		read().record("-1", "600", "fmiddle");
		js = lastScript();
		assertTrue(js, js.contains("$('#selChapterId').html('" + c1 + "');") && js.contains(">kept<"));
	}

	// rule: a note without a user name shows none, in the chapter and on the records page
	@Test
	public void notesWithoutUserNameShowNoName() throws Exception {
		// Element 0 is the book id and element 1 the chapter id. Its voice note and its comment,
		// both without a user name, render as "@ :".
		long[] bc = richChapter();
		// This note has no susername, so it must render as "@:" with no name and never as "@null".
		record(bc[1], 2, "mine", "2024-01-01 00:00:00");
		read().readBook(String.valueOf(bc[1]), "2000", "fmiddle", "read");
		String js = lastScript();
		assertTrue(js, js.contains("@:<span class=\"rc\" name=\"z\">mine") && js.contains("@ :录音7秒") && !js.contains("@null"));
		read().record(String.valueOf(bc[0]), "2000", "fmiddle");
		js = lastScript();
		assertTrue(js, js.contains("@ :<span class=\"rc\" name=\"z\">a comment") && !js.contains("@null"));
	}

	// rule: a GBK chapter file is detected once, stored in chapter.code and read with it
	@Test
	public void gbkChapterEncodingIsDetectedAndStored() throws Exception {
		long b = book("GBK");
		// The chapter is made with empty text, and its file is then overwritten with GBK bytes at
		// the path stored in chapterurl.
		long c = chapter(b, 1, "Ch", "");
		String text = "第一章 天下大势，分久必合，合久必分。周末七国分争，并入于秦。";
		FileUtils.writeByteArrayToFile(new File(query("select chapterurl from chapter where chapterid=?", c)), text.getBytes("GBK"));
		read().readBook(String.valueOf(c), "2000", "fmiddle", "read");
		// The space after the first word rendering as the zwa span shows that the bytes were
		// decoded with the right charset.
		assertTrue(lastScript().contains("第一章<span class=\"zwa\">a</span>天下大势"));
		// GB18030 is the stored charset; it is a superset of GBK, so it decodes this text.
		assertEquals("GB18030", query("select code from chapter where chapterid=?", c));
	}

	// C5, C6: a line break in a note and a quote in a voice note's path stay inside the records' and favourites' scripts
	@Test
	public void lineBreaksInNotesAndQuotesInVoiceNotePathsKeepTheScriptsWhole() throws Exception {
		long b = book("Iota");
		long c = chapter(b, 1, "Ch", "abcdef");
		// The new note holding a line break also gets locked=1, using the id that record()
		// returns.
		insert("update record set locked=1 where recordid=?", record(c, 0, "one\ntwo", "2024-01-01 00:00:00"));
		underline(c, 0, 3, "2024-01-05 00:00:00");
		// The audio path holds an apostrophe. In the playSound call it must appear as \' encoded
		// as &#92;&#39;, inside &apos; quotes.
		long a = insert("insert into audios(chapterid,startcount,audiourl,addtime,ltime) values(?,1,?,'2024-01-02 00:00:00',3)", c, "/sd/Ann's.mp3");
		savedRecord(c, "three\nfour", "2024-01-03 00:00:00");
		long sa = insert("insert into savedaudio(oaudioid,chapterid,startcount,audiourl,ltime,addtime,savedtime) values(?,?,1,?,3,?,?)",
				a, c, "/sd/Ann's.mp3", "2024-01-04 00:00:00", "2024-01-04 00:00:00");
		read().getRecord(String.valueOf(b), String.valueOf(c), "600", "fmiddle", "false", "10", "1", "0");
		String js = lastScript();
		// No raw newline may remain, because one would end the JavaScript string literal early.
		assertTrue(js, js.contains("record_detail\">one<br>two</span>") && js.contains("\"rc\" name=\"z\">one<br>two</span>") && !js.contains("\n"));
		assertTrue(js, js.contains("onmousedown=\"playSound(" + a + ",3,&apos;/sd/Ann&#92;&#39;s.mp3&apos;)\""));
		read().krecord();
		js = lastScript();
		assertTrue(js, js.contains("@: three<br>four</div>") && !js.contains("\n"));
		assertTrue(js, js.contains("onmousedown=\"playSound(" + sa + ",3,&apos;/sd/Ann&#92;&#39;s.mp3&apos;)\""));
	}

	// C5: an underline shows each picture, read-aloud audio and video once, though a row without a file shares its position
	@Test
	public void underlineShowsEachMediumOnceAtItsPosition() throws Exception {
		long b = book("Kappa");
		long c = chapter(b, 1, "Ch", "abcdefghij");
		underline(c, 0, 9, "2024-01-01 00:00:00");
		String ids = "";
		// Each media table gets three rows. i=0 sits at offset 2 with a file, i=1 at offset 2 with
		// an empty url, and i=2 at offset 6 with a file. Only rows with files are collected in
		// ids.
		for (int i = 0; i < 3; i++) {
			int at = i == 2 ? 6 : 2;
			String url = i == 1 ? "" : "/sd/m" + i;
			long p = insert("insert into pics(chapterid,startcount,picurl) values(?,?,?)", c, at, url);
			long ia = insert("insert into iaudio(chapterid,startcount,audiourl) values(?,?,?)", c, at, url);
			long v = insert("insert into ivideo(chapterid,startcount,videourl) values(?,?,?)", c, at, url);
			if (i != 1)
				ids += "pic" + p + ",ado" + ia + ",vdo" + v + ",";
		}
		read().getRecord(String.valueOf(b), String.valueOf(c), "600", "fmiddle", "false", "10", "1", "0");
		String js = lastScript();
		// Each expected element id must appear, and exactly once: its first and last index match.
		for (String id : ids.split(","))
			assertTrue(id + js, js.indexOf("id=\"" + id + "\"") > 0 && js.indexOf("id=\"" + id + "\"") == js.lastIndexOf("id=\"" + id + "\""));
		// ids.split(",")[3] is the i=2 picture at offset 6. It must follow cdef (offsets 2 to 5)
		// after the offset-2 media block closes.
		assertTrue(js, js.contains("</div></div>cdef<div class=\"imgDiv\" id=\"" + ids.split(",")[3] + "\""));
	}

	// rule: ids above 127 still select the current book and chapter (Long compared by value)
	@Test
	public void idsAbove127SelectTheCurrentBookAndChapter() throws Exception {
		// Book id 200 and chapter id 300 lie outside the -128..127 range that Long.valueOf caches,
		// so marking them selected needs a comparison by value.
		long b = insert("insert into book(bookid,bookname,createtime,btid,authority) values(200,'Big',datetime('now'),8,1)");
		insert("update chapter set chapterid=300 where chapterid=?", chapter(b, 1, "Ch", "abc"));
		record(300, 0, "n", "2024-01-01 00:00:00");
		read().record("-1", "600", "fmiddle");
		String js = lastScript();
		// With record(-1) the chapter option carries the book class b200; with record("200") it
		// does not.
		assertTrue(js, js.contains("<option value=\"200\" selected=\"true\" >Big</option>"));
		assertTrue(js, js.contains("<option value=\"300\" class=\"b200\" selected=\"true\" >Ch</option>"));
		read().record("200", "600", "fmiddle");
		assertTrue(lastScript().contains("<option value=\"300\" selected=\"true\" >Ch</option>"));
	}
}
