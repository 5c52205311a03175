// Stand-in for the LINE game SDK's LGChannelAPIListener (not available here): answers of the
// social calls (messages, profile, friends).
package com.linecorp.lgcore.listener;

import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

public interface LGChannelAPIListener {
	void onSendMessageAsyncComplete(int status, String statusMessage);
	void onGetMyProfileAsyncComplete(int status, String statusMessage, Profile profile);
	void onGetMyFriendsAsyncComplete(int status, String statusMessage, Users users);
	void onGetProfilesAsyncComplete(int status, String statusMessage, Users users);
	void onGetMyGameFriendsAsyncComplete(int status, String statusMessage, Users users);
}
