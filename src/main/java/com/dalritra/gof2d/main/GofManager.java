/*
 * Holds a single engine bridge. createInstacne builds it from the activity and main program, and
 * getInstance returns it afterwards (null before). The touch manager and file bridge exist from
 * construction. The GL surface exists once CreateGLSurface runs; until then suspend, resume and
 * stop do nothing. Link prefixes registered with addWebViewUserIntent are matched by
 * findWebViewUserIntent in registration order.
 */
package com.dalritra.gof2d.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dalritra.gof2d.http.IWebViewListener;
import com.dalritra.gof2d.sys.GofTouchManager;
import com.dalritra.gof2d.sys.IFunterMain;
import com.dalritra.gof2d.sys.IGofTouch;
import com.dalritra.gof2d.utils.GofDialog;
import com.dalritra.gof2d.view.FunterSurfaceView;

import java.util.ArrayList;

/**
 * The bridge between the activity and the native engine: the game surface, its touches, files,
 * browser and web-view links, and the calls handed to the engine.
 */
public class GofManager
{
	public static int mV_SUSPENDRESUME_MODE = 0;

	/**
	 * Each createInstacne call replaces it, and getInstance returns the latest.
	 */
	private static GofManager mInstance = null;

	Activity mActivity;
	IFunterMain mMain;
	FunterSurfaceView mSurface = null;
	/**
	 * Created with the manager, so the surface built later reads its touches from this same queue.
	 */
	GofTouchManager mTouch = new GofTouchManager();
	GofFileBridge mFileBridge;
	ArrayList<WebViewUserIntent> mUserIntents = new ArrayList<WebViewUserIntent>();

	/** A link prefix that a web view hands to its listener instead of loading it. */
	public static class WebViewUserIntent
	{
		public final String prefix;
		public final String data;
		public final IWebViewListener listener;

		WebViewUserIntent(String in_prefix, String in_data, IWebViewListener in_listener)
		{
			prefix = in_prefix;
			data = in_data;
			listener = in_listener;
		}
	}

	GofManager(Activity activity, IFunterMain main)
	{
		mActivity = activity;
		mMain = main;
		mFileBridge = new GofFileBridge(activity);
	}

	public static GofManager createInstacne(Activity activity, IFunterMain main)
	{
		mInstance = new GofManager(activity, main);
		return mInstance;
	}

	public static GofManager getInstance()
	{
		return mInstance;
	}

	public Activity GetActivity()
	{
		return mActivity;
	}

	public FunterSurfaceView CreateGLSurface(boolean useRGBA)
	{
		// Each call builds a new surface and replaces the one that suspend, resume and stop act
		// on.
		mSurface = new FunterSurfaceView(mActivity, this, useRGBA);
		return mSurface;
	}

	public FunterSurfaceView GetGLSurface()
	{
		return mSurface;
	}

	public IGofTouch getTouchManager()
	{
		return mTouch;
	}

	public GofFileBridge GetFileBridge()
	{
		return mFileBridge;
	}

	public void suspend(boolean byOtherActivity)
	{
		if (mSurface != null)
			mSurface.suspend();
	}

	public void resume(boolean byOtherActivity)
	{
		if (mSurface != null)
			mSurface.resume();
	}

	public void stop()
	{
		if (mSurface != null)
			mSurface.stop();
	}

	public static void showQuitDialog(final Activity activity, String title, String msg, String ok, String cancel)
	{
		GofDialog dlg = new GofDialog(activity, title, msg, 2, ok, cancel, new GofDialog.IResultListener() {
			@Override
			public void onDialogResult(int result, Object arg) {
				// Only the positive button finishes the activity; the other one just closes the
				// dialog.
				if (result == DialogInterface.BUTTON_POSITIVE)
					activity.finish();
			}
		});
		dlg.show();
	}

	public void openUrlWithBrowser(String url)
	{
		mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void addWebViewUserIntent(String prefix, String data, IWebViewListener listener)
	{
		mUserIntents.add(new WebViewUserIntent(prefix, data, listener));
	}

	/** The registered link whose prefix starts url, or null. */
	public WebViewUserIntent findWebViewUserIntent(String url)
	{
		for (WebViewUserIntent ui : mUserIntents) {
			// A null url matches nothing and gives null.
			if (url != null && url.startsWith(ui.prefix))
				return ui;
		}
		return null;
	}

	/**
	 * These are implemented in the engine's native library, which must be loaded before any of
	 * them is called.
	 */
	public native void AppViewCreated(int width, int height);
	public native void GotWebViewJNI(int callback_key, Object webView);
	public native void setAppEnv(String appName, String packageName, String appId, String productId, String storeVersion, int storeId);
	public native void onPushMessage(String msg);
}
