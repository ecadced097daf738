/*
 * Round trips through the BookServer replacement. A test builds a local book with richChapter,
 * uploads its chapters through the "UCon" bridge and chain, empties the library with wipeLibrary,
 * then runs a download through the "DCon" bridge and chain. library() reports server chapter ids
 * instead of local ids, trims times to the second and shows file contents instead of paths. A
 * snapshot taken before the wipe can therefore equal one taken after the download. Other tests
 * call single download steps with a key the server does not hold, or with wrong credentials, to
 * check skipped rows and refusal scripts.
 */
package com.solbeno.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.book.controller.AddBookDialog;
import com.book.controller.DownloadControll;
import com.book.controller.UploadControll;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** Downloading from the server: a whole book (G3), its new chapters (G4), one chapter (G5). */
public class DownloadJobsTest extends AppTestBase {
	/**
	 * richChapter's text after its repair turns "world" into "there", with a CRLF ending.
	 */
	private static final String TEXT = "Hello there, a rich chapter.\r\n"; // richChapter's text as uploaded, corrected
	/**
	 * A correlated subquery that keys each media row by server chapter id, which survives a wipe,
	 * instead of the local chapterid. Every media query aliases its table as t.
	 */
	private static final String CH = "(select schapterid from chapter c where c.chapterid=t.chapterid)";

	/** What the library holds, local ids and times of day left out; chapter rows last, text apart. */
	private String library() throws IOException {
		// rows() shows values naming files as their bytes, so two libraries with different file
		// paths still compare equal when the contents match.
		return rows("select bookname,btid,ownername,sbookid,img from book")
				+ rows("select " + CH + ",startcount,picintr,height,spicid,picurl from pics t")
				+ rows("select " + CH + ",startcount,audiointr,siaudioid,audiourl from iaudio t")
				+ rows("select " + CH + ",startcount,videointr,sivideoid,videourl from ivideo t")
				+ rows("select " + CH + ",startcount,ltime,locked,substr(addtime,1,19),audiourl from audios t")
				+ rows("select " + CH + ",startcount,record,locked,substr(addtime,1,19),srecordid from record t")
				+ rows("select " + CH + ",decotype,start,end from decoration t order by start")
				+ rows("select chaptername,chaptersequence,hide,schapterid from chapter");
	}

	private String text(int schapterId) throws IOException {
		// Finds the chapter by server id. query reads only the first matching row.
		return FileUtils.readFileToString(new File(query("select chapterurl from chapter where schapterid=?", schapterId)), "UTF-8");
	}

	/** The files under resource/ and books/. */
	private Set<String> files() {
		// Holds names only, so a name found in both folders counts once.
		Set<String> s = new HashSet<String>(Arrays.asList(new File(dataDir() + "resource").list()));
		s.addAll(Arrays.asList(new File(dataDir() + "books").list()));
		return s;
	}

	/** Uploads each chapter of the book as the page does (UCon.uploadSole, then the chain). */
	private void upload(long book, long... chapters) throws Exception {
		UploadControll ucon = bridge("UCon");
		for (long c : chapters) {
			// The server book id is re-read on each pass, so a later chapter is sent with any
			// sbookid an earlier upload stored. A book never uploaded sends ''.
			ucon.uploadSole(query("select ifnull(sbookid,'') from book where bookid=?", book), "" + book, "", "" + c, "alice", "secret");
			List<String> s = chain(ucon);
			// Every chapter's chain must end in finishUpload, or the upload stopped early.
			assertEquals("finishUpload();", s.get(s.size() - 1));
		}
	}

	/**
	 * Taken before wipeLibrary, so the expected state outlives the wipe.
	 */
	private String uploaded; // library() of the uploading library

	/** The rich chapter and a plain second one uploaded as server book 1, the library emptied, then G3. */
	private List<String> downloadWholeBook() throws Exception {
		startServer("alice:secret");
		long[] bc = richChapter();
		// The second chapter is created inline, so the server book holds two chapters, which
		// text(1) and text(2) read back.
		upload(bc[0], bc[1], chapter(bc[0], 2, "Second", "Second text"));
		uploaded = library();
		wipeLibrary();
		DownloadControll dcon = bridge("DCon");
		// "1" is the server book id the first upload on a fresh server received.
		dcon.bookBasic("1", "alice", "secret");
		return chain(dcon);
	}

