/*
 * Connects the host Android activity to the GofManager engine: it loads the native libraries, runs
 * the UDW update step during the splash, builds the GL content view, and passes lifecycle, back,
 * new-intent and activity-result events onward. The constructor stores the activity and instance
 * in static fields that every static helper reads, so it must run before any of them.
 * onMainActivityCreated reads package data and creates the manager. doSplash then either skips UDW
 * or starts it, and the skip path or OnUDWFinished sets mSplashActivityWorkCompleted, which
 * onResume uses to build the main view once. A static create counter makes any later activity
 * instance finish itself.
 */
package com.dalritra.funtero;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalritra.billing.billingManager;
import com.dalritra.gof2d.http.GofWebViewSettings;
import com.dalritra.gof2d.http.IJavaScriptBridge;
import com.dalritra.gof2d.http.IWebViewListener;
import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.sys.IActivityResultHandler;
import com.dalritra.gof2d.sys.IBackButtonListener;
import com.dalritra.gof2d.sys.IFunterMain;
import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.gof2d.utils.GofKeyguardChecker;
import com.dalritra.gof2d.utils.GofUtil;
import com.dalritra.line.LineGrowthyManager;
import com.dalritra.line.LineSdkManager;
import com.dalritra.localizer.Localizer;
import com.dalritra.module.udw.IUDWListener;
import com.dalritra.module.udw.UDWService;
import com.dalritra.myView.GLMonWebView;
import com.dalritra.myView.GLMultiWebView;
import com.dalritra.myView.MyFirstGuideView;
import com.dalritra.myView.MyImageDialog;
import com.dalritra.popup.PopupAdapter;
import com.dalritra.popup.PopupManager;
import com.dalritra.promotion.promotionManager;
import com.dalritra.social.base.SocialAdapter;
import com.dalritra.social.base.SocialManager;
import com.dalritra.social.line.LineManager;
import com.dalritra.util.FttImageCacheManager;
import com.dalritra.util.FttIntegratedNoticeUtil;
import com.linecorp.LGHWAL.FunterStartupActivity;
import com.linecorp.lgcore.LGNpush;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Besides lifecycle forwarding, the class answers the engine's callbacks for app environment,
 * custom web views, activity results and restart, so the engine reaches the activity only through
 * this object.
 */
public class FunteroMain implements IActivityResultHandler, IFunterMain, GofKeyguardChecker.IListener, IUDWListener{
	/**
	 * Set by the constructor, so it holds whichever instance was constructed last.
	 */
	public static FunteroMain mInstance = null;
	/**
	 * Static so the static resource helpers can use it; until the constructor runs it is null and
	 * each of those helpers throws NullPointerException.
	 */
	private static Activity mMainActivity = null;
	public LinearLayout rootLayout;
	public static GofManager mGofMgr = null;
	/**
	 * Becomes true either on the skip-update path in doSplash or when OnUDWFinished gets result 0;
	 * onResume checks it before building the main view.
	 */
	private boolean mSplashActivityWorkCompleted = false;
	/**
	 * Guards readyMainView so the GL surface and content view are created at most once per
	 * instance.
	 */
	private boolean					mMainViewStarted = false;
	/**
	 * Filled by initVarFromResources; getResId and the one-argument getResString look identifiers
	 * up in this package, so they depend on it being set.
	 */
	public static String mAppPackageName = "";
	public static String mAppStoreVersion = "";
	/**
	 * Written only through setAppVersion, which the engine calls, and read through the static
	 * getAppVersion.
	 */
	public static int mAppVersion = 0;
    /**
     * Static, so it counts onMainActivityCreated calls across activity instances in the same
     * process; only restartApp resets it to zero, which lets the recreated activity pass the
     * first-create check.
     */
    private static int onCreateCalledHowManyTimes = 0;	
	/**
	 * Guards readyNative so the engine library is loaded at most once.
	 */
	private boolean					mNativeLoaded = false;
    // UDC CHECK
    private boolean					mPausedByOtherActivity = false;
    /**
     * Set in onPauseAfter to true only for a pause not caused by this app's own activity, and
     * cleared again in resumeFinally.
     */
    private boolean					mPaused = false;
	
    /**
     * Receiver handed over through onRegisterUnlockReceiver while resume waits for the keyguard;
     * when it is non-null, onPauseAfter unregisters it instead of suspending the engine.
     */
    private BroadcastReceiver		mKeyguardUnlockReceiver = null;
    /**
     * onResume always resets this to false, so the keyguard branch there is never taken and resume
     * goes straight to resumeFinally.
     */
    private boolean					mNeedUdcCheckWhenResume = false;
    private boolean					mGotUdcResult = false;
    private boolean					mGotGlviewResumed = false;

    public static LinearLayout           mRightBackgroundLinlay ;
    public static LinearLayout           mLeftBackgroundLinlay ;
    public static LinearLayout            mBackgroundLinlay ;
    
    private int		dSYSTEM_ALERT_TYPE_OKCANCEL = 2;
    
    /**
     * Maps request codes to result handlers; a put with a code that is already present replaces
     * the earlier handler, and entries stay until removeActivityResultHandler is called.
     */
    private HashMap<Integer, IActivityResultHandler> activityResultHandlers = new HashMap<Integer, IActivityResultHandler>();
    
    /**
     * Asked first on every back press; if its processBack returns true the press is consumed and
     * nothing else runs.
     */
    private IBackButtonListener backListener;

    /**
     * Inverted on each back press that reaches the quit dialog, so it alternates true, false, true
     * for successive presses.
     */
    boolean isShowQuitDialog = false;
    
    /**
     * Loads the lua native library at construction; if the library cannot be found
     * System.loadLibrary throws UnsatisfiedLinkError and the object is never built.
     */
    public FunteroMain(Activity c) {
    	mInstance = this;
        mMainActivity = c;
        System.loadLibrary("lua");
       
    }

