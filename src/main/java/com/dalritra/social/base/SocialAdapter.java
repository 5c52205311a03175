/*
 * Defines what every social platform adapter provides: a type number and name, an authenticated
 * flag and a main-adapter flag, plus login, friends, posting, messaging, payment, intent and
 * activity-lifecycle operations. SocialManager holds adapters through this interface. It reads and
 * writes only the two flags, the type and the name, which it saves to a file and restores from it.
 */
package com.dalritra.social.base;

import android.content.Intent;
import android.graphics.Bitmap;

public interface SocialAdapter
{
	/**
	 * SocialManager writes this flag into its saved JSON and sets it back from that file when the
	 * file is loaded.
	 */
	public void setAuthed(boolean isAuth);
	public boolean isAuthed();
	
	/**
	 * SocialManager.getCurrentPlatform returns the first adapter in list order whose flag is true,
	 * so if several are set only the earliest one counts.
	 */
	public void setMainAdapter(boolean isMain);
	public boolean isMainAdapter();
	
	/**
	 * Must return one of the SocialManager type constants, because every lookup by type and the
	 * saved file's type field are matched against this value.
	 */
	public int getType();
	public String getName();
	
	abstract public void login();
	abstract public void logout();
	abstract public void authorize();
	abstract public void localUser();
	abstract public void getFriends();
	
	abstract public void startPostStoryActivity(String storyData);
	abstract public void startPostStoryActivity(String title, String story);
	abstract public void startPostStoryActivity(Bitmap image, String imageName);
	abstract public void startPostStoryActivity(byte[]image, int width, int height, String imageName);
	abstract public void startPostSroryActivity(String imageURL, String linkURL, String message, String caption, String name);

	abstract public void sendMessage(String message, long frendId);
	abstract public void sendMessageExt(String title, String message, String friendFbId, String gameId);
	abstract public void sendMessageExt(String title, String message, String friendFbId, int reason);
	abstract public void sendMessageExt(String message, long targetId, long senderId, int reason);
	abstract public void sendMessageExt(String message, long targetId, long senderId, String imageUrl);
	abstract public void sendImageMessage(String filename1, long targetId, String filename2, int width, int height, String message);
	
	abstract public void sendPaymentInfo(String guid, String productID, String receiptDATA);
	
	abstract public void sendCsEmail(String subject, String body);

	abstract public boolean parserIntent(Intent inIntent);
	abstract public long getIntentSender();
	abstract public String getIntentExtra(String extraName);
	abstract public int getIntentReason();
	abstract public void setIntentReason(int reason);
	abstract public void clearIntentExtra();
	
	abstract public void registerPPI(long ppi);
	abstract public void unregister();
	
	//////////////////////////////////////////////////////////////////////////
	// Activity 처리부분...
	abstract public void onResume();
	abstract public void onPause();
	abstract public void onDestroy();
	abstract public void onNewIntent(Intent intent);
	abstract public void onActivityResult(int requestCode, int resultCode, Intent intent);
}
