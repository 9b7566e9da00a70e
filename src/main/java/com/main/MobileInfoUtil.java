/*
 * Returns a device identifier string: the telephony device ID when one is available, otherwise the
 * secure Android ID setting.
 */
package com.main;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class MobileInfoUtil
{
	public static String getIMEI(Context context)
	{
		String sID = null;
		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			sID = tm.getDeviceId();
		}
		catch (Exception e)
		{
		}
		// A null result, an empty result or an exception in the lookup above all fall back to the
		// Android ID.
		if (sID == null || sID.isEmpty())
			sID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return sID;
	}
}
