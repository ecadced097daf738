/*
 * Runs the upload bridges against a local BookServer started in each test with the listed
 * user:password accounts. Results are read back through the server's download endpoints and the
 * local database. The bridges used are UploadControll, AddBookDialog, AddResourceDialog and
 * ActionControll. Multi-step uploads are run to their end by chain, and the final script shows
 * whether the upload finished, stopped or raised an alert. Server ids start at 1 on each fresh
 * server, which is why literal ids such as 1, 2 and 6 are expected.
 */
package com.solbeno.newui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.book.controller.ActionControll;
import com.book.controller.AddBookDialog;
import com.book.controller.AddResourceDialog;
import com.book.controller.DownloadControll;
import com.book.controller.UploadControll;

import bookserver.BookServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Uploading to the server: a chapter (H1), a book file (H2), a media file (E5), a bookmark (D10), a voice note (D12). */
public class UploadJobsTest extends AppTestBase {
	/**
	 * This is the exact string the server must return for the uploaded chapter, line ending
	 * included.
	 */
	private static final String TEXT = "Hello there, a rich chapter.\r\n"; // richChapter's text with its correction

	/** What the server answers a POST of the form key, value, ... made in a session of alice. */
	private byte[] fetch(String path, String... form) throws IOException {
		// Each call opens a new session for alice and sends it as the JSESSIONID cookie, so every
		// fetch runs as alice, whatever account the test uploads with.
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", "JSESSIONID=" + server.openSession("alice"));
		// form must hold an even count of strings. The pairs are joined as &key=value with values
		// URL-encoded in UTF-8, and the body starts with a leading &.
		String body = "";
		for (int i = 0; i < form.length; i += 2)
			body += "&" + form[i] + "=" + URLEncoder.encode(form[i + 1], "UTF-8");
		c.getOutputStream().write(body.getBytes("UTF-8"));
		// The whole response body is returned; an error status makes getInputStream throw an
		// IOException.
		return IOUtils.toByteArray(c.getInputStream());
	}

	private JSONObject json(String path, String... form) throws Exception {
		return new JSONObject(new String(fetch(path, form), "UTF-8"));
	}

	/** What a chapter holds, ids left out: book, chapter, media with their files, voice notes, comments, styles. */
	private String content(Object chapterId) throws IOException {
		// The eight query results are joined in this fixed order, and decoration rows are sorted
		// by start. Equal strings before and after a round trip therefore mean equal content.
		return rows("select bookname,img from book where bookid=(select bookid from chapter where chapterid=?)", chapterId)
				+ rows("select chaptername,chaptersequence from chapter where chapterid=?", chapterId)
				+ rows("select startcount,picintr,height,picurl from pics where chapterid=?", chapterId)
				+ rows("select startcount,audiointr,audiourl from iaudio where chapterid=?", chapterId)
				+ rows("select startcount,videointr,videourl from ivideo where chapterid=?", chapterId)
				+ rows("select startcount,ltime,locked,audiourl from audios where chapterid=?", chapterId)
				+ rows("select startcount,record,locked from record where chapterid=?", chapterId)
				+ rows("select decotype,start,end from decoration where chapterid=? order by start", chapterId);
	}

	/** Picks a file in the file dialog that the last bridge call opened. */
	private void pick(String name) {
		// Calls sent() before looking up the latest dialog. Each list row is a map, and every row
		// whose name entry equals name gets a click.
		sent();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name")))
				list.performItemClick(null, i, i);
	}

	/** UCon.uploadSole(a...) and its chain; returns the last script. */
	private String upload(String... a) throws Exception {
		UploadControll ucon = bridge("UCon");
		// The six arguments are passed in order. chain then collects the scripts of the following
		// steps, and the last of them shows how the upload ended.
		ucon.uploadSole(a[0], a[1], a[2], a[3], a[4], a[5]);
		List<String> s = chain(ucon);
		return s.get(s.size() - 1);
	}

