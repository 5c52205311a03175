/*
 * Wraps the LINE game core API for one game activity. A lazily built singleton copies the bundled
 * config to external storage, creates the core API, and forwards the activity's resume, pause and
 * destroy calls to it. Each core callback is routed to an optional game listener registered
 * through the setters. Game-exit callbacks instead raise a single exit dialog on the UI thread.
 * Each resume also re-verifies a LINE login through getUserDefaultInfo, which needs setLoginData
 * to have been called first and reports failures to the error callback.
 */
package com.dalritra.line;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.gof2d.utils.GofDialog;
import com.dalritra.social.line.LineManager;
import com.dalritra.util.CallBack;
import com.linecorp.common.android.scc.impl.SCCLaunchUriManager;
import com.linecorp.lgcore.Callback;
import com.linecorp.lgcore.LGNpush;
import com.linecorp.lgcore.api.LGCoreAPI;
import com.linecorp.lgcore.api.LGCoreAPIFactory;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.LGPushRegisterModel;
import com.linecorp.lgcore.model.LGUserDefaultInfoModel;
import com.linecorp.lgcore.model.MergeData;
import com.linecorp.lgcore.util.LGNetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance is held at a time, in sdkManager; the inner lgCoreListener reads the listener
 * fields of that instance.
 */
public class LineSdkManager {
	public static final String TAG="LineSdkManager";
	/*
	 * 게임 어플 ID registered on the LINE platform
	 */
	public static final String appID = "YOUR_LINE_APP_ID";
	

	//###########################################################################Preferences section
	//1.Request time out
	private final int connectionTimeout = 10*1000;
	
	//2.LINE Config key (Copy and paste the value provided by LINE)
	private final String LINE_CONFIGKEY = "YOUR_LINE_CONFIG_KEY";
	
	//3.Google GCM Settings value (Copy and paste the value provided by Google)
	private final String LINE_GCM_NUMBER = "YOUR_GCM_SENDER_ID";
	//############################################################################
	
	private static LineSdkManager sdkManager = null;
	/**
	 * Created once in the constructor; the lifecycle methods check it for null, but the notice,
	 * push and verification methods call it directly.
	 */
	private LGCoreAPI lgCoreAPI = null;
	/**
	 * Used for UI-thread posting, dialogs, assets and core calls; setActivity can replace it
	 * without rebuilding lgCoreAPI.
	 */
	private Activity mActivity = null;
	/**
	 * Game listeners, each null until set; lgCoreListener skips a callback whose listener is null,
	 * so an unset listener just drops that event.
	 */
	private LineOnGameStartListener onGameStartListener = null;
	private LineOnGameRestartListener onGameRestartListener = null;
	private LineOnInAppBillingResultListener onInAppBillingResultListener = null;
	private LineOnNoticeResultListener onNoticeResultListener = null;
	private LineOnGameResumeListener onGameResumeListener = null;
	private LineOnGamePauseListener onGamePauseListener = null;	
	private LGChannelAPIListener lgChannelAPIListener = null;
	/**
	 * requestGetUserInfoOnlyVerify does nothing while this is null or its login type is not LINE.
	 */
	private LGLoginData mLgLoginData = null;
	/**
	 * Receives a JSONObject describing a verification failure; it stays null until SetOnError is
	 * called.
	 */
	private CallBack onError = null;
	/**
	 * Set when finishApp opens its dialog and cleared when the dialog returns a result; while it
	 * is true, further exit callbacks show nothing.
	 */
	private boolean isShowExitPopup = false;	// 중복 팝업을 방지하기 위함.
	
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private LineSdkManager(Activity activity){
		mActivity = activity; 

		// Saves the launch intent's data URI through the SCC launch manager before the core API is
		// created.
		SCCLaunchUriManager.save(mActivity, mActivity.getIntent().getData());
		// Runs before createInstance, so when the copy succeeds the file is already in place when
		// the core API is built.
		setConfigFileToSdcard();
	
		// create using connection timeout. In addition, set CMD Listener for getting the callback communcation data.
		lgCoreAPI = LGCoreAPIFactory.createInstance(mActivity, appID, connectionTimeout, LINE_CONFIGKEY, LINE_GCM_NUMBER, lgCoreListener);
	}
	
	/**
	 * Builds the singleton from the first activity passed; later calls return the same instance
	 * and ignore their argument, so use setActivity to point it at a new activity.
	 */
	public static LineSdkManager getInstance(Activity activity){
		if(sdkManager == null)
			sdkManager = new LineSdkManager(activity);
			
		return sdkManager;
	}
	
	/**
	 * Clears only the static reference and does not dispose lgCoreAPI, so call onDestroy first
	 * when the core API should be released.
	 */
	public static void releaseInstance(){
		sdkManager = null;
	}
	
