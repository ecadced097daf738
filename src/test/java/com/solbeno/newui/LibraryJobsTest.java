/*
 * Calls the Action and Read bridges for the media library and for media placed in chapters, then
 * checks each reply script and the rows and files that remain. Library items are made with real
 * files under resource/, so deletes can be seen on disk. Placed rows in pics, iaudio and ivideo
 * point back to an item through resid. This lets the tests check that deleting an item also
 * removes its placements.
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

/** The media library jobs E2-E4: list, place, page, delete and edit library items and placed media. */
public class LibraryJobsTest extends AppTestBase {
	/** A library item whose file exists under resource/. */
	private long res(int type, String name, String uploadTime) throws IOException {
		// The file's content is its own name; the name is stored as resname and resintr, and the
		// full path as resurl.
		File f = new File(dataDir() + "resource/" + name);
		FileUtils.writeStringToFile(f, name, "UTF-8");
		return insert("insert into resource(restype,resurl,resintr,uploadtime,resname) values(?,?,?,?,?)",
				type, f.getPath(), name, uploadTime, name);
	}

	@Test
	public void listResourceThenUseResourcePlacesItemInChapter() throws IOException {
		long ch = chapter(book("B"), 1, "c1", "text");
		long p1 = res(0, "a.png", "2024-01-10 10:00:00.000");
		long p2 = res(0, "b.jpg", "2024-01-11 10:00:00.000");
		res(1, "c.mp3", "2024-01-11 10:00:00.000");
		ActionControll action = bridge("Action");

		// Only type 0 items are listed, newest upload first, with the last argument echoed in
		// afterListResource along with the count.
		action.listResource("", "0", "10", "-1");
		String s = lastScript();
		assertTrue(s, s.startsWith("afterListResource(2,-1);$('#resouter').html('"));
		// Quotes inside the onclick attribute come out as &apos;, and p2, uploaded later, is
		// listed before p1.
		assertTrue(s, s.indexOf("useRes(" + p2 + ",0,&apos;" + dataDir() + "resource/b.jpg&apos;)") < s.indexOf("useRes(" + p1 + ",0,"));
		// The upload time is shown as its date part only.
		assertTrue(s, s.contains("<td>a.png</td><td width=\"70px\">2024-01-10</td>"));
		assertFalse(s, s.contains("c.mp3"));

		String url = dataDir() + "resource/b.jpg";
		// Placing type 0 makes a pics row that keeps the resource id; the reply echoes the type,
		// the new row id, the seventh argument, the resource id, the url and the last argument.
		action.useResource("" + p2, "0", "" + ch, "12", url, "b", "7", "3");
		String pic = query("select picid from pics where chapterid=? and startcount=12 and picurl=? and picintr='b' and resid=?", ch, url, p2);
		assertEquals("afteruseRes( 0," + pic + ",7," + p2 + ",'" + url + "',3);", lastScript());
		// Placing type 1 makes an iaudio row in the same way.
		action.useResource("" + p1, "1", "" + ch, "5", "u.mp3", "au", "8", "4");
		String ado = query("select iaudioid from iaudio where chapterid=? and startcount=5 and audiourl='u.mp3' and resid=?", ch, p1);
		assertEquals("afteruseRes( 1," + ado + ",8," + p1 + ",'u.mp3',4);", lastScript());
	}

	@Test
	public void resourcePagesAndFuncResourceDeletesAndEdits() throws IOException {
		long ch = chapter(book("B"), 1, "c1", "text");
		long a = res(0, "a.png", "2024-01-10 10:00:00.000");
		long b = res(1, "b.mp3", "2024-01-11 10:00:00.000");
		long c = res(2, "c.mp4", "2024-01-12 10:00:00.000");
		insert("insert into pics(chapterid,startcount,picurl,resid) values(?,1,'x',?)", ch, a);
		insert("insert into iaudio(chapterid,startcount,audiourl,resid) values(?,1,'y',?)", ch, b);
		insert("insert into ivideo(chapterid,startcount,videourl,resid) values(?,1,'z',?)", ch, c);
		ReadView read = bridge("Read");
		ActionControll action = bridge("Action");

		read.resource("", "-1");
		String s = lastScript();
		// With no date and type -1, all 3 items are listed, newest first, so c's block opens the
		// list; the reply also fills the count, page and filter fields.
		assertTrue(s, s.startsWith("$('#totalCount').html('3');$('#mCount').html('15');$('#curPage').html('1');"
				+ "$('#selDate').html('');$('#selType').html('-1');$('#resouter').html('<div class=\"rescontent\" id=\"rc" + c + "\""));
		assertTrue(s, s.endsWith("');readyfunc();"));
		// Arguments are page size, page, date and type: with size 2 the newest-first list is c, b
		// | a, so page 2 holds only a.
		read.getResource("2", "2", "", "-1");
		s = lastScript();
		assertTrue(s, s.contains("onclick=\"colorcheck(" + a + ")\"") && !s.contains("rc" + b));
		assertTrue(s, s.endsWith("');afterpageResource(2);"));

		// "D" deletes each id in the comma list, together with its file and its placed rows; c,
		// its file and its ivideo row stay.
		action.funcResource("D", "", a + "," + b, "");
		assertEquals("afterresdel();", lastScript());
		assertEquals("1", query("select count(*) from resource"));
		assertFalse(new File(dataDir() + "resource/a.png").exists());
		assertFalse(new File(dataDir() + "resource/b.mp3").exists());
		assertTrue(new File(dataDir() + "resource/c.mp4").exists());
		assertEquals("0", query("select (select count(*) from pics)+(select count(*) from iaudio)"));
		assertEquals("1", query("select count(*) from ivideo"));

		// "E" replaces the description of the given id with the last argument.
		action.funcResource("E", "" + c, "", "新说明");
		assertEquals("aftersubedit(" + c + ");", lastScript());
		assertEquals("新说明", query("select resintr from resource where resid=?", c));
	}

