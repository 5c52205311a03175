/*
 * Callbacks as pages start and finish loading, before each load, on errors, on JavaScript calls
 * and when the view is dismissed.
 */
package com.dalritra.gof2d.http;

/**
 * What a web view tells its owner.
 */
public interface IWebViewListener
{
	public void onPageLoadStart(String url);
	public void onPageLoadFinish(String url);
	public boolean onShouldStartLoad(String url);
	public boolean onPageError(String errCode, int errCommond, String rstCode);
	public int onJavaScriptCall(String funName, String jsonData);
	public void onDismiss(String result);
}
