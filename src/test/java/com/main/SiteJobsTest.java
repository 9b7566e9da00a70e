package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.ZenleNor.R;
import com.rensabex.Platform;
import com.rensabex.WebSiteData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class SiteJobsTest extends SiteTest
{
	@Test
	public void cloneSiteIsBuiltAddedAndComesBackAfterRestart() throws Exception
	{
		put("index.html", "<p>首页</p>");
		// An empty file with a non-ASCII name must still be copied.
		Files.createFile(new File(mSite, "关于我们.html").toPath());
		startMain();
		WebSiteDlg dlg = fillSite("官网", "123456");
		click(dlg, R.id.btnCharset);
		shadowOf(dialog()).clickOnItem(1);
		click(dlg, R.id.btnBuild);
		// Building runs in the background and ends with this toast.
		waitFor(() -> "克隆建源成功！".equals(ShadowToast.getTextOfLatestToast()));
		click(dlg, R.id.btnFilter);
		FilterDlg filter = next(dlg, FilterDlg.class);
		fill(filter, R.id.btnType, "zip;rar");
		click(filter, R.id.btnOk);
		// OK runs a connection test first; the site shows up only after it passes.
		click(dlg, R.id.btnOk);
		waitFor(() -> site("官网") != null);
		assertEquals("<p>首页</p>", read(new File(Platform.mFilePath, "官网/origin/index.html")));
		assertTrue(new File(Platform.mFilePath, "官网/origin/关于我们.html").exists());
		assertEquals("官网", siteRowText(R.id.name));

		mControllers.remove(0).pause().stop().destroy();
		startMain();
		assertEquals("官网", siteRowText(R.id.name));
		// The filter typed in before adding must be saved with the site.
		assertEquals("zip;rar", site("官网").mFilter.mType);
	}

	@Test
	public void localSiteIsTestedAndGetsItsSourceFolder() throws Exception
	{
		startMain();
		File source = new File(Platform.mFilePath, "source");
		new File(source, "www").mkdirs();
		WebSiteDlg dlg = fillSite("本地站", "123456");
		click(dlg, R.id.rbLocal);
		click(dlg, R.id.btnLocal);
		FileManager manager = next(dlg, FileManager.class);
		// Opens the source folder; confirm then picks it as the local root.
		clickRow(manager.getListView(), texts(manager.getListView(), R.id.text).indexOf("source"));
		click(manager, R.id.buttonConfirm);
		click(dlg, R.id.btnOk);
		waitFor(() -> site("本地站") != null);
		assertTrue(site("本地站").mIsLocal);
		assertEquals(source.getPath(), site("本地站").mPath);
		// The test that OK starts writes its outcome into edTest.
		assertEquals("链接测试成功！", text(dlg, R.id.edTest));
	}

	@Test
	public void duplicateNameAndFailedConnectionAreRefused() throws Exception
	{
		startMain();
		addCloneSite("官网");
		WebSiteDlg dlg = fillSite("官网", "123456");
		click(dlg, R.id.btnOk);
		// A duplicate name is refused with a toast right away, before any connection test.
		assertEquals("网站名称不能重复，请您重新命名.", ShadowToast.getTextOfLatestToast());

		WebSiteDlg other = fillSite("别站", "wrong");
		click(other, R.id.rbLocal);
		click(other, R.id.btnTest);
		waitFor(() -> !text(other, R.id.edTest).isEmpty());
		assertEquals("链接测试失败！", text(other, R.id.edTest));

		// a failed test that 添加 starts is shown once, and the root folder must be there too
		fill(other, R.id.btnPassword, "123456");
		// The password is now right, but a url to a missing folder must still fail the test.
		fill(other, R.id.btnUrl, mUrl + "/nosuchfolder");
		click(other, R.id.btnOk);
		waitFor(() -> !text(other, R.id.edTest).isEmpty());
		assertEquals("链接测试失败！", text(other, R.id.edTest));
		int nToasts = ShadowToast.shownToastCount();
		// 1.5 seconds of real time for any later timer to fire before the toasts are counted
		// again.
		Thread.sleep(1500);
		idle();
		assertEquals(nToasts, ShadowToast.shownToastCount());
	}

	@Test
	public void siteIsEditedAndMovedToItsNewClass()
	{
		startMain();
		click(mMain, R.id.btnAddWebClass);
		type("新闻站");
		addCloneSite("官网");
		clickSite(R.id.btnEdit);
		// Recreated before reading, so the loaded fields must survive a rotation.
		WebSiteDlg dlg = recreate(next(mMain, WebSiteDlg.class));
		assertEquals("官网", text(dlg, R.id.edName));
		assertEquals(mUrl, text(dlg, R.id.edUrl));
		click(dlg, R.id.btnFilter);
		// The filter opened from an existing site is read only: its OK button is gone.
		assertEquals(View.GONE, recreate(next(dlg, FilterDlg.class)).findViewById(R.id.btnOk).getVisibility());

		fill(dlg, R.id.btnName, "新官网");
		click(dlg, R.id.btnClass);
		// Item 1 is the second class, 新闻站.
		shadowOf(dialog()).clickOnItem(1);
		idle();
		click(dlg, R.id.btnOk);
		assertEquals(Arrays.asList("默认分类", "新闻站"), texts(tree(), R.id.groupName));
		// The site moves to class 1, and its baseline folder takes the new name.
		assertEquals(1, Platform.mWebClasses.get(1).webSites.size());
		assertEquals("新官网", Platform.mWebClasses.get(1).webSites.get(0).mName);
		assertTrue(new File(Platform.mFilePath, "新官网/origin").isDirectory());
	}

	@Test
	public void classHoldingSitesIsNotDeleted()
	{
		startMain();
		addCloneSite("官网");
		clickRow(tree(), 0);
		click(mMain, R.id.btnDelWebClass);
		// A class that holds a site is refused with a toast before any dialog appears.
		assertEquals(mMain.getString(R.string.del_webclass_tip1), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("默认分类"), texts(tree(), R.id.groupName));
	}

	@Test
	public void siteIsDeletedAfterConfirmation()
	{
		startMain();
		addCloneSite("官网");
		clickSite(R.id.btnDel);
		confirm();
		waitFor(() -> site("官网") == null);
		// Deleting the site also removes its folder under the app's file path.
		assertFalse(new File(Platform.mFilePath, "官网").exists());
		mControllers.remove(0).pause().stop().destroy();
		startMain();
		assertNull(site("官网"));
	}

	@Test
	public void unchangedSiteScansSafe() throws Exception
	{
		put("index.html", "<p>首页</p>");
		startMain();
		addCloneSite("官网");
		clickSite(R.id.btnScan);
		// mResult is set once the background scan ends.
		waitFor(() -> site("官网").mResult != null);
		assertEquals(mMain.getString(R.string.website_safe), ShadowToast.getTextOfLatestToast());
		assertTrue(siteRowText(R.id.tvScan).endsWith("安全"));
		mControllers.remove(0).pause().stop().destroy();
		startMain();
		// The scan state of the row must come back after a restart.
		assertTrue(siteRowText(R.id.tvScan).endsWith("安全"));
	}

	/**
	 * Builds from two files, then changes index.html, adds shell.php and folder up, and deletes
	 * old.txt: 2 added, 1 changed, 1 deleted.
	 */
	void change() throws Exception
	{
		put("index.html", "<p>首页</p>");
		put("old.txt", "旧文件");
		startMain();
		addCloneSite("官网");
		put("index.html", "<p>被篡改的首页</p>");
		put("shell.php", "<?php ?>");
		put("up/x.txt", "x");
		new File(mSite, "old.txt").delete();
	}

	@Test
	public void changesAreShownWithTheirDiffInEitherCharset() throws Exception
	{
		change();
		ScanResultDlg result = recreate(scanToResult());
		android.widget.ListView groups = list(result, R.id.treeScanResult);
		assertEquals(Arrays.asList("被添加的文件或目录 [ 2 ]", "被修改的文件 [ 1 ]", "被删除的文件或目录 [ 1 ]"),
			texts(groups, R.id.groupName));
		((android.widget.ExpandableListView) groups).expandGroup(1);
		// With only group 1 expanded, rows are group 0, group 1, then its child, so row 2 is the
		// changed index.html.
		row(groups, 2).findViewById(R.id.btnReport).performClick();
		DiffFileDlg diff = recreate(next(result, DiffFileDlg.class));
		WebView web = (WebView) diff.findViewById(R.id.diffWeb);
		// The report first decodes as gbk, so the new text reads as written.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("被篡改的"));

		click(diff, R.id.ivCharset);
		shadowOf(dialog()).clickOnItem(1);
		// Item 1 is utf-8, as the title shows; gbk bytes read that way no longer contain the text.
		waitFor(() -> !shadowOf(web).getLastLoadDataWithBaseURL().data.contains("被篡改的"));
		assertEquals("差异报告(编码：utf-8)", text(diff, R.id.tvTitle));
	}

	@Test
	public void fixitPutsTheSiteBack() throws Exception
	{
		change();
		ScanResultDlg result = scanToResult();
		click(result, R.id.btnFixit);
		waitFor(() -> site("官网").mResult != null);
		assertEquals(mMain.getString(R.string.website_restore), ShadowToast.getTextOfLatestToast());
		// The Fixit button removes the added entries and brings old.txt back from the baseline.
		assertEquals(Arrays.asList("index.html", "old.txt"), names(mSite));
		assertEquals("<p>首页</p>", read(new File(mSite, "index.html")));
		assertTrue(siteRowText(R.id.tvScan).endsWith("安全"));
	}

	@Test
	public void fixitThatCannotPutAllBackShowsItsNewResult() throws Exception
	{
		change();
		ScanResultDlg result = scanToResult();
		android.widget.ExpandableListView groups = (android.widget.ExpandableListView) list(result, R.id.treeScanResult);
		groups.expandGroup(0);
		// Without its baseline copy, index.html cannot be put back, so the result stays open and
		// shows a new outcome.
		new File(Platform.mFilePath, "官网/origin/index.html").delete();
		click(result, R.id.btnFixit);
		// The two added entries of group 0 are each marked success.
		waitFor(() -> texts(groups, R.id.tvDiff).equals(Arrays.asList("success", "success")));
		assertFalse(result.isFinishing());
	}

	@Test
	public void upgradeTakesTheChangesIntoTheBaseline() throws Exception
	{
		change();
		ScanResultDlg result = scanToResult();
		click(result, R.id.btnUpgrade);
		waitFor(() -> site("官网").mResult != null);
		File origin = new File(Platform.mFilePath, "官网/origin");
		// Upgrade makes the baseline match the site, so old.txt leaves it and the added entries
		// join it.
		assertEquals(Arrays.asList("index.html", "shell.php", "up"), names(origin));
		assertEquals("<p>被篡改的首页</p>", read(new File(origin, "index.html")));
		assertEquals("x", read(new File(origin, "up/x.txt")));
	}

	@Test
	public void keepLeavesItAndTheLastReportShowsIt() throws Exception
	{
		change();
		ScanResultDlg result = scanToResult();
		click(result, R.id.btnKeep);
		assertTrue(result.isFinishing());
		assertTrue(siteRowText(R.id.tvScan).endsWith("有风险"));
		assertTrue(new File(mSite, "shell.php").exists());
		// Keep leaves both the site and the baseline as they are.
		assertFalse(new File(Platform.mFilePath, "官网/origin/shell.php").exists());

		// Cleared so the report must come from the result saved with the site.
		ScanResultDlg.scanResult = null;
		clickSite(R.id.btnReport);
		ScanResultDlg report = next(mMain, ScanResultDlg.class);
		assertEquals(Arrays.asList("被添加的文件或目录 [ 2 ]", "被修改的文件 [ 1 ]", "被删除的文件或目录 [ 1 ]"),
			texts(list(report, R.id.treeScanResult), R.id.groupName));
	}
}
