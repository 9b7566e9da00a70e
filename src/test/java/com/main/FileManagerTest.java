package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ZenleNor.R;
import com.rensabex.Platform;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

public class FileManagerTest extends AppTest
{
	@Test
	public void localSourceFolderIsChosenForTheSite() throws Exception
	{
		startMain();
		// index.html sits next to the html folder but must not be listed: the browser shows
		// folders only.
		new File(Platform.mFilePath, "www/html").mkdirs();
		new File(Platform.mFilePath, "www/index.html").createNewFile();
		click(mMain, R.id.btnAddWebSite);
		WebSiteDlg dlg = next(mMain, WebSiteDlg.class);
		click(dlg, R.id.rbLocal);
		click(dlg, R.id.btnLocal);
		FileManager manager = next(dlg, FileManager.class);
		ListView files = manager.getListView();
		assertEquals(Platform.mFilePath, text(manager, R.id.mPath));
		assertTrue(texts(files, R.id.text).contains("www"));

		clickRow(files, texts(files, R.id.text).indexOf("www"));
		assertEquals(Platform.mFilePath + "/www", text(manager, R.id.mPath));
		// Each folder below the root lists the two back rows first, then its subfolders.
		assertEquals(Arrays.asList("返回根目录", "返回上一层", "html"), texts(files, R.id.text));
		// Row 2 is the first subfolder; row 1 below goes up one level.
		clickRow(files, 2);
		assertEquals(Platform.mFilePath + "/www/html", text(manager, R.id.mPath));
		assertEquals(Arrays.asList("返回根目录", "返回上一层"), texts(files, R.id.text));
		clickRow(files, 1);
		assertEquals(Platform.mFilePath + "/www", text(manager, R.id.mPath));

		// Confirm hands the folder now shown back to the site dialog.
		click(manager, R.id.buttonConfirm);
		assertEquals(Platform.mFilePath + "/www", text(dlg, R.id.tvLocal));
	}
}
