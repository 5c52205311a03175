/*
 * Covers activity results routed to handlers by request code, back-button handling, the app's and
 * store's identifiers, and web views placed over a given area with a background colour. Besides
 * the engine bridge and web views, these calls also cover relaunching and the GL surface's size
 * changes.
 */
package com.dalritra.gof2d.sys;

import android.content.Intent;
import android.view.ViewGroup;

import com.dalritra.gof2d.http.IJavaScriptBridge;
import com.dalritra.gof2d.http.IWebViewListener;

/**
 * What the engine bridge and the web views call on the main program (FunteroMain).
 */
public interface IFunterMain
{
	/**
	 * Uses the same request-code key as addActivityResultHandler and removeActivityResultHandler.
	 */
	public void startActivityForResult(int requestCode, IActivityResultHandler handler, Intent intent);
	public void addActivityResultHandler(int requestCode, IActivityResultHandler handler);
	public void removeActivityResultHandler(int requestCode);
	public void setBackButtonListener(IBackButtonListener backListener);
	public void requestAppEnv();
	public String getBundleId();
	public String getAppId();
	public String getProductId();
	public String getStoreVersion();
	public void setAppVersion(int nVer);
	public void launchPlatformService(long userId, String authkey, String userName);
	public String getDeviceToken();
	public ViewGroup onViewGUISetup(int nViewId, IJavaScriptBridge javaScriptBridge);
	public void createCustomView(String viewId, IWebViewListener callback, int callback_key,
			String[] uris, boolean uri_is_encoded, int view_opt,
			int view_sx, int view_sy, int view_ex, int view_ey, int bgcolor);
	public void createAgreementWebView(String organiType, IWebViewListener callback,
			int callback_key, String uri, boolean uri_is_encoded, int view_opt, int view_sx, int view_sy, int view_ex, int view_ey, int bgcolor);
	public void closeCustomWebObject(Object wo);
	public void onGLSurfaceChanged(int width, int height);
	public void enableDisableBackButton(boolean isClickable);
	public void restartApp();
}