	public void setOnGameStartListener(LineOnGameStartListener listener){
		onGameStartListener = listener;
	}
	
	public void setOnGameRestartListener(LineOnGameRestartListener listener){
		onGameRestartListener = listener;
	}
	
	public void setOnGameResumeListener(LineOnGameResumeListener listener){
		onGameResumeListener = listener;
	}
	
	public void setOnGamePauseListener(LineOnGamePauseListener listener){
		onGamePauseListener = listener;
	}
	
	public void setOnInAppBillingResultListener(LineOnInAppBillingResultListener listener){
		onInAppBillingResultListener = listener;
	}
	
	public void setOnNoticeResultListener(LineOnNoticeResultListener listener){
		onNoticeResultListener = listener;
	}
	
	public void setLGChannelAPIListener(LGChannelAPIListener listener){
		lgChannelAPIListener = listener;
	}
	
	
	/**
	 * The method that is called by game activity's onDestroy method.
	 */
	public void onDestroy(){
		//###########################################################################Required section
		MyLog.d(TAG, "onDestroy is called");
		// The core API is disposed; releaseInstance then lets the next getInstance build a fresh one.
		if(lgCoreAPI != null) {
			//4.CMD Listener delete
			lgCoreAPI.dispose();
		}
		//############################################################################

	}
	
	/**
	 * The method that is called by game activity's onResume method.
	 */
	public void onResume(){
		MyLog.d(TAG, "onResume is called");
		if(lgCoreAPI != null) {
			//### Required upper surface at the time of Application Resume
			lgCoreAPI.resume(mActivity);
			// Each resume re-runs the login check; it posts work to the UI thread and does nothing
			// without LINE login data.
			requestGetUserInfoOnlyVerify();
		}
	}
	
	/**
	 * The method that is called by game activity's onPause method.
	 */
	public void onPause(){
		MyLog.d(TAG, "onPause is called");
		if(lgCoreAPI != null) {
			//### Required upper surface at the time of Application Pause.
			lgCoreAPI.pause(mActivity, false);
		}
	}
	
	/**
	 * Replaces the activity used for dialogs, UI-thread posting and core calls; the singleton and
	 * lgCoreAPI stay as they are.
	 */
	public void setActivity(Activity activity){
		mActivity = activity;
	}
	
	/**
	 * @return LGCoreAPI
	 */
	public LGCoreAPI getLGCore(){
		return lgCoreAPI;
	}
	/**
	 * If everything is normal, show the LINE notice
	 */
	public void showNoticePopup(){
		//Receiving the results via onNoticeResultListener when the notice of LINE is closed
		getInstance(mActivity).setOnNoticeResultListener(new LineOnNoticeResultListener(){

			@Override
			public void onNoticeResult(int command, int status, JSONObject errJson, JSONObject rstData) {
				// This listener only logs, and it replaces any notice listener set earlier through
				// setOnNoticeResultListener.
				MyLog.d("onNoticeResult is called. command: " + command + "\r\nrstData:" + rstData.toString());
			}	
		});
		
		MyLog.d("showNoticePopup()");
		// Passes whether the network is connected; the result comes back through
		// lgCoreListener.onNoticeResult to the listener just installed.
		lgCoreAPI.showNotice(LGNetworkUtil.isNetworkConnected());

	}
	
	/** 
	 * Request the details of the notice (e.g. whether it appears, date-time, URL)
	 */
	public void reqNoticeData(){
        // Results come back through onNoticeResult, so they go to whatever notice listener is set
        // at that time, including the logging one from showNoticePopup.
        lgCoreAPI.getNotice(LGNetworkUtil.isNetworkConnected());
	}
	
