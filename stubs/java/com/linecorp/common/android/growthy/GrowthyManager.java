// Stand-in for Growthy analytics' GrowthyManager (not available here). One manager: getInstance
// with a user id sets that user on it. It keeps the events ("sequence event") and profiles
// ("profile flag json") it is given until flushAllEvents, which moves them to flushed(), where a
// run or a test reads them; nothing is sent anywhere.
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GrowthyManager {
	public enum LoginType {
		LINE_LOGIN
	}

	private static GrowthyManager sInstance = null;
	private static Uri sLaunchUri = null;
	private static final List<String> sFlushed = new ArrayList<String>();

	private final List<String> mPending = new ArrayList<String>();
	private String mUserId = null;
	private LoginType mLoginType = null;
	private boolean mStarted = false;

	public static GrowthyManager getInstance(Context context) {
		if (sInstance == null)
			sInstance = new GrowthyManager();
		return sInstance;
	}

	public static GrowthyManager getInstance(Context context, String userId, LoginType loginType) {
		GrowthyManager manager = getInstance(context);
		manager.mUserId = userId;
		manager.mLoginType = loginType;
		return manager;
	}

	public static void saveLaunchUri(Context context, Uri uri) {
		sLaunchUri = uri;
	}

	public void start() {
		mStarted = true;
	}

	public void stop() {
		mStarted = false;
	}

	public void trackSequentialEvent(String sequence, String event) {
		mPending.add(sequence + " " + event);
	}

	public void sendProfile(JSONObject profile, boolean flag) {
		mPending.add("profile " + flag + " " + profile);
	}

	public void flushAllEvents() {
		sFlushed.addAll(mPending);
		mPending.clear();
	}

	// --- For a run or a test
	public static Uri launchUri() { return sLaunchUri; }
	public static List<String> flushed() { return sFlushed; }
	public List<String> pending() { return mPending; }
	public String userId() { return mUserId; }
	public LoginType loginType() { return mLoginType; }
	public boolean isStarted() { return mStarted; }
}
