package com.dalritra.myView;

import android.app.Activity;
import android.view.ViewGroup;

import com.dalritra.gof2d.http.GofWebViewSettings;
import com.dalritra.gof2d.http.IWebViewListener;
import com.dalritra.gof2d.sys.IFunterMain;
import com.dalritra.util.FttIntegratedNoticeUtil;

import java.util.ArrayList;

/**
 * A web view of several pages that closeCustomWebObject tells apart; it shows and closes like
 * GLMonWebView.
 */
public class GLMultiWebView extends GLMonWebView
{
	public GLMultiWebView(Activity in_owner, ViewGroup root_view, IWebViewListener listener, IFunterMain fm, GofWebViewSettings viewSetting, ArrayList<FttIntegratedNoticeUtil.NoticeInfo> infos, boolean isEncoded)
	{
		super(in_owner, root_view, listener, fm, viewSetting, infos, isEncoded);
	}
}
