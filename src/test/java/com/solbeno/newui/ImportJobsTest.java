/*
 * Drives the file-import bridges the way the page does and checks what they leave behind. The file
 * dialog is opened through the AddResource or AddBook bridge, and its rows are clicked by name.
 * The test then checks the rows written to the resource, book and chapter tables, the copied files
 * and the last script sent back. UploadHandler and UploadUtils are also called directly, for the
 * accepted file kinds, folder listing and cutting a file into parts. Files to import are written
 * under Import/ on external storage.
 */
package com.solbeno.newui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.book.controller.AddBookDialog;
import com.book.controller.AddResourceDialog;
import com.utils.UploadHandler;
import com.utils.UploadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Importing files through the file dialog: E1 media, F3 .txt/.zip books, H2 picking the file to upload. */
public class ImportJobsTest extends AppTestBase {
	/**
	 * Error text that the handler returns for a file kind it refuses; the page is alerted with the
	 * same text.
	 */
	private static final String ERR = "error:\u6587\u4ef6\u683c\u5f0f\u4e0d\u6b63\u786e";

	/** A file under Import/ on the external storage. */
	private File file(String path, String text) throws IOException {
		// FileUtils creates any missing parent folders, so a nested path like Media/Old/a.jpg
		// needs no mkdirs.
		File f = new File(Environment.getExternalStorageDirectory(), "Import/" + path);
		FileUtils.writeStringToFile(f, text, "UTF-8");
		return f;
	}

	/** The open file dialog's list, after the posted work ran. */
	private ListView list() {
		// Runs the posted work first so that the dialog the bridge showed is already the latest
		// one.
		sent();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return (ListView) d.findViewById(android.R.id.list);
	}

