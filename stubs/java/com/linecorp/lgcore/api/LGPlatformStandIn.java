// Stand-in for the LINE servers' part of the LINE game SDK and LINE SDK (not available here): a run
// or a test fills it, and the stand-in LGCoreAPI, ApiClient and LineAuthManager answer from it and
// keep here what the app sent them. There is no paid purchase here: a test makes one by calling
// the app's LGCoreListener.onInAppBillingResult itself.
package com.linecorp.lgcore.api;

import android.content.Context;
import android.content.Intent;

import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.LGPushRegisterModel;
import com.linecorp.lgcore.model.LGSendMessageModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.line.android.sdk.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class LGPlatformStandIn {
	// --- What the platform answers with
	// The account that logs in; null: a login fails
	public static LGLoginData account = null;
	// The account's friends, and those of them who play this game
	public static final List<User> friends = new ArrayList<User>();
	public static final List<User> gameFriends = new ArrayList<User>();
	// The notice's appInfo, answered as {"appInfo": appInfo}
	public static JSONObject appInfo = null;
	// The error code getUserDefaultInfo, getMyFriends, getMyGameFriends, sendMessage and postEvent
	// answer with; 0: none
	public static int errorCode = 0;

	// --- What the app did
	// A login succeeded, and no logout or deleteAuthInfo came since
	public static boolean signedIn = false;
	// deleteAuthInfo's argument, one a call (true: LINE login, false: guest login)
	public static final List<Boolean> deletedAuthInfo = new ArrayList<Boolean>();
	public static LGInAppBillingModel lastPurchase = null;
	// The request result handed to sendBillingResult
	public static int billingRequestCode = 0;
	public static int billingResultCode = 0;
	public static Intent billingData = null;
	// Messages and timeline events that were delivered
	public static final List<LGSendMessageModel> sentMessages = new ArrayList<LGSendMessageModel>();
	public static final List<Map<String, Object>> postedEvents = new ArrayList<Map<String, Object>>();
	public static LGPushRegisterModel pushRegister = null;

	// Set by LGCoreAPIFactory.createInstance: the last core API made, and the app's context
	public static LGCoreAPI current = null;
	public static Context appContext = null;

	// The platform ends the game: onGameExit with {"code": code} (131200 offers a retry)
	public static void exitGame(int code) {
		if (current != null && current.mListener != null)
			current.mListener.onGameExit(LGCoreCommand.CMD_EXIT.getCode(),
					(code == 0) ? LGCoreStatus.STAT_SUCCESS.getCode() : LGCoreStatus.STAT_FAILED.getCode(),
					json("code", code), new JSONObject());
	}

	// Empties what was filled and recorded (current and appContext stay)
	public static void reset() {
		account = null;
		friends.clear();
		gameFriends.clear();
		appInfo = null;
		errorCode = 0;
		signedIn = false;
		deletedAuthInfo.clear();
		lastPurchase = null;
		billingRequestCode = 0;
		billingResultCode = 0;
		billingData = null;
		sentMessages.clear();
		postedEvents.clear();
		pushRegister = null;
	}

	static JSONObject json(String key, Object value) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