	@Test
	public void uploadSoleSendsBookCoverChapterAndAllItHoldsAndReplacesItOnTheSecondUpload() throws Exception {
		startServer("alice:secret");
		// A chapter of another book is made first so that the rich chapter's local ids differ from
		// the server ids 1 checked below.
		chapter(book("other"), 1, "o", "o"); // local ids differ from the server's
		long[] bc = richChapter();
		String b = "" + bc[0], ch = "" + bc[1];

		// Empty first and third arguments, the server book and chapter ids, make a new server book
		// and chapter.
		assertEquals("finishUpload();", upload("", b, "", ch, "alice", "secret"));
		// Expected: server book 1, owner 1 named alice, server chapter 1, and one uploadlog row.
		// The server ids 1 to 5 are stored back into the picture, read-aloud audio, video, voice
		// note and note rows.
		assertEquals("1|1|alice|1|1|1,2,3,4,5", query("select b.sbookid||'|'||b.ownerid||'|'||b.ownername||'|'||c.schapterid"
				+ "||'|'||(select count(*) from uploadlog where chapterid=c.chapterid)||'|'||(select spicid from pics where chapterid=c.chapterid)"
				+ "||','||(select siaudioid from iaudio where chapterid=c.chapterid)||','||(select sivideoid from ivideo where chapterid=c.chapterid)"
				+ "||','||(select saudioid from audios where chapterid=c.chapterid)||','||(select srecordid from record where chapterid=c.chapterid)"
				+ " from book b join chapter c on c.bookid=b.bookid where c.chapterid=?", ch));
		JSONObject book = json("/download/soleBookBasic.do", "bookId", "1").getJSONObject("soleBookBasic");
		assertEquals("Rich book", book.getString("bookName"));
		// The cover bytes fetched through the img URL that the server returns must equal the local
		// cover file.
		assertArrayEquals(FileUtils.readFileToByteArray(new File(query("select img from book where bookid=?", b))),
				fetch("/download/urlResource.do", "url", book.getString("img")));
		assertEquals("Rich chapter", json("/download/soleChapterBasic.do", "chapterId", "1").getJSONObject("soleChapterBasic").getString("chapterName"));
		assertEquals(TEXT, new String(fetch("/download/chapterText.do", "chapterId", "1"), "UTF-8"));
		JSONObject pic = json("/download/chapterImgBasic.do", "chapterId", "1").getJSONObject("chapterImgBasic");
		assertEquals(120, pic.getInt("height"));
		assertArrayEquals(FileUtils.readFileToByteArray(new File(query("select picurl from pics where chapterid=?", ch))),
				fetch("/download/urlResource.do", "url", pic.getString("picUrl")));
		assertEquals("a comment", json("/download/chapterSDRecord.do", "chapterId", "1").getJSONArray("chapterSDRecord").getJSONObject(0).getString("record"));
		// richChapter's two decoration ranges, in start order.
		String styles = "[{\"decoType\":1,\"start\":0,\"end\":5},{\"decoType\":2,\"start\":13,\"end\":14}]";
		assertEquals(styles, json("/download/chapterDecoration.do", "chapterId", "1").getJSONArray("chapterDecoration").toString());

		// again, as the page does for a chapter the server has: the same server chapter, its media replaced
		assertEquals("finishUpload();", upload("1", b, "1", ch, "alice", "secret"));
		// The chapter keeps server id 1, while its picture now has server id 6.
		assertEquals("1|6", query("select c.schapterid||'|'||p.spicid from chapter c join pics p on p.chapterid=c.chapterid where c.chapterid=?", ch));
		// No chapter 2 exists on the server, the comments stay at one entry, and the styles are
		// unchanged, so nothing was duplicated.
		assertTrue(json("/download/soleChapterBasic.do", "chapterId", "2").isNull("soleChapterBasic"));
		assertTrue(json("/download/chapterImgBasic.do", "chapterId", "1", "picIds", "6").isNull("chapterImgBasic"));
		assertEquals(1, json("/download/chapterSDRecord.do", "chapterId", "1").getJSONArray("chapterSDRecord").length());
		assertEquals(styles, json("/download/chapterDecoration.do", "chapterId", "1").getJSONArray("chapterDecoration").toString());
	}

	@Test
	public void chapterUploadedFromOneLibraryComesBackWholeIntoAnEmptyOne() throws Exception {
		startServer("alice:secret");
		long[] bc = richChapter();
		// content() is taken before the upload so the download into an emptied library can be
		// compared with it string for string.
		String before = content(bc[1]);
		assertEquals("finishUpload();", upload("", "" + bc[0], "", "" + bc[1], "alice", "secret"));

		wipeLibrary();
		assertEquals("0", query("select count(*) from chapter"));
		DownloadControll dcon = bridge("DCon");
		// Downloads server book 1, chapter 1 with alice's credentials, run to its end by chain.
		dcon.soleDownload("1", "1", "alice", "secret");
		List<String> s = chain(dcon);
		assertEquals("finishdownload();", s.get(s.size() - 1));
		String ch = query("select chapterid from chapter");
		assertEquals(before, content(ch));
		assertEquals(TEXT, FileUtils.readFileToString(new File(query("select chapterurl from chapter")), "UTF-8"));
		// The downloaded voice note and note carry the uploader's name alice as susername.
		assertEquals("1|alice|alice", query("select b.sbookid||'|'||(select susername from audios)||'|'||(select susername from record) from book b"));
	}