	@Test
	public void dealResourceRemovesOrCaptionsAndSavePicHeight() {
		// These placed rows have no resid, so dealResource works on them alone.
		long pic = insert("insert into pics(chapterid,startcount,picurl) values(3,1,'x')");
		long pic2 = insert("insert into pics(chapterid,startcount,picurl) values(3,2,'x2')");
		long ado = insert("insert into iaudio(chapterid,startcount,audiourl) values(3,1,'y')");
		long vdo = insert("insert into ivideo(chapterid,startcount,videourl) values(3,1,'z')");
		ActionControll action = bridge("Action");

		// With "true","false" the row is deleted and the reply names its kind and id.
		action.dealResource("3", "pic", "" + pic, "", "true", "false");
		assertEquals("aftersubAVIntr('pic'," + pic + ");", lastScript());
		assertNull(query("select picid from pics where picid=?", pic));
		action.dealResource("3", "vdo", "" + vdo, "", "true", "false");
		assertNull(query("select ivideoid from ivideo"));
		// With "false","true" the row stays and its caption is replaced.
		action.dealResource("3", "ado", "" + ado, "新说明", "false", "true");
		assertEquals("afterdelAV(false);", lastScript());
		assertEquals("新说明", query("select audiointr from iaudio where iaudioid=?", ado));

		// The new height is stored on the picture row, and the page is told through a toast.
		action.savePicHeight("" + pic2, "240");
		assertEquals("window.ToastClient.maketoast(\"高度调整已经保存!\");", lastScript());
		assertEquals("240", query("select height from pics where picid=?", pic2));
	}

	/** Up to the end of the chosen day, of the chosen type (-1: all), in both lists. */
	@Test
	public void dateAndTypeFiltersOfBothLists() throws IOException {
		// a at 23:59:59 on the 10th is inside the day, and c at midnight on the 11th is outside
		// it.
		long a = res(0, "a.png", "2024-01-10 23:59:59.000");
		long b = res(1, "b.mp3", "2024-01-10 08:00:00.000");
		res(0, "c.png", "2024-01-11 00:00:00.000");
		// The apostrophe shows that names are HTML-escaped as &#39; in the list.
		insert("update resource set resname='it''s a.png' where resid=?", a);
		ActionControll action = bridge("Action");
		ReadView read = bridge("Read");

		action.listResource("2024-01-10", "0", "10", "-1");
		String s = lastScript();
		assertTrue(s, s.startsWith("afterListResource(1,-1);") && s.contains("useRes(" + a + ",0,"));
		assertFalse(s, s.contains("c.png"));
		// With a last argument of 1 instead of -1, the reply has no afterListResource call and
		// starts straight with the list.
		action.listResource("2024-01-10", "-1", "10", "1");
		s = lastScript();
		assertTrue(s, s.startsWith("$('#resouter')") && s.contains("<td>it&#39;s a.png</td>") && s.contains("b.mp3") && !s.contains("c.png"));

		read.resource("2024-01-10", "1");
		s = lastScript();
		assertTrue(s, s.startsWith("$('#totalCount').html('1');") && s.contains("rc" + b + "\""));
		assertTrue(s, s.contains("$('#selDate').html('2024-01-10');$('#selType').html('1');"));
		// With no date, type 0 lists both pictures whatever their day.
		read.getResource("10", "1", "", "0");
		s = lastScript();
		assertTrue(s, s.contains("<td>it&#39;s a.png</td>") && s.contains("c.png") && !s.contains("b.mp3"));
		read.getResource("10", "1", "2024-01-10", "-1");
		s = lastScript();
		assertTrue(s, s.contains("a.png") && s.contains("b.mp3") && !s.contains("c.png"));
	}
}
