/*
 * Drives the "Action" and "Read" bridges of the started app against its SQLite library. Each test
 * seeds book, chapter, author and media rows with the base class's book, chapter and insert
 * helpers, calls one bridge method, and checks two things: the script the page would receive,
 * through lastScript or sent, and the rows left behind, through query. Files written under the
 * data folder let the deletion tests see which files a job removes and which it keeps. Ids always
 * come from the rowids the inserts return and are never assumed.
 */
package com.solbeno.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.book.controller.ActionControll;
import com.book.controller.ReadView;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** The book management jobs F1-F10 and the download checks G1, G2. */
public class BookJobsTest extends AppTestBase {
	/** A file under the data folder, with some content. */
	private String file(String name) throws IOException {
		// Overloads the base class's seeded file helper. Each file's text is its own path, so
		// every file here is non-empty and differs from the others.
		File f = new File(dataDir() + name);
		FileUtils.writeStringToFile(f, name, "UTF-8");
		return f.getPath();
	}

	@Test
	public void newBookOpensItsSettings() {
		((ActionControll) bridge("Action")).newBook();
		// The where clause pins the defaults newBook is expected to write: the name, btid 8,
		// authority 1 and a createtime. If any of them differs, id is null and the script
		// comparison fails.
		String id = query("select bookid from book where bookname='新建书籍' and btid=8 and authority=1 and createtime is not null");
		assertEquals("openPZ(" + id + ");", lastScript());
	}

	@Test
	public void indexNewChapterAddsChapterAfterLastAndOpensItForEditing() throws IOException {
		// Sequences 1 and 4 leave a gap. The new chapter landing at 5 therefore shows it goes
		// after the highest sequence, not at the chapter count plus one, which would be 3.
		long b = book("B");
		chapter(b, 1, "c1", "x");
		chapter(b, 4, "c4", "x");
		((ActionControll) bridge("Action")).indexNewChapter("" + b, "新章");
		String id = query("select chapterid from chapter where bookid=? and chaptername='新章' and chaptersequence=5", b);
		assertEquals("window.localStorage.setItem('mode','medit');openChapter(" + id + ");", lastScript());
		File f = new File(query("select chapterurl from chapter where chapterid=?", id));
		// The text file is expected one folder below books/, unlike the helper chapter(), which
		// writes directly into books/.
		assertEquals(new File(dataDir() + "books"), f.getParentFile().getParentFile());
		// A new chapter's file holds a single space rather than nothing.
		assertEquals(" ", FileUtils.readFileToString(f, "UTF-8"));
	}

	@Test
	public void booksetShowsBookChaptersAndAuthors() throws IOException {
		// The apostrophe checks that the name is written as &#39; in both the title and the input
		// value.
		long b = book("书'名");
		// The backslash cover path is expected with forward slashes in the img src, and authority
		// 3 should tick the radio r3.
		insert("update book set img='c:\\cover.png',authority=3 where bookid=?", b);
		long c1 = chapter(b, 2, "第二章", "x");
		// c2 has sequence 1 but a higher id, so the order checked below is by sequence. Its
		// schapterid 55 appears in its uploadChapter call, while c1, which has none, gets -1.
		long c2 = chapter(b, 1, "第一章", "x");
		insert("update chapter set hide=1,schapterid=55 where chapterid=?", c2);
		long a1 = insert("insert into author(author) values('张三')");
		long a2 = insert("insert into author(author) values('李四')");
		long a3 = insert("insert into author(author) values('王五')");
		// Only the first and third authors are linked, so the second is expected as a selectable
		// option instead.
		insert("insert into ba(bookid,authorid) values(?,?)", b, a1);
		insert("insert into ba(bookid,authorid) values(?,?)", b, a3);

		((ReadView) bridge("Read")).bookset("" + b);
		String s = lastScript();
		assertTrue(s, s.startsWith("$('#apptitle').html('《书&#39;名》配置');$('#bookHeader').html('"));
		assertTrue(s, s.contains("src=\"c:/cover.png\"") && s.contains("value=\"书&#39;名\""));
		assertTrue(s, s.contains("value=\"张三,王五\"") && s.contains("value=\"" + a1 + "," + a3 + "\""));
		assertTrue(s, s.contains("id=\"r3\" value=\"3\"  checked=\"true\""));
		assertTrue(s, s.indexOf("uploadChapter(" + c2 + ",55)") < s.indexOf("uploadChapter(" + c1 + ",-1)"));
		assertTrue(s, s.contains("id=\"hide" + c2 + "\">true</div>") && s.contains("id=\"seq" + c1 + "\">2</div>"));
		assertTrue(s, s.contains("<option value=\"" + a2 + "\">李四</option>"));
		// ownername and sbookid were never set, so the null columns reach the script as the string
		// 'null'.
		assertTrue(s, s.endsWith("booksetReady();selauthority=3;ownername='null';sbookId='null';"));
	}

