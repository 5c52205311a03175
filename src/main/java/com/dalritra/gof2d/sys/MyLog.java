package com.dalritra.gof2d.sys;

import android.util.Log;

import com.dalritra.define.AppDefine;

/**
 * The project's log: android.util.Log while enabled. It starts from AppDefine.LOG_ENABLE.
 */
public class MyLog
{
	public static final String TAG = "MyLog";

	private static boolean mEnabled = AppDefine.LOG_ENABLE;

	public static void enable(boolean in_enable)
	{
		mEnabled = in_enable;
	}

	public static void d(String msg)
	{
		d(TAG, msg);
	}

	public static void d(String tag, String msg)
	{
		if (mEnabled)
			Log.d(tag, msg);
	}
}
