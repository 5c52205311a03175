/*
 * Shows a sequence of guide pages in a WebView inside a layout added to a given root view, moving
 * one page forward per tap and dismissing after the last page. The constructor builds the URL
 * list: asset paths when isEncoded, otherwise URL-encoded strings. loadUrl(int) selects an index
 * and passes its URL to launchImpl, which inflates the layout and configures the WebView only on
 * first use, then loads the page. An index out of range, a cancelled loading indicator, or tapping
 * past the last page calls Close, which removes the layout on the UI thread, clears wv and myGroup
 * so the next load rebuilds them, and notifies the listener.
 */
package com.dalritra.myView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.http.GofWebViewSettings;
import com.dalritra.gof2d.http.IWebViewListener;
import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.sys.IFunterMain;
import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.gof2d.utils.GofUtil;

import java.util.ArrayList;

public class MyFirstGuideView 
{
	public static final int  OPT_FIRST_GUIDE_VIEW          = 0x00080000;
	
	GofWebViewSettings   currentViewSetting = null;
	RelativeLayout             myGroup        = null;
	ViewGroup	        root           = null;
	MyWebView                  wv             = null;
	
	Activity	ownerActivity = null;
	IFunterMain   appMain = null;
	IWebViewListener mListener = null;
	
	/**
	 * curUrlIdx is the page currently shown. urlNum caches urlList.size() after construction and
	 * is the bound that both loadUrl(int) and the touch handler check.
	 */
	int curUrlIdx = 0;
	int urlNum = 0;
	ArrayList<String> urlList;
	
	/**
	 * Position of the most recent single-pointer ACTION_DOWN, compared with the ACTION_UP position
	 * to tell a tap from a drag.
	 */
	float touchX = -100;
	float touchY = -100;
	/**
	 * A tap needs both axes to move less than 10 pixels. For example, down at (200,300) and up at
	 * (205,309) is a tap, but up at (200,312) is a drag.
	 */
	final int touchMargin = 10;
	
	public MyFirstGuideView(Activity in_owner, ViewGroup root_view, IWebViewListener listener, IFunterMain fm, GofWebViewSettings viewSetting, String []urls, boolean isEncoded)
	{
		setValues(in_owner, root_view, listener, fm, viewSetting);
		urlList = new ArrayList<String>();
		// encoded urls are guide pages bundled in the assets
		if(isEncoded){
			for (String url : urls) {
				String apkUrl = "file:///android_asset/guide" + url;
				urlList.add(apkUrl);
			}
		}else{
			for (String url : urls) {
				// URLs are encoded once here, and loadUrl(int) later passes true so launchImpl
				// receives them without a second encoding.
				urlList.add(GofUtil.urlencode(url));
			}
		}
		urlNum = urlList.size();
	}
	
	public static MyFirstGuideView createFirstGuideWebview(
			Activity        in_owner, 
			ViewGroup       root_view,
			IWebViewListener listener,
			IFunterMain fm,
			GofWebViewSettings viewSetting, String []urls, boolean isEncoded)
	{
		return new MyFirstGuideView(in_owner, root_view, listener, fm, viewSetting, urls, isEncoded);
	}
	
	private void setValues(
			Activity        in_owner, 
			ViewGroup       root_view,
			IWebViewListener listener,
			IFunterMain fm,
			GofWebViewSettings viewSetting)
	{
		currentViewSetting = viewSetting;
		ownerActivity = in_owner;
		mListener = listener;
		appMain = fm;
		root = root_view;
	}

	
	/*
	 * url index load
	 */
	public void loadUrl(int urlIdx){
		// Any index outside 0..urlNum-1 closes the guide instead of loading a page, and with an
		// empty list every index does.
		if(urlIdx >= 0 && urlIdx < urlNum){
			curUrlIdx = urlIdx;
			
			MyLog.d("[FirstGuide] curUrlIdx = " + curUrlIdx + ", url = " + urlList.get(curUrlIdx));
			
			loadUrl(urlList.get(urlIdx),true);
		}else{
			// finish guide view
			Close(null);
		}
	}
	