	@Test
	public void addAndDelAuthor() {
		long b = book("B");
		long a1 = insert("insert into author(author) values('张三')");
		long a2 = insert("insert into author(author) values('李四')");
		ActionControll action = bridge("Action");

		// Linking ids that already exist in author sends no script.
		action.BookCaseAddAuthor("" + b, "" + a1, "张三");
		action.BookCaseAddAuthor("" + b, "" + a2, "李四");
		assertTrue(sent().isEmpty());
		// The id -100 asks for a new author under the given name. The reply escapes the apostrophe
		// with a backslash and carries the new row's id.
		action.BookCaseAddAuthor("" + b, "-100", "O'Neil");
		String a3 = query("select authorid from author where author=?", "O'Neil");
		assertEquals("aftercaddAuthor(" + a3 + ",'O\\'Neil');", lastScript());
		action.BookCaseDelAuthor("" + b, "" + a1);
		// group_concat over an ordered subquery gives a stable comma list. Here "a2,a3" shows only
		// the deleted link went.
		assertEquals(a2 + "," + a3, query("select group_concat(authorid) from (select authorid from ba where bookid=? order by authorid)", b));
	}

	@Test
	public void savePzUpdatesBookAuthorsAndChapters() throws IOException {
		long b = book("旧名");
		long c1 = chapter(b, 1, "c1", "x");
		long c2 = chapter(b, 2, "c2", "x");
		insert("insert into ba(bookid,authorid) values(?,9)", b);
		ActionControll action = bridge("Action");

		// Each CRLF line reads "chapterId-field-value", with field cname, seq or hide. The author
		// list "4,5" replaces the link to author 9 inserted above.
		action.BookCaseSavePz(c1 + "-cname-甲\r\n" + c2 + "-seq-1\r\n" + c1 + "-seq-2\r\n" + c2 + "-hide-1\r\n",
				"" + b, "3", "4,5", "/cover.png", "新名", "true");
		assertEquals("aftersavepz(true);", lastScript());
		assertEquals("新名|3|/cover.png", query("select bookname||'|'||authority||'|'||img from book where bookid=?", b));
		assertEquals("4,5", query("select group_concat(authorid) from (select authorid from ba where bookid=? order by authorid)", b));
		assertEquals("甲|2|0", query("select chaptername||'|'||chaptersequence||'|'||hide from chapter where chapterid=?", c1));
		assertEquals("c2|1|1", query("select chaptername||'|'||chaptersequence||'|'||hide from chapter where chapterid=?", c2));

		// With "false" as the last argument, the save also adds a chapter named 新建章节 after the
		// highest sequence (2, so at 3) and reopens the settings. The empty author list leaves the
		// links 4 and 5 in place.
		action.BookCaseSavePz("", "" + b, "1", "", "/cover.png", "新名", "false");
		assertEquals("openPZ(" + b + ");", lastScript());
		String url = query("select chapterurl from chapter where bookid=? and chaptername='新建章节' and chaptersequence=3", b);
		assertEquals(" ", FileUtils.readFileToString(new File(url), "UTF-8"));
		assertEquals("4,5", query("select group_concat(authorid) from (select authorid from ba where bookid=? order by authorid)", b));
	}

	/** Lines of one chapter, wherever they stand, make one update; a value may hold '-'; blank lines are skipped. */
	@Test
	public void chapterLinesOfOneChapterMergeIntoOneUpdate() throws IOException {
		long b = book("B");
		long c1 = chapter(b, 1, "c1", "x");
		long c2 = chapter(b, 2, "c2", "x");
		long c3 = chapter(b, 3, "c3", "x");
		((ActionControll) bridge("Action")).BookCaseSavePz(c2 + "-hide-1\r\n\r\n" + c1 + "-cname-上-下\r\n" + c2 + "-cname-乙\r\n"
				+ c1 + "-hide-1\r\n" + c2 + "-seq-9", "" + b, "1", "", "", "B", "true");
		// c1 keeps sequence 1 because no seq line names it. The updatetime check shows that a row
		// the lines touch gets a time.
		assertEquals("上-下|1|1", query("select chaptername||'|'||chaptersequence||'|'||hide from chapter where chapterid=? and updatetime is not null", c1));
		assertEquals("乙|9|1", query("select chaptername||'|'||chaptersequence||'|'||hide from chapter where chapterid=? and updatetime is not null", c2));
		// c3 is named by no line, so its updatetime stays null: chapters outside the lines are not
		// updated.
		assertNull(query("select updatetime from chapter where chapterid=?", c3));
	}

