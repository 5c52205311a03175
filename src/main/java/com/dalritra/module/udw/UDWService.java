package com.dalritra.module.udw;

import android.app.Activity;
import android.content.Intent;

import com.dalritra.define.AppDefine;
import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.sys.IActivityResultHandler;
import com.dalritra.gof2d.sys.MyLog;

import java.io.File;

/**
 * Update download (UDW) before the game starts.
 *
 * Server: the address given to setServerInfo when not empty, else the first entry of the string
 * array udw_test_address_list (useTest) or udw_address_list.
 * List:   GET <server>/list.json?ssn=<ssn>&store=<storeId>&lang=<serviceLang[0]>&hd=<1|0>
 *         answers a JSON array: [{"name":"libhwal.png","size":123,"md5":"<hex MD5>"}, ...]
 *         (size in bytes, used for the progress).
 * Files:  GET <server>/<name>, kept as <files dir>/<last folder of FunteroMain.getLibPath>/<name>
 *         (files/ja or files/ja_hd). A file whose local MD5 equals the list's is not fetched; a
 *         download goes to <name>.tmp and replaces the local copy only when its MD5 matches.
 * The work runs in UDWActivity, started for result with AppDefine.ACTIVITY_HID_SPLASH; the
 * activity reports OnUDWFinished to the listener on the UI thread.
 */
public class UDWService implements IActivityResultHandler
{
	static final String TAG = "UDW";
	static final String EXTRA_SERVER = "udw_server";
	static final String EXTRA_LIST_URL = "udw_list_url";
	static final String EXTRA_DIR = "udw_dir";

	private static UDWService mInstance = null;
	private static boolean mLogEnable = false;

	private IUDWListener mListener = null;
	private Activity mActivity = null;
	private boolean mUseTest = false;
	private boolean mIsHD = false;
	private int mSsn = 0;
	private String mStoreId = "";
	private String[] mServiceLang = null;
	private boolean mSkipUpdate = false;
	private String mServerInfo = "";

	public static UDWService getInstance()
	{
		if (mInstance == null)
			mInstance = new UDWService();
		return mInstance;
	}

	public static void releaseInstance()
	{
		mInstance = null;
	}

	public static void logEnable(boolean enable)
	{
		mLogEnable = enable;
	}

	static void log(String msg)
	{
		if (mLogEnable)
			MyLog.d(TAG, msg);
	}

	// the listener of the current instance, null once it is released
	static IUDWListener getListener()
	{
		return mInstance == null ? null : mInstance.mListener;
	}

	public void setUDWListener(IUDWListener listener)
	{
		mListener = listener;
	}

	public void initialize(Activity activity, boolean useTest, boolean isHD, int ssn, String storeId, String[] serviceLang)
	{
		mActivity = activity;
		mUseTest = useTest;
		mIsHD = isHD;
		mSsn = ssn;
		mStoreId = storeId;
		mServiceLang = serviceLang;
	}

	public void UdwSkipUpdate(boolean skip)
	{
		mSkipUpdate = skip;
	}

	public int getUdw2LangCode()
	{
		return Integer.parseInt(mServiceLang[0].trim());
	}

	public void setServerInfo(String server)
	{
		mServerInfo = server;
	}

	private String getServer()
	{
		String server = mServerInfo;
		if (server == null || server.length() == 0)
			server = FunteroMain.getResStringArray("array", mUseTest ? "udw_test_address_list" : "udw_address_list")[0];
		if (server.indexOf("://") < 0)
			server = "http://" + server;
		if (server.endsWith("/"))
			server = server.substring(0, server.length() - 1);
		return server;
	}

	public void start()
	{
		if (mSkipUpdate) {
			log("skip update");
			mListener.OnUDWFinished(0);
			return;
		}

		String server = getServer();
		String listUrl = server + "/list.json?ssn=" + mSsn + "&store=" + mStoreId
				+ "&lang=" + mServiceLang[0] + "&hd=" + (mIsHD ? 1 : 0);
		String dirName = new File(FunteroMain.getLibPath(mActivity)).getName();
		log("start: " + listUrl + " -> " + dirName);

		Intent intent = new Intent(mActivity, UDWActivity.class);
		intent.putExtra(EXTRA_SERVER, server);
		intent.putExtra(EXTRA_LIST_URL, listUrl);
		intent.putExtra(EXTRA_DIR, FunteroMain.getDocumentPath(mActivity) + "/" + dirName);
		FunteroMain.mInstance.startActivityForResult(AppDefine.ACTIVITY_HID_SPLASH, this, intent);
	}

	// UDWActivity has already told the listener; only the handler is dropped here.
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		log("UDWActivity result = " + resultCode);
		FunteroMain.mInstance.removeActivityResultHandler(requestCode);
		return true;
	}
}
