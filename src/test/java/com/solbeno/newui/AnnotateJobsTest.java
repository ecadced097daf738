package com.solbeno.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.book.controller.ActionControll;
import com.book.controller.ReadView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

/** Annotating while reading (D1-D9) through the Action bridge, and the rules they rest on. */
public class AnnotateJobsTest extends AppTestBase {
	private static final String TEXT = "0123456789abcdefghij";
	private static final String COUNT_DOWN = "$(\"#totalCount\").html(parseInt($(\"#totalCount\").text())-1);"
			+ "$(\".records\").bind(\"click\", recordsclick);";

	private ActionControll action;
	private long ch;

	@Before
	public void chapter() throws Exception {
		action = bridge("Action");
		ch = chapter(book("B"), 1, "C1", TEXT);
	}

	/** The chapter's text as Read.readBook shows it (wide enough for one row). */
	private String shown(long chapterId) throws Exception {
		sent();
		((ReadView) bridge("Read")).readBook("" + chapterId, "2000", "fmiddle", "0");
		return lastScript();
	}

	private long comment(int start, String text, String time) {
		return insert("insert into record(chapterid,startcount,record,addtime) values(?,?,?,?)", ch, start, text, time);
	}

	@Test
	public void saveUnderlineStoresOneGroupAndScores() {
		action.saveUnderline("" + ch, "1,5", "3,8", "g1");
		assertEquals("2", query("select count(*) from underline where chapterid=? and addtime="
				+ "(select addtime from underline where chapterid=? limit 1)", ch, ch));
		String ids = query("select min(underlineid)||','||max(underlineid) from underline");
		assertEquals("5-8", query("select startcount||'-'||endcount from underline where underlineid=?", ids.split(",")[1]));
		assertEquals("1", query("select fscore from score"));
		assertEquals(Collections.singletonList("aftersrecordclick('g1','1,5','3,8','" + ids + "');"), sent());
	}

	@Test
	public void saveRecordEscapesAndScores() {
		action.saveRecord("" + ch, "4", "a<b>'c", "u7", "true");
		String rid = query("select recordid from record where chapterid=? and startcount=4 and record=?", ch,
				"a&lt;b&gt;&apos;c");
		assertEquals("1", query("select fscore from score"));
		assertEquals(Collections.singletonList("aftersubmitComment(" + rid + ",'u7',true);"), sent());
	}

	@Test
	public void updateRecordEditsLocksAndDeletesCommentsAndVoiceNotes() {
		long r = comment(2, "old", "2020-01-01 10:00:00.000");
		long a = insert("insert into audios(chapterid,startcount,audiourl,ltime) values(?,?,?,?)", ch, 3, "x.mp3", 4);
		action.updateRecord("n", "" + r, "new<b>", "-1", "false", "false", "false");
		assertEquals("new&lt;b&gt;", query("select record from record where recordid=?", r));
		assertEquals("aftersubrep(" + r + ",false);", lastScript());
		action.updateRecord("n", "" + r, "", "1", "false", "false", "true");
		action.updateRecord("a", "" + a, "", "1", "false", "false", "true");
		assertEquals("1 1", query("select r.locked||' '||a.locked from record r, audios a where recordid=? and audioid=?", r, a));
		assertEquals(Arrays.asList("aftersdrecord(1);", "aftersdrecord(1);"), sent());
		action.updateRecord("n", "" + r, "", "0", "false", "false", "true");
		assertEquals("0", query("select locked from record where recordid=?", r));
		action.simpleUpdateRecord("" + r, "plain");
		assertEquals("plain 0", query("select record||' '||flag from record where recordid=?", r));
		assertEquals(Collections.singletonList("aftersdrecord(0);"), sent());
		action.updateRecord("n", "" + r, "x", "-1", "true", "true", "false");
		action.updateRecord("a", "" + a, "", "-1", "true", "true", "false");
		assertEquals("0", query("select (select count(*) from record)+(select count(*) from audios)"));
		assertEquals(Arrays.asList("aftersubrep(" + r + ",true);", "aftersubrep(" + a + ",true);"), sent());
	}