	/** An empty or undefined authority (none chosen on the page) keeps the book's own. */
	@Test
	public void emptyOrUndefinedAuthorityKeepsTheBooks() {
		long b = book("B");
		ActionControll action = bridge("Action");
		// book() wrote authority 1, and both "undefined" and "" leave it there, while the name and
		// cover still change.
		action.BookCaseSavePz("", "" + b, "undefined", "", "/a.png", "名一", "true");
		assertEquals("名一|1|/a.png", query("select bookname||'|'||authority||'|'||img from book where bookid=?", b));
		action.BookCaseSavePz("", "" + b, "", "", "/b.png", "名二", "true");
		assertEquals("名二|1|/b.png", query("select bookname||'|'||authority||'|'||img from book where bookid=?", b));
	}

	@Test
	public void delChapterSavesSettingsThenDropsTheChapter() throws IOException {
		long b = book("B");
		long c1 = chapter(b, 1, "c1", "x");
		long c2 = chapter(b, 2, "c2", "x");
		((ActionControll) bridge("Action")).BookCaseDelC(c1 + "-cname-新\r\n", "" + b, "2", "7", "/c.png", "新名", "" + c2);
		assertEquals("openPZ(" + b + ");", lastScript());
		assertEquals("" + c1, query("select group_concat(chapterid) from chapter where bookid=?", b));
		assertEquals("新", query("select chaptername from chapter where chapterid=?", c1));
		// The join yields one row because author 7 is the only link left.
		assertEquals("新名|2|/c.png|7", query("select bookname||'|'||authority||'|'||img||'|'||authorid from book join ba using(bookid) where bookid=?", b));
	}

	@Test
	public void updateCoverSetsImg() {
		long b = book("B");
		((ActionControll) bridge("Action")).updateCover("" + b, "/r/x.png");
		assertEquals("/r/x.png", query("select img from book where bookid=?", b));
	}

	@Test
	public void delBookDeletesAllThenShowsNextCard() throws IOException {
		// A second book, with a chapter and a record row, shows that delBook leaves other books'
		// rows and files alone.
		long other = book("另一本");
		long b = book("B");
		insert("update book set img=? where bookid=?", file("resource/cover.png"), b);
		long c1 = chapter(b, 1, "c1", "x");
		long c2 = chapter(b, 2, "c2", "x");
		// A picture, an inline audio, a video and a voice note, each referenced by exactly one row
		// below.
		String[] files = { file("resource/p.png"), file("resource/a.mp3"), file("resource/v.mp4"), file("SoundRecord/s.mp3") };
		for (long c : new long[] { c1, c2 }) {
			insert("insert into record(chapterid,startcount,record) values(?,1,'r')", c);
			insert("insert into underline(chapterid,startcount,endcount) values(?,1,2)", c);
			insert("insert into repair(chapterid,start,end) values(?,1,2)", c);
			insert("insert into decoration(chapterid,start,end) values(?,1,2)", c);
			insert("insert into savedrecord(chapterid) values(?)", c);
			insert("insert into savedunderline(chapterid) values(?)", c);
			insert("insert into savedaudio(chapterid) values(?)", c);
		}
		insert("insert into pics(chapterid,startcount,picurl) values(?,1,?)", c1, files[0]);
		insert("insert into iaudio(chapterid,startcount,audiourl) values(?,1,?)", c2, files[1]);
		insert("insert into ivideo(chapterid,startcount,videourl) values(?,1,?)", c1, files[2]);
		insert("insert into audios(chapterid,startcount,audiourl) values(?,1,?)", c2, files[3]);
		long keep = chapter(other, 1, "o1", "x");
		insert("insert into record(chapterid,startcount,record) values(?,1,'r')", keep);

		((ActionControll) bridge("Action")).delBook("" + b, "0");
		String s = lastScript();
		// The script lowers the book counter, shows a toast, and redraws the card of the one book
		// left.
		assertTrue(s, s.startsWith("$('#UBook').html(parseInt($('#UBook').text())-1);window.ToastClient.maketoast(\"删除成功!\");"
				+ "$('.recordSel').remove();$('#MainDiv').append('<div class=\"bookd\" id=\"" + other + "\""));
		assertTrue(s, s.contains("书名:&nbsp;&nbsp;另一本") && s.endsWith("$('.bookd').bind('click', booksclick);"));
		assertNull(query("select bookid from book where bookid=?", b));
		assertEquals("" + keep, query("select group_concat(chapterid) from chapter"));
		// Only the other book's single record row may survive. Every other chapter table held rows
		// of b's chapters alone, so each should be empty.
		for (String t : new String[] { "record", "underline", "repair", "decoration", "savedrecord", "savedunderline", "savedaudio", "pics", "iaudio", "ivideo", "audios" })
			assertEquals(t, t.equals("record") ? "1" : "0", query("select count(*) from " + t));
		for (String f : files)
			assertFalse(f, new File(f).exists());
		assertFalse(new File(dataDir() + "resource/cover.png").exists());
		// b's chapter text is deleted while the other book's text stays.
		assertFalse(new File(dataDir() + "books/" + b + "_1.txt").exists());
		assertTrue(new File(dataDir() + "books/" + other + "_1.txt").exists());
	}