	@Test
	public void missingFilesAreSkippedAndTheCommentGoesToTheCommentsNotTheVoiceNotes() throws Exception {
		startServer("alice:secret");
		long[] bc = richChapter();
		// With the cover and picture files deleted, the upload must skip them and still finish,
		// and the text and comment must still arrive.
		new File(query("select img from book where bookid=?", bc[0])).delete();
		new File(query("select picurl from pics where chapterid=?", bc[1])).delete();
		assertEquals("finishUpload();", upload("", "" + bc[0], "", "" + bc[1], "alice", "secret"));
		assertEquals(TEXT, new String(fetch("/download/chapterText.do", "chapterId", "1"), "UTF-8"));
		assertEquals("a comment", json("/download/chapterSDRecord.do", "chapterId", "1").getJSONArray("chapterSDRecord").getJSONObject(0).getString("record"));
		long voice = json("/download/chapterSDAudioBasic.do", "chapterId", "1").getJSONObject("chapterSDAudioBasic").getLong("audioId");
		// Passing the voice note's own id in audioIds answers null, so it is the only voice note;
		// the comment was not stored as one.
		assertTrue(json("/download/chapterSDAudioBasic.do", "chapterId", "1", "audioIds", "" + voice).isNull("chapterSDAudioBasic"));
	}

	@Test
	public void uploadsThatCannotReachTheServerStopTheUpload() throws Exception {
		startServer("alice:secret");
		long[] bc = richChapter();
		// After server.stop() each step of the chain is called directly, and each must answer with
		// this same alert, whose callback calls stopUpload().
		String b = "" + bc[0], ch = "" + bc[1], stop = "navigator.notification.alert(\"抱歉!本书籍暂时无法上传!\",  function(){stopUpload();}";
		server.stop();
		UploadControll ucon = bridge("UCon");
		ucon.uploadSole("", b, "", ch, "alice", "secret");
		assertTrue(lastScript().startsWith(stop));
		ucon.uploadSoleBookImg("1", b, ch);
		assertTrue(lastScript().startsWith(stop));
		ucon.uploadSoleChapterText("1", b, "1", ch);
		assertTrue(lastScript().startsWith(stop));
		ucon.uploadSoleChapterImg("1", b, "1", ch, "1", query("select picid from pics where chapterid=?", ch));
		assertTrue(lastScript().startsWith(stop));
		ucon.uploadSoleChapterIAudio("1", b, "1", ch, "1", query("select iaudioid from iaudio where chapterid=?", ch));
		assertTrue(lastScript().startsWith(stop));
		ucon.uploadSoleChapterIVideo("1", b, "1", ch, "1", query("select ivideoid from ivideo where chapterid=?", ch));
		assertTrue(lastScript().startsWith(stop));
		ucon.uploadSoleChapterSDAudio("1", b, "1", ch, "1", query("select audioid from audios where chapterid=?", ch));
		assertTrue(lastScript().startsWith(stop));
		ucon.uploadSoleBookBasic(ch);
		assertTrue(lastScript().startsWith(stop));
		ucon.uploadSoleChapterBasic("1", b, ch);
		assertTrue(lastScript().startsWith(stop));
		ucon.uploadSoleChapterImgBasic("1", b, "1", ch);
		assertTrue(lastScript().startsWith(stop));
		ucon.uploadSoleChapterIAudioBasic("1", b, "1", ch);
		assertTrue(lastScript().startsWith(stop));
		ucon.uploadSoleChapterIVideoBasic("1", b, "1", ch);
		assertTrue(lastScript().startsWith(stop));
		ucon.uploadSoleChapterSDAudioBasic("1", b, "1", ch);
		assertTrue(lastScript().startsWith(stop));
		ucon.uploadSoleChapterSDRecord("1", b, "1", ch);
		assertTrue(lastScript().startsWith(stop));
		ucon.uploadSoleChapterDecoration("1", b, "0", "1", ch);
		assertTrue(lastScript().startsWith(stop));
		// Book-file and resource uploads report the unreachable server with a different alert.
		String alert = "navigator.notification.alert(\"服务器上有错误误暂时无法上传!\",function(){stopUpload();}";
		((AddBookDialog) bridge("AddBook")).uploadbooktext("-1", file("a.txt", 'a'), "alice", "secret", "", "", "");
		assertTrue(lastScript().startsWith(alert));
		((AddResourceDialog) bridge("AddResource")).soleRes(file("a.mp3", 3), "alice", "secret");
		assertTrue(lastScript().startsWith(alert));
	}