	@Test
	public void emptyCommentTextDeletesIt() {
		long r = comment(2, "old", "2020-01-01 10:00:00.000");
		action.updateRecord("n", "" + r, "", "-1", "false", "true", "false");
		assertNull(query("select recordid from record where recordid=?", r));
		assertEquals("aftersubrep(" + r + ",true);", lastScript());
	}

	@Test
	public void dealDeleteRemovesCommentAndVoiceNoteFileAndSendsNextEntry() throws Exception {
		long r1 = comment(1, "first", "2020-01-01 10:00:00.000");
		File mp3 = new File(dataDir() + "SoundRecord/v.mp3");
		FileUtils.writeStringToFile(mp3, "mp3", "UTF-8");
		long a = insert("insert into audios(chapterid,startcount,audiourl,addtime,ltime) values(?,?,?,?,?)", ch, 3,
				mp3.getPath(), "2020-01-01 11:00:00.000", 4);
		long r2 = comment(5, "last", "2020-01-01 12:00:00.000");
		action.dealDelete("a", "" + a, "1");
		assertFalse(mp3.exists());
		assertNull(query("select audioid from audios where audioid=?", a));
		String js = lastScript();
		assertTrue(js, js.startsWith("afterdeleterecord();$('#RSDiv').append('<div class=\"records\" name=\"n" + r1 + "\""));
		assertTrue(js, js.endsWith(COUNT_DOWN));
		action.dealDelete("n", "" + r2, "0");
		assertEquals("" + r1, query("select group_concat(recordid) from record"));
		assertTrue(lastScript().contains("name=\"n" + r1 + "\""));
	}

	@Test
	public void underlineGroupIsDeletedAsAGroup() {
		long u1 = insert("insert into underline(chapterid,startcount,endcount,addtime) values(?,1,3,'2020-01-01 10:00:00')", ch);
		insert("insert into underline(chapterid,startcount,endcount,addtime) values(?,5,8,'2020-01-01 10:00:00')", ch);
		long other = insert("insert into underline(chapterid,startcount,endcount,addtime) values(?,10,12,'2020-01-01 11:00:00')", ch);
		action.dealDelete("u", "" + u1, "0");
		assertEquals("" + other, query("select group_concat(underlineid) from underline"));
		String js = lastScript();
		assertTrue(js, js.contains("name=\"u" + other + "\" id=\"u-0-null-" + other + "-10-12\""));
		assertTrue(js, js.contains("<font class=\"addLine\">ab</font>"));
	}

	@Test
	public void dealKeepCopiesEachKindToFavouritesAndRemovesOne() throws Exception {
		long r = comment(3, "note", "2020-01-01 10:00:00.000");
		long a = insert("insert into audios(chapterid,startcount,audiourl,addtime,ltime) values(?,?,?,?,?)", ch, 6,
				"v.mp3", "2020-01-01 11:00:00.000", 7);
		long u = insert("insert into underline(chapterid,startcount,endcount,addtime) values(?,1,3,'2020-01-01 12:00:00')", ch);
		insert("insert into underline(chapterid,startcount,endcount,addtime) values(?,5,8,'2020-01-01 12:00:00')", ch);
		action.dealKeep("add", "n", "" + r, "0");
		Thread.sleep(5);
		action.dealKeep("add", "a", "" + a, "0");
		Thread.sleep(5);
		action.dealKeep("add", "u", "" + u, "0");
		assertEquals(Collections.nCopies(3, "afterkeeprecord();"), sent());
		assertEquals(r + " " + ch + " 3 note", query("select orecordid||' '||chapterid||' '||startcount||' '||record from savedrecord"));
		assertEquals(a + " 6 v.mp3 7", query("select oaudioid||' '||startcount||' '||audiourl||' '||ltime from savedaudio"));
		assertEquals(u + " 1 8", query("select ounderlineid||' '||startcount||' '||endcount from savedunderline"));
		String sa = query("select savedaudioid from savedaudio");
		action.dealKeep("del", "n", query("select savedrecordid from savedrecord"), "1");
		assertEquals("0", query("select count(*) from savedrecord"));
		String js = lastScript();
		assertTrue(js, js.startsWith("afterDeletekrecord();$('#RSDiv').append('<div class=\"records\" id=\"a-" + sa + "\">"));
		assertTrue(js, js.endsWith(COUNT_DOWN));
	}