	/** A picture file goes with the book, however often the book uses it, unless another book or the library still does. */
	@Test
	public void delBookKeepsPictureFilesThatOthersUse() throws IOException {
		long b = book("B");
		long c1 = chapter(b, 1, "c1", "x");
		long c2 = chapter(b, 2, "c2", "x");
		long other = chapter(book("O"), 1, "o", "x");
		// twice is used by both of b's chapters, shared also by the other book, and library also
		// by a resource row. So only twice should go.
		String twice = file("resource/twice.png");
		String shared = file("resource/shared.png");
		String library = file("resource/library.png");
		insert("insert into pics(chapterid,startcount,picurl) values(?,1,?)", c1, twice);
		insert("insert into pics(chapterid,startcount,picurl) values(?,1,?)", c2, twice);
		insert("insert into pics(chapterid,startcount,picurl) values(?,5,?)", c2, shared);
		insert("insert into pics(chapterid,startcount,picurl) values(?,1,?)", other, shared);
		insert("insert into pics(chapterid,startcount,picurl) values(?,9,?)", c1, library);
		insert("insert into resource(restype,resurl,resname) values(0,?,'library.png')", library);
		((ActionControll) bridge("Action")).delBook("" + b, "0");
		assertFalse(new File(twice).exists());
		assertTrue(new File(shared).exists());
		assertTrue(new File(library).exists());
		// The one pics row left is the other book's.
		assertEquals("1", query("select count(*) from pics"));
	}

	@Test
	public void uploadlogListsUploadsOfTheBook() throws IOException {
		long b = book("B");
		long c1 = chapter(b, 1, "Tom's", "x");
		long c2 = chapter(b, 2, "第二章", "x");
		long o = chapter(book("O"), 1, "别的", "x");
		// The first time carries milliseconds, which the listing cuts to seconds. The third log
		// belongs to another book and must not appear.
		insert("insert into uploadlog(chapterid,uptime) values(?,'2024-03-01 09:10:11.123')", c1);
		insert("insert into uploadlog(chapterid,uptime) values(?,'2024-03-02 18:05:30')", c2);
		insert("insert into uploadlog(chapterid,uptime) values(?,'2024-03-03 10:20:30')", o);
		((ActionControll) bridge("Action")).uploadlog("" + b);
		assertEquals("$('#msg').html('书籍上传日志<br>2024-03-01 09:10:11   Tom&#39;s<br>2024-03-02 18:05:30   第二章<br>');", lastScript());
	}

	@Test
	public void downloadClassesMarkLocalBooks() {
		// The books with server ids 5 and 7 are held, while 9 is not. Only book 'a' sets neither
		// owner column.
		insert("insert into book(bookname,sbookid) values('a',5)");
		insert("insert into book(bookname,sbookid,ownername) values('b',7,'me')");
		insert("insert into book(bookname,sbookid,ownerid) values('c',8,'12')");
		ActionControll action = bridge("Action");
		action.addDownloadClass("5,7,9");
		assertEquals("$(\"#5\").addClass(\"den\");$(\"#7\").addClass(\"den\");", lastScript());
		// Server id 5 is held yet left unmarked here, so this marking also depends on the owner
		// columns, which only the books with ids 7 and 8 set.
		action.addLocalDownloadClass("5,7,8");
		assertEquals("$(\"#7\").addClass(\"den\");$(\"#8\").addClass(\"den\");", lastScript());
	}

	@Test
	public void checkDownloadIsIncrementalOnlyForALocalServerBook() {
		insert("insert into book(bookname,sbookid) values('a',5)");
		ActionControll action = bridge("Action");
		// Server book 5 is held locally, so it gets the incremental path; 6 is not held, so it
		// gets a full download.
		action.checkDownload("5");
		assertEquals("incrementalDownload(5);", lastScript());
		action.checkDownload("6");
		assertEquals("startDownloadBook(6);", lastScript());
	}
}
