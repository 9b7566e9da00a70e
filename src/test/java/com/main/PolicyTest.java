package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import com.ZenleNor.R;
import com.rensabex.Platform;
import com.rensabex.PolicyData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class PolicyTest extends AppTest
{
	PolicyManager mManager;

	ListView policies()
	{
		return list(mManager, R.id.treePolicy);
	}

	/**
	 * Looks in the policies Platform has loaded; null when none has the name.
	 */
	PolicyData policy(String name)
	{
		for (PolicyData policy : Platform.mPolicies)
			if (policy.mName.equals(name))
				return policy;
		return null;
	}

	@Test
	public void policiesAreAddedModifiedDeletedAndComeBackAfterRestart()
	{
		startMain();
		click(mMain, R.id.btnPolicy);
		mManager = next(mMain, PolicyManager.class);
		assertEquals(Arrays.asList("默认策略"), texts(policies(), R.id.name));

		click(mManager, R.id.imgPlus);
		PolicyDlg dlg = next(mManager, PolicyDlg.class);
		// Several types are given separated by ';'.
		fill(dlg, R.id.btnName, "网页策略");
		fill(dlg, R.id.loScanType, "php;html");
		fill(dlg, R.id.loTrackType, "php");
		click(dlg, R.id.loAutoProc);
		click(dlg, R.id.btnOk);
		assertEquals(Arrays.asList("默认策略", "网页策略"), texts(policies(), R.id.name));

		click(mManager, R.id.imgPlus);
		dlg = next(mManager, PolicyDlg.class);
		fill(dlg, R.id.btnName, "指定策略");
		click(dlg, R.id.rbScanSpec);
		fill(dlg, R.id.loScanFile, "index.php");
		fill(dlg, R.id.loScanPath, "admin");
		click(dlg, R.id.btnOk);

		// Row 1 is the first added policy, 网页策略.
		row(policies(), 1).findViewById(R.id.btnMdf).performClick();
		idle();
		// Recreated before checking, so the values the dialog loaded must survive a rotation.
		dlg = recreate(next(mManager, PolicyDlg.class));
		assertEquals("php;html", text(dlg, R.id.edType));
		fill(dlg, R.id.btnName, "全站策略");
		click(dlg, R.id.rbScanAll);
		click(dlg, R.id.btnOk);
		// The renamed policy keeps its place in the list.
		assertEquals(Arrays.asList("默认策略", "全站策略", "指定策略"), texts(policies(), R.id.name));

		row(policies(), 2).findViewById(R.id.btnDel).performClick();
		idle();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("默认策略", "全站策略"), texts(policies(), R.id.name));

		mControllers.remove(0).pause().stop().destroy();
		startMain();
		// After a restart, the mode change, the track types and the auto flag must all come back
		// from storage.
		PolicyData policy = policy("全站策略");
		assertEquals(PolicyData.scanAll, policy.mMode);
		assertEquals("php", policy.mDiff);
		assertTrue(policy.mAuto);
		// The deleted policy must stay gone after a restart.
		assertEquals(null, policy("指定策略"));
	}

	@Test
	public void givenFilesPolicyKeepsItsFilesAndFolders()
	{
		startMain();
		click(mMain, R.id.btnPolicy);
		mManager = next(mMain, PolicyManager.class);
		click(mManager, R.id.imgPlus);
		PolicyDlg dlg = next(mManager, PolicyDlg.class);
		fill(dlg, R.id.btnName, "指定策略");
		click(dlg, R.id.rbScanSpec);
		fill(dlg, R.id.loScanFile, "index.php");
		fill(dlg, R.id.loScanPath, "admin");
		click(dlg, R.id.btnOk);

		mControllers.remove(0).pause().stop().destroy();
		startMain();
		PolicyData policy = policy("指定策略");
		assertEquals(PolicyData.scanSpec, policy.mMode);
		assertEquals("index.php", policy.mFile);
		assertEquals("admin", policy.mPath);
		assertFalse(policy.mAuto);
	}

	@Test
	public void defaultPolicyIsNotDeleted()
	{
		startMain();
		click(mMain, R.id.btnPolicy);
		mManager = next(mMain, PolicyManager.class);
		row(policies(), 0).findViewById(R.id.btnDel).performClick();
		idle();
		// Unlike a class, the default policy is refused only after the delete is confirmed.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("默认策略不能删除！", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("默认策略"), texts(policies(), R.id.name));
	}
}
