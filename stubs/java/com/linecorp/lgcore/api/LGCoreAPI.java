// Stand-in for the LINE game SDK's LGCoreAPI (not available here). Each call answers from what
// LGPlatformStandIn holds (the LINE servers' part), through the listener the app handed over:
// the LGCoreListener of createInstance, or the call's LGChannelAPIListener / Callback. Answers come
// synchronously, except login's: a login screen answers later, so it is posted to the main looper.
// Billing always answers unpaid.
package com.linecorp.lgcore.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.linecorp.lgcore.Callback;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.model.LGGetFriendsRequestModel;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.LGPushRegisterModel;
import com.linecorp.lgcore.model.LGSendMessageModel;
import com.linecorp.lgcore.model.LGUserDefaultInfoModel;
import com.linecorp.lgcore.model.MergeData;

import java.util.ArrayList;
import java.util.List;

import jp.line.android.sdk.model.User;
import jp.line.android.sdk.model.Users;

import org.json.JSONObject;

public class LGCoreAPI {
	// null once disposed: the platform's calls into the game then reach nothing
	LGCoreListener mListener;

	LGCoreAPI(LGCoreListener listener) {
		mListener = listener;
	}

	public void login(Activity activity) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				LGLoginData account = LGPlatformStandIn.account;
				LGPlatformStandIn.signedIn = (account != null);
				if (mListener == null)
					return;
				if (account != null)
					mListener.onGameStart(LGCoreCommand.CMD_LOGIN.getCode(), LGCoreStatus.STAT_SUCCESS.getCode(), account);
				else
					mListener.onGameStart(LGCoreCommand.CMD_LOGIN.getCode(), LGCoreStatus.STAT_FAILED.getCode(), new LGLoginData(null, null, null, null));
			}
		});
	}

	// true: the LINE login's auth info, false: the guest login's
	public void deleteAuthInfo(boolean lineLogin) {
		LGPlatformStandIn.deletedAuthInfo.add(lineLogin);
		LGPlatformStandIn.signedIn = false;
	}

	public void dispose() {
		mListener = null;
	}

	public void pause(Activity activity, boolean flag) {
		if (mListener != null)
			mListener.onGamePause(LGCoreCommand.CMD_PAUSE.getCode(), LGCoreStatus.STAT_SUCCESS.getCode(), new JSONObject(), new JSONObject());
	}

	public void resume(Activity activity) {
		if (mListener != null)
			mListener.onGameResume(LGCoreCommand.CMD_RESUME.getCode(), LGCoreStatus.STAT_SUCCESS.getCode(), new JSONObject(), new JSONObject());
	}

	public void setClientInfoToPush(LGPushRegisterModel model) {
		LGPlatformStandIn.pushRegister = model;
	}

	// The network flag is not used: the notice comes from the holder either way.
	public void showNotice(boolean networkConnected) {
		answerNotice();
	}

	public void getNotice(boolean networkConnected) {
		answerNotice();
	}

	private void answerNotice() {
		if (mListener != null)
			mListener.onNoticeResult(LGCoreCommand.CMD_NOTICE.getCode(), LGCoreStatus.STAT_SUCCESS.getCode(), new JSONObject(),
					LGPlatformStandIn.json("appInfo", LGPlatformStandIn.appInfo));
	}

	public MergeData getUserDefaultInfo(LGUserDefaultInfoModel model, Callback<MergeData> callback) {
		int code = LGPlatformStandIn.errorCode;
		MergeData data = new MergeData(model.txid(), code, message(code));
		callback.call(data);
		return data;
	}

	public Users getMyFriends(LGGetFriendsRequestModel request, LGChannelAPIListener listener) {
		Users users = page(LGPlatformStandIn.friends, request);
		listener.onGetMyFriendsAsyncComplete(status(), message(LGPlatformStandIn.errorCode), orEmpty(users, request));
		return users;
	}

	public Users getMyGameFriends(LGGetFriendsRequestModel request, LGChannelAPIListener listener) {
		Users users = page(LGPlatformStandIn.gameFriends, request);
		listener.onGetMyGameFriendsAsyncComplete(status(), message(LGPlatformStandIn.errorCode), orEmpty(users, request));
		return users;
	}

	public void sendMessage(LGSendMessageModel model, LGChannelAPIListener listener) {
		if (LGPlatformStandIn.errorCode == 0)
			LGPlatformStandIn.sentMessages.add(model);
		listener.onSendMessageAsyncComplete(status(), message(LGPlatformStandIn.errorCode));
	}

	// Always unpaid: the store's purchase is answered as cancelled.
	public void doInAppPurchase(LGInAppBillingModel model) {
		LGPlatformStandIn.lastPurchase = model;
		if (mListener != null)
			mListener.onInAppBillingResult(LGCoreCommand.CMD_PURCHASE.getCode(), LGCoreStatus.STAT_FAILED.getCode(),
					LGPlatformStandIn.json("code", LGCoreErrorCode.LGCORE_ERROR_PURCHASE_APP_STORE_CANCEL.getCode()), new JSONObject());
	}

	public void sendBillingResult(int requestCode, int resultCode, Intent data) {
		LGPlatformStandIn.billingRequestCode = requestCode;
		LGPlatformStandIn.billingResultCode = resultCode;
		LGPlatformStandIn.billingData = data;
	}

	// The held error code, or STAT_SUCCESS when there is none
	private static int status() {
		int code = LGPlatformStandIn.errorCode;
		return (code == 0) ? LGCoreStatus.STAT_SUCCESS.getCode() : code;
	}

	private static String message(int code) {
		return (code == 0) ? "" : "error " + code;
	}

	// One page of friends from the request's start (1-based) and count; null on an error answer.
	// On the last page start + count - 1 == total, also for an empty list (start 1, count 0, total 0).
	private static Users page(List<User> all, LGGetFriendsRequestModel request) {
		if (LGPlatformStandIn.errorCode != 0)
			return null;
		int from = Math.min(Math.max(request.start(), 1) - 1, all.size());
		int to = Math.min(from + Math.max(request.count(), 0), all.size());
		return new Users(new ArrayList<User>(all.subList(from, to)), all.size(), request.start());
	}

	private static Users orEmpty(Users users, LGGetFriendsRequestModel request) {
		return (users != null) ? users : new Users(new ArrayList<User>(), 0, request.start());
	}
}