	/**
	 * @param in_is_encoded : if true, the following encode is not used. 
	 */
	private void loadUrl(String url, boolean in_is_encoded)
	{
		launchImpl(in_is_encoded ? url : GofUtil.urlencode(url));
	}
	
	private void launchImpl(String encoded_url)
	{
		final Activity activity = ownerActivity;
		final String   s_url = encoded_url;
		final GofWebViewSettings view_setting = currentViewSetting;
		
		// A null settings object counts as option bits 0, so the indicator is not cancelable,
		// navigation is not blocked and links do not go to the external browser.
		final  int view_opt = (view_setting==null) ? 0 : view_setting.Opt;
		
		// The layout is inflated and attached only once. Close sets myGroup back to null so that a
		// later load attaches a fresh one.
		if(myGroup == null)
		{
			int myLayoutId = FunteroMain.getResId("layout", "my_firstguideview");
			myGroup = (RelativeLayout)View.inflate(ownerActivity, myLayoutId, null);

			root.addView(myGroup);
		}
		
		if(wv == null)
		{
			int myWebviewId = FunteroMain.getResId("id", "webview_firstguide");
			// The WebView is found through the activity after myGroup is attached, so its id must
			// be reachable from the activity's window by then.
			wv = (MyWebView) ownerActivity.findViewById(myWebviewId);
			
			wv.getSettings().setJavaScriptEnabled(false);
			wv.setVerticalScrollBarEnabled(true);
			wv.setHorizontalScrollBarEnabled(false);
			wv.getSettings().setDefaultTextEncodingName("UTF-8");
			wv.getSettings().setSupportZoom(false);
		
			wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			wv.getSettings().setUseWideViewPort(true);
			wv.getSettings().setBuiltInZoomControls(false);
			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

			if(view_setting != null)
				wv.setBackgroundColor(view_setting.bgColor);
			wv.setVerticalScrollbarOverlay(true);
			wv.getSettings().setLoadWithOverviewMode(true);

			wv.requestFocus(View.FOCUS_DOWN);
			
			wv.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					MyLog.d("[FirstGuide] touched1. event.getActionMasked() = " + event.getActionMasked() + ", event.getAction() = " + event.getAction());
					// getAction() is compared unmasked, so only the first pointer's down is
					// recorded; a second finger's ACTION_POINTER_DOWN leaves touchX and touchY
					// unchanged.
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						touchX = event.getX();
						touchY = event.getY();
					}
					
					switch (event.getActionMasked()) {
			        case MotionEvent.ACTION_DOWN:
			        case MotionEvent.ACTION_UP:
			        case MotionEvent.ACTION_POINTER_DOWN:
			        case MotionEvent.ACTION_POINTER_UP:
			        {
			        	if(!v.hasFocus()){
			        		v.requestFocus();
			        	}
			        	break;
			        }
			    }
					MyLog.d("touchx = " + touchX + ", touchy = " + touchY);
					MyLog.d("event.getX() = " + event.getX() + ", event.getY() = " + event.getY());
					if(event.getAction() == MotionEvent.ACTION_UP){ // finished touching
						if(Math.abs(touchX - event.getX()) < touchMargin && Math.abs(touchY - event.getY()) < touchMargin){ // touch event. not drag
							MyLog.d("[FirstGuide] touched4");
							// Example with urlNum 3: on the last page curUrlIdx goes from 2 to 3,
							// which resets it to 0 and closes the guide. From 0 it goes to 1 and
							// loads that page.
							curUrlIdx ++;
							if(curUrlIdx >= urlNum){
								// after the last page, go back to the first page and close the guide
								curUrlIdx = 0;
								Close(null);
							}else{
								loadUrl(curUrlIdx);
							}
						}
						
					}
					
					// Consuming every event means the WebView's own touch handling never runs, so
					// the page cannot be scrolled or its links tapped; a tap only advances pages.
					return true;
				}});
		
			wv.setWebViewClient(new WebViewClient()
			{
				public void onPageStarted(WebView view, String url, Bitmap favicon) 
				{
					MyLog.d("[FirstGuide] Webview loading URL: " + url);
					super.onPageStarted(view, url, favicon);
					{
						// 0x10000: the loading indicator can be cancelled
						final boolean cancelable = (view_opt & 0x10000) != 0;
						if(cancelable)
						{
							MyLog.d("[FirstGuide] Cancelable");
							// showIndicator does nothing while an indicator is already open.
							// Cancelling this one closes the whole guide.
							MyLoadingView.showIndicator(activity, false, true, new MyLoadingView.ICancelListener(){
								public void onCanceled() {
									MyLog.d("[FirstGuide] onCanceled");
									Close(null);
								}});
						}
						else
							MyLoadingView.showIndicator(activity, false, false, null);
					}
					if(mListener != null)
						mListener.onPageLoadStart(url);
				}

				
				@Override	
				public boolean shouldOverrideUrlLoading(WebView view, String url) 
				{
					// 0x4000: block every navigation
					if((view_opt & 0x4000) != 0)
					{
						return true;
				    }
					
					// 2: open links in the external browser
					if((view_opt & 2) != 0)
					{
						GofManager.getInstance().openUrlWithBrowser(url);
						return true;
					}
					
					// Returning false lets the WebView load the URL itself, so with no listener
					// every navigation that the option bits allow stays inside this view.
					boolean ret = false;
					if(mListener != null)
						ret = mListener.onShouldStartLoad(url);
					
					
					return ret;
				}
			
				
				public void onPageFinished(WebView view, String url)
				{
					super.onPageFinished(view, url);
					// hideIndicator does nothing when no indicator is open, so a finish without a
					// matching start is harmless.
					MyLoadingView.hideIndicator();
					
					if(mListener != null)
						mListener.onPageLoadFinish(url);
				} 
				
				public void onReceivedError(WebView view, int errorCode,
		                String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					
					{
						MyLoadingView.hideIndicator();
						MyLog.d("[FirstGuide] ERROR. code=" + errorCode + ", url=" + failingUrl + ", msg=" + description);
					
						if(mListener != null)
							mListener.onPageError(failingUrl, errorCode, "");
					}
				}
			});
			
			wv.setWebChromeClient(new WebChromeClient() 
			{
				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) 
				{
					// Returning false leaves dialogs to the WebView's default handling. JavaScript
					// is disabled above, so pages run no scripts in any case.
					return false;
				}

				@Override
				public boolean onJsConfirm(WebView view, String url, String message, JsResult result) 
				{
					return false;
				}

				@Override
				public boolean onJsPrompt(WebView view, String url, String message,	String defaultValue, JsPromptResult result) 
				{
					return false;
				}
			});
			
			wv.getSettings().setUseWideViewPort(true);
			wv.getSettings().setLoadWithOverviewMode(true);
			// Scale 1, together with a wide viewport and overview mode, starts the page at the
			// smallest scale that overview mode then fits to the width.
			wv.setInitialScale(1);
		}
		
		wv.loadUrl(s_url);
		MyLog.d("[FirstGuide] launchImpl end url: " + s_url);
	}
	
	
	/**
	 * Close can be called from any thread because the view changes are posted to the UI thread.
	 * Every internal caller passes null, which reaches onDismiss unchanged.
	 */
	public void Close(final String closeArg)
	{
		appMain.setBackButtonListener(null);
		ownerActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				appMain.setBackButtonListener(null);
				root.removeView(myGroup);
				// Clearing both references makes the next launchImpl inflate, look up and
				// configure everything again.
				wv = null;
				myGroup = null;
				
				if(mListener != null)
					mListener.onDismiss(closeArg);
			}});
	}
	
}