    public static Activity getMainActivity()
    {
    	return mMainActivity;
    }

    public void runOnUiThread(Runnable action)
    {
    	mMainActivity.runOnUiThread(action);
    }

	/**
	 * Caches the package name and the store version name from PackageManager, and for store ID 2
	 * loads two extra native libraries that the other stores do not load.
	 */
	private void initVarFromResources() {
		mAppPackageName = mMainActivity.getPackageName();
	
		PackageManager pkgmgr = mMainActivity.getPackageManager();
		PackageInfo appinfo = null;
		try {
			appinfo = pkgmgr.getPackageInfo(mAppPackageName, 0);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mAppStoreVersion = appinfo.versionName;

		if (Localizer.getStoreID() == 2) {			
			System.loadLibrary("dodo");
			System.loadLibrary("USToolkit");
		}
	}
	
		
	/**
	 * Returns true only on the first call in the process, after creating the engine, registering
	 * the mailto handler and touching billing; every later call finishes the new activity and
	 * returns false.
	 */
	public boolean onMainActivityCreated() {
		
		++onCreateCalledHowManyTimes;
		
		// Example: if the activity is launched a second time while the process lives, the counter
		// reads 2, so that instance finishes at once and the first instance keeps running.
		if (onCreateCalledHowManyTimes > 1) {
			Log.d("----> FunteroMain", "onMainActivityCreated(" + onCreateCalledHowManyTimes + ")");

			mMainActivity.finish();
		}
		else {
			this.initVarFromResources();

			mGofMgr = GofManager.createInstacne(mMainActivity, this);
			
			GofManager.mV_SUSPENDRESUME_MODE = 0;
			
			
			// Registers a handler for mailto: links in engine web views: onShouldStartLoad builds
			// a support mail holding the app label, version name, device model and manufacturer,
			// OS release, carrier name and line number. It returns true after sending, or false if
			// the package lookup fails.
			mGofMgr.addWebViewUserIntent("mailto:", Localizer.getCSMailAddress(), new IWebViewListener() {
				@Override
				public void onPageLoadStart(String url) {
					
				}
				
				@Override
				public void onPageLoadFinish(String url) {
					
				}
				
				@Override
				public boolean onShouldStartLoad(String url) {
					
		    	    Activity activity = GofManager.getInstance().GetActivity();
		    		PackageInfo packageInfo;
		    	    ApplicationInfo appInfo;
		    	    try {
		    	        packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		    	        appInfo = activity.getPackageManager().getApplicationInfo(packageInfo.packageName, 0);
		    	    }catch (PackageManager.NameNotFoundException e) {
		    	            e.printStackTrace();
		    	            return false;
		    	    }
		    	    TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		    	    String s_carrier = "";
		    	    // Each telephony read is wrapped on its own, so any exception leaves that
		    	    // field as an empty string and the mail is still sent.
		    	    try {s_carrier= tm.getNetworkOperatorName();}catch (Exception e) {}
		    	    
		    	    String s_phone_no = "";
		    	    try {s_phone_no= tm.getLine1Number();}catch (Exception e) {}
		    	    
		    	    GofUtil.SendMail(activity, url, 
		    	    		activity.getPackageManager().getApplicationLabel(appInfo) + " \u5bc3\ub6af\uc5eb \u81fe\uba84\uc4fd", 
		    	    		"\u5bc3\ub6af\uc5eb\u8e30\uafa9\uc7fe: " +packageInfo.versionName + "\n" + 
		    				"\ufffd\ub592\uf9cd\uba2d\ub9b0 \u6e72\uacd7\uc94c: " +Build.MODEL +"("+Build.MANUFACTURER+")\n" +
		    				"\ufffd\ubd46\ufffd\uc62f\ufffd\ub90c: Android\n" +
		    				"OS \u8e30\uafa9\uc7fe: " + Build.VERSION.RELEASE + "\n" + 
		    				"\ufffd\ub13b\ufffd\ub58a\ufffd\uad97 \ufffd\uc819\u8e42\ufffd: " + s_carrier + "\n" +
		    				"\ufffd\uc7fe\ufffd\uc195\u8e30\ub34a\uc0c7: " + s_phone_no + "\n" +
		    				"\n");
		    	    
					return true;
				}
				
				@Override
				public boolean onPageError(String errCode, int errCommond, String rstCode) {
					return false;
				}
				
				@Override
				public int onJavaScriptCall(String funName, String jsonData) {
					return 0;
				}
				
				@Override
				public void onDismiss(String result) {
					
				}
			});
			
			
            String country = Localizer.getCountryCode();
            String languageCode = Localizer.getLangCode();
            MyLog.d("Localizer---->" + "country = " +country + ", langCode = " +languageCode);
            
            // The returned instance is discarded; the call is made only for what getInstance does
            // on first use.
            billingManager.getInstance();
            
            return true;
		}
		
		return false;
	}

    /**
     * Deletes the app cache directory tree and ignores any exception, so a partial delete gives no
     * sign to the caller.
     */
    public static void trimCache(Context context) {
        try {
           File dir = context.getCacheDir();
           if (dir != null && dir.isDirectory()) {
              deleteDir(dir);
           }
        } catch (Exception e) {}
    }

    /**
     * Recurses depth first and returns false at the first child that fails to delete, leaving the
     * remaining siblings in place. A directory named com.android.renderscript.cache is never
     * entered or deleted, yet counts as success. Example: cache/a.tmp and
     * cache/com.android.renderscript.cache give true, and the cache directory itself stays because
     * it is not empty.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory() && dir.getName().equals("com.android.renderscript.cache") == false) {
           String[] children = dir.list();
           for (int i = 0; i < children.length; i++) {
              boolean success = deleteDir(new File(dir, children[i]));
              if (!success) {
                 return false;
              }
           }
        }
        // For a plain file this is just the delete result; for a directory it runs after its
        // children have been removed.
        return dir.getName().equals("com.android.renderscript.cache") || dir.delete();
    }

	/**
	 * Starts the splash step: logs a splash event, then reads udw_skip_update as a boolean, where
	 * only the text true in any case counts as true.
	 */
	public void doSplash() {
		LineGrowthyManager.getInstance().trackSplashEvent();			
		// udw_skip_update　が　trueの場合、UDWスキップ
		boolean isSkip = Boolean.valueOf(getResString("string", "udw_skip_update"));
		// With update skipped, the splash counts as complete at once, so the native library loads
		// and the main view is built right here, without waiting for onResume.
		if( isSkip )
		{
			this.mSplashActivityWorkCompleted = true;
			readyNative();
			readyMainView();	

		}else
		{
			boolean isHD = true;
			
			UDWService udw = UDWService.getInstance();
			UDWService.logEnable(false);
			udw.setUDWListener(this);
			
			//select Service language from build
			String langSelect = "string";
			String serviceLang = "service_language";
			
			// UDW is configured from string resources; the HD flag is always true here, and
			// Integer.valueOf throws NumberFormatException if the ssn resource is not an integer.
			udw.initialize(mMainActivity,  
					Boolean.valueOf(getResString(langSelect, "udw_use_test")),
	    				isHD,
									Integer.valueOf(getResString("string", "ssn")) ,
	    								getResString(langSelect, "udw_store_id"),
										getResStringArray("array",serviceLang)
                                );
			
			MyLog.d("UdwSkipUpdate: " + Boolean.valueOf(getResString("string", "udw_skip_update")));
			udw.UdwSkipUpdate(Boolean.valueOf(getResString("string", "udw_skip_update")));
			
			// Language code 8 goes through lineUDWSplash, which fetches notice data and sets the
			// server address before UDW starts; every other code starts UDW at once.
			if(UDWService.getInstance().getUdw2LangCode() == 8)
			{
				lineUDWSplash();	
			}else
			{
				udw.start();
			}
			
		}
		
		
	}
	
	/**
	 * Ensures the notice callback starts UDW only once, even if the result is delivered more than
	 * once.
	 */
	boolean isShowNoticePopup = false;
	
	//line notice
	private void lineUDWSplash()
	{
		// Reads appInfo.extras.cdnServerIP from the notice result; if any key is missing the
		// JSONException is caught, the URL stays empty, and UDW still starts with that empty
		// server.
		LineSdkManager.LineOnNoticeResultListener listener = new LineSdkManager.LineOnNoticeResultListener() {

			@Override
			public void onNoticeResult(int command, int status, JSONObject err,
					JSONObject rstData) {


				MyLog.d("onNoticeResult is called. command: " + command + "\r\nrstData:" + rstData.toString());		
				MyLog.d("onNoticeResult is called. errJson: " + err.toString());

				String cdnServerURL = "";

				try {
					JSONObject appInfo = rstData.getJSONObject("appInfo");
					// The value is discarded, but getString still throws if marketAppLink is
					// absent, which skips reading cdnServerIP.
					appInfo.getString("marketAppLink");
					
					JSONObject extra = appInfo.getJSONObject("extras");
					
					cdnServerURL = extra.getString("cdnServerIP");
					

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				
				//only excute once
				if(!isShowNoticePopup )
				{
					// The flag is set before udw.start so a second callback arriving during start
					// does not start UDW again.
					isShowNoticePopup = true;
					
					UDWService udw = UDWService.getInstance();
					udw.setServerInfo(cdnServerURL);		
					udw.start();
				}
							
			}
			
		};
		
		LineSdkManager.getInstance(mMainActivity).setOnNoticeResultListener(listener);
		// The listener is installed before the request so it is already in place when the notice
		// result arrives.
		LineSdkManager.getInstance(mMainActivity).reqNoticeData();
	}
	
	/**
	 * Loads the engine library once, preferring a copy stored in the app's files area under a .png
	 * name and choosing the x86 variant when either ABI string contains x86. If the file is
	 * missing or System.load fails, it falls back to the packaged library named hwal, whatever the
	 * ABI.
	 */
	public void readyNative()
	{
		if( mNativeLoaded == false ) {
            String libName = "hwal";

            String abi = Build.CPU_ABI;
            String abi2 = Build.CPU_ABI2;

                MyLog.d("OS:ABI" + abi);
                MyLog.d("OS:ABI2" + abi2);
                // Androidのx86かどうか
                if( (abi.indexOf("x86") > -1 )||  (abi2.indexOf("x86") > -1 ) )
                {
                    // x86ベースのAndroid版
                    libName += "x86";
                }

			// Example: on an x86 device without the HD flag this is
			// /data/data/<package>/files/ja/libhwalx86.png.
			String strLibFullpath = getLibPath(mMainActivity) + "lib" + libName + ".png";
			File    fp = new File(strLibFullpath);
			
			boolean bLoaded = false ;
			if (fp.exists() == true) {
				try{
					System.load(strLibFullpath);
					bLoaded = true;

				} catch (UnsatisfiedLinkError e){
					Log.e("MyLog", "UnsatisfiedLinkError : " + strLibFullpath);
				}
            }
			if (!bLoaded) {
				System.loadLibrary("hwal");
            }
			// Reached only if one of the loads succeeded; if loadLibrary throws, the error
			// propagates and the flag stays false.
			mNativeLoaded = true;
		}
	}
	/**
	 * Wraps the engine's GL surface in a transparent full-screen FrameLayout and makes it the
	 * activity content, at most once.
	 */
	private void readyMainView() {
		MyLog.d("readyMainView() mMainViewStarted = " +mMainViewStarted);
		if (mMainViewStarted == false) {
			mMainViewStarted = true;

			FrameLayout contentLayout = new FrameLayout(mMainActivity);
			contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
			contentLayout.setBackgroundColor(Color.TRANSPARENT);
	        contentLayout.addView(mGofMgr.CreateGLSurface(true));
	        mMainActivity.setContentView(contentLayout);
	        
	        // Keeps the screen on while this window is visible, so the game does not dim during
	        // play.
	        mMainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	

	public static String getDocumentPath(Activity activity) {
		return activity.getFilesDir().getAbsolutePath();
	}
	/**
	 * Builds /data/data/<package>/files/ja/ or, when fl_allow_hd_display reads as true,
	 * .../ja_hd/; readyNative looks for the downloaded library in this directory.
	 */
	public static String getLibPath(Activity activity) {
		String dirName = "ja";
		String HD_FLAG = getResString("string","fl_allow_hd_display");
		if(HD_FLAG!=null&&Boolean.valueOf(HD_FLAG)==true){
			dirName += "_hd";
		}
		
        return "/data/data/" + activity.getPackageName() + "/files/" + dirName  + "/";
	}
	
	/**
	 * Offers the home-screen shortcut on first start and finishes any activity instance that is
	 * not the first one created.
	 */
	public void onStart() {
		addShortCut();
		
		if (onCreateCalledHowManyTimes > 1) {
			mMainActivity.finish();
		}
	}
	
	/**
	 * Marks the coming pause as caused by this app's own activity; the flag passes into suspend
	 * and resume so the engine can tell the two cases apart, and resumeFinally clears it.
	 */
	public void onOtherActivityWilleBeStarted() {
		mPausedByOtherActivity = true; 
	}
	public void onPauseBefore() {
		LineSdkManager.getInstance(mMainActivity).onPause();
	}
	
	/**
	 * If a keyguard unlock receiver is still pending, this pause only unregisters it and does not
	 * suspend the engine again; otherwise it records the pause and suspends the engine if one
	 * exists.
	 */
	public void onPauseAfter() {
		promotionManager.getInstance().endSession();

		if (mKeyguardUnlockReceiver != null) {
			mMainActivity.unregisterReceiver(mKeyguardUnlockReceiver);
			mKeyguardUnlockReceiver = null;
		}
		else {
			mPaused = (mPausedByOtherActivity == false);
			if (mGofMgr != null)
				mGofMgr.suspend(mPausedByOtherActivity);
			
			
		}
	}
	/**
	 * For the first instance, resumes the engine, builds the main view if the splash finished
	 * while the view was not yet built, resumes the SDK manager and closes the popup web view when
	 * the adapter asks for it.
	 */
	public void onResume() {
		if (onCreateCalledHowManyTimes > 1) {
			mMainActivity.finish();
		}
		else {
			mNeedUdcCheckWhenResume = false; // UDCは使わないからね
			if (mPausedByOtherActivity == false) {
			}
			if (mNeedUdcCheckWhenResume && mGofMgr != null) {
				// ForegroundがUDCの場合は、ロック中ではないかをチェック
				if (GofKeyguardChecker.InKeyguard(mMainActivity, this) == false) {
					onResumeReally();
				}
			}
			else {
				resumeFinally();
				MyLog.d("resumeFinally() end================");
				
				MyLog.d("FunteroMain.onResume() mSplashActivityWorkCompleted = " + mSplashActivityWorkCompleted + ", mMainViewStarted = " + mMainViewStarted);
				// Builds the view after an UDW success, because OnUDWFinished only loads the
				// native library and leaves view creation to this resume.
				if (mSplashActivityWorkCompleted && !mMainViewStarted) {
					readyMainView();
				}
			}
			LineSdkManager.getInstance(mMainActivity).onResume();

			PopupAdapter adapter = PopupManager.getAdapter();

			if( adapter.GetLGLanBoardModel() )
			{
				MyLog.d("CloseWebView");
				adapter.closeWebView();
			}


		}
		
	}
	
	// UDC CHECK
	@Override
	public void onRegisterUnlockReceiver(BroadcastReceiver br) {
		// Kept so that onPauseAfter can unregister it if the activity pauses before the unlock
		// arrives.
		mKeyguardUnlockReceiver = br;
	}
	@Override
	public void onResumeReally() {
		mKeyguardUnlockReceiver = null;
		
		if (mPausedByOtherActivity == false) {
		}
		
		resumeFinally();
	}
	/**
	 * Passes the current other-activity flag to the engine before clearing it, so the engine still
	 * sees why it was paused; reversing these two steps would always pass false.
	 */
	private void resumeFinally() {
		mPaused = false;
		if (mGofMgr != null)
			mGofMgr.resume(mPausedByOtherActivity);
		mPausedByOtherActivity = false;
	}
	
	public void onStop() {
		
	}
	
	public void onRestart() {
	}
	
	/**
	 * Stops and drops the engine, then shuts down the image cache and releases the SDK and social
	 * singletons; with mGofMgr null, later back presses return early.
	 */
	public void onDestroyBefore() {
		if (mGofMgr != null) {
			mGofMgr.stop();
			mGofMgr = null;
		}
		FttImageCacheManager.getInstance().ShutDown();
		
		LineSdkManager.getInstance(mMainActivity).onDestroy();
		LineSdkManager.releaseInstance();
		SocialManager.releaseInstance();
	}
	
	/**
	 * Kills the whole process after destroy unless a restart is under way, in which case it only
	 * clears the restart flag so the recreated activity continues.
	 */
	public void onDestroyAfter() {
		//if restart reset
		if( isRestartApp){
			isRestartApp = false;
		}else
		{
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
	}
	
	/**
	 * Gives the back press in turn to the registered listener, the SDK popup and an active login;
	 * only if none of them consumes it and the engine still exists is the quit dialog shown.
	 */
	public void onBackPressed(){
		
		// Clears any pending restart, so a destroy that follows the quit dialog kills the process.
		isRestartApp=false;
		
		if( backListener != null )
		{
			if( backListener.processBack() ){
				return;
			}
		}
		
		

		if(LineSdkManager.getInstance(mMainActivity).isShowPopup() == true) {
			return;
		}
		SocialAdapter adapter= SocialManager.getCurrentPlatform();
		LineManager lineManager = null;
		if(adapter instanceof LineManager)
			lineManager = (LineManager)adapter;

		// Back is ignored while the login is in progress and after onDestroyBefore has dropped the
		// engine.
		if((lineManager != null && lineManager.isLoginProgress()) || mGofMgr == null) {
			return;
		}

		String quit_title = mMainActivity.getString( getResId( "string", "quit_title" ));
		String quit_msg = mMainActivity.getString( getResId( "string", "quit_msg" ));
		String sok = mMainActivity.getString(getResId("string", "dlg_ok"));
		String scancel = mMainActivity.getString(getResId("string", "dlg_cancel"));
		
		String val = getResString("string", "use_quit_dialog_ohtergame");
		Boolean.parseBoolean(val);
		
		if( isShowQuitDialog ){
			isShowQuitDialog = false;
		}else
		{
			isShowQuitDialog = true;
		}

		// The quit dialog is shown on every press that gets here, whatever the toggle above holds.
		GofManager.showQuitDialog(mMainActivity, quit_title, quit_msg, sok, scancel);
	}
	
	// Quit popup
		private void showCustomQuitDialog(final Activity activity,final int popi, final int popu_wratio, final String popu_strip, final String browse_label, final String finish_label, final String close_label, final String popu_url, final String popu_app, final String afsp_ban_url, final String callback_uri){

			// Builds the image dialog on the UI thread; only the positive button finishes the
			// activity, and any other result just closes the dialog.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					
					MyImageDialog dlg = new MyImageDialog(activity, popi, popu_wratio, popu_strip, browse_label, finish_label, close_label, popu_url, popu_app, afsp_ban_url, callback_uri, true, new MyImageDialog.IResultListener() {
						
						@Override
						public void onDialogResult(int result, Object popi) {
				        	if (result == DialogInterface.BUTTON_POSITIVE) {
				        		
				        		activity.finish();
				        	}
						}
					});
					dlg.show();
				}
			});
		}
		
	    /**
	     * Opens a blocking HTTP connection on the calling thread, so it must not be called from
	     * the main thread, where Android rejects network access. Read timeout is 5000 ms; an
	     * IOException yields null, as does a stream that BitmapFactory cannot decode.
	     */
	    public static Bitmap getBitmapFromURL( String src ) {
	        
	        try{
	        	
	     
			URL url = new URL(src);
	        
			HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
	        httpURLConnection.setReadTimeout( 5 * 1000 );
	        httpURLConnection.setDoInput(true);
	        httpURLConnection.connect();
	        InputStream inputStream =  httpURLConnection.getInputStream();
	        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
	     
	        return bitmap;
	        
	        } catch(IOException e) {
	        	
	        	
	        	MyLog.d("[Funtero] getBitmapFromURL exception. url = " +src);
	            return null;
	        }
	        
	    }

		/**
		 * Gives the intent first to the current social adapter; if it parses the intent, or the
		 * lookup throws a RuntimeException, processing stops. Only then is a push intent handled.
		 */
		public void onNewIntent(final Intent intent) {
			
			if( intent == null )
				return;
			
			try
			{
				SocialAdapter adapter = SocialManager.getCurrentPlatform();
				if( adapter != null )
				{
					MyLog.d("FunteroMain::onNewIntent1::social adapter = " + adapter.getName() );
					
				}else
				{
					MyLog.d("FunteroMain::onNewIntent1::social adapter =  null");
				}

				if(adapter != null )
				{
					if ( adapter.parserIntent(intent) )
					{
						return;
					}
				}
				
			}catch(RuntimeException e)
			{
				return;
			}

			// Push intents carry gofpush=true: fttcmd 3 opens fttdata in the browser, 4 passes
			// fttdata to the engine as a push message, and any other value, including the default
			// 0, does nothing.
			if ( intent.getBooleanExtra( "gofpush", false ) ) {
				
				
				SocialAdapter adapter = SocialManager.getCurrentPlatform();
				if( adapter != null )
				{
					MyLog.d("FunteroMain::onNewIntent2::social adapter = " + adapter.getName() );
					
					adapter.setIntentReason(0);
					
				}else
				{
					MyLog.d("FunteroMain::onNewIntent2::social adapter =  null");
				}
				
				int	gcm_cmd = intent.getIntExtra( "fttcmd", 0 );
				if ( gcm_cmd == 3 ) {
					// open url
					mGofMgr.openUrlWithBrowser( intent.getStringExtra("fttdata") );
				}
				else if ( gcm_cmd == 4 ) {
					mGofMgr.onPushMessage(intent.getStringExtra("fttdata"));
				}
			}
			
			return;
			
		}
	
		// for activity result handler.
		public void startActivityForResult(int requestCode, IActivityResultHandler handler, Class<?> cls) {
			
			// The handler is stored before the activity is started so that onActivityResult can
			// already find it under this request code.
			activityResultHandlers.put(requestCode, handler);
			
			mMainActivity.startActivityForResult( new Intent( mMainActivity.getApplicationContext(), cls ), requestCode);
		}
		
		@Override
		public void startActivityForResult(int requestCode, IActivityResultHandler handler, Intent intent) {
			
			activityResultHandlers.put(requestCode, handler);
			
			mMainActivity.startActivityForResult( intent, requestCode);
			
		}

		/**
		 * Returns the registered handler's answer, or false when no handler is stored for the
		 * code; the handler stays registered after use.
		 */
		public boolean onActivityResult(final int requestCode,final int resultCode,final Intent data) {
			IActivityResultHandler handler = activityResultHandlers.get(requestCode);
			MyLog.d("FunteroMain.onActivityResult() handler = " + handler +  "=====================");
			if (handler != null) {
				return handler.handleActivityResult(requestCode, resultCode, data);
			}
			
			return false;
		}
		
		
		@Override
		public void addActivityResultHandler(int requestCode, IActivityResultHandler handler) {
			activityResultHandlers.put(requestCode, handler);
		}
		@Override
		public void removeActivityResultHandler(int requestCode) {
			activityResultHandlers.remove(requestCode);
		}
		/**
		 * This object handles no results itself, so it always reports the result as not handled.
		 */
		@Override
		public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
			return false;
		}
		
		/**
		 * Walks the whole XML resource named fld and, for each start tag named clz, takes its
		 * first attribute value; a later match overwrites an earlier one, so the last wins.
		 * Returns null if no tag matches; a parse error ends the walk and keeps what was found so
		 * far.
		 */
		public static String getXmlString(String clz, String fld) throws IOException {
			String s = null;
	    	int resId = getResId("xml", fld);

			XmlResourceParser parser = mMainActivity.getResources().getXml(resId);
	    	try {
	    		while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
					if (parser.getEventType() == XmlResourceParser.START_TAG) {
						if(parser.getName().equals(clz)) {
							s = parser.getAttributeValue(0);
						}
					}
					parser.next();
				}	    	
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}		
			parser.close();
			return s;
	    }
    
	        
	    /**
	     * getIdentifier returns 0 when no resource matches, and passing 0 to the getters below
	     * makes them throw Resources.NotFoundException.
	     */
	    public static int getResId(String clz, String fld) {
	    	return mMainActivity.getResources().getIdentifier(fld, clz, mAppPackageName);
	    }
	    
