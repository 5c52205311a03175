/*
 * Keeps a lazily created single instance around the Growthy analytics SDK handle and an activity,
 * and sends sequential events for splash, login, game start and end, plus profiles and flushes.
 * setActivity must be called before either initialize method, and one of those must run before
 * start, stop or any tracking call, since they all dereference the handle. Whether a play is the
 * first one is read from a private preferences file.
 */
package com.dalritra.line;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dalritra.gof2d.sys.MyLog;
import com.linecorp.common.android.growthy.GrowthyManager;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LineGrowthyManager {
	private GrowthyManager growthyManager = null;
	private boolean isStarted = false;
	private static LineGrowthyManager linegrowthyManager = null;
	private Activity activity = null;
	private final String growthyPreferenceName = "fttlinegrowthy";
	private final String gamePlayCnt = "gamePlayCount";

	public static LineGrowthyManager getInstance() {
		// Creates the instance on the first call, with no locking.
		if (linegrowthyManager==null) linegrowthyManager = new LineGrowthyManager();
		return linegrowthyManager;
	}

	public static void releaseInstance() {
		
	}
	
	public void setActivity(Activity _activity) {
		this.activity = _activity;
	}

	GrowthyManager getGrowthyManager() {
		return growthyManager;
	}

	public void initializeBeforeLogin() {
		growthyManager = GrowthyManager.getInstance(activity.getApplicationContext());
	}
	
	public void initializeAfterLogin(String userID, int type) {
		// Replaces the handle with one bound to userID and LINE login.
		growthyManager = GrowthyManager.getInstance(activity.getApplicationContext(), userID, GrowthyManager.LoginType.LINE_LOGIN);
	}
	
	public static void saveLaunchUri(Activity activity, Intent intent) {
		GrowthyManager.saveLaunchUri(activity.getApplicationContext(), intent.getData());
	}
	
	public void start() {
		// The flag prevents the SDK from starting twice and also guards against a missing handle.
		if (growthyManager != null && isStarted == false) {
			growthyManager.start();
			isStarted = true;
		}
	}
	
	/**
	 * Clears the flag so that a later start call reaches the SDK again.
	 */
	public void stop() {
		growthyManager.stop();
		isStarted = false;
	}

	public void trackSplashEvent() {
		growthyManager.trackSequentialEvent("_ini_", "_spl_");
	}

	public void trackLoginBeforeEvent() {
		growthyManager.trackSequentialEvent("_ini_", "_bl_");
	}

	public void trackLoginAfterEvent() {
		growthyManager.trackSequentialEvent("_ini_", "_al_");
	}
	
	public void trackGameStartEvent() {
		boolean isFirst = isTrackGameFirst();
		MyLog.d("[Line Growthy] trackGameEndEvent. isFirst = "+isFirst);
		trackGameStartEvent(isFirst);
	}

	public void trackGameStartEvent(boolean isFirst) {
		// A first play is sent under the "_ini_" sequence, and any later play under "_gl_".
		growthyManager.trackSequentialEvent(((isFirst==true)?"_ini_":"_gl_"), "_gs_");
	}
	
	public void trackGameEndEvent() {
		boolean isFirst = isTrackGameFirst();
		MyLog.d("[Line Growthy] trackGameEndEvent. isFirst = "+isFirst);
		trackGameEndEvent(isFirst);
	}
	
	// First play when the preferences are empty (marks them) or lack the play count key
	private boolean isTrackGameFirst() {
		boolean isFirst = false;
		
		SharedPreferences sp = activity.getSharedPreferences(growthyPreferenceName, Context.MODE_PRIVATE);
		Map<String, ?> datas = sp.getAll();
		// Trace: on an empty file the first call writes gamePlayCount=1 and returns true, and the
		// next call finds the key and returns false. This means a game start followed by a game
		// end reports "_ini_" for the start and "_gl_" for the end.
		if(datas.size() == 0) {
			SharedPreferences.Editor editor = sp.edit();

			editor.putInt(gamePlayCnt, 1);
			editor.commit();
			isFirst = true;
		} else {
			boolean isExist = false;
			Iterator<String> it = datas.keySet().iterator();
			while(it.hasNext()){
			    String key = it.next();
			    if(key.equals(gamePlayCnt)){
			    	isExist = true;
			    }
			}
			if(!isExist)
				isFirst = true;
		}
			
		return isFirst;
	}

	public void trackGameEndEvent(boolean isFirst) {
		growthyManager.trackSequentialEvent(((isFirst==true)?"_ini_":"_gl_"), "_ge_");
	}
	
	public void sendProfile(String jsonStr, boolean isLogin){
		MyLog.d("[Line Growthy] jsonStr = "+jsonStr+", isFirst = "+isLogin);
		try {
			JSONObject json = new JSONObject(jsonStr);
			// The SDK flag is the inverse of isLogin. Invalid JSON is only logged, and no profile
			// is sent.
			growthyManager.sendProfile(json, !isLogin);
		} catch (JSONException e) {
			MyLog.d("UDW_RESULT", e.toString());
		}
	}
	
	public void flushAllEvents() {
		growthyManager.flushAllEvents();
	}

	public boolean isStarted(){
		return isStarted;
	}
}
