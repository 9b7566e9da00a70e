package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rensabex.FilterData;
import com.rensabex.Platform;
import com.rensabex.PolicyData;
import com.rensabex.ScanResult;
import com.rensabex.WebSiteData;
import com.rensabex.XmlFactory;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// What a scan takes in under the site's policy and filter, through Platform as the screens call it
public class ScanRulesTest extends SiteTest
{
	/**
	 * Adds a policy through Platform and returns the id it gets, for a site's mPolicy; the name
	 * depends only on the mode.
	 */
	int policy(int nMode, String sType, String sFile, String sPath, String sDiff, boolean bAuto)
	{
		PolicyData policy = new PolicyData();
		policy.mName = "策略" + nMode;
		policy.mMode = nMode;
		policy.mType = sType;
		policy.mFile = sFile;
		policy.mPath = sPath;
		policy.mDiff = sDiff;
		policy.mAuto = bAuto;
		return Platform.mInstance.add_webpolicy(XmlFactory.addWebPolicy(policy));
	}

	/**
	 * Builds the baseline copy first and requires 0 from it, then adds the site and returns its
	 * id; sSize is the filter's file size limit.
	 */
	int site(String sName, int nPolicy, String sType, String sFile, String sPath, String sSize)
	{
		WebSiteData site = new WebSiteData();
		site.mName = sName;
		site.mUrl = "ftp://" + mUrl;
		site.mCharset = "gbk";
		site.mUserName = "admin";
		site.mPassword = "123456";
		site.mClass = 1;
		site.mPolicy = nPolicy;
		site.mFilter = new FilterData();
		site.mFilter.mType = sType;
		site.mFilter.mFile = sFile;
		site.mFilter.mPath = sPath;
		site.mFilter.mFileSize = sSize;
		String sXml = XmlFactory.addWebSite(site);
		assertEquals(0, Platform.mInstance.build_website(sXml));
		return Platform.mInstance.add_website(sXml);
	}

	ScanResult scan(int nID)
	{
		ArrayList<ScanResult> results = new ArrayList<ScanResult>();
		XmlFactory.parse_scanresult(Platform.mInstance.scan_website(nID), results);
		// Only the first result is read; an empty answer throws here.
		return results.get(0);
	}

	static List<String> names(ArrayList<ScanResult.DirFile> items)
	{
		List<String> names = new ArrayList<String>();
		for (ScanResult.DirFile item : items)
			names.add(item.mName);
		return names;
	}

	/**
	 * Four files make the baseline the site is built from.
	 */
	void baseline() throws Exception
	{
		startMain();
		for (String name : Arrays.asList("index.html", "a.php", "admin/x.php", "log/y.php"))
			put(name, "原文");
	}

	/**
	 * Changes all four baseline files and adds new.php and new.html.
	 */
	void tamper() throws Exception
	{
		for (String name : Arrays.asList("index.html", "a.php", "admin/x.php", "log/y.php", "new.php", "new.html"))
			put(name, "改动");
	}

	@Test
	public void siteRootIsTheFolderOfItsUrl() throws Exception
	{
		startMain();
		put("www/index.html", "首页");
		put("other.txt", "别处");
		// The url points at the www folder, so only its files are copied and other.txt is left
		// out.
		mUrl += "/www";
		site("目录站", 1, "", "", "", "0");
		assertEquals(Arrays.asList("index.html"), names(new File(Platform.mFilePath, "目录站/origin")));
	}

	@Test
	public void typePolicyScansOnlyItsTypes() throws Exception
	{
		baseline();
		int nID = site("类型站", policy(PolicyData.scanType, "php", "", "", "", false), "", "", "", "0");
		tamper();
		ScanResult result = scan(nID);
		// Type php: new.html is not added and index.html is not reported changed.
		assertEquals(Arrays.asList("new.php"), names(result.addQue));
		assertEquals(Arrays.asList("a.php", "admin/x.php", "log/y.php"), names(result.mdfQue));
	}

	@Test
	public void givenFilesPolicyScansOnlyItsFilesAndFolders() throws Exception
	{
		baseline();
		int nID = site("指定站", policy(PolicyData.scanSpec, "", "index.html", "admin", "", false), "", "", "", "0");
		tamper();
		// A file deleted inside a given folder is reported, while new.php outside the given files
		// is not.
		new File(mSite, "admin/x.php").delete();
		ScanResult result = scan(nID);
		assertEquals(Arrays.asList("index.html"), names(result.mdfQue));
		assertEquals(Arrays.asList("admin/x.php"), names(result.delQue));
		assertEquals(0, result.addQue.size());
	}

	@Test
	public void filterLeavesOutTypesFilesFoldersAndLargeFiles() throws Exception
	{
		baseline();
		int nID = site("过滤站", 1, "html", "a.php", "log", "1");
		tamper();
		// 2 × 1024 × 1024 zero chars give 2,097,152 bytes in gbk, over the limit of "1".
		put("big.php", new String(new char[2 * 1024 * 1024]));
		put("up/x.txt", "x");
		ScanResult result = scan(nID);
		// The filter drops html files, a.php, the log folder and big.php; an added folder is
		// listed once, as a folder, not by its files.
		assertEquals(Arrays.asList("new.php", "up"), names(result.addQue));
		assertTrue(result.addQue.get(1).mIsDir);
		assertEquals(Arrays.asList("admin/x.php"), names(result.mdfQue));
	}

	@Test
	public void diffsOnlyForTrackedTypes() throws Exception
	{
		baseline();
		int nID = site("跟踪站", policy(PolicyData.scanAll, "", "", "", "php", false), "", "", "", "0");
		tamper();
		ScanResult result = scan(nID);
		for (ScanResult.DirFile item : result.mdfQue)
			assertEquals(item.mName, item.mName.endsWith(".php"), item.mDiff.contains("改动"));
		assertTrue(!result.isSafe());
	}

	@Test
	public void autoPolicyPutsChangesRightAtOnce() throws Exception
	{
		baseline();
		int nID = site("自动站", policy(PolicyData.scanAll, "", "", "", "", true), "", "", "", "0");
		tamper();
		ScanResult result = scan(nID);
		// 6 is 2 added and 4 changed; with auto these are put right during the scan, so the result
		// counts as safe.
		assertEquals(6, result.addQue.size() + result.mdfQue.size());
		assertTrue(result.isSafe());
		assertEquals("原文", read(new File(mSite, "index.html")));
		assertTrue(!new File(mSite, "new.php").exists());
	}
}
