/*
 * Keeps one lazily created instance whose network list is read from the string array
 * use_promotion_list when that instance is first built. startSession must run before
 * reportForAction, which drops every action outside a session. Each report writes one log line per
 * network.
 */
package com.dalritra.promotion;

import android.app.Activity;
import android.content.SharedPreferences;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.sys.MyLog;

/**
 * Reports the app's actions to the ad networks that use_promotion_list names, inside a session.
 * FirstStart is reported once per install, OnResume each time.
 */
public class promotionManager
{
	public static final String TAG = "promotionManager";
	public static final int Action_FirstStart = 0;
	public static final int Action_OnResume = 1;

	private static final String PREF_NAME = "fttpromotion";
	private static final String PREF_FIRST_START = "firstStartReported";

	private static promotionManager mInstance = null;

	private boolean mInSession = false;
	private String[] mNetworks;

	public static promotionManager getInstance()
	{
		if (mInstance == null)
			mInstance = new promotionManager();
		return mInstance;
	}

	promotionManager()
	{
		mNetworks = FunteroMain.getResStringArray("array", "use_promotion_list");
	}

	public void startSession()
	{
		mInSession = true;
		MyLog.d(TAG, "startSession");
	}

	public void endSession()
	{
		mInSession = false;
		MyLog.d(TAG, "endSession");
	}

	public void reportForAction(int action)
	{
		// Outside a session FirstStart is dropped without setting the flag, so it can still be
		// reported in a later session.
		if (!mInSession)
			return;

		if (action == Action_FirstStart) {
			SharedPreferences sp = FunteroMain.getMainActivity().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
			// Once the flag is stored, every later FirstStart, in this or a later run, stops here;
			// commit writes it before the report goes out.
			if (sp.getBoolean(PREF_FIRST_START, false))
				return;
			sp.edit().putBoolean(PREF_FIRST_START, true).commit();
		}

		MyLog.d(TAG, "reportForAction " + action + " to " + mNetworks.length + " networks");
		for (String network : mNetworks)
			MyLog.d(TAG, "reportForAction " + action + " -> " + network);
	}
}