	    public static String getResString(String clz, String fld) {
	    	int id = mMainActivity.getResources().getIdentifier(fld, clz, mAppPackageName);
	    	return mMainActivity.getString(id);
	    }

	    
	    /**
	     * Uses the application context and its own package name, so unlike the two-argument form
	     * it does not depend on the static activity or on mAppPackageName.
	     */
	    public static String getResString(Context c, String clz, String fld) {
	    	Context d = c.getApplicationContext();
	    	int id = d.getResources().getIdentifier(fld, clz, d.getPackageName());
	    	return d.getString(id);
	    }
	    
	    public static String[] getResStringArray(String clz, String fld) {
	    	int resid = getResId(clz, fld);
	    	
	    	return mMainActivity.getResources().getStringArray(resid);
	    }

		@Override
		public void setBackButtonListener(IBackButtonListener backListener) {
			this.backListener = backListener;
		}

		@Override
		public void requestAppEnv() {
			Log.e("CHECK","---->Java-requestAppEnv");
			// Sends name, package, app ID, product ID, version name and store ID to the engine;
			// the app ID here is the package name, the same value getBundleId returns.
			mGofMgr.setAppEnv(
					getResString(mMainActivity, "string", "app_name"),
					mAppPackageName,
					getAppId(),
					Localizer.getProductID(),
					mAppStoreVersion,
					Localizer.getStoreID());
			
		}

