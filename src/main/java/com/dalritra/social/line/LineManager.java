/*
 * Adapts the LINE game SDK to the app's SocialAdapter interface. Login, profile, friend lists,
 * messages and timeline posts are forwarded to native callbacks as a success flag plus a JSON or
 * plain string. The constructor registers start, restart, pause and channel listeners on the
 * LineSdkManager singleton, and those listeners are where most results arrive. Friends are fetched
 * by a self-continuing paged chain: first all friends, then game friends, then the two sets are
 * merged into played and unplayed lists. Callbacks share mutable state with the request methods:
 * the friend lists, the paging cursors, the profile with its fallback copy, and the
 * login-in-progress flag.
 */
package com.dalritra.social.line;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.gof2d.utils.GofDialog;
import com.dalritra.line.LineGrowthyManager;
import com.dalritra.line.LineSdkManager;
import com.dalritra.social.base.SocialAdapter;
import com.dalritra.social.base.SocialManager;
import com.dalritra.util.CallBack;
import com.linecorp.LGHWAL.FunterStartupActivity;
import com.linecorp.lgcore.api.LGCoreAPI;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.model.LGGetFriendsRequestModel;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.LGSendMessageModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.line.android.sdk.LineSdkContextManager;
import jp.line.android.sdk.api.ApiClient;
import jp.line.android.sdk.api.ApiRequestFuture;
import jp.line.android.sdk.api.ApiRequestFutureListener;
import jp.line.android.sdk.login.LineAuthManager;
import jp.line.android.sdk.model.PostEventResult;
import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.User;
import jp.line.android.sdk.model.Users;
import jp.naver.common.android.notice.AbstractLineNoticeListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineManager implements SocialAdapter {
    public static final String appID = "";
    /**
     * Page size for both friend requests. After each non-final page, the matching 1-based cursor
     * advances by exactly this amount.
     */
    private final int FRIEND_COUNT = 500;

    private final Activity mActivity;
    /**
     * This flag and bIsAuthed change only through their setters; a successful login reports
     * through SocialManager.setAuthed instead.
     */
    private boolean bIsMainAdapter;
    private boolean bIsAuthed;
    private int mIntentReason;
    private long mIntentSender;
    /**
     * Set by login(). Cleared by onGameStart, onGamePause, logout and the restart handler. It
     * blocks a second SDK login and decides whether a restart is reported as a failed login or as
     * a forced logout.
     */
    private boolean isLoginProgress;

    /**
     * innerFriendList collects game friends, tmpOutterFriendList collects every friend page, and
     * outterFriendList is tmp minus inner. All three are emptied at the start of getFriends and
     * again after a successful result.
     */
    private List<User> innerFriendList;
    private List<User> tmpOutterFriendList;
    private List<User> outterFriendList;

    /**
     * 1-based start indexes for the two paged requests. They reset to 1 only when a pass reaches
     * its last page, so each new getFriends pass depends on them already being 1.
     */
    private int friendListStart = 1;
    private int sameChannelFriendListStart = 1;
    private int outterFriendUSN = 1;
    /**
     * Users returned synchronously by the request calls. A callback that reports a non-token
     * failure reuses these instead of its own argument.
     */
    private Users cachedOutterUsers = null;
    private Users cachedInnerUsers = null;
    /**
     * myProfile is the profile currently reported. cachedMyProfile is the last one obtained
     * successfully and replaces myProfile when a profile request fails.
     */
    private Profile myProfile = null;
    private Profile cachedMyProfile = null;

    private final int POST_TO_CHANNEL = 1341301715;
    private final int CHANNEL_ID = 1398312369;
    /**
     * Compared against callback status codes. On a match, the friends or profile callback reports
     * the literal string "TOKEN_EXPIRED_ERROR" instead of JSON and stops.
     */
    private final int TOKEN_EXPIRED_ERROR = 26000;
    private final String LINE_MESSAGE_EVENTTYPE = "";
    private final String LINE_MESSAGE_TEMPLATE_NAME = "template_test";
    
    /**
     * Only the ordinals are used, compared against the int loginType in unregister, so reordering
     * these constants changes which auth info gets deleted.
     */
    public enum LOGIN_TYPE {
        line,
        guest,
        others,
        unknown
    };
    private int loginType;

    private LGCoreAPI lgCoreAPI = null;
    private String userId = null;
    /**
     * Mirrored into LineSdkManager with setLoginData on successful login, and cleared in both
     * places by logout and unregister.
     */
    private LGLoginData lgLoginData = null;
    
    private AbstractLineNoticeListener lineNListener;

    /**
     * Receives the result of the timeline postEvent in startPostStoryActivity. Only the SUCCESS
     * status reports true, and the result string is always empty.
     */
    private ApiRequestFutureListener<PostEventResult> apiRequestPostTimeLineFutureListener = new ApiRequestFutureListener<PostEventResult>() {
    	@Override
	     public void requestComplete(ApiRequestFuture<PostEventResult> future) {
    		MyLog.d("[Social Line] postEvent PostTimeLine listener. future = "+ future.toString());
    		
	         switch (future.getStatus()) {
	           case SUCCESS:
		           onStartPostResult(true, "");
	           break;
	           
	           default:
	        		   onStartPostResult(false, "");
	           break;
	         }
	     }
	   };

    /**
     * A single listener instance, passed both to LineSdkManager and to every lgCoreAPI request, so
     * all channel results for this adapter come through here.
     */
    private LGChannelAPIListener lgChannelAPIListener = new LGChannelAPIListener() {

		@Override
		public void onSendMessageAsyncComplete(int status, String statusMessage) {
			MyLog.d("[Social Line] onSendMessageAsyncComplete status:"+status+", statusMessage:"+statusMessage);
			if(status == LGCoreStatus.STAT_SUCCESS.getCode()){
				onSendMessageResult(true, "");
			} else {
				// Failures are labelled with the login command code and wrapped into a
				// status/message/command JSON for the native side.
				String jsonMsg = makeJsonStrWithLoginResult(status, statusMessage, LGCoreCommand.CMD_LOGIN.getCode());
				onSendMessageResult(false, jsonMsg);
			}		
		 }
		
		@Override
		public void onGetMyProfileAsyncComplete(int status,
				String statusMessage, Profile in_myProfile) {
			MyLog.d("[Social Line] onGetMyProfileAsyncComplete status:"+status+", statusMessage:"+statusMessage);
	         
			// On success both copies are updated, so a later failed request can still fall back to
			// this profile.
			if(status == LGCoreStatus.STAT_SUCCESS.getCode()){
				MyLog.d("[Social Line] onGetMyProfileAsyncComplete SUCCESS");
				myProfile = in_myProfile;
				cachedMyProfile = in_myProfile;
				MyLog.d("[Social Line] Profile = " +  myProfile.toString());
	         } else {
	        		// Token expiry returns before any profile is touched or parsed, so the caller
	        		// gets the marker string rather than stale data.
	        		if(status == TOKEN_EXPIRED_ERROR){
	        			MyLog.d("[Social Line] onGetMyProfileAsyncComplete TOKEN EXPIRED ERROR");
		        		 onLocalUserResult(false, "TOKEN_EXPIRED_ERROR");
		        		 return;
	        		}
	        		
	        		MyLog.d("[Social Line] onGetMyProfileAsyncComplete FAILED");
	        		myProfile = cachedMyProfile;
	        		MyLog.d("[Social Line] CachedProfile = " +  myProfile.toString());
	        	}
			 
			// Both the success path and the fallback path end here; parseMyProfile returns null
			// only if a JSONException occurs.
			JSONObject json = parseMyProfile(myProfile);
			if(json != null){
				onLocalUserResult(true, json.toString());
			} else {
				onLocalUserResult(false, "");
			}	         
		}

	     @Override
	     public void onGetMyFriendsAsyncComplete(int status, String statusMessage,
	                                             Users friendsList) {
		    Users useUsers = null;	     
	    	MyLog.d("[Social Line] onGetMyFriendsAsyncComplete status:"+status+", statusMessage:"+statusMessage);
	    	MyLog.d("[Social Line] friendsList:"+ friendsList.toString());
	        // Non-success statuses other than token expiry fall back to the Users that
	        // getMyFriends returned synchronously.
	        if(status == LGCoreStatus.STAT_SUCCESS.getCode()){
	        	useUsers = friendsList;
	        } else {
	        	if(status == TOKEN_EXPIRED_ERROR){
	        		MyLog.d("[Social Line] onGetMyFriendsAsyncComplete TOKEN EXPIRED ERROR");
	        		 onFriendsResult(false, "TOKEN_EXPIRED_ERROR");
	        		 return;
	        	}
	        	
	        	MyLog.d("[Social Line] onGetMyFriendsAsyncComplete error");	        		
	        	useUsers = cachedOutterUsers;
	        }

	         // A null here, for example a failed request with no synchronous result, ends the
	         // chain with an error JSON tagged with command 100.
	         if(useUsers != null){
	        	 tmpOutterFriendList.addAll(useUsers.userList);
	        	 MyLog.d("[Social Line] tmpOutterFriendList.size() =  " +  tmpOutterFriendList.size());
	        	 
	        	 
	        	 int countUser = useUsers.count;
	        	 int total = useUsers.total;
	        	 int start = useUsers.start;
	        	 // The page is the last one when its final index equals total. Example with total
	        	 // 1200: start 1 and count 500 gives 500; start 501 gives 1000; start 1001 and
	        	 // count 200 gives 1200, which ends the friend phase and starts the game-friend
	        	 // phase.
	        	 if(total == (start + countUser - 1)){
	        		 friendListStart = 1;
	        		 getSameChannelFriends();
		          } else {
		        	  // Advances by the fixed page size rather than by count, then issues the next
		        	  // request, whose answer re-enters this callback.
		        	  friendListStart = friendListStart + FRIEND_COUNT;
		        	  getFriendsImpl();
		          }
	         } else {
	        	 MyLog.d("[Social Line] onGetMyFriendsAsyncComplete users is null");
	             String errorJson = makeJsonStrWithLoginResult(status, statusMessage, 100);
	             onFriendsResult(false, errorJson);
	         }
	     }
	     
		@Override
		public void onGetProfilesAsyncComplete(int arg0, String arg1,
				Users arg2) {
			
		} 

		@Override
		public void onGetMyGameFriendsAsyncComplete(int status, String statusMessage, Users friendsList) {            	
			Users useUsers = null;
			MyLog.d("[Social Line] onGetMyGameFriendsAsyncComplete status:"+status+", statusMessage:"+statusMessage);
			MyLog.d("[Social Line] friendsList: "+ friendsList.toString());
			
			// Mirrors the friend-phase handling, but falls back to the Users returned by
			// getMyGameFriends.
			if(status == LGCoreStatus.STAT_SUCCESS.getCode()){
				useUsers = friendsList;
			} else {
				if(status == TOKEN_EXPIRED_ERROR){
				 	MyLog.d("[Social Line] onGetMyGameFriendsAsyncComplete TOKEN EXPIRED ERROR");
		        	onFriendsResult(false, "TOKEN_EXPIRED_ERROR");
		        	return;
		        }
				useUsers = cachedInnerUsers;
			}
		
			if(useUsers != null){            		
				innerFriendList.addAll(useUsers.userList);
				MyLog.d("[Social Line] innerFriendList.size() =  " +  innerFriendList.size());		
				
				int countUser = useUsers.count;
				int total = useUsers.total;
				int start = useUsers.start;
				 // Same last-page test as the friend phase. Only after the final game-friend page
				 // is the full inner list available for the merge below.
				 if(total == (start + countUser - 1)){
				 	   sameChannelFriendListStart = 1;
					 	MyLog.d("[Social Line] Before remove innerFriendList.size() =  " +  innerFriendList.size());
					 	MyLog.d("[Social Line] Before remove tmpOutterFriendList.size() =  " +  tmpOutterFriendList.size());
					 // Keeps each friend whose mid matches no game friend. This is a nested scan,
					 // so the cost is outer size times inner size; for example, 1200 friends
					 // against 300 game friends takes up to 360000 comparisons.
					 for(User outterUser : tmpOutterFriendList){
						boolean find = false;
						for(User innerUser : innerFriendList){
							 if (innerUser.mid.equals(outterUser.mid)) {
								 find = true;
								 break;
							 }
						}			
						
						if(!find){
							outterFriendList.add(outterUser);
						}
					}			
					MyLog.d("[Social Line] After remove innerFriendList.size() =  " +  innerFriendList.size());
				 	MyLog.d("[Social Line] After remove tmpOutterFriendList.size() =  " +  tmpOutterFriendList.size());
				 	MyLog.d("[Social Line] After remove outterFriendList.size() =  " +  outterFriendList.size());
					MyLog.d("[Social Line] After remove innerFriendList = " + innerFriendList.size());
				
					// Result shape: {"playedList":[...],"unplayedList":[...]}, where each entry
					// has mid, displayName and pictureUrl.
					JSONObject json = new JSONObject();
					try {
						JSONArray innerjarray = new JSONArray();
						for(User user  : innerFriendList) {
							JSONObject jarrobj = new JSONObject();
							jarrobj.put("mid", user.mid);
							jarrobj.put("displayName", ReplaceEmoji(user.displayName));
							String picUrl = user.pictureUrl;
							// A non-empty picture URL gets "/small" appended, so "p/abc" becomes
							// "p/abc/small"; an empty URL stays empty.
							if(!picUrl.isEmpty()){
								picUrl+="/small";
							}
							jarrobj.put("pictureUrl", picUrl);
							innerjarray.put(jarrobj);
							MyLog.d("[Social Line] innerjarray jarrobj = " + jarrobj.toString());
						}
						json.put("playedList", innerjarray);

						JSONArray outterjarray = new JSONArray();
						for(User user  : outterFriendList) {
							JSONObject jarrobj = new JSONObject();
							jarrobj.put("mid", user.mid);
							jarrobj.put("displayName", ReplaceEmoji(user.displayName));
							String picUrl = user.pictureUrl;
							if(!picUrl.isEmpty()){
								picUrl+="/small";
							}
							jarrobj.put("pictureUrl", picUrl);
							outterjarray.put(jarrobj);
							MyLog.d("[Social Line] outterjarray jarrobj = " + jarrobj.toString());
						}
						json.put("unplayedList", outterjarray);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The lists are cleared before reporting, so a new getFriends call started
					// from the native callback begins with empty lists.
					innerFriendList.clear();
					outterFriendList.clear();
					tmpOutterFriendList.clear();
					onFriendsResult(true, json.toString());

				 } else {
					sameChannelFriendListStart = sameChannelFriendListStart + FRIEND_COUNT;
					getSameChannelFriends();
				 }		
			 } else {
				 MyLog.d("[Social Line] onGetMyGameFriendsAsyncComplete users is null");
				 onFriendsResult(false, "");
			 }
		}


	};

    /**
     * Order matters here: the SDK context is initialized first, and every listener is registered
     * before any login can be started through login().
     */
    public LineManager(Activity activity) {
        mActivity = activity;
        LineSdkContextManager.initialize(mActivity);
        bIsMainAdapter = false;
        bIsAuthed = false;
        innerFriendList = new ArrayList<User>();
        tmpOutterFriendList = new ArrayList<User>();
        outterFriendList = new ArrayList<User>();

        // The core API comes from the LineSdkManager singleton, so login, friend and message calls
        // share its session.
        lgCoreAPI = LineSdkManager.getInstance(activity).getLGCore();
        LANInit();
        
        LineSdkManager.getInstance(activity).setActivity(mActivity);
        LineSdkManager.getInstance(activity).setOnGameStartListener(new LineSdkManager.LineOnGameStartListener() {
            @Override
            public void onGameStart(int command, int status, LGLoginData loginData) {
            	MyLog.d("[Social Line] onGameStart is called. command:" +command+ ", status:" + status);
            	MyLog.d("[Social Line] onGameStart is called. LGLoginData:" + loginData.toString());
            	
            	// Only the login command is handled. isLoginProgress is still cleared below for
            	// any command or status.
            	if (command == LGCoreCommand.CMD_LOGIN.getCode()) {
                	if(status == LGCoreStatus.STAT_SUCCESS.getCode()){
                		MyLog.d("[Social Line] Login SUCCESS. ");

                        // The mid saved here is what GetUserId returns; the Growthy manager is
                        // initialized and started with the same mid.
                        userId = loginData.profile().mid;
                        
                        LineGrowthyManager.getInstance().initializeAfterLogin(loginData.profile().mid, loginData.loginType());
                        LineGrowthyManager.getInstance().start();
                        loginType = loginData.loginType();
                        lgLoginData = loginData;

                        // The login JSON holds the verify token, the game server host and port,
                        // and the other server addresses.
                        JSONObject json = new JSONObject();
                        try {
                        	json.put("verifyToken", loginData.verifyToken());

                        	// The address is split at its last ':' or, failing that, its last '|',
                        	// and only when that index exceeds 6. Example: "abcdefgh:9000" has ':'
                        	// at 8, giving host "abcdefgh" and port "9000". With a separator at
                        	// index 6 or lower, neither key is written.
                        	int pos = loginData.serverAddress().GAMESERVER_ADDRESS.lastIndexOf(":");
                        	int pos2 = loginData.serverAddress().GAMESERVER_ADDRESS.lastIndexOf("|");
                        	if(pos > 6){						
                        		json.put("GAMESERVER_ADDRESS", loginData.serverAddress().GAMESERVER_ADDRESS.substring(0, pos));
                        		json.put("GAMESERVER_PORT", loginData.serverAddress().GAMESERVER_ADDRESS.substring(pos + 1));
                        	} else if(pos2 > 6){
                        		json.put("GAMESERVER_ADDRESS", loginData.serverAddress().GAMESERVER_ADDRESS.substring(0, pos2));
                        		json.put("GAMESERVER_PORT", loginData.serverAddress().GAMESERVER_ADDRESS.substring(pos2 + 1));
                        	}


                        	JSONObject jsonServer = new JSONObject();
                        	jsonServer.put("BILLINGWSERVER_ADDRESS", loginData.serverAddress().BILLINGWSERVER_ADDRESS);
                        	jsonServer.put("CDNSERVER_ADDRESS", loginData.serverAddress().CDNSERVER_ADDRESS);
                        	jsonServer.put("GUESTAUTHSERVER_ADDRESS", loginData.serverAddress().GUESTAUTHSERVER_ADDRESS);
                        	jsonServer.put("HTTPS_SERVER_ADDRESS", loginData.serverAddress().HTTPS_SERVER_ADDRESS);
                        	jsonServer.put("LGPROXYSERVER_ADDRESS", loginData.serverAddress().LGPROXYSERVER_ADDRESS);
                        	jsonServer.put("PUSH_SERVER_ADDRESS", loginData.serverAddress().PUSH_SERVER_ADDRESS);
                        	jsonServer.put("SCCSERVER_ADDRESS", loginData.serverAddress().SCCSERVER_ADDRESS);

                        	// The nested server object is stored as a JSON string, not an object,
                        	// so the receiver must parse it a second time.
                        	json.put("serverAddress", jsonServer.toString());
                        } catch (JSONException e) {
                        	e.printStackTrace();
                        }

                        SocialManager.setAuthed(getType(), true);
                        myProfile = loginData.profile();
                        cachedMyProfile = myProfile;
                        MyLog.d("MyUserDisplayName: "+ ReplaceEmoji(myProfile.displayName));                        
                        // OnError is registered again on every successful login, because it
                        // unregisters itself after it fires once.
                        LineSdkManager.getInstance(mActivity).SetOnError(OnError);
                        	
                        // Login data must reach LineSdkManager before
                        // requestGetUserInfoOnlyVerify, which follows it.
                        LineSdkManager.getInstance(mActivity).setLoginData(lgLoginData);
                            
                        LineSdkManager.getInstance(mActivity).requestGetUserInfoOnlyVerify();
                        // The native login result is sent before push client info is set.
                        onLoginResult(true, json.toString());
				        LineSdkManager.getInstance(mActivity).setClientInfoToPush();
	    		  	} else {
		        		MyLog.d("[Social Line] Login CANCELED or FAIL");
		        		onLoginResult(false,makeJsonStrWithLoginResult(status, "login fail"));
			        }
            	} 
            	isLoginProgress = false;	                	
            }
		  });

			LineSdkManager.getInstance(mActivity).setOnGameRestartListener(new LineSdkManager.LineOnGameRestartListener() {
			 @Override
			 public void onGameRestart(int command, int status, JSONObject errJson, JSONObject rstData) {
				 MyLog.d("[Social Line] onGameRestart is called. command:" + command
																			  + ", status:" + status+""
						                                                      + rstData.toString()
						                                                      + ", error:" + errJson.toString());
						// msg becomes a status/message/command JSON, using the error's "msg" when
						// present and "Restart" otherwise. It stays empty if reading "msg" throws.
						String msg = "";
						try {
							if(errJson.has("msg"))
							msg = makeJsonStrWithLoginResult(status+"", errJson.getString("msg"), String.valueOf(command));
			    	  	else msg = makeJsonStrWithLoginResult(status+"", "Restart", String.valueOf(command));

			    	  	} catch (JSONException e) {
			    	  		e.printStackTrace();
			    	  	}

				        // During a login attempt, a restart is reported as a failed login.
				        // Otherwise, a non-zero status forces a logout with the raw error JSON.
				        if(isLoginProgress){ 
				        	onLoginResult(false,msg);
				            isLoginProgress = false;
				        }
				        else if(status != 0) {
				        	forceLogout(status, errJson.toString());
				        }

				        // When login info has been updated, stored auth info is deleted through
				        // unregister. This happens in addition to the report above.
				        if (command == LGCoreCommand.CMD_LOGIN.getCode() && status == LGCoreStatus.STAT_UPDATED_LOGIN_INFO.getCode()) {
				        	MyLog.d("[Social Line] Restart1. User login info was updated(Expired your accessToken)");
				        	unregister();
				        }
				        else if (command == LGCoreCommand.CMD_LOGIN.getCode() && status == LGCoreStatus.STAT_REFRESH_APP_INFO.getCode()) {
				        }
			 }
		 });
	
			LineSdkManager.getInstance(mActivity).setOnGamePauseListener(new LineSdkManager.LineOnGamePauseListener() {
				 @Override
				 public void onGamePause(int command, int status, JSONObject errJson, JSONObject rstData) {
					 MyLog.d("[Social Line] onGamePause is called. command:" + command
				                                              + ", status:" + status+""
			                                                  + rstData.toString()
			                                                  + ", error:" + errJson.toString());
					// A pause only releases the login guard; no result is reported to the native
					// side.
					isLoginProgress = false;
				 }
			 });
	     
	     LineSdkManager.getInstance(mActivity).setLGChannelAPIListener(lgChannelAPIListener);
    }

    private void LANInit() {
        MyLog.d("");
    }

    @Override
    public void authorize() {
    }
    
    /**
     * Asks LineSdkManager to verify the user again. Failures reported through the OnError callback
     * lead to forceLogout.
     */
    public void authCheck(){
    	LineSdkManager.getInstance(mActivity).requestGetUserInfoOnlyVerify();
    }

    @Override
    public void login() {
        MyLog.d("[Social Line] start login");
		// Guards against overlapping logins. The flag is set after the call and is normally
		// cleared by onGameStart, onGamePause or onGameRestart.
		if(!isLoginProgress) {
		    lgCoreAPI.login(mActivity);
		    isLoginProgress = true;        
		}
    }

    /**
     * Logs out of the SDK auth manager, marks the platform unauthenticated and drops the stored
     * login data.
     */
    @Override
    public void logout() {
        MyLog.d("[Social Line] call logout");
        LineAuthManager authManager = LineSdkContextManager.getSdkContext().getAuthManager();
        authManager.logout();
        SocialManager.setAuthed(getType(), false);
		// A logout result is reported to the native side only when a login was still in progress.
		if(isLoginProgress) {			
			onLogoutResult(true, "");
		}
		
	   isLoginProgress = false;

       lgLoginData = null;
       LineSdkManager.getInstance(mActivity).setLoginData(null);
    }
    
    @Override
    public void unregister() {
        
        // LINE logins call deleteAuthInfo(true) and guest logins call deleteAuthInfo(false); any
        // other type deletes nothing, but the login data is still cleared.
        if (loginType == LOGIN_TYPE.line.ordinal()) {
            lgCoreAPI.deleteAuthInfo(true);
        }
        else if (loginType == LOGIN_TYPE.guest.ordinal()) {
            lgCoreAPI.deleteAuthInfo(false);
        }
        
        lgLoginData = null;
        LineSdkManager.getInstance(mActivity).setLoginData(null);
    }
    
    /**
     * Answers from the profile held in memory, without a network request, so it needs myProfile
     * from a successful login.
     */
    @Override
    public void localUser() {
        MyLog.d("[Social Line] call localUser");
        JSONObject json = parseMyProfile(myProfile);
        if(json != null){
        	onLocalUserResult(true, ReplaceEmoji(json.toString()));
        } else {
        	onLocalUserResult(false, "");
        }
    }

    /**
     * Starts a full friend pass. The result arrives later through onFriendsResult, after every
     * friend page and every game-friend page has been received.
     */
    @Override
    public void getFriends() {
        MyLog.d("[Social Line] getFriends");
        innerFriendList.clear();
        tmpOutterFriendList.clear();
        outterFriendList.clear();
        getFriendsImpl();
    }

	
    private void getFriendsImpl() {

        MyLog.d("[Social Line] getFriendsImpl");                            

        LGGetFriendsRequestModel lgGetFriendsRequestModel;
     			
        // Requests one page starting at friendListStart. Both the data and the callback go through
        // lgChannelAPIListener, which decides whether to continue.
        lgGetFriendsRequestModel = LGGetFriendsRequestModel.create(friendListStart, FRIEND_COUNT);
		cachedOutterUsers = null;
		// The return value is kept so that onGetMyFriendsAsyncComplete can use it when the
		// callback reports a failure.
		cachedOutterUsers = lgCoreAPI.getMyFriends(lgGetFriendsRequestModel, lgChannelAPIListener);
		if(cachedOutterUsers != null) {
			MyLog.d("[Social Line] getFriendsImpl. cachedOutterUsers = " + cachedOutterUsers.toString());
		}
	}
 
    /**
     * Second phase of the chain. It is called only from the friend callback after the last friend
     * page, and it pages with its own cursor.
     */
    private void getSameChannelFriends() {

        MyLog.d("[Social Line] getSameChannelFriends");

        LGGetFriendsRequestModel lgGetFriendsRequestModel2 = LGGetFriendsRequestModel.create(sameChannelFriendListStart, FRIEND_COUNT);
        cachedInnerUsers = null;
        cachedInnerUsers = lgCoreAPI.getMyGameFriends(lgGetFriendsRequestModel2, lgChannelAPIListener);
        if(cachedInnerUsers != null){
        	MyLog.d("[Social Line] getSameChannelFriends. cachedInnerUsers = " + cachedInnerUsers.toString());
        }
    }
    
    @Override
	public void sendMessageExt(String inMsg, long inTargetUsn, long inSourceUsn, int inReason) {

      }

    @Override
    public void sendMessageExt(String inMsg, long inTargetUsn, long inSourceUsn, String inExtra){
    	// The numeric target is passed on as its decimal string, for example 42 becomes "42".
    	sendMessageExtImpl(inMsg, Long.toString(inTargetUsn), inExtra);
    }
    
	@Override
	public void sendMessageExt(String inMsg, String inTargetMID, String inSourceMID, int inReason) {

	 }

	 @Override
	 public void sendMessageExt(String inMsg, String inTargetMID, String inSourceMID, String inExtra){
		 sendMessageExtImpl(inMsg, inTargetMID, inExtra);
	 }
	   /**
	    * Sends a template message to one user. extStr supplies the template id and an optional
	    * owner, and the outcome returns through onSendMessageAsyncComplete.
	    */
	   void sendMessageExtImpl(String inMsg, String inTargetUsn, String extStr) {
        MyLog.d("[Social Line] sendMessageExt");
        MyLog.d("[Social Line] sendMessageExt. inTargetUsn = "+inTargetUsn);
        MyLog.d("[Social Line] sendMessageExt. extStr = "+extStr);
        
        String ex;
        String templateID = "";
        String owner = "";
		// extStr is a '&'-separated list of key=value pairs. Example: "template_id=t1&owner=u9"
		// yields templateID "t1" and owner "u9". A key is matched anywhere inside a pair.
		String[] extStrs = extStr.split("&");
		for(int i=0;i<extStrs.length;i++)
		{
			ex = extStrs[i];
			if(ex.indexOf("reason=") != -1) {
				extStrs[i].split("=");
			}
			if(ex.indexOf("template_id=") != -1) {
				// Takes the text between the first and second '='. The -1 limit keeps a trailing
				// empty value, so "template_id=" gives "" instead of throwing.
				templateID = extStrs[i].split("=", -1)[1];
			}
			if(ex.indexOf("owner=") != -1) {
				owner = extStrs[i].split("=", -1)[1];
			}

		}

        // The recipient list always contains exactly the one target passed in.
        List<String> userIds;
        userIds = new ArrayList<String>();
        userIds.add(inTargetUsn);

        Map<String, String> msg     = new HashMap<String, String>();
        msg.put("text", "mainTTest");
        // Owner is included in the message map only when extStr supplied a non-empty value.
        if(owner.length() > 0)
        	msg.put("owner", owner);
        
        Map<String, String> subMsg  = new HashMap<String, String>();
        subMsg.put("subtext", "subTTest");

        Map<String, String> altMsg  = new HashMap<String, String>();
        altMsg.put("alttext", "");

        Map<String, String> linkMsg  = new HashMap<String, String>();
        linkMsg.put("", "NOW!");
        MyLog.d("[Social Line] sendMessageExt. templateID = "+templateID);
        LGSendMessageModel reqSendMsg = LGSendMessageModel.create(userIds, templateID, msg, subMsg, altMsg, linkMsg);
        lgCoreAPI.sendMessage(reqSendMsg, lgChannelAPIListener);
    }
    
	@Override
	public void sendMessage(String inMsg, long inUsn) {
	}

	@Override
	public void sendImageMessage(String inMsg, long inTargetUsn, String inUrl, int inImgW, int inImgH, String inTempId) {
	}

	@Override
	public void sendPaymentInfo(String inPlatform, String inPrice, String inCurrency) {
	}
	
	@Override
	public void startPostStoryActivity(Bitmap bitmap, String postStr) {
	}
    
	/**
	 * Posts a fixed event to the channel through the ApiClient, with thumbnail and per-device link
	 * maps; the result reaches apiRequestPostTimeLineFutureListener.
	 */
	@Override
	public void startPostStoryActivity(String uri, String postStr) {
		Map<String, Object> content = new HashMap<String, Object>();
		content.put(LINE_MESSAGE_EVENTTYPE, 2);
		
		content.put("cmd","create");
		content.put("channelId", CHANNEL_ID);
		content.put("device", "android");
		// Reads the logged-in user's mid, so it requires a profile from a successful login.
		content.put("userMid", myProfile.mid);
		content.put("region", "");
		content.put("feedNo", 1);
		content.put("test", true);
		Map<String, Object> template = new HashMap<String, Object>();
		template.put("titleText", "title Text");
		template.put("mainText", "Main Text");
		template.put("subText", "subText");
		content.put("template", template);
		
		Map<String, Object> thumbnail = new HashMap<String, Object>();
		thumbnail.put("height", 51);
		thumbnail.put("width", 51);
		thumbnail.put("url", "http://static.naver.jp/line_lp_pc_ver2/img/en_topImg.jpg?20131127");
		content.put("thumbnail", thumbnail);
		
		List<Map<String, Object>> url2 = new ArrayList<Map<String,Object>>();
		Map<String, Object> url2_1 = new HashMap<String, Object>();
		url2_1.put("device", "ANDROID");
		url2_1.put("targetUrl", "?packageId=jp.naver.linecard.android");
		url2.add(url2_1);
		
		Map<String, Object> url2_2 = new HashMap<String, Object>();
		url2_2.put("device", "IPHONE");
		url2_2.put("targetUrl", "linecard://");
		url2.add(url2_2);
		content.put("url", url2);
		ApiClient apiclient = LineSdkContextManager.getSdkContext().getApiClient();
		apiclient.postEvent(null, POST_TO_CHANNEL, "",content ,null, apiRequestPostTimeLineFutureListener);
	 }
	
	@Override
	public void startPostStoryActivity(byte[] image, int w, int h, String postStr) {
	}

	@Override
	public void startPostStoryActivity(String postStr) {
	}

	@Override
	public void startPostSroryActivity(String name, String caption, String desc, String img_url, String link) {
	}
    
	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onNewIntent(Intent intent) {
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
	public void setIntentReason(int in_reason) {
		mIntentReason = in_reason;
	}
	
	@Override
	public String getIntentExtra(String in_key) {
		return null;
	}
	
	@Override
	public void clearIntentExtra() {
	}
	
	@Override
	public boolean parserIntent(Intent intent) {
		return false;
	}
	
	@Override
	public void sendCsEmail(String inAddr, String inBody) {
	}
	
	@Override
	public void registerPPI(long inUsn) {
	}

	/**
	 * The platform id used when marking authentication state in SocialManager during login and
	 * logout.
	 */
	@Override
	public int getType() {
		return SocialManager.SocialPlatform_Line;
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
		return "line";
	}
	
	
	
	public String GetUserId() {
	        return userId;
	}

    /**
     * Builds a status/message JSON with status as a string. Returns "" if serialization fails, as
     * the other overloads do.
     */
    private String makeJsonStrWithLoginResult(int errorCode, String msg){
        String result = "";

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("status", "" + errorCode);
            jsonObj.put("message", msg);
            result = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
	}

    /**
     * The string-typed overload used by the restart handler. Status and command are stored exactly
     * as given.
     */
    private String makeJsonStrWithLoginResult(String errorCode, String msg, String command){
        String result = "";

        JSONObject jsonObj = new JSONObject();
        try {
        	jsonObj.put("status", errorCode);
        	jsonObj.put("message", msg);
        	jsonObj.put("command", command);
        	result = jsonObj.toString();
        } catch (JSONException e) {
	        e.printStackTrace();
         }

        return result;
	}

    private String makeJsonStrWithLoginResult(int errorCode, String msg, int command){
        String result = "";
        
        // Status 131584 is reported as the STAT_UPDATED_LOGIN_INFO code; every other code passes
        // through unchanged as a string.
        if(errorCode == 131584) {
            errorCode = LGCoreStatus.STAT_UPDATED_LOGIN_INFO.getCode();
        }

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("status", "" + errorCode);
            jsonObj.put("message", msg);
            jsonObj.put("command", "" + command);
            result = jsonObj.toString();
        } catch (JSONException e) {
	        e.printStackTrace();
         }

        return result;
	}

    /**
     * Unlike the other overloads, this one stores status, command and code as JSON numbers rather
     * than strings.
     */
    private String makeJsonStrWithLoginResult(int errorCode, String msg, int command, long code){
        String result = "";

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("status", errorCode);
            jsonObj.put("message", msg);
            jsonObj.put("command", command);
            jsonObj.put("code", code);
            result = jsonObj.toString();
        } catch (JSONException e) {
	        e.printStackTrace();
         }

        return result;
	}

    /**
     * Converts a profile to mid, displayName, pictureUrl with "/small" added when non-empty, and
     * statusMessage. Returns null only when a JSONException is caught.
     */
    private JSONObject parseMyProfile(Profile myProfile){
    	JSONObject json = new JSONObject();

    	try {
    		json.put("mid", myProfile.mid);
    		json.put("displayName", myProfile.displayName);
    		String picUrl = myProfile.pictureUrl;
    		if(!picUrl.isEmpty()){
    			picUrl+="/small";
    		}
    		json.put("pictureUrl", picUrl);
    		json.put("statusMessage", myProfile.statusMessage);
    	} catch (JSONException e) {
    		json = null;
    	}	

    	return json;
	}

    private void restartApp(){
    	mActivity.runOnUiThread(new Runnable() 
	    { 
	        @Override 
	        public void run() { 
	        	String title = FunteroMain.getResString("string", "notice_title");
        		String msg = FunteroMain.getResString("string", "restart_game");
        		String ok_name = FunteroMain.getResString("string", "");
        		GofDialog dlg = new GofDialog(mActivity, title, msg, 0, ok_name, "", new GofDialog.IResultListener() {
        			
        			@Override
        			public void onDialogResult(int result, Object arg1) {
        				if(result == DialogInterface.BUTTON_POSITIVE) {
        					Intent mStartActivity = new Intent(mActivity, FunterStartupActivity.class);
        					int mPendingIntentId = 123456; 
        					PendingIntent mPendingIntent = PendingIntent.getActivity(mActivity, mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        					AlarmManager mgr = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
        					mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        					System.exit(0);
        				}
        			}
        		});
        		dlg.show();
	        } 
	    });
    }
    
    public static String ReplaceEmoji(String s)
    {
        String ns = s;

        ns = ns.replaceAll("", "");

        return ns;
    }
    private static String stringToHex(String s)
    {
        String result = "";
        for (int i=0; i < s.length(); i++) {
            result += String.format("", (int)s.charAt(i));
        }
        return result;
    }
    
    /**
     * Lets callers check for a pending login before calling login(), which ignores requests while
     * one is in progress.
     */
    public boolean isLoginProgress(){
    	return isLoginProgress;
    }
    /**
     * Error callback registered on LineSdkManager at each successful login. It forwards the error
     * to forceLogout, then unregisters itself, so it fires at most once per login.
     */
    private CallBack OnError = new CallBack(){
		@Override
		public void callBackMethod(JSONObject json) {

			MyLog.d("Call OnError json: " + json.toString());
		    // If "status" is missing or not readable, -1 is passed to forceLogout; a non-numeric
		    // string would throw NumberFormatException here.
		    int status = -1;

		                    try {
		                    	status = Integer.parseInt(json.getString("status"));
		                    	json.getString("message");
		                    } catch (JSONException e) {
		                        e.printStackTrace();
		                    }
		      
		                    forceLogout(status, json.toString());
		                    LineSdkManager.getInstance(mActivity).SetOnError(null);
		}
	};
	/**
	 * Implemented in native code. Receives the status and the error JSON string from restart and
	 * error handling.
	 */
	private native void forceLogout(int status, String message);
	
	/**
	 * Native result callbacks. Each receives a success flag with either a JSON string, an empty
	 * string or a marker such as "TOKEN_EXPIRED_ERROR".
	 */
	private native void onLogoutResult(boolean success, String result);
	private native void onLocalUserResult(boolean success, String result);
	private native void onFriendsResult(boolean success, String result);
	private native void onLoginResult(boolean success, String result);
	
	private native void onStartPostResult(boolean success, String result);
	
	private native void onSendMessageResult(boolean success, String result);
	
}
