package com.dalritra.myView;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView that the my_firstguideview layout holds; MyFirstGuideView sets it up.
 */
public class MyWebView extends WebView
{
	public MyWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
