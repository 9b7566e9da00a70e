package com.main;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.ZenleNor.R;
import com.rensabex.Platform;
import com.rensabex.WebClassData;
import com.rensabex.WebSiteData;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

// A website served over FTP on 127.0.0.1 from a temp folder that the test fills
public abstract class SiteTest extends AppTest
{
	protected FtpServer mServer;
	protected File mSite;
	protected String mUrl;

	@Before
	public void startServer() throws Exception
	{
		// A new folder for each test, so no files carry over.
		mSite = Files.createTempDirectory("site").toFile();
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 takes any free port, which is read back below for the url.
		listener.setPort(0);
		serverFactory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("admin");
		user.setPassword("123456");
		user.setHomeDirectory(mSite.getPath());
		// Write permission lets the app change the site's files when putting it back.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		users.save(user);
		serverFactory.setUserManager(users);
		mServer = serverFactory.createServer();
		mServer.start();
		mUrl = "127.0.0.1:" + ((DefaultFtpServer) mServer).getListener("default").getPort();
	}

	@After
	public void stopServer()
	{
		mServer.stop();
	}

	protected void put(String sName, String sText) throws Exception
	{
		File file = new File(mSite, sName);
		file.getParentFile().mkdirs();
		// Written as gbk, the charset the tests give their sites; read decodes the same way.
		Files.write(file.toPath(), sText.getBytes(Charset.forName("gbk")));
	}

	protected String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), Charset.forName("gbk"));
	}

	protected ListView tree()
	{
		return list(mMain, R.id.treeWebSite);
	}

	protected WebSiteData site(String sName)
	{
		for (WebClassData webClass : Platform.mWebClasses)
			for (WebSiteData webSite : webClass.webSites)
				if (webSite.mName.equals(sName))
					return webSite;
		return null;
	}

	// fills the site dialog as a user does; clone mode unless a local source folder is given
	protected WebSiteDlg fillSite(String sName, String sPassword)
	{
		click(mMain, R.id.btnAddWebSite);
		WebSiteDlg dlg = next(mMain, WebSiteDlg.class);
		fill(dlg, R.id.btnName, sName);
		fill(dlg, R.id.btnUrl, mUrl);
		fill(dlg, R.id.btnPassword, sPassword);
		return dlg;
	}

	protected WebSiteData addCloneSite(String sName)
	{
		WebSiteDlg dlg = fillSite(sName, "123456");
		click(dlg, R.id.btnOk);
		waitFor(() -> site(sName) != null);
		return site(sName);
	}

	// a button of the first site's row in the default class
	protected void clickSite(int id)
	{
		// Row 0 is the default class itself, row 1 the first site under it.
		View row = row(tree(), 1);
		assertTrue(row.findViewById(id).performClick());
		idle();
	}

	protected String siteRowText(int id)
	{
		return texts(row(tree(), 1), id).get(0);
	}

	protected ScanResultDlg scanToResult()
	{
		clickSite(R.id.btnScan);
		// The scan runs off the main thread and starts the result screen when it ends.
		waitFor(() -> org.robolectric.Shadows.shadowOf(mMain).peekNextStartedActivity() != null);
		return next(mMain, ScanResultDlg.class);
	}

	protected static void confirm()
	{
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
	}

	protected static java.util.List<String> names(File dir)
	{
		String[] names = dir.list();
		// list gives no fixed order, so names are sorted before comparing; a path that is not a
		// folder throws here.
		Arrays.sort(names);
		return Arrays.asList(names);
	}
}
