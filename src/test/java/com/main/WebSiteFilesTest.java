package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.ZenleNor.R;
import com.rensabex.Platform;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Walks one cloned site's file dialog through browsing, rename, delete, download and upload,
 * checking each step against the site folder mSite.
 */
public class WebSiteFilesTest extends SiteTest
{
	WebSiteFilesDlg mFiles;

	ListView files()
	{
		return list(mFiles, R.id.treeFileItem);
	}

	/**
	 * Waits until the name column shows exactly these rows in this order; inside a folder, ".."
	 * comes first.
	 */
	void waitForRows(String... names)
	{
		waitFor(() -> texts(files(), R.id.name).equals(Arrays.asList(names)));
	}

	@Test
	public void siteFilesAreBrowsedRenamedDeletedDownloadedAndUploaded() throws Exception
	{
		put("index.html", "<p>首页</p>");
		put("bbs/a.txt", "a");
		put("bbs/b.txt", "b");
		startMain();
		addCloneSite("官网");
		clickSite(R.id.btnManager);
		waitFor(() -> shadowOf(mMain).peekNextStartedActivity() != null);
		mFiles = recreate(next(mMain, WebSiteFilesDlg.class));
		assertEquals(Arrays.asList("bbs", "index.html"), texts(files(), R.id.name));

		// Row 0 is "bbs" at the root and ".." inside it, so three clicks end inside bbs.
		row(files(), 0).performClick();
		waitForRows("..", "a.txt", "b.txt");
		row(files(), 0).performClick();
		waitForRows("bbs", "index.html");
		row(files(), 0).performClick();
		waitForRows("..", "a.txt", "b.txt");

		// The new name is a path from the site root, so "bbs/c.txt" keeps the file in bbs.
		row(files(), 1).findViewById(R.id.btnRename).performClick();
		type("bbs/c.txt");
		waitForRows("..", "c.txt", "b.txt");
		assertTrue(new File(mSite, "bbs/c.txt").exists());

		// After the rename, row 2 is b.txt.
		row(files(), 2).findViewById(R.id.btnDelete).performClick();
		assertEquals("删除文件", shadowOf(dialog()).getTitle().toString());
		confirm();
		waitForRows("..", "c.txt");
		assertFalse(new File(mSite, "bbs/b.txt").exists());

		File local = new File(Platform.mFilePath, "down");
		local.mkdirs();
		row(files(), 1).findViewById(R.id.btnDownload).performClick();
		FileManager chooser = recreate(next(mFiles, FileManager.class));
		clickRow(chooser.getListView(), texts(chooser.getListView(), R.id.text).indexOf("down"));
		click(chooser, R.id.buttonConfirm);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("下载成功"));
		// The renamed file still holds a.txt's content.
		assertEquals("a", read(new File(local, "c.txt")));

		Files.write(new File(local, "up.txt").toPath(), "up".getBytes());
		click(mFiles, R.id.btnUpload);
		chooser = next(mFiles, FileManager.class);
		clickRow(chooser.getListView(), texts(chooser.getListView(), R.id.text).indexOf("up.txt"));
		// The upload lands in the folder being shown, which gives "bbs/up.txt".
		waitForRows("..", "c.txt", "up.txt");
		assertEquals("up", read(new File(mSite, "bbs/up.txt")));
		assertEquals("文件bbs/up.txt上传成功", ShadowToast.getTextOfLatestToast());
	}
}
