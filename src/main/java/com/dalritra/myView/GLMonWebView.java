package com.dalritra.myView;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.http.GofWebViewSettings;
import com.dalritra.gof2d.http.IWebViewListener;
import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.sys.IFunterMain;
import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.gof2d.utils.GofUtil;
import com.dalritra.util.FttIntegratedNoticeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Shows notice pages one at a time in the area of its settings (all 0: the whole root), with a
 * close button and a "don't show again today" toggle. The toggle is kept per page url in the
 * preferences with today's date; such a page is skipped until the date changes. Closing the last
 * page, or loading an index out of range, removes the view and reports onDismiss to the listener.
 */
public class GLMonWebView 
{
	static final String PREF_NAME = "GLMonWebView";
	
	GofWebViewSettings   currentViewSetting = null;
	ViewGroup                  myGroup        = null;
	ViewGroup	        root           = null;
	WebView                    wv             = null;
	ImageView                  checkImage     = null;
	
	Activity	ownerActivity = null;
	IFunterMain   appMain = null;
	IWebViewListener mListener = null;
	
	int curUrlIdx = 0;
	int urlNum = 0;
	ArrayList<FttIntegratedNoticeUtil.NoticeInfo> urlList;
	
	float touchX = -100;
	float touchY = -100;
	final int touchMargin = 10;
	
	public GLMonWebView(Activity in_owner, ViewGroup root_view, IWebViewListener listener, IFunterMain fm, GofWebViewSettings viewSetting, ArrayList<FttIntegratedNoticeUtil.NoticeInfo> infos, boolean isEncoded)
	{
		currentViewSetting = viewSetting;
		ownerActivity = in_owner;
		mListener = listener;
		appMain = fm;
		root = root_view;
		urlList = new ArrayList<FttIntegratedNoticeUtil.NoticeInfo>();
		for (FttIntegratedNoticeUtil.NoticeInfo info : infos) {
			if(isEncoded)
				urlList.add(info);
			else
				urlList.add(new FttIntegratedNoticeUtil.NoticeInfo(GofUtil.urlencode(info.url), GofUtil.urlencode(info.link)));
		}
		urlNum = urlList.size();
	}
	
	public static GLMonWebView createMonWebView(
			Activity        in_owner, 
			ViewGroup       root_view,
			IWebViewListener listener,
			IFunterMain fm,
			GofWebViewSettings viewSetting, String []urls, boolean isEncoded)
	{
		// plain pages: no link of their own
		ArrayList<FttIntegratedNoticeUtil.NoticeInfo> infos = new ArrayList<FttIntegratedNoticeUtil.NoticeInfo>();
		for (String url : urls)
			infos.add(new FttIntegratedNoticeUtil.NoticeInfo(url, null));
		return new GLMonWebView(in_owner, root_view, listener, fm, viewSetting, infos, isEncoded);
	}
	
	public static GLMonWebView createMonWebView(
			Activity        in_owner, 
			ViewGroup       root_view,
			IWebViewListener listener,
			IFunterMain fm,
			GofWebViewSettings viewSetting, ArrayList<FttIntegratedNoticeUtil.NoticeInfo> infos, boolean isEncoded)
	{
		return new GLMonWebView(in_owner, root_view, listener, fm, viewSetting, infos, isEncoded);
	}
	
	/*
	 * "don't show again today", kept per page url
	 */
	static String today()
	{
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}
	
	SharedPreferences prefs()
	{
		return ownerActivity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
	
	boolean isHiddenToday(String url)
	{
		return today().equals(prefs().getString(url, ""));
	}
	
	void setHiddenToday(String url, boolean hidden)
	{
		if(hidden)
			prefs().edit().putString(url, today()).apply();
		else
			prefs().edit().remove(url).apply();
	}
	
	/**
	 * The first page from urlIdx on that is not hidden today, or urlNum when there is none.
	 */
	public int getLaunchidx(int urlIdx)
	{
		for (int i = Math.max(urlIdx, 0); i < urlNum; i++) {
			if(!isHiddenToday(urlList.get(i).url))
				return i;
		}
		return urlNum;
	}
	
	/*
	 * url index load
	 */
	public void loadUrl(int urlIdx){
		if(urlIdx >= 0 && urlIdx < urlNum){
			curUrlIdx = urlIdx;
			
			MyLog.d("[MonWebView] curUrlIdx = " + curUrlIdx + ", url = " + urlList.get(curUrlIdx).url);
			
			launchImpl(urlList.get(urlIdx).url);
		}else{
			Close(null);
		}
	}
	
	String curLink()
	{
		return urlList.get(curUrlIdx).link;
	}
	
	private void launchImpl(String encoded_url)
	{
		final GofWebViewSettings view_setting = currentViewSetting;
		
		// The layout is inflated and attached once and reused for later pages.
		if(myGroup == null)
		{
			int myLayoutId = FunteroMain.getResId("layout", "my_monwebview");
			myGroup = (ViewGroup)View.inflate(ownerActivity, myLayoutId, null);
			
			// all 0: the whole root (the window's FrameLayout); otherwise the area from (sx,sy) to (ex,ey)
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			if(view_setting != null && (view_setting.sx | view_setting.sy | view_setting.ex | view_setting.ey) != 0)
			{
				params.width = view_setting.ex - view_setting.sx;
				params.height = view_setting.ey - view_setting.sy;
				params.leftMargin = view_setting.sx;
				params.topMargin = view_setting.sy;
			}
			if(view_setting != null)
				myGroup.setBackgroundColor(view_setting.bgColor);
			root.addView(myGroup, params);
			
			checkImage = (ImageView) myGroup.findViewById(FunteroMain.getResId("id", "check_image_mon"));
			
			myGroup.findViewById(FunteroMain.getResId("id", "btn_close_mon")).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					MyLog.d("[MonWebView] close. curUrlIdx = " + curUrlIdx);
					loadUrl(getLaunchidx(curUrlIdx + 1));
				}});
			