		@Override
		public String getBundleId() {
			return mAppPackageName;
		}

		@Override
		public String getAppId() {
			return mMainActivity.getPackageName();
		}

		@Override
		public String getProductId() {
			return Localizer.getProductID();
		}

		@Override
		public String getStoreVersion() {
			return mAppStoreVersion;
		}

		@Override
		public void setAppVersion(int nVer) {
			mAppVersion = nVer;
		}
		
		public static int getAppVersion() {
			return mAppVersion;
		}

		
		@Override
		public void launchPlatformService(long userId, String authkey, String userName) {
			
		}

		@Override
		public String getDeviceToken() {
			return LGNpush.getNPushDeviceId();
		}

		/**
		 * Finds the startup activity class by reflection as package name plus
		 * .FunterStartupActivity, returning null if the class is not found, so startApp then does
		 * nothing.
		 */
		public static Class<?> getStartupClass(Context activity) {
			Class<?> clz;
			String cls = activity.getApplicationInfo().packageName + ".FunterStartupActivity";
			try {
				clz = Class.forName(cls);
			} catch (Exception e) {
				// class not found
				e.printStackTrace();
				clz = null;
			}
			return clz;
		}

		/**
		 * Implemented in the loaded native code; calling these before that library is loaded
		 * throws UnsatisfiedLinkError.
		 */
		native public void setStoreKitEvent(int event);
		native public void setStoreKitEventWithMsg(int event, String msg);

