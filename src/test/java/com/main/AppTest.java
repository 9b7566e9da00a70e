package com.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

// Starts the app as a user does and drives its screens
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	/**
	 * Every controller started here, in start order, so tearDown can end them all and recreate can
	 * find one; index 0 is the launcher.
	 */
	protected List<ActivityController<?>> mControllers = new ArrayList<ActivityController<?>>();
	protected ZenleNor mMain;

	protected Intent mTip;

	// starts the launcher activity; the registration tip that it opens is kept in mTip
	protected ZenleNor startMain()
	{
		// the host device's own id, which Robolectric leaves unset
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		mMain = start(ZenleNor.class, new Intent(Intent.ACTION_MAIN));
		// The launcher opens the tip by itself; taking it off the queue here leaves nextIntent
		// with only what a test causes.
		mTip = shadowOf(mMain).getNextStartedActivity();
		return mMain;
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent)
	{
		// setup takes the activity through create, start and resume, and idle then runs what those
		// steps posted.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		mControllers.add(controller);
		idle();
		return controller.get();
	}

	// the next activity that `from` started, which must be of class cls, started from its intent
	protected <T extends Activity> T next(Activity from, Class<T> cls)
	{
		Intent intent = nextIntent(from);
		// The message shows the class that was actually started when it is not cls.
		assertTrue(intent.getComponent().getClassName(), cls.getName().equals(intent.getComponent().getClassName()));
		return start(cls, intent);
	}

	// the screen made anew from its saved state, as on a rotation
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T recreate(T activity)
	{
		// Only controllers kept in mControllers can be recreated; the returned activity is a new
		// instance, and the old one must not be used after.
		for (ActivityController<?> controller : mControllers)
			if (controller.get() == activity)
				return (T) controller.recreate().get();
		throw new AssertionError("not started: " + activity);
	}

	protected Intent nextIntent(Activity from)
	{
		return shadowOf(from).getNextStartedActivity();
	}

	@After
	public void tearDown()
	{
		for (ActivityController<?> controller : mControllers)
		{
			// A screen may already be finished or destroyed; the exception is swallowed so the
			// other screens still get torn down.
			try
			{
				controller.pause().stop().destroy();
			}
			catch (RuntimeException e)
			{
			}
		}
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	// waits for the work that the screens hand to their timers
	protected static void waitFor(BooleanSupplier done)
	{
		// Real clock time, since the work runs on other threads; the loop fails after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (true)
		{
			idle();
			if (done.getAsBoolean())
				return;
			// Checked after the condition, so work that finishes right at the limit still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	protected static void click(Activity activity, int id)
	{
		// performClick returns false when the view has no click listener, so a dead button fails
		// here.
		assertTrue(activity.findViewById(id).performClick());
		idle();
	}

	protected static AlertDialog dialog()
	{
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static void press(AlertDialog dialog, int which)
	{
		dialog.getButton(which).performClick();
		idle();
	}

	// types a value into the latest input dialog and confirms it
	protected static void type(String value)
	{
		AlertDialog dialog = dialog();
		((EditText) shadowOf(dialog).getView()).setText(value);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	protected static void fill(Activity activity, int rowId, String value)
	{
		click(activity, rowId);
		type(value);
	}

	protected static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static ListView list(Activity activity, int rootId)
	{
		// The list is the first child of the layout with rootId.
		return (ListView) ((ViewGroup) activity.findViewById(rootId)).getChildAt(0);
	}

	// the row at position of a list, laid out as the screen shows it
	protected static View row(ListView list, int position)
	{
		layout(list);
		// Children are indexed from the first visible row, so the position is offset by it.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	// lays a list out tall enough to hold all its rows
	protected static void layout(View view)
	{
		// 480 by 4000 pixels, both exact, so every row of the short lists in these tests gets a
		// child view.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 4000);
	}

	protected static void clickRow(ListView list, int position)
	{
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		idle();
	}

	protected static List<String> texts(View view, int id)
	{
		List<String> texts = new ArrayList<String>();
		// Only a ListView is laid out; other views are read as they stand.
		if (view instanceof ListView)
			layout(view);
		collect(view, id, texts);
		return texts;
	}

	private static void collect(View view, int id, List<String> texts)
	{
		// Hidden views are skipped, so rows of collapsed groups and gone views are not counted.
		if (view.getId() == id && view instanceof TextView && view.isShown())
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), id, texts);
	}
}
