package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.ZenleNor.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class MainScreenTest extends AppTest
{
	ListView tree()
	{
		return list(mMain, R.id.treeWebSite);
	}

	void addClass(String name)
	{
		click(mMain, R.id.btnAddWebClass);
		type(name);
	}

	@Test
	public void startShowsDefaultClassAndRegistrationTip()
	{
		startMain();
		// Position 0 is the default class, which a fresh start always has.
		assertEquals("默认分类", texts(tree(), R.id.groupName).get(0));
		assertEquals(AboutBox.class.getName(), mTip.getComponent().getClassName());
	}

	@Test
	public void classesAreAddedRenamedDeletedAndComeBackAfterRestart()
	{
		startMain();
		addClass("新闻站");
		addClass("论坛站");
		assertEquals(Arrays.asList("默认分类", "新闻站", "论坛站"), texts(tree(), R.id.groupName));

		// With no sites, each class takes one row, so position 2 is the third class.
		clickRow(tree(), 2);
		click(mMain, R.id.btnMdfWebClass);
		type("博客站");
		assertEquals(Arrays.asList("默认分类", "新闻站", "博客站"), texts(tree(), R.id.groupName));

		clickRow(tree(), 1);
		click(mMain, R.id.btnDelWebClass);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("默认分类", "博客站"), texts(tree(), R.id.groupName));

		// Ends the launcher, the first screen started, so the next startMain has to read the
		// classes back from storage.
		mControllers.remove(0).pause().stop().destroy();
		startMain();
		assertEquals(Arrays.asList("默认分类", "博客站"), texts(tree(), R.id.groupName));
	}

	@Test
	public void defaultClassIsNotDeleted()
	{
		startMain();
		clickRow(tree(), 0);
		click(mMain, R.id.btnDelWebClass);
		// The default class is refused with a toast before any confirm dialog appears.
		assertEquals(mMain.getString(R.string.del_webclass_tip0), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("默认分类"), texts(tree(), R.id.groupName));
	}

	@Test
	public void shareForumAndUpgrade()
	{
		startMain();
		click(mMain, R.id.btnShare);
		Intent share = nextIntent(mMain).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(mMain.getString(R.string.share_url), share.getStringExtra(Intent.EXTRA_TEXT));

		click(mMain, R.id.btnBBS);
		WebBrowser browser = next(mMain, WebBrowser.class);
		assertEquals(mMain.getString(R.string.url_bbs), browser.getIntent().getDataString());

		click(mMain, R.id.btnUpgrade);
		Intent upgrade = nextIntent(mMain);
		assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
		// No component: the upgrade page goes to an outside viewer, unlike the forum, which opens
		// in WebBrowser.
		assertEquals(null, upgrade.getComponent());
		assertEquals(mMain.getString(R.string.url_upgrade), upgrade.getDataString());
	}

	@Test
	public void backKeyIsSwallowed()
	{
		startMain();
		// A full down and up press; the screen must stay open after both.
		mMain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mMain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(mMain.isFinishing());
	}
}
