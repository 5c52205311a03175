/*
 * Implements the social adapter for a guest account that relies on no external service. Login and
 * logout only set the guest platform's authed flag through SocialManager. The local user is
 * identified by the device's Android ID, which is handed to native code. Launch parameters are
 * kept as a sender, a reason and a free key/value map. These are read back through the getIntent*
 * methods and dropped by clearIntentExtra. Outcomes reach the native layer through the native
 * callbacks declared at the end of the class.
 */
package com.dalritra.social.guest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.gof2d.utils.GofUtil;
import com.dalritra.social.base.SocialAdapter;
import com.dalritra.social.base.SocialManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestManager implements SocialAdapter {
	public static final String TAG = "Guest";
	
	public static final String INTENT_KEY_SENDER = "sender";
	public static final String INTENT_KEY_REASON = "reason";

	public static final int TAOBAO_STATUS_NONE = 0;
	public static final int TAOBAO_STATUS_AUTH = 1;
	public static final int TAOBAO_STATUS_BILLING = 2;

	/**
	 * Launch reason and sender, filled from the reason and sender keys in setIntentExtra; both
	 * stay 0 when those keys are absent.
	 */
	private int mIntentReason = 0; // INTENT_KEY_REASON
	private long mIntentSender = 0; // INTENT_KEY_SENDER
	
	// 종류별 관리를 하지않고, 단순 key string, value string 구조로만 한다.
	private Map<String, String> mIntentParams = null;
	
	private String mAppId = "";
	private int mWorkState;
	private Activity mActivity;
	private String IntentReqId = null;
	
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	private long myUsn = -1;
	private String dialogAction = null;
    private Bundle dialogParams = null;
	private boolean pendingPublishReauthorization = false;
	private boolean bIsMainAdapter = false;
	private boolean bIsAuthed = false;
	
	private static final String FeedAction = "feed";
	private static final String RequestAction = "apprequests";

	private String postStr;
	/**
	 * Work-state values for mWorkState; the constructor starts it at StateNone.
	 */
	private static final int StateNone = 0;	// 로그인 상태 아님
	private static final int StateLogIn = 1;	// 로그인 완료
	private static final int StateworkReady = 2;
	private static final int StateWorking = 3; // 로그인 되었고 계속 login 과정 진행중
	private static final int StateLogOut = 4; // Logout 하고 있는 중
	
	private static final List<String> PERMISSIONS =
		    Arrays.asList("publish_actions");

	private static GuestManager fMgr = null;
	private boolean isPushEnabled;
	private boolean isPushRegisted;
	
	public GuestManager(Activity _activity) {
		mActivity = _activity;
		// intent
		mIntentParams = null;
		
		mWorkState = StateNone;
		bIsMainAdapter = false;
		bIsAuthed = false;
	}

	@Override
	public void login() {
		MyLog.d(TAG, "Java LOGIN ..");
		// Records the authed state through SocialManager, keyed by this adapter's platform type,
		// rather than writing bIsAuthed directly.
		SocialManager.setAuthed(getType(), true);
	}

	@Override
	public void logout() {
		MyLog.d(TAG, "Java LOGOUT ..");
		SocialManager.setAuthed(getType(), false);
	}
	
	@Override
	public void localUser() {
		// ANDROID_ID serves as the guest identity; it goes to native code as the string argument
		// of onLocalUserResult, with the success flag set to true.
		String tm_device = Settings.Secure.getString(mActivity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
		onLocalUserResult(true, tm_device);
	}

	@Override
	public void getFriends() {}
	
	public void postFeed(String inText) {
	}
	public void postFeed(String inText, String imgUrl) {
		
	}
	
	public void postFeed(String name, String caption, String desc, String img_url, String link) {
	}
	
	@Override
    public void sendMessageExt(String inMsg, long inTargetUsn, long inSourceUsn, String inExtra) {
		// do nothing
	}
	
	@Override
	public void sendMessageExt(String inMsg, long inTargetUsn, long inSourceUsn, int inReason) {
		// do nothing
    }
	@Override
	public void sendMessageExt(String inMsg, String inTargetMID, String inSourceMID,	String inExtra) {
        // do nothing
    }

    @Override
    public void sendMessageExt(String inMsg, String inTargetMID, String inSourceMID, int inReason) {
        // do nothing
    }

    @Override
    public void sendMessage(String inMsg, long inUsn) {
        sendMessageExtImpl(inMsg, inUsn, null);
    }
    
	void sendMessageExtImpl(String inMsg, long inTargetUsn, String extStr) {
	}
    
	@Override
	public void sendImageMessage(String inMsg, long inTargetUsn, String inUrl,	int inImgW, int inImgH, String inTempId) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public long getIntentSender() {

		return mIntentSender;
	}

	@Override
	public int getIntentReason() {
		
		return mIntentReason;
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void setIntentReason(int in_reason) {
		mIntentReason =  in_reason;
	}
	
	@Override
	public String getIntentExtra(String in_key) {

		// A missing key and a null map both return "", never null, so callers cannot tell an
		// absent key from an empty value.
		String val = null;
		
		if (mIntentParams != null) {
			val = mIntentParams.get(in_key);
			if (val != null)
				return val;			
		}

		return "";
	}
	
	/**
	 * Parses a query-style string such as "sender=42&reason=3&room=7": sender goes to
	 * mIntentSender (42) and reason to mIntentReason (3). Every other pair, here room=7, goes into
	 * the map, which is created on first use. Pieces that do not split into exactly two parts on
	 * "=", such as "a=b=c" or "flag", are skipped, and a repeated key keeps its last value.
	 */
	private void setIntentExtra(String keyStr) { // Extra data set;
		
		if (null != keyStr && keyStr.length() >= 1 ) {
			
			String data[] = keyStr.split("&");

			for (int i = 0; i < data.length; i++) {
				String param[] = data[i].split("=");
				if ( param.length == 2 ) {
					// A sender or reason value that is not a number throws NumberFormatException
					// out of this method, and the pairs parsed before it stay applied.
					if ( param[0].compareTo(INTENT_KEY_SENDER) == 0)
						mIntentSender = Long.parseLong(param[1]);
					else if (param[0].compareTo(INTENT_KEY_REASON) == 0)
						mIntentReason = Integer.parseInt(param[1]);
					else {
						if ( mIntentParams == null )
							mIntentParams = new HashMap<String, String>();
						mIntentParams.put(param[0], param[1]);
					}
				}
			}
		}
	}
	
	@Override
	public void clearIntentExtra() {

		// Setting the map to null afterwards makes getIntentExtra return "" for every key until
		// setIntentExtra creates a new map.
		if (mIntentParams != null)
			mIntentParams.clear();
		mIntentParams = null;
	}

	/**
	 * Only the request_ids parameter has a lasting effect here: ref and app_request_type are just
	 * logged. The return value is false on every path, including an intent with no data URI.
	 */
	@Override
	public boolean parserIntent(Intent activityIntent) {
		MyLog.d(TAG, "parserIntent Taobao===============================");
		boolean res = false;
		Uri data = null;
		data = activityIntent.getData();
		MyLog.d(TAG, "dat=" + data);
		if (data == null) {
			return res;
		}
		String reqIDs = data.getQueryParameter("request_ids");
		if (reqIDs != null) {
			String graphRequestIDForSendingUser = null;
			String[] splitReq = null;
			splitReq = reqIDs.split(",");
			// Takes the last comma-separated ID: for "11,22,33" that is 33. Because String.split
			// drops trailing empty strings, "11,22," gives 22.
			graphRequestIDForSendingUser = splitReq[splitReq.length - 1];
			String ref = data.getQueryParameter("ref");
			String req_type = data.getQueryParameter("app_request_type");
			MyLog.d(TAG, "ref=" + ref);
			MyLog.d(TAG, "req_type=" + req_type);
			MyLog.d(TAG, "graphRequestIDForSendingUser=" + graphRequestIDForSendingUser);
			IntentReqId = graphRequestIDForSendingUser;
		}
		return res;
	}
	
	public String getTaobaoSDKVersion() {
		return "1.5";
	}
	
	@Override
	public void unregister() {
		
	}
	
	@Override
	public void sendPaymentInfo(String inPlatform, String inPrice, String inCurrency) {
		// do nothing
	}

	@Override
	public void startPostStoryActivity(Bitmap bitmap, String postStr) {
		
	}

	@Override
	public void startPostStoryActivity(String uri, String postStr) {
		
	}

	@Override
	public void startPostStoryActivity(byte[] image, int w, int h, String postStr) {
		// Only the text is forwarded, with an empty image URL; the image bytes and their size are
		// not passed on.
		postFeed(postStr, "");
	}

	@Override
	public void startPostStoryActivity(String postStr) {
		
	}
	
	@Override
	public void startPostSroryActivity(String name, String caption, String desc, String img_url, String link) {
		
	}
	
	
	@Override
	public void sendCsEmail(String inAddr, String inBody) {
		String title = "Support Mail";
		// Sends with a fixed "Support Mail" subject; the address and the body come from the
		// caller.
		GofUtil.SendMail(mActivity, inAddr, title, inBody);
	}
	
	@Override
	public void registerPPI(long inUsn) {
		
	}
	
	@Override
	public void authorize() {

	}

	@Override
	public int getType() {
		// Login and logout use this platform type as the SocialManager key for this adapter's
		// authed flag.
		return SocialManager.SocialPlatform_Guest;
	}

	@Override
	public boolean isAuthed() {
		return bIsAuthed;
	}
	
	@Override
	public void setAuthed(boolean isAuthed) {
		bIsAuthed = isAuthed;		
	}

	@Override	
	public boolean isMainAdapter() {

		return bIsMainAdapter;
	}
	
	@Override
	public void setMainAdapter(boolean isMain) {

		bIsMainAdapter = isMain;
	}
	
	@Override
	public String getName() {
		return "guest";
	}
	
	@Override
	public void onResume() {}
	@Override
	public void onPause() {}
	@Override
	public void onDestroy() {}
	
	/**
	 * Builds JSON text with "status" set to errorCode and "message" set to msg; for (0, "ok") it
	 * holds status 0 and message ok. A null msg leaves the message key out, and a JSONException
	 * makes the result the empty string.
	 */
	String makeJsonStrWithLoginResult(int errorCode, String msg) {
		String retStr = "";
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("status", errorCode);
			jObj.put("message", msg);
			retStr = jObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retStr;
	}
	

	/**
	 * Declared native, so their bodies live in a native library. Only onLocalUserResult is called
	 * in this class, and it carries the device ID in its string argument.
	 */
	private native void onLoginResult(boolean inResult, String inErrorMsg);
	private native void onLogoutResult(boolean inResult, String inErrorMsg);
	private native void onRegisterResult(boolean inResult, String inErrorMsg);
	private native void onFriendsResult(boolean inResult, String inJsonStr);
	private native void onLocalUserResult(boolean inResult, String inErrorMsg);
	private native void onSendMessageResult(boolean inResult, String inErrorMsg);
	private native void onSendImageLinkResult(boolean inResult, String inErrorMsg);
	private native void onStartPostResult(boolean inResult, String inErrorMsg);
	public native void onPostStoryResult(boolean inResult, String inErrorMsg);

}