	@Test
	public void uploadbooktextMakesServerBookAndSelectNetFileAddsToIt() throws Exception {
		startServer("alice:secret");
		String first = file("one.txt", 'a');
		AddBookDialog addBook = bridge("AddBook");
		// -1 creates a server book named Net book with the file as chapter 1, and the answer opens
		// it with the new server id 1.
		addBook.uploadbooktext("-1", first, "alice", "secret", "Net book", "8", "1");
		assertEquals("openPZ(1);", lastScript());

		// two.txt is placed in the app's data path so the file dialog of selectNetFile lists it.
		// Its server chapter is named two, the file name without its extension.
		FileUtils.writeStringToFile(new File(MainActivity.dataPath + "/two.txt"), "second", "UTF-8");
		addBook.selectNetFile("1", "alice", "secret");
		pick("two.txt");
		List<String> s = chain(addBook);
		assertEquals("finishUpload();location.reload();", s.get(s.size() - 1));
		assertEquals("Net book", json("/download/soleBookBasic.do", "bookId", "1").getJSONObject("soleBookBasic").getString("bookName"));
		assertArrayEquals(FileUtils.readFileToByteArray(new File(first)), fetch("/download/chapterText.do", "chapterId", "1"));
		assertEquals("second", new String(fetch("/download/chapterText.do", "chapterId", "2"), "UTF-8"));
		assertEquals("two", json("/download/soleChapterBasic.do", "chapterId", "2").getJSONObject("soleChapterBasic").getString("chapterName"));
	}

	@Test
	public void selectNetResSendsTheChosenFileToTheServerLibrary() throws Exception {
		startServer("alice:secret");
		String song = file("../song.mp3", 9);
		AddResourceDialog addRes = bridge("AddResource");
		addRes.selectNetRes("alice", "secret");
		pick("song.mp3");
		List<String> s = chain(addRes);
		assertEquals("finishUpload();location.reload();", s.get(s.size() - 1));
		// The chosen file is the first resource on the server, stored at res/1.
		assertArrayEquals(FileUtils.readFileToByteArray(new File(song)), fetch("/download/urlResource.do", "url", "res/1"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void netSaveFlagRecordSendsTheBookmark() throws Exception {
		startServer("alice:secret");
		ActionControll action = bridge("Action");
		// Server book 1, chapter 7, position 120, the text and the time; the last argument is
		// empty.
		action.netSaveFlagRecord("1", "7", "120", "mark", "2024-01-02 03:04:05", "");
		// The server keeps bookmarks in a private map keyed book/chapter, which is read here
		// through reflection.
		Field flags = BookServer.class.getDeclaredField("flags");
		flags.setAccessible(true);
		assertEquals("[120, mark, 2024-01-02 03:04:05]", Arrays.toString(((Map<String, String[]>) flags.get(server)).get("1/7")));
	}

	/** A short 16-bit PCM recording at path.wav. */
	private void wav(String path) throws IOException {
		// 1600 samples of 16-bit little-endian mono at 8000 Hz make 0.2 seconds. Only each
		// sample's high byte is set, to a sine of amplitude 60.
		byte[] pcm = new byte[3200];
		for (int i = 0; i < pcm.length; i += 2)
			pcm[i + 1] = (byte) (Math.sin(i / 8.0) * 60);
		// The parent folder is made first because AudioSystem.write needs the folder to exist.
		new File(path).getParentFile().mkdirs();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 16, 1, true, false), 1600),
				AudioFileFormat.Type.WAVE, new File(path + ".wav"));
	}