	@Test
	public void bookBasicDownloadsCoverAndEveryChapterWithAllItHolds() throws Exception {
		List<String> s = downloadWholeBook();
		assertEquals("finishdownload();", s.get(s.size() - 1));
		assertEquals(uploaded, library());
		assertEquals(TEXT, text(1));
		assertEquals("Second text\r\n", text(2));
		assertEquals("alice|alice", query("select (select susername from audios)||'|'||(select susername from record)"));
		assertEquals(7, files().size());
	}

	@Test
	public void incrementalDownloadAddsOnlyTheNewServerChapter() throws Exception {
		downloadWholeBook();
		String before = library();
		Set<String> files = files();
		// Written outside ysdataNU, so the source file counts neither in files() nor in library().
		File third = new File(MainActivity.dataPath + "/third.txt");
		FileUtils.writeStringToFile(third, "Third text", "UTF-8");
		AddBookDialog addBook = bridge("AddBook");
		// Adds the text as a new chapter of server book 1 on the server side only. The local
		// library changes only through the incremental download below.
		addBook.uploadbooktext("1", third.getPath(), "alice", "secret", "", "", "");
		assertEquals("finishUpload();location.reload();", lastScript());

		DownloadControll dcon = bridge("DCon");
		dcon.incrementalDownload("1", "alice", "secret");
		List<String> s = chain(dcon);
		// '1,2' lists the server chapter ids already held, so only the new chapter should be
		// fetched.
		assertEquals("chapterBasic(1,1,'1,2');", s.get(0));
		assertEquals("finishdownload();", s.get(s.size() - 1));
		// Exactly one chapter row is added, named after the file, at sequence 3, not hidden, with
		// server id 3, and no media rows come with it.
		assertEquals(before + "third|3|0|3|\n", library());
		assertEquals("Third text", text(3));
		Set<String> now = files();
		now.removeAll(files);
		assertEquals(Collections.singleton(new File(query("select chapterurl from chapter where schapterid=3")).getName()), now);
	}

	@Test
	public void soleDownloadFetchesBookThenChapterAndReplacesALocalChapterWithItsFiles() throws Exception {
		startServer("alice:secret");
		long[] bc = richChapter();
		upload(bc[0], bc[1]);
		uploaded = library();
		wipeLibrary();
		DownloadControll dcon = bridge("DCon");
		// With the book absent the chain starts at soleBookBasic, fetching the book and then the
		// chapter. The second call below finds the book and starts at soleChapterBasic instead.
		dcon.soleDownload("1", "1", "alice", "secret");
		List<String> s = chain(dcon);
		assertEquals("soleBookBasic(1,1);", s.get(0));
		assertEquals("finishdownload();", s.get(s.size() - 1));
		assertEquals(uploaded, library());
		assertEquals(TEXT, text(1));
		assertEquals("1|alice", query("select ownerid||'|'||ownername from book"));
		Set<String> old = files();
		String cover = new File(query("select img from book")).getName();

		dcon.soleDownload("1", "1", "alice", "secret");
		s = chain(dcon);
		assertEquals("soleChapterBasic(1,1,1);", s.get(0));
		assertEquals("finishdownload();", s.get(s.size() - 1));
		assertEquals(uploaded, library());
		assertEquals(TEXT, text(1));
		Set<String> now = files();
		// After the chapter is replaced, the cover is the only file name both runs share. The
		// chapter's text and media come back under new names, and the old files are gone.
		assertEquals(6, now.size());
		now.retainAll(old);
		assertEquals(Collections.singleton(cover), now);
	}

	@Test
	public void incrementalDownloadSkipsTheChaptersAlreadyHeld() throws Exception {
		startServer("alice:secret");
		long[] bc = richChapter();
		upload(bc[0], bc[1]);
		// A local chapter that was never uploaded has a null schapterid. It enters the held list
		// as "null", as the expected '1,null' shows.
		chapter(bc[0], 2, "Not uploaded", "x");
		String before = library();
		DownloadControll dcon = bridge("DCon");
		dcon.incrementalDownload("1", "alice", "secret");
		List<String> s = chain(dcon);
		// Server chapter 1 is already held, so the chain goes straight to finishdownload and the
		// library stays as it was.
		assertEquals(Arrays.asList("chapterBasic(1," + bc[0] + ",'1,null');", "finishdownload();"), s);
		assertEquals(before, library());
	}