	@Test
	public void lockedCommentLeavesTheFoldedListWithItsSavedCopy() throws Exception {
		long r = comment(3, "note", "2020-01-01 10:00:00.000");
		action.dealKeep("add", "n", "" + r, "0");
		String open = "<div class=\"Record fsd sdeditenable\" id=\"n" + r + "\"";
		String locked = "<div class=\"Record sd sdeditenable\" id=\"n" + r + "\"";
		assertTrue(shown(ch).contains(open));
		action.updateRecord("n", "" + r, "", "1", "false", "false", "true");
		String html = shown(ch);
		assertFalse(html.contains(open));
		assertEquals(html.indexOf(locked), html.lastIndexOf(locked));
		assertTrue(html.contains(locked));
	}

	@Test
	public void saveDecorationStylesRangesAndClassZeroClears() {
		insert("insert into decoration(chapterid,start,end,decotype) values(?,3,5,2)", ch);
		insert("insert into decoration(chapterid,start,end,decotype) values(?,10,12,2)", ch);
		action.saveDecoration("" + ch, "0,3,6", "2,5,8", "1,0,3");
		assertEquals("0-2/1,6-8/3,10-12/2", query("select group_concat(start||'-'||end||'/'||decotype) "
				+ "from (select * from decoration where chapterid=? order by start)", ch));
		assertEquals("afterSetStyle('" + query("select decoid from decoration where start=0") + ",,"
				+ query("select decoid from decoration where start=6") + "')", lastScript());
	}

	@Test
	public void saveRepairCorrectsTextAndUndoRestoresIt() throws Exception {
		long inside = comment(3, "in", "2020-01-01 10:00:00.000");
		long after = comment(10, "after", "2020-01-01 10:00:00.000");
		action.saveRepair("" + ch, "2", "5", "XY", "234", "-1", "-1");
		assertEquals(Collections.emptyList(), sent());
		String id = query("select repairid from repair where chapterid=? and start=2 and end=5 and iscur=1 and record='XY' "
				+ "and orecord='234' and adjustment=-1", ch);
		assertNull(query("select recordid from record where recordid=?", inside));
		assertEquals("9", query("select startcount from record where recordid=?", after));
		assertTrue(shown(ch).contains("01XY56789abcdefghij"));
		action.saveRepair("" + ch, "2", "4", "234", "XY", "1", id);
		assertEquals("getRepair(-1);", lastScript());
		assertEquals("0 10", query("select count(*)||' '||(select startcount from record) from repair"));
		assertTrue(shown(ch).contains(TEXT));
		action.saveRepair("" + ch, "2", "4", "234", "XY", "0", id);
		assertEquals("window.ToastClient.maketoast(\"数据有误!\");", lastScript());
	}