		@Override
		public ViewGroup onViewGUISetup(int nViewId, IJavaScriptBridge javaScriptBridge) {
			return null;
		}

		/**
		 * With a non-empty first URI it shows the given URLs in a first-guide or standard web
		 * view. Otherwise it shows the notice and event lists, fetching them on first use and
		 * reusing the cached lists afterwards. A failed fetch dismisses through the callback with
		 * null.
		 */
		@Override
		public void createCustomView(final String viewId, final IWebViewListener callback, final int callback_key,
				final String[] uris, final boolean uri_is_encoded,  final int view_opt,
				final int view_sx, final int view_sy, final int view_ex, final int view_ey, final int bgcolor) {
            
            // urlsがない場合、お知らせ＆イベントモードとする
            if( uris != null && !uris[0].equals("") )
            {
                MyLog.d("[createCustomView] pos3");

                // This names the same array as uris, so encoding writes the encoded strings back
                // into the caller's array and the web view below gets them.
                String[] uris_encode = uris;

                if(uri_is_encoded == false) {
                    for(int i = 0; i < uris.length; i++) {
                        uris_encode[i] = GofUtil.urlencode(uris[i]);
                    }
                }

                final GofWebViewSettings setting = new GofWebViewSettings(view_opt);
                setting.setArea(view_sx, view_sy, view_ex, view_ey);
                setting.setBgColor(bgcolor);


                final FunteroMain main = this;

                mMainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: if view_opt holds the OPT_FIRST_GUIDE_VIEW bit, the guide view
                        // loads page 0; otherwise the standard view loads its launch index.
                        if ((view_opt & MyFirstGuideView.OPT_FIRST_GUIDE_VIEW) == MyFirstGuideView.OPT_FIRST_GUIDE_VIEW) {
                            MyFirstGuideView wv = MyFirstGuideView.createFirstGuideWebview(mMainActivity, (ViewGroup) GofManager.getInstance().GetGLSurface().getRootView(), callback, main, setting, uris, true);
                            mGofMgr.GotWebViewJNI(callback_key, wv);
                            wv.loadUrl(0);
                        } else {
                            GLMonWebView wv = GLMonWebView.createMonWebView(mMainActivity, (ViewGroup) GofManager.getInstance().GetGLSurface().getRootView(), callback, main, setting, uris, true);
                            mGofMgr.GotWebViewJNI(callback_key, wv);
                            MyLog.d("createCustomView. launchidx = " + wv.getLaunchidx(0));
                            wv.loadUrl(wv.getLaunchidx(0));
                        }
                    }
                });
            }
            else
            {
                // The first call fetches asynchronously and caches the result before showing it;
                // later calls skip the network and build the list from the cache.
                if( noticeInfos == null )
                {
                    MyLog.d("[createCustomView] pos1");
                    FttIntegratedNoticeUtil.getInstance().getIntegratedNoticeInfos(new FttIntegratedNoticeUtil.IIntegratedNoticeUtilListener() {
                        @Override
                        public void onIntegratedNoticeFinish(HashMap<String, ArrayList<FttIntegratedNoticeUtil.NoticeInfo>> inNoticeInfos) {

                            noticeInfos = inNoticeInfos;

                            ArrayList<FttIntegratedNoticeUtil.NoticeInfo> urlList = getEncodedUrlFromNoticeList(view_opt, uri_is_encoded, inNoticeInfos);
                            showWebview(viewId, callback, callback_key, urlList, uri_is_encoded, view_opt, view_sx, view_sy, view_ex, view_ey, bgcolor);
                        }

                        @Override
                        public void onIntegratedNoticeFailed() {
                            // WEB失敗も閉じる
                            callback.onDismiss(null);
                        }
                    });
                }else
                {
                    MyLog.d("[createCustomView] pos2");

                    ArrayList<FttIntegratedNoticeUtil.NoticeInfo> urlList = getEncodedUrlFromNoticeList(view_opt, uri_is_encoded, noticeInfos);
                    showWebview(viewId, callback, callback_key, urlList, uri_is_encoded, view_opt, view_sx, view_sy, view_ex, view_ey, bgcolor);
                }
            }
		}
        /**
         * Filled by the first successful notice fetch and kept for the life of this object.
         */
        private HashMap<String, ArrayList<FttIntegratedNoticeUtil.NoticeInfo>> noticeInfos = null;

		/**
		 * Returns the Event entries followed by the Notice entries. When the input is not encoded,
		 * url and link are encoded in each NoticeInfo object itself, and those objects are the
		 * same ones held in noticeInfos.
		 */
		private ArrayList<FttIntegratedNoticeUtil.NoticeInfo> getEncodedUrlFromNoticeList(final int view_opt, final boolean uri_is_encoded, HashMap<String, ArrayList<FttIntegratedNoticeUtil.NoticeInfo>> inNoticeInfos)
		{
			// copy so the cached "Event" list is not extended on every call
			ArrayList<FttIntegratedNoticeUtil.NoticeInfo> urlList = new ArrayList<FttIntegratedNoticeUtil.NoticeInfo>(inNoticeInfos.get("Event"));
			ArrayList<FttIntegratedNoticeUtil.NoticeInfo> noticeUrlList = inNoticeInfos.get("Notice");
			for(FttIntegratedNoticeUtil.NoticeInfo info : noticeUrlList) {
				urlList.add(info);
			}

			if(uri_is_encoded == false) {
				for (int i = 0; i < urlList.size(); i++) {
					urlList.get(i).url = GofUtil.urlencode(urlList.get(i).url);
					urlList.get(i).link = GofUtil.urlencode(urlList.get(i).link);
				}

				return urlList;
			}
			else
				return urlList;
		}

        /**
         * Builds the view settings from the area and colour, then on the UI thread creates the web
         * view over the GL surface's root view, hands it to the engine under callback_key and
         * loads the entry at its launch index.
         */
        private void showWebview(final String viewId, final IWebViewListener callback, final int callback_key, final ArrayList<FttIntegratedNoticeUtil.NoticeInfo> urllist,
        		final boolean uri_is_encoded,  final int view_opt, final int view_sx, final int view_sy, final int view_ex, final int view_ey, final int bgcolor)
        {
            final GofWebViewSettings setting = new GofWebViewSettings(view_opt);
            setting.setArea(view_sx, view_sy, view_ex, view_ey);
            setting.setBgColor(bgcolor);


            final FunteroMain main = this;

            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    	GLMonWebView wv = GLMonWebView.createMonWebView(mMainActivity, (ViewGroup) GofManager.getInstance().GetGLSurface().getRootView(), callback, main, setting, urllist, true);
                        mGofMgr.GotWebViewJNI(callback_key, wv);
                        MyLog.d("createCustomView. launchidx = " + wv.getLaunchidx(0));
                        wv.loadUrl(wv.getLaunchidx(0));
                }
            });
        }

		public void createFirstGuideView(final IWebViewListener callback, final int callback_key,
				final String[] uris, final boolean uri_is_encoded,  final int view_opt,
				final int view_sx, final int view_sy, final int view_ex, final int view_ey, final int bgcolor)
        {

		}


		
		@Override
		public void createAgreementWebView(final String organiType, final IWebViewListener callback,
				final int callback_key, final String uri, final boolean uri_is_encoded,  final int view_opt, final int view_sx, final int view_sy, final int view_ex, final int view_ey, final int bgcolor) {
		}

		/**
		 * Closes the object on the UI thread according to its runtime type; an object of any other
		 * type is only logged.
		 */
		@Override
		public void closeCustomWebObject(final Object wo) {
			mMainActivity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				if ( wo instanceof GLMultiWebView ) {
    					((GLMultiWebView) wo).Close(null);
    				}
                    else if ( wo instanceof GLMonWebView ) {
                        ((GLMonWebView) wo).Close(null);
                    }
                  else if ( wo instanceof MyFirstGuideView ) {
                        ((MyFirstGuideView) wo).Close(null);
                    }

                    else {
    					MyLog.d("GOFWEB" , "Unknown costom web objec type");
    				}
    			}
    		});
		}

		@Override
		public void onGLSurfaceChanged(int width, int height) {
		}

		@Override
		public void enableDisableBackButton(boolean isClickable){
			return;
		}
		
		/**
		 * Set just before recreate in restartApp so that onDestroyAfter skips killing the process.
		 */
		public boolean isRestartApp = false;
		
		/**
		 * Resets the create counter so the next onMainActivityCreated is treated as the first.
		 * Above API 10 it recreates the activity; on older versions it just finishes the activity
		 * with the restart flag false, so onDestroyAfter kills the process.
		 */
		@Override
		public void restartApp() {
			MyLog.d("FunteroMain restartApp() Call");
			
            onCreateCalledHowManyTimes = 0;
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                mMainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posting through a Handler defers the recreate until the current UI
                        // message has finished, instead of recreating in the middle of it.
                        new Handler().post(new Runnable() {


                            @Override
                            @SuppressLint("NewApi")
                            public void run() {
                                isRestartApp = true;
                                mMainActivity.recreate();
                            }

                        });
                    }
                });

            }else
            {
                isRestartApp = false;
                mMainActivity.finish();
            }

		}
		
		/**
		 * Starts the startup activity found by reflection on the UI thread, in a new task with the
		 * top cleared and no animation; if the class is not found nothing happens.
		 */
		public void startApp() {
			MyLog.d("FunteroMain startApp() Call");
			mMainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							Class<?> startClass = getStartupClass(mMainActivity);
							if (startClass != null) {
								Intent i2 = new Intent(mMainActivity,startClass);
								i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
								mMainActivity.startActivity(i2);

							}							
						}					
					});
				}
			});
			
		}

		/**
		 * Result 0 marks the splash complete and loads the native library, leaving view creation
		 * to the next onResume; any other result finishes the activity. The UDW instance is
		 * released in every case.
		 */
		@Override
		public void OnUDWFinished(int nResultCode) {
			if( nResultCode == -1)
			{
				mMainActivity.finish();
			}else if( nResultCode == 0)
			{
				mSplashActivityWorkCompleted = true;
				readyNative();
			}else
			{
				mMainActivity.finish();
			}
			
			UDWService.getInstance().releaseInstance();
		}

		/**
		 * Sends the launcher broadcast to install a shortcut for the startup activity, only while
		 * the IsFirst preference is unset or true.
		 */
		private void addShortCut(){

			SharedPreferences preferences = mMainActivity.getPreferences(Activity.MODE_PRIVATE);
			boolean isFirst = preferences.getBoolean(FirstStartKey, true);
			if (isFirst) {

				// The flag is committed before the broadcast, so the shortcut is requested only
				// once even if the broadcast has no effect.
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean(FirstStartKey, false);
				edit.commit();

				Intent shortcutIntent = new Intent(mMainActivity,
						FunterStartupActivity.class);

				shortcutIntent.setAction(Intent.ACTION_MAIN);

				Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

				intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

				// Asks the launcher not to add a second shortcut when one already exists.
				intent.putExtra("duplicate", false);

				intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,mMainActivity.getString(getResId("string", "app_name")));

				Parcelable icon = Intent.ShortcutIconResource.fromContext(
						mMainActivity,getResId("drawable", "icon"));

				intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

				mMainActivity.sendBroadcast(intent);
					

			}
		}


		private static final String FirstStartKey = "IsFirst";
		/**
		 * Address-family selectors for getLocalIpAddress.
		 */
		public static final int INET4ADDRESS = 1;
		public static final int INET6ADDRESS = 2;

		/**
		 * Returns the text form of the first non-loopback address of the requested family, taking
		 * interfaces and addresses in enumeration order. It returns null when none matches, when
		 * type is neither 1 nor 2, or when a SocketException occurs.
		 */
		static public String getLocalIpAddress(int type) {
		    try {
		        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		            NetworkInterface intf = en.nextElement();
		            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
		                InetAddress inetAddress = enumIpAddr.nextElement();
		                if (!inetAddress.isLoopbackAddress()) {
		                    switch (type) {
		                    case INET4ADDRESS:
		                        if (inetAddress instanceof Inet4Address) {
		                            return inetAddress.getHostAddress();
		                        }
		                        break;
		                    case INET6ADDRESS:
		                        if (inetAddress instanceof Inet6Address) {
		                            return inetAddress.getHostAddress();
		                        }
		                        break;
		                    default:
		                        break;
		                    }
		                }
		            }
		        }
		    } catch (SocketException ex) {
		    }
		    return null;
		}

		/**
		 * Reads the same udw_skip_update resource that doSplash uses, so both agree on whether the
		 * update step is skipped.
		 */
		public static boolean isSkipUDW()
		{
			return Boolean.valueOf(getResString("string", "udw_skip_update"));
		}
}