	//### LINE file created at SDCARD
	private void setConfigFileToSdcard() {
        // A failure here is only logged and construction goes on.
        try {
            // Reads the bundled LGConfig.properties from the app's assets.
            InputStream is = mActivity.getAssets().open("LGConfig.properties");
            // The buffer is sized to what available() reports, and the loop below reads in chunks
            // of that size until read returns -1.
            int size = is.available();
            byte[] buffer = new byte[size];

            String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        	// Example: with external storage at /storage/emulated/0, the path becomes
        	// /storage/emulated/0/linegame/LGConfig.properties.
        	String loadFilePath = baseDir + File.separator + "linegame" + File.separator + "LGConfig.properties";
        	
        	MyLog.d(TAG, "[Socail Line] LGConfig.properties path" + loadFilePath);
            File outfile = new File(loadFilePath);
            // Creates the linegame folder when missing and ignores the result; if the folder still
            // can't be used, the FileOutputStream below throws and the catch logs it.
            outfile.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(outfile);
            int c;
            // Writes each chunk with its real length c, so a short last read is not padded with
            // stale buffer bytes.
            while((c = is.read(buffer)) != -1) {
                fos.write(buffer, 0, c);
            }
            is.close();
            fos.close();

        } catch (IOException ex) {
            MyLog.d(TAG, "[Social Line] Fail to copy the file to SDCARD.");
        }
    }
	
	
    /**
     * The single listener handed to createInstance. Most callbacks log and forward to the matching
     * game listener. onGameStart forwards without logging, and onGameExit opens the exit dialog
     * instead.
     */
    private LGCoreListener lgCoreListener = new LGCoreListener() {
    	@Override
    	public void onGameStart(int command, int status, LGLoginData data) {
    		if(onGameStartListener != null)
    			onGameStartListener.onGameStart(command, status, data);
    	}

    	@Override
    	public void onGamePause(int command, int status, JSONObject errJson, JSONObject rstData) {
    		MyLog.d(TAG, "onGamePause is called. command:" + command + ", status:" + status);
    		if(onGamePauseListener != null)
    			onGamePauseListener.onGamePause(command, status, errJson, rstData);
    	}    	

    	@Override
    	public void onGameResume(int command, int status, JSONObject errJson, JSONObject rstData) {
    		MyLog.d(TAG, "onGameResume is called. command:" + command + ", status:" + status);
    		if(onGameResumeListener != null)
    			onGameResumeListener.onGameResume(command, status, errJson, rstData);
    	}

    	@Override
    	public void onGameRestart(int command, int status, JSONObject errJson, JSONObject rstData) {
    		MyLog.d(TAG, "onGameRestart is called. command:" + command + ", status:" + status + ", errStr:" + errJson.toString());
    		if(onGameRestartListener != null)
    			onGameRestartListener.onGameRestart(command, status, errJson, rstData);
    	}

		@Override
		public void onGameExit(int command, int status, JSONObject errJson, JSONObject rstData) {
			MyLog.d(TAG, "onGameExit is called. command:" + command + ", status:" + status + ", errStr:" + errJson.toString());
			// Stays 0 when errJson has no int "code", which gives the default finish dialog in
			// finishApp.
			int errorCode = 0;
			try {
				errorCode = errJson.getInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		finishApp(errorCode);
        }

		@Override
		public void onInAppBillingResult(int command, int status, JSONObject errJson, JSONObject rstData) {
			MyLog.d(TAG, "onInAppBillingResult is called. command:" + command);
			if(onInAppBillingResultListener != null)
				onInAppBillingResultListener.onInAppBillingResult(command, status, errJson, rstData);
		}

		@Override
		public void onNoticeResult(int command, int status, JSONObject errJson, JSONObject rstData) {
			MyLog.d(TAG, "onNoticeResult is called. command:" + command);
			if(onNoticeResultListener != null)
				onNoticeResultListener.onNoticeResult(command, status, errJson, rstData);
		}
    };
   
    /**
     * Game-side counterparts of the LGCoreListener callbacks with the same arguments, so the game
     * can register each one separately.
     */
    public interface LineOnGameStartListener{
		public void onGameStart(int command, int status, LGLoginData data);
	}
	
    public interface LineOnGameRestartListener{
    	public void onGameRestart(int command, int status, JSONObject errJson, JSONObject rstData);
	}
	
    public interface LineOnGameResumeListener{
		public void onGameResume(int command, int status, JSONObject errJson, JSONObject rstData);
	}
	
    public interface LineOnGamePauseListener{
		public void onGamePause(int command, int status, JSONObject errJson, JSONObject rstData);
	}
    
    public interface LineOnInAppBillingResultListener{
		public void onInAppBillingResult(int command, int status, JSONObject errJson, JSONObject rstData);
	}
	
    public interface LineOnNoticeResultListener{
		public void onNoticeResult(int command, int status, JSONObject errJson, JSONObject rstData);
	}

    /**
     * Shows at most one exit dialog at a time; the flag is set before posting to the UI thread, so
     * repeated exit callbacks return early.
     */
    private void finishApp(final int errorCode) {
        if(!isShowExitPopup) {
        	isShowExitPopup = true;
        	mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Default texts ask to finish the game with a yes button, and cancel_name
                    // stays empty.
                    String title = FunteroMain.getResString("string", "notice_title");
                    String msg = FunteroMain.getResString("string", "finish_game");
                    String ok_name = FunteroMain.getResString("string", "dlg_yes");
                    String cancel_name = "";
                	
                	// error 131200 offers a cancel button that retries the login
                	if(errorCode == 131200) {
                        title = FunteroMain.getResString("string", "quit_title");
                        msg = FunteroMain.getResString("string", "quit_msg");
                        ok_name = FunteroMain.getResString("string", "dlg_ok");
                        cancel_name = FunteroMain.getResString("string", "dlg_cancel");
                	}
                	
                    // The dialog uses the texts chosen above; its result listener decides between
                    // finishing and retrying.
                    GofDialog dlg = new GofDialog(mActivity, title, msg, 1, ok_name, cancel_name, new GofDialog.IResultListener(){
                        @Override
                        public void onDialogResult(int result, Object arg) {
                            // The positive button closes the activity. The negative one retries
                            // login only for 131200; for other codes it just closes the dialog.
                            if(result == DialogInterface.BUTTON_POSITIVE) {

                                // Finishes the activity; lgCoreAPI is disposed only when onDestroy
                                // is then called.
                                mActivity.finish();
                            } else if(result == DialogInterface.BUTTON_NEGATIVE) {
                            	if(errorCode == 131200) {
	                				LineSdkManager.this.lgCoreAPI.login(mActivity);
	                			}
                            }

                            // Runs after any result, so a later exit callback can open a new
                            // dialog.
                            isShowExitPopup = false;
                        }
                    });
                    
                    dlg.show();
                }
            });
        }
    }
    
    /**
     * Set client's information to push object.<br>
     * If push object doesn't have user information or finished a logout process, need to call that method.
     */
    public void setClientInfoToPush() {
    	// Builds the push model from the NPush device id and hands it to the core API, which must
    	// already exist.
    	LGPushRegisterModel lgPushRegisterModel = LGPushRegisterModel.create(LGNpush.getNPushDeviceId());

    	lgCoreAPI.setClientInfoToPush(lgPushRegisterModel);
    }
    
    
    // for LGChannelAPI
    public void setLoginData(LGLoginData lgLoginData){
    	// Must be set before onResume for the verification to run; passing null turns it off.
    	mLgLoginData = lgLoginData;
    }
    
    /*
     * Verifies a LINE login through getUserDefaultInfo and reports errors through onError.
     */
    public void requestGetUserInfoOnlyVerify(){
		// Runs only for LINE logins, found by comparing the login type with the ordinal of
		// LineManager.LOGIN_TYPE.line.
		if (mLgLoginData != null && mLgLoginData.loginType().intValue() == LineManager.LOGIN_TYPE.line.ordinal()) {

			mActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	// The request carries a fixed transaction id, fixed numeric fields and the
	            	// login's verifyToken.
	            	LGUserDefaultInfoModel lgUserDefaultInfoModel = LGUserDefaultInfoModel
	                        .create("YOUR_TXID_GET_USERDEFAULT_001",
	                                1,
	                                1,
	                                1,
	                                "P0001",
	                                mLgLoginData.verifyToken());
	            	// getUserDefaultInfo both returns a MergeData and takes a callback; both are
	            	// checked, so a failure seen in each is reported to onError twice.
	            	MergeData result = lgCoreAPI.getUserDefaultInfo(lgUserDefaultInfoModel, new Callback<MergeData>() {

	            		@Override
	            		public void call(MergeData mergeData) {
	            			MyLog.d("getUserDefaultInfo. callback -end. p:" + mergeData.toString());
	            			// Only code 131584 is reported from the callback, with a fixed
	            			// message, status "11" and command "100". Any other result, including
	            			// code 0, starts LineGrowthyManager if it is not started yet.
	            			if(mergeData.error().code() != 0 && mergeData.error().code() == 131584){

	            				JSONObject obj = new JSONObject();
	            				try {
	            					obj.put("message", "The access token was already expired");
	            					obj.put("status", "11");
	            					obj.put("command", "100");
	            				} catch (JSONException e) {
	            					e.printStackTrace();
	            				}

	            				if(onError != null)
	            					onError.callBackMethod(obj);
	            			}
	            			else{
	            				if(!LineGrowthyManager.getInstance().isStarted())
	            					LineGrowthyManager.getInstance().start();
	            			}
	            		}
	            	});

	            	result.txid();
	            	// On a nonzero code in the returned result, 131584 keeps the status "11" and
	            	// command "100" form but uses the SDK's message. Any other code sends its
	            	// message and numeric code, for example {"message": msg, "code": 5} for code
	            	// 5.
	            	if(result.error().code() != 0){
	            		JSONObject obj = new JSONObject();
	            		try {

	            			if(result.error().code() == 131584){
	            				obj.put("message", result.error().msg());
	            				obj.put("status", "11");
	            				obj.put("command", "100");
	            			}

	            			else{
	            				obj.put("message", result.error().msg());
	            				obj.put("code", result.error().code());
	            			}
	            		} catch (JSONException e) {
	            			e.printStackTrace();
	            		}

	            		if(onError != null)
	            			onError.callBackMethod(obj);
	            	}
	            }
	        });
		}
	}
	
	/**
	 * Sets the receiver for verification failures; null stops reporting.
	 */
	public void SetOnError(CallBack onError) {
		this.onError = onError;
	}
	// 중복 팝업을 방지하기 위함.
	public boolean isShowPopup() {
		// Lets callers check whether an exit dialog is currently open.
		return isShowExitPopup;
	}
	
}