	@Test
	public void overlappingCorrectionsMergeWithSummedAdjustmentAndUndoOnlyThisChapter() throws Exception {
		long ch2 = chapter(book("B2"), 1, "C2", TEXT);
		long foreign = insert("insert into repair(chapterid,start,end,iscur,record,orecord,adjustment,createtime) "
				+ "values(?,2,8,0,'Q','234567',-5,'2020-01-01 10:00:00')", ch2);
		action.saveRepair("" + ch, "4", "6", "XYZW", "45", "2", "-1");
		String a = query("select max(repairid) from repair");
		assertTrue(shown(ch).contains("0123XYZW6789abcdefghij"));
		action.saveRepair("" + ch, "2", "10", "ab", "23XYZW67", "-6", "-1");
		String b = query("select max(repairid) from repair");
		assertEquals("0", query("select iscur from repair where repairid=?", a));
		assertEquals("2 8 1 -4", query("select start||' '||end||' '||iscur||' '||adjustment from repair where repairid=?", b));
		assertTrue(shown(ch).contains("01ab89abcdefghij"));
		action.saveRepair("" + ch, "2", "4", "23XYZW67", "ab", "6", b);
		assertEquals("1 0 2", query("select (select iscur from repair where repairid=?)||' '||(select iscur from repair "
				+ "where repairid=?)||' '||count(*) from repair", a, foreign));
		assertTrue(shown(ch).contains("0123XYZW6789abcdefghij"));
	}

	@Test
	public void getRepairListsCorrectionsPagedWithTheOnesTheyCover() {
		action.saveRepair("" + ch, "14", "16", "QQQ", "ef", "1", "-1");
		String c = query("select max(repairid) from repair");
		insert("update repair set createtime=datetime('now','localtime','-1 day')");
		action.saveRepair("" + ch, "4", "6", "XYZW", "45", "2", "-1");
		action.saveRepair("" + ch, "2", "10", "ab", "23XYZW67", "-6", "-1");
		String b = query("select max(repairid) from repair");
		sent();
		action.getRepair("" + ch, "2", "1", "-1");
		String js = lastScript();
		assertTrue(js, js.startsWith("afterGetRepairs(2,-1);$('#repairOuter').html('<div class=\"res res_top\" "
				+ "onmousedown=\"locatHref(2,4,true)\">"));
		assertTrue(js, js.contains("onmouseup=\"undo(2,4," + b + ")\""));
		assertTrue(js, js.contains("id=\"c" + b + "\">ab</td>"));
		assertTrue(js, js.contains("<div class=\"res res_normal\">"));
		assertTrue(js, js.contains(">XYZW</td>"));
		action.getRepair("" + ch, "3", "1", "-1");
		assertTrue(lastScript().startsWith("afterGetRepairs(2,-1);"));
		action.getRepair("" + ch, "2", "1", "2");
		js = lastScript();
		assertTrue(js, js.startsWith("$('#repairOuter').html('<div class=\"res res_top\" onmousedown=\"locatHref(10,13,true)\">"));
		assertTrue(js, js.contains("undo(10,13," + c + ")") && !js.contains("res_normal"));
	}

	@Test
	public void simpleUpdateRecordStoresTheTextAsUpdateRecordDoes() throws Exception {
		long r = comment(2, "old", "2020-01-01 10:00:00.000");
		action.simpleUpdateRecord("" + r, "Fisher's knot");
		assertTrue(shown(ch).contains(">Fisher&apos;s knot</span>"));
	}

	@Test
	public void saveFlagRecordSetsThenMovesTheOneBookmark() {
		action.SaveFlagRecord("" + ch, "5", "mark");
		action.SaveFlagRecord("" + ch, "12", "mark");
		assertEquals("1 12 mark", query("select count(*)||' '||startcount||' '||record from record where chapterid=? and flag=1", ch));
		assertEquals(Collections.emptyList(), sent());
	}

	@Test
	public void getRepairKeepsLineBreaksAndBackslashesInTheScript() {
		long id = insert("insert into repair(chapterid,start,end,iscur,record,orecord,adjustment,createtime)"
				+ " values(?,8,11,1,'x\\y',?,0,datetime('now','localtime'))", ch, "89\na");
		action.getRepair("" + ch, "3", "10", "1");
		String js = lastScript();
		assertTrue(js, js.contains("id=\"c" + id + "\">x&#92;y</td>") && js.contains("id=\"f" + id + "\">89<br>a</td>"));
		assertFalse(js, js.contains("\n"));
	}
}
