package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.ZenleNor.R;
import com.rensabex.Platform;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The about box: licence activation, the machine id with copy and share, and its links and pay
 * image.
 */
public class AboutBoxTest extends AppTest
{
	AboutBox mAbout;

	@Test
	public void activationIsRefusedByTheLicenceServer()
	{
		startMain();
		click(mMain, R.id.btnAbout);
		mAbout = next(mMain, AboutBox.class);
		click(mAbout, R.id.btnOk);
		// Activation answers later, off the click, so the toast is polled for instead of read
		// right away.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		String toast = ShadowToast.getTextOfLatestToast().toString();
		assertTrue(toast, toast.startsWith("您的授权激活失败，错误码("));
		// The refusal must carry a nonzero error code; a toast with code 0 does not pass.
		assertTrue(toast, !toast.contains("错误码(0)"));
	}

	@Test
	public void machineIdIsShownCopiedAndShared()
	{
		startMain();
		// Started from the registration tip intent that startMain kept, as the app itself opens
		// it.
		mAbout = start(AboutBox.class, mTip);
		String sMachine = MobileInfoUtil.getIMEI(mAbout);
		assertEquals("机器码: " + sMachine, text(mAbout, R.id.tvMachine));

		click(mAbout, R.id.btnCopy);
		ClipboardManager cmb = (ClipboardManager) mAbout.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(sMachine, cmb.getPrimaryClip().getItemAt(0).getText().toString());
		// The copy button also starts a chooser; the share intent is wrapped inside it as
		// EXTRA_INTENT.
		Intent share = nextIntent(mAbout).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(sMachine));
	}

	@Test
	public void buyAndHomePagesOpenAndPayImageIsSaved()
	{
		startMain();
		mAbout = start(AboutBox.class, mTip);
		click(mAbout, R.id.btnBuy);
		assertEquals(mAbout.getString(R.string.url_buy), next(mAbout, WebBrowser.class).getIntent().getDataString());
		click(mAbout, R.id.btnMainWeb);
		assertEquals(mAbout.getString(R.string.url_main), next(mAbout, WebBrowser.class).getIntent().getDataString());

		click(mAbout, R.id.imgFull7);
		// Clicking the image writes it into the app's file folder; a nonzero length shows it was
		// saved.
		assertTrue(new File(Platform.mFilePath, "example_zfb.png").length() > 0);
	}
}