	@Test
	public void netAudioSaveSendsTheRecordingAsMp3() throws Exception {
		startServer("alice:secret");
		((AddBookDialog) bridge("AddBook")).uploadbooktext("-1", file("c.txt", 'c'), "alice", "secret", "B", "8", "1");
		sent();
		String rec = dataDir() + "SoundRecord/r1", session = server.openSession("alice");
		wav(rec);
		ActionControll action = bridge("Action");
		// Server chapter 1, position 5, the recording path without extension, length 3 and
		// temporary id g1. The sixth argument, a chapter time, is empty here.
		action.netAudioSave("1", "5", rec, "3", "g1", "", session);
		assertEquals("$(\"#ag1\").attr(\"id\",\"a1\");", lastScript());
		// Both the WAV and the MP3 made from it are gone after sending.
		assertFalse(new File(rec + ".wav").exists() || new File(rec + ".mp3").exists());
		JSONObject voice = json("/download/chapterSDAudioBasic.do", "chapterId", "1").getJSONObject("chapterSDAudioBasic");
		assertEquals("5|3", voice.getInt("startCount") + "|" + voice.getInt("lTime"));
		byte[] mp3 = fetch("/download/urlResource.do", "url", voice.getString("audioUrl"));
		// 0xFF followed by a byte whose top three bits are set forms the eleven-bit MPEG frame
		// sync.
		assertTrue(mp3.length > 100 && (mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0); // an MP3 frame

		wav(rec); // the chapter changed since the page was loaded
		// With a chapter time of 2000-01-01 the save is refused, and the MP3 made along the way is
		// removed.
		action.netAudioSave("1", "5", rec, "3", "g2", "2000-01-01 00:00:00", session);
		assertTrue(lastScript().startsWith("navigator.notification.alert(\"文件被修改，请刷新页面重新提交!\", function(){location=location;}"));
		assertFalse(new File(rec + ".mp3").exists());
	}

	@Test
	public void emptyAndOversizedFilesAreRefusedBeforeSending() throws Exception {
		startServer("alice:secret");
		String empty = dataDir() + "empty.txt", big = dataDir() + "big.txt";
		FileUtils.touch(new File(empty));
		RandomAccessFile r = new RandomAccessFile(big, "rw");
		// 10485761 is 10 × 1024 × 1024 + 1, one byte over the limit; setLength makes a file of
		// that size without writing data.
		r.setLength(10485761);
		r.close();
		AddBookDialog addBook = bridge("AddBook");
		AddResourceDialog addRes = bridge("AddResource");
		for (String f : new String[] { empty, big }) {
			// f == empty compares references and is true only on the first pass, which picks the
			// empty-file alert.
			String alert = "navigator.notification.alert(\"" + (f == empty ? "文件为空!" : "文件必须小于10MB!") + "\"";
			addBook.uploadbooktext("-1", f, "alice", "secret", "", "", "");
			assertTrue(lastScript().startsWith(alert));
			addRes.soleRes(f, "alice", "secret");
			assertTrue(lastScript().startsWith(alert));
		}
		// Neither refused file reached the server: there is no book 1 and no resource res/1.
		assertTrue(json("/download/bookBasic.do", "ReadLoginName", "alice", "ReadLoginPass", "secret", "bookId", "1").isNull("bookBasic"));
		assertEquals(0, fetch("/download/urlResource.do", "url", "res/1").length);
	}

	@Test
	public void wrongPasswordAndAnotherUsersBookAreRefused() throws Exception {
		// Two accounts. bob makes server book 1, so alice's later attempts to write into book 1
		// are refused as not hers.
		startServer("alice:secret", "bob:pw");
		AddBookDialog addBook = bridge("AddBook");
		addBook.uploadbooktext("-1", file("bob.txt", 'b'), "bob", "pw", "Bob's", "8", "0");
		assertEquals("openPZ(1);", lastScript());
		long[] bc = richChapter();
		String b = "" + bc[0], ch = "" + bc[1];

		// A wrong password gives the changed-password alert; the right password aimed at server
		// book 1 gives the not-your-book alert.
		assertTrue(upload("", b, "", ch, "alice", "wrong").startsWith("navigator.notification.alert(\"服务器上账号密码改变,请重新登录!\","));
		assertTrue(upload("1", b, "", ch, "alice", "secret").startsWith("navigator.notification.alert(\"书籍有误，请判断是本人书籍!\","));
		addBook.uploadbooktext("-1", file("a.txt", 'a'), "alice", "wrong", "", "", "");
		assertTrue(lastScript().startsWith("navigator.notification.alert(\"账号或密码错误!\","));
		addBook.uploadbooktext("1", file("a.txt", 'a'), "alice", "secret", "", "", "");
		assertTrue(lastScript().startsWith("navigator.notification.alert(\"书籍有误，请判断是本人书籍!\","));
		((AddResourceDialog) bridge("AddResource")).soleRes(file("a.mp3", 3), "alice", "wrong");
		assertTrue(lastScript().startsWith("navigator.notification.alert(\"账号或密码错误!\","));
		// No local book got a server id, no chapter 2 was made and no resource was stored.
		assertEquals("0", query("select count(*) from book where sbookid is not null"));
		assertTrue(json("/download/soleChapterBasic.do", "chapterId", "2").isNull("soleChapterBasic"));
		assertEquals(0, fetch("/download/urlResource.do", "url", "res/1").length);
	}
}