	/** The names the rows show, in order. */
	private List<String> names(ListView l) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// Without a recycled view, getView builds a fresh row, so the name is read from
			// exactly what the adapter shows.
			View row = l.getAdapter().getView(i, null, l);
			out.add(((TextView) row.findViewById(R.id.filedialogitem_name)).getText().toString());
		}
		return out;
	}

	/** Clicks the rows with these names one after the other, as a user would. */
	private void pick(String... rows) {
		ListView l = list();
		for (String name : rows) {
			// The names are read again before each click because clicking a folder refills the
			// same ListView in place; a missing name fails with the current list in the message.
			int i = names(l).indexOf(name);
			assertTrue(name + " in " + names(l), i >= 0);
			l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
		}
	}

	/**
	 * Callers pass only what follows "select"; the value is the first column of the first row, or
	 * null.
	 */
	private String row(String sql, Object... args) {
		return query("select " + sql, args);
	}

	@Test
	public void selectResListsWalksAndImportsPictureAndSound() throws IOException {
		file("Media/Sky.PNG", "png bytes");
		file("Media/Song.MP3", "mp3 bytes");
		// The .doc file and the Old subfolder check that other kinds are left out of the list and
		// that folders are listed.
		file("Media/Notes.doc", "x");
		file("Media/Old/a.jpg", "x");
		AddResourceDialog add = bridge("AddResource");

		add.selectRes("false");
		ListView l = list();
		// The starting folder has no ".." row to go up from.
		assertFalse(names(l).contains(".."));
		pick("Import", "Media");
		// The ".." row comes first, then folders, then files; uppercase extensions are accepted
		// and Notes.doc is missing.
		assertEquals(Arrays.asList("..", "Old", "Sky.PNG", "Song.MP3"), names(l));
		@SuppressWarnings("unchecked")
		Map<String, Object> pngRow = (Map<String, Object>) l.getAdapter().getItem(2);
		// Row 2 is Sky.PNG, and its map carries the png icon under "img".
		assertEquals(R.drawable.png, pngRow.get("img"));
		// ".." goes back to Import, so Media is picked again before the file; picking a file
		// closes the dialog.
		pick("..", "Media", "Sky.PNG");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		String s = lastScript();
		// The row keeps the name in lower case, and the description is that name without its
		// extension.
		String id = row("resid from resource where restype=0 and resintr='sky' and resname='sky.png'");
		String url = row("resurl from resource where resid=?", id);
		assertEquals("useRes(" + id + ",0,\"" + url + "\");", s);
		// The copy goes under resource/ as 32 hex characters plus the lower-case extension, and it
		// holds the same bytes.
		assertTrue(url, url.matches(dataDir() + "resource/[0-9a-f]{32}\\.png"));
		assertEquals("png bytes", FileUtils.readFileToString(new File(url), "UTF-8"));

		// With "true", the reply is openResource() rather than a useRes call for the new row.
		add.selectRes("true");
		pick("Import", "Media", "Song.MP3");
		assertEquals("openResource();", lastScript());
		url = row("resurl from resource where restype=1 and resname='song.mp3'");
		assertEquals("mp3 bytes", FileUtils.readFileToString(new File(url), "UTF-8"));
	}

	@Test
	public void selectFileSmallTxtIsOneChapterOfANewBook() throws IOException {
		file("Books/My Tale.txt", "Once upon a time.\n");
		((AddBookDialog) bridge("AddBook")).selectFile("-1");
		pick("Import", "Books", "My Tale.txt");
		// A new book takes the file name without ".txt" and gets btid 8.
		String book = row("bookid from book where bookname='My Tale' and btid=8");
		assertEquals("openPZ(" + book + ");", lastScript());
		assertEquals("1", row("count(*) from chapter where bookid=?", book));
		String url = row("chapterurl from chapter where bookid=? and chaptername='My Tale' and chaptersequence=1", book);
		// A small file stays a single chapter, copied whole into its own 32-hex folder under
		// books/ under its original name.
		assertTrue(url, url.matches(dataDir() + "books/[0-9a-f]{32}/My Tale\\.txt"));
		assertEquals("Once upon a time.\n", FileUtils.readFileToString(new File(url), "UTF-8"));
	}

	@Test
	public void selectFileLargeTxtIsCutIntoChapters() throws IOException {
		StringBuilder text = new StringBuilder();
		// Each line is 3 CJK characters of 3 UTF-8 bytes each, plus the number and " line\n", so
		// 18 bytes plus the digits: 6000*18 + 22890 = 130890 bytes. At no more than 51200 bytes a
		// part that needs 3 parts.
		for (int i = 0; i < 6000; i++)
			text.append("\u7b2c").append(i).append("\u884c\u6587\u5b57 line\n");
		file("Books/Long Tale.txt", text.toString());
		((AddBookDialog) bridge("AddBook")).selectFile("-1");
		pick("Import", "Books", "Long Tale.txt");
		String book = row("bookid from book where bookname='Long Tale'");
		assertEquals("openPZ(" + book + ");", lastScript());
		assertEquals("3", row("count(*) from chapter where bookid=?", book));
		StringBuilder joined = new StringBuilder();
		for (int i = 1; i <= 3; i++) {
			String url = row("chapterurl from chapter where bookid=? and chaptersequence=? and chaptername=?", book, i, "Long Tale_" + i);
			assertTrue(url, url.endsWith("/Long Tale_" + i + ".txt"));
			assertTrue(new File(url).length() <= 51200);
			joined.append(FileUtils.readFileToString(new File(url), "UTF-8"));
		}
		// Joining the parts in sequence gives back the source text, so cutting neither drops nor
		// adds characters.
		assertEquals(text.toString(), joined.toString());
	}

	@Test
	public void selectFileZipMakesHeadingAndIndentedChapters() throws IOException {
		// The uppercase .ZIP extension is accepted too.
		File zip = new File(Environment.getExternalStorageDirectory(), "Import/Books/Two Parts.ZIP");
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		String[][] entries = { { "Vol 1/Ch1.txt", "one" }, { "Intro.txt", "intro" } };
		for (String[] e : entries) {
			out.putNextEntry(new ZipEntry(e[0]));
			out.write(e[1].getBytes("UTF-8"));
		}
		out.close();
		((AddBookDialog) bridge("AddBook")).selectFile("-1");
		pick("Import", "Books", "Two Parts.ZIP");
		String book = row("bookid from book where bookname='Two Parts'");
		assertEquals("openPZ(" + book + ");", lastScript());
		// A top-level entry comes first; a zip folder becomes a heading chapter, and the entries
		// inside it follow with a two-space indent.
		assertEquals("Intro|Vol 1|  Ch1", row("group_concat(chaptername,'|') from (select chaptername from chapter where bookid=? order by chaptersequence)", book));
		// The heading chapter has no text file, so its url is empty.
		assertEquals("", row("chapterurl from chapter where bookid=? and chaptersequence=2", book));
		assertEquals("intro", FileUtils.readFileToString(new File(row("chapterurl from chapter where bookid=? and chaptersequence=1", book)), "UTF-8"));
		assertEquals("one", FileUtils.readFileToString(new File(row("chapterurl from chapter where bookid=? and chaptersequence=3", book)), "UTF-8"));
	}

	@Test
	public void selectFileAddsChaptersAfterTheBooksLast() throws IOException {
		long book = book("Old");
		chapter(book, 1, "c1", "a");
		// Sequences 1 and 4 leave a gap: the added chapter takes 5, one past the highest sequence,
		// not the chapter count plus one (3).
		chapter(book, 4, "c4", "b");
		file("Books/More.txt", "more");
		((AddBookDialog) bridge("AddBook")).selectFile("" + book);
		pick("Import", "Books", "More.txt");
		assertEquals("openPZ(" + book + ");", lastScript());
		// Given an existing book id, the file is added as a chapter of that book and no new book
		// is made.
		assertNull(row("bookid from book where bookname='More'"));
		assertEquals("more", FileUtils.readFileToString(new File(row("chapterurl from chapter where bookid=? and chaptersequence=5 and chaptername='More'", book)), "UTF-8"));
	}

	@Test
	public void selectNetBookAndSelectNetFilePassThePickedFile() throws IOException {
		// The content is not a real zip; these two calls pass only the picked path on to the page.
		String path = file("Books/Up Load.zip", "z").getPath();
		AddBookDialog add = bridge("AddBook");
		add.selectNetBook();
		pick("Import", "Books", "Up Load.zip");
		assertEquals("$(\"#filePath\").text(" + JSONObject.quote(path) + ");$(\"#li_userfile\").text(\"Up Load.zip\");", lastScript());
		add.selectNetFile("7", "ann", "pw");
		pick("Import", "Books", "Up Load.zip");
		// The upload call carries the book id, the quoted path, the user and the password,
		// followed by three empty arguments.
		assertEquals("startUploadBook();window.AddBook.uploadbooktext(\"7\"," + JSONObject.quote(path) + ",\"ann\",\"pw\",'','','')", lastScript());
	}

	@Test
	public void kindCheckTakesMediaAndBooksAndRefusesTheRest() throws Exception {
		file("Media/Clip.ogv", "v");
		((AddResourceDialog) bridge("AddResource")).selectRes("false");
		pick("Import", "Media", "Clip.ogv");
		assertEquals("navigator.notification.alert(\"" + ERR + "\", null , \"\u63d0\u793a\", \"\u786e\u5b9a\");", lastScript());
		// A refused media file leaves no resource row.
		assertEquals("0", row("count(*) from resource where resname='clip.ogv'"));

		UploadHandler h = new UploadHandler();
		String[] kinds = { "A.GIF", "b.Jpeg", "c.ogg", "d.Mp4" };
		int[] types = { 0, 0, 1, 2 };
		for (int i = 0; i < kinds.length; i++) {
			String s = h.handleFileUploadres(file(kinds[i], "k").getPath());
			// Extensions are matched regardless of case: gif and jpeg are pictures (type 0), ogg
			// is sound (1), mp4 is video (2). The id in each reply is the newest resid.
			assertTrue(s, s.startsWith("useRes(" + row("max(resid) from resource") + "," + types[i] + ","));
		}
		assertEquals(ERR, h.handleFileUploadres(file("e.webm", "k").getPath()));
		assertEquals(ERR, h.handleFileUploadbook(file("f.doc", "k").getPath(), -1L));

		// a file that is not a zip: the handler's exception is shown as a toast
		file("Books/Broken.zip", "not a zip");
		((AddBookDialog) bridge("AddBook")).selectFile("-1");
		pick("Import", "Books", "Broken.zip");
		// No book row is written for the broken zip.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("error:"));
		assertNull(row("bookid from book where bookname='Broken'"));
	}

	@Test
	public void getFilesListsFoldersAndTxtByLevelInNameOrder() throws IOException {
		File dir = file("Tree/b.txt", "").getParentFile();
		file("Tree/A/x.TXT", "");
		file("Tree/A/Deep/y.txt", "");
		file("Tree/A/pic.jpg", "");
		file("Tree/a.txt", "");
		List<String> out = new ArrayList<String>();
		new UploadUtils().getFiles(out, dir.getPath());
		String d = dir.getPath();
		// Each entry is level|kind|path: level 1 for direct children, 0 for a folder and 1 for a
		// .txt file. A folder's contents follow it right away. Names sort with "A" before "a.txt"
		// and "b.txt", x.TXT is matched regardless of case, and pic.jpg is left out.
		assertEquals(Arrays.asList("1|0|" + d + "/A", "2|0|" + d + "/A/Deep", "3|1|" + d + "/A/Deep/y.txt",
				"2|1|" + d + "/A/x.TXT", "1|1|" + d + "/a.txt", "1|1|" + d + "/b.txt"), out);
	}

	@Test
	public void cutFileEndsPartsAtLineBreaksAndWritesUtf8() throws IOException {
		File src = file("cut.txt", "");
		// GBK text: two short lines that fit one part, then a line longer than a part
		FileUtils.writeStringToFile(src, "\u4e00\n\u4e8c\n\u4e09\u56db\u4e94\u516d\u4e03\n", "GBK");
		File out = new File(src.getParentFile(), "parts");
		// The limit here is 10 bytes. In GBK the two short lines take 6 bytes together and share
		// the first part. The third line is 11 bytes, so no part can hold it whole and it is split
		// across two parts. The parts are read back as UTF-8 although the source was GBK.
		assertEquals(3, new UploadUtils().cutFile(src.getPath(), "P", out.getPath(), 10));
		String[] parts = new String[3];
		for (int i = 0; i < 3; i++)
			parts[i] = FileUtils.readFileToString(new File(out, "P_" + (i + 1) + ".txt"), "UTF-8");
		assertArrayEquals(new String[] { "\u4e00\n\u4e8c\n", "\u4e09\u56db\u4e94", "\u516d\u4e03\n" }, parts);
	}
}
