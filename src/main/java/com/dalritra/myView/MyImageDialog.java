package com.dalritra.myView;

import android.app.Activity;

import com.dalritra.gof2d.utils.GofDialog;

/**
 * The quit dialog with a banner of another game. The banner is not loaded: it shows popu_strip as
 * its message, finish_label as the positive button (DialogInterface.BUTTON_POSITIVE, -1) and
 * close_label as the negative one.
 */
public class MyImageDialog extends GofDialog
{
	public interface IResultListener extends GofDialog.IResultListener
	{
	}

	public MyImageDialog(Activity in_activity, int popi, int popu_wratio, String popu_strip, String browse_label, String finish_label, String close_label,
			String popu_url, String popu_app, String afsp_ban_url, String callback_uri, boolean cancelable, IResultListener listener)
	{
		super(in_activity, "", popu_strip, 0, finish_label, close_label, listener);
	}
}