	@Test
	public void emptyResourceSkipsTheFileAndDropsItsRow() throws Exception {
		startServer("alice:secret");
		long b = book("B");
		long c = chapter(b, 1, "c", "t");
		// n is a key the server does not hold. full and sole are the argument lists expected in
		// the next-step scripts, where server book 9, local book b, held list '8', server chapter
		// 7 and item '6' pass through unchanged.
		String n = "res/none", full = "9," + b + ",'8',7," + c + ",'6'", sole = "9," + b + ",7," + c + ",'6'";
		DownloadControll dcon = bridge("DCon");
		// A missing cover moves on to chapterBasic and leaves img unset, as checked at the end.
		dcon.bookImg("9", "" + b, n);
		assertEquals("chapterBasic(9," + b + ",'');", lastScript());
		dcon.chapterText("9", "" + b, "8", "7", "" + c);
		assertEquals("chapterBasic(9," + b + ",'8');", lastScript());
		// Each media step gets a fresh bare row from item(). With nothing to fetch, that row is
		// dropped, which the count at the end confirms.
		dcon.chapterImg("9", "" + b, "8", "7", "" + c, "6", n, item("pics", c));
		assertEquals("chapterImgBasic(" + full + ");", lastScript());
		dcon.chapterIAudio("9", "" + b, "8", "7", "" + c, "6", n, item("iaudio", c));
		assertEquals("chapterIAudioBasic(" + full + ");", lastScript());
		dcon.chapterIVideo("9", "" + b, "8", "7", "" + c, "6", n, item("ivideo", c));
		assertEquals("chapterIVideoBasic(" + full + ");", lastScript());
		dcon.chapterSDAudio("9", "" + b, "8", "7", "" + c, "6", n, item("audios", c));
		assertEquals("chapterSDAudioBasic(" + full + ");", lastScript());
		dcon.soleBookImg("9", "" + b, n, "7");
		assertEquals("soleChapterBasic(9," + b + ",7);", lastScript());
		dcon.soleChapterText("9", "" + b, "7", "" + c);
		// soleChapterText ends a single-chapter download without a further step.
		assertEquals("finishsoledownload();", lastScript());
		dcon.soleChapterImg("9", "" + b, "7", "" + c, "6", n, item("pics", c));
		assertEquals("soleChapterImgBasic(" + sole + ");", lastScript());
		dcon.soleChapterIAudio("9", "" + b, "7", "" + c, "6", n, item("iaudio", c));
		assertEquals("soleChapterIAudioBasic(" + sole + ");", lastScript());
		dcon.soleChapterIVideo("9", "" + b, "7", "" + c, "6", n, item("ivideo", c));
		assertEquals("soleChapterIVideoBasic(" + sole + ");", lastScript());
		dcon.soleChapterSDAudio("9", "" + b, "7", "" + c, "6", n, item("audios", c));
		assertEquals("soleChapterSDAudioBasic(" + sole + ");", lastScript());
		assertEquals("0", query("select (select count(*) from pics)+(select count(*) from iaudio)"
				+ "+(select count(*) from ivideo)+(select count(*) from audios)"));
		assertNull(query("select img from book"));
		// Nothing is written under resource/ for the missing key.
		assertEquals(0, new File(dataDir() + "resource").list().length);
	}

	@Test
	public void emptyStoredFilesAreSkippedAndTheirRowsDropped() throws Exception {
		startServer("alice:secret");
		long[] bc = richChapter();
		// Truncating the stored files before upload leaves the server holding empty resources,
		// which the download must skip.
		for (String f : new String[] { "resource/cover1.jpg", "resource/pic1.png", "resource/ia1.mp3", "resource/iv1.mp4", "SoundRecord/v1.mp3" })
			FileUtils.writeByteArrayToFile(new File(dataDir() + f), new byte[0]);
		upload(bc[0], bc[1]);
		wipeLibrary();
		DownloadControll dcon = bridge("DCon");
		dcon.bookBasic("1", "alice", "secret");
		List<String> s = chain(dcon);
		assertEquals("finishdownload();", s.get(s.size() - 1));
		String media = "select (select count(*) from pics)+(select count(*) from iaudio)"
				+ "+(select count(*) from ivideo)+(select count(*) from audios)";
		// String concatenation turns the null img into "null". No cover is set and no media rows
		// remain.
		assertEquals("null 0", query("select img from book") + " " + query(media));
		dcon.soleDownload("1", "1", "alice", "secret");
		s = chain(dcon);
		assertEquals("finishdownload();", s.get(s.size() - 1));
		assertEquals("0", query(media));
		assertEquals(0, new File(dataDir() + "resource").list().length);
	}