			myGroup.findViewById(FunteroMain.getResId("id", "btn_shown_check_mon")).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					String url = urlList.get(curUrlIdx).url;
					boolean hidden = !isHiddenToday(url);
					MyLog.d("[MonWebView] not shown today = " + hidden + ", url = " + url);
					setHiddenToday(url, hidden);
					checkImage.setSelected(hidden);
				}});
		}
		
		if(wv == null)
		{
			wv = (WebView) myGroup.findViewById(FunteroMain.getResId("id", "webview_mon"));
			
			wv.getSettings().setSupportZoom(false);
			wv.getSettings().setUseWideViewPort(true);
			wv.getSettings().setLoadWithOverviewMode(true);
			if(view_setting != null)
				wv.setBackgroundColor(view_setting.bgColor);
			
			wv.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						touchX = event.getX();
						touchY = event.getY();
					}
					String link = curLink();
					// a tap (not a drag) on a notice that has a link opens the link in the browser
					if(event.getAction() == MotionEvent.ACTION_UP && link != null && link.length() > 0
							&& Math.abs(touchX - event.getX()) < touchMargin && Math.abs(touchY - event.getY()) < touchMargin){
						MyLog.d("[MonWebView] tapped. link = " + link);
						GofManager.getInstance().openUrlWithBrowser(link);
						return true;
					}
					// anything else goes to the page: scrolling, its own links
					return false;
				}});
			
			wv.setWebViewClient(new WebViewClient()
			{
				public void onPageStarted(WebView view, String url, Bitmap favicon) 
				{
					MyLog.d("[MonWebView] Webview loading URL: " + url);
					super.onPageStarted(view, url, favicon);
					if(mListener != null)
						mListener.onPageLoadStart(url);
				}
				
				@Override	
				public boolean shouldOverrideUrlLoading(WebView view, String url) 
				{
					// a link registered with GofManager.addWebViewUserIntent (mailto: ...) goes to its listener
					GofManager.WebViewUserIntent ui = GofManager.getInstance().findWebViewUserIntent(url);
					if(ui != null)
						return ui.listener != null && ui.listener.onShouldStartLoad(url);
					
					String link = curLink();
					if(link != null && link.length() > 0)
					{
						GofManager.getInstance().openUrlWithBrowser(link);
						return true;
					}
					
					// With no listener, false lets the WebView load the url in place.
					return mListener != null && mListener.onShouldStartLoad(url);
				}
				
				public void onPageFinished(WebView view, String url)
				{
					super.onPageFinished(view, url);
					if(mListener != null)
						mListener.onPageLoadFinish(url);
				} 
				
				public void onReceivedError(WebView view, int errorCode,
		                String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					MyLog.d("[MonWebView] ERROR. code=" + errorCode + ", url=" + failingUrl + ", msg=" + description);
					if(mListener != null)
						mListener.onPageError(failingUrl, errorCode, "");
				}
			});
		}
		
		checkImage.setSelected(isHiddenToday(encoded_url));
		wv.loadUrl(encoded_url);
		MyLog.d("[MonWebView] launchImpl end url: " + encoded_url);
	}
	
	/**
	 * Can be called from any thread because the view is removed on the UI thread.
	 */
	public void Close(final String closeArg)
	{
		ownerActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(myGroup != null)
					root.removeView(myGroup);
				wv = null;
				myGroup = null;
				
				if(mListener != null)
					mListener.onDismiss(closeArg);
			}});
	}
	
}
