/*
 * Helpers for sharing text through a system chooser, creating directories and shortening
 * DATE_FORMAT timestamps into list labels.
 */
package com.utilities;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilityTools
{
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static void shareText(Context ct, String sText)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, sText);
		// Needed when ct is not an Activity, since starting an activity from other contexts
		// requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ct.startActivity(Intent.createChooser(intent, "分享"));
	}

	public static boolean createPath(String sPath)
	{
		File file = new File(sPath);
		// Returns false when the path is an existing regular file or when creation fails.
		return file.isDirectory() || file.mkdirs();
	}

	// 列表中显示的简短时间: 今天只显示时分, 今年显示月日时分, 否则显示日期
	public static String getRecentDate(String sDate)
	{
		try
		{
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
			Date date = format.parse(sDate);
			String sNow = getNowDate();
			// Compares raw text prefixes, where the first 10 characters are the day and the first
			// 4 the year, so sDate must follow DATE_FORMAT.
			if (sNow.substring(0, 10).equals(sDate.substring(0, 10)))
				return new SimpleDateFormat("HH:mm", Locale.US).format(date);
			if (sNow.substring(0, 4).equals(sDate.substring(0, 4)))
				return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(date);
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
		}
		catch (Exception e)
		{
			// Input that cannot be parsed, or is too short, is shown as given; null becomes an
			// empty string.
			return sDate == null ? "" : sDate;
		}
	}

	public static String getNowDate()
	{
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
	}
}