	@Test
	public void serverKeysWithAQuoteReachTheNextStepWhole() throws Exception {
		startServer("alice:secret");
		// The apostrophe in every key checks that the keys inside the next-step scripts arrive
		// whole at the next chain call, or the restored library would differ.
		server.setKeyPrefix("Bob's/");
		long[] bc = richChapter();
		upload(bc[0], bc[1]);
		uploaded = library();
		wipeLibrary();
		DownloadControll dcon = bridge("DCon");
		dcon.bookBasic("1", "alice", "secret");
		List<String> s = chain(dcon);
		assertEquals("finishdownload();", s.get(s.size() - 1));
		assertEquals(uploaded, library());
		wipeLibrary();
		dcon = bridge("DCon");
		dcon.soleDownload("1", "1", "alice", "secret");
		s = chain(dcon);
		assertEquals("finishdownload();", s.get(s.size() - 1));
		assertEquals(uploaded, library());
	}

	@Test
	public void soleDownloadDeletesOnlyTheFilesNoOtherRowUses() throws Exception {
		startServer("alice:secret");
		long[] bc = richChapter();
		upload(bc[0], bc[1]);
		long other = chapter(bc[0], 2, "Other", "x");
		// lib is also referenced by a resource row, shared also by another chapter, and twice only
		// by this chapter, used twice.
		String lib = file("resource/lib.png", 7), shared = file("resource/shared.mp3", 8), twice = file("resource/twice.mp4", 9);
		insert("insert into pics(chapterid,picurl,resid) values(?,?,?)", bc[1], lib,
				insert("insert into resource(restype,resurl) values(0,?)", lib));
		insert("insert into iaudio(chapterid,audiourl) values(?,?),(?,?)", bc[1], shared, other, shared);
		insert("insert into ivideo(chapterid,videourl) values(?,?),(?,?)", bc[1], twice, bc[1], twice);
		DownloadControll dcon = bridge("DCon");
		dcon.soleDownload("1", "1", "alice", "secret");
		List<String> s = chain(dcon);
		assertEquals("finishdownload();", s.get(s.size() - 1));
		// Replacing the chapter deletes only twice. The other two files are still referenced
		// elsewhere.
		assertEquals("true true false", new File(lib).exists() + " " + new File(shared).exists() + " " + new File(twice).exists());
	}

	private String item(String table, long chapterId) {
		// A row with only its chapterid, returned as the id string a download step takes as its
		// item argument.
		return "" + insert("insert into " + table + "(chapterid) values(?)", chapterId);
	}

	@Test
	public void wrongPasswordAndAnotherUsersPrivateBookAreRefused() throws Exception {
		startServer("alice:secret", "bob:pw");
		long[] bc = richChapter();
		// Authority 0 marks the book as not open to bob, who is a valid user, unlike the wrong
		// passwords below.
		insert("update book set authority=0 where bookid=?", bc[0]);
		upload(bc[0], bc[1]);
		wipeLibrary();
		DownloadControll dcon = bridge("DCon");
		dcon.bookBasic("1", "bob", "pw");
		assertEquals("navigator.notification.alert(\"书籍权限改变暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ", lastScript());
		dcon.soleDownload("1", "1", "bob", "pw");
		// bob's single-chapter download gets through some chain steps before it is refused, so its
		// message is the last script the chain sent.
		List<String> s = chain(dcon);
		assertEquals("navigator.notification.alert(\"服务器上有错误误暂时无法下载!\", function(){stopDownload();}  , \"提示\", \"确定\"); ", s.get(s.size() - 1));
		dcon.bookBasic("1", "alice", "wrong");
		assertEquals("navigator.notification.alert(\"服务器上账号密码改变,请重新登录!\", function(){stopDownload();} , \"提示\", \"确定\"); ", lastScript());
		dcon.incrementalDownload("1", "alice", "wrong");
		assertEquals("navigator.notification.alert(\"密码改变，请重新登录!\", function(){stopDownload();}  , \"提示\", \"确定\"); ", lastScript());
		dcon.soleDownload("1", "1", "alice", "wrong");
		assertEquals("navigator.notification.alert(\"服务器上账号密码改变，请重新登录!\", function(){stopDownload();}  , \"提示\", \"确定\"); ", lastScript());
		// No refused call may leave a book row behind.
		assertEquals("0", query("select count(*) from book"));
	}
}
