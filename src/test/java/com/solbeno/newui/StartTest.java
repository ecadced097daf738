/*
 * Checks what starting the activity leaves behind: the database file with a zero score, each named
 * JavaScript bridge, the asset page loaded in the WebView, and the options menu. A second test
 * breaks a database copy partway through. It checks that CheckInstall removes the partial file and
 * that check() then copies the file whole again.
 */
package com.solbeno.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.book.controller.ActionControll;
import com.book.controller.AddBookDialog;
import com.book.controller.AddResourceDialog;
import com.book.controller.CheckInstall;
import com.book.controller.DownloadControll;
import com.book.controller.ReadView;
import com.book.controller.ToastClient;
import com.book.controller.UploadControll;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class StartTest extends AppTestBase {
	@Test
	public void startsWithDatabaseBridgesPageAndMenu() {
		assertTrue(new File(dataDir() + "ysbook.db").isFile());
		assertEquals("0", query("select fscore from score"));
		assertTrue(bridge("Read") instanceof ReadView);
		assertTrue(bridge("Action") instanceof ActionControll);
		assertTrue(bridge("AddResource") instanceof AddResourceDialog);
		assertTrue(bridge("AddBook") instanceof AddBookDialog);
		assertTrue(bridge("DCon") instanceof DownloadControll);
		assertTrue(bridge("UCon") instanceof UploadControll);
		assertTrue(bridge("ToastClient") instanceof ToastClient);
		assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.action_settings));
	}

	@Test
	public void aDatabaseCopyThatFailsPartwayIsRemovedAndTheNextStartCopiesItAgain() throws Exception {
		File db = new File(dataDir() + "ysbook.db");
		long size = db.length();
		CheckInstall install = new CheckInstall(activity, web);
		// The stream yields 4096 zero bytes and throws on the next read, like a disk filling in
		// the middle of the copy.
		install.assetscopyFile(new InputStream() {
			int n;
			public int read() throws IOException {
				if (++n > 4096)
					throw new IOException("disk full");
				return 0;
			}
		}, db.getPath());
		assertFalse(db.exists());
		// check() finds the file missing and copies it again; the same length as at start shows
		// the copy is complete.
		install.check();
		assertEquals(size, db.length());
	}
}
