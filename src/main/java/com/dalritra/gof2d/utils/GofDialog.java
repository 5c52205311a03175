/*
 * Builds a new non-cancelable AlertDialog each time show runs, from the stored title, message and
 * labels. Both buttons share one click listener, which passes the button id and a null argument
 * on. show(type, ok, cancel) replaces the stored labels before building the dialog. The short
 * constructor stores empty labels, so that dialog has no buttons unless show is given some.
 */
package com.dalritra.gof2d.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Title, message and up to two buttons. The listener gets DialogInterface.BUTTON_POSITIVE or
 * BUTTON_NEGATIVE; an empty label means no such button.
 */
public class GofDialog
{
	public interface IResultListener
	{
		public void onDialogResult(int result, Object arg);
	}

	Activity mActivity;
	String mTitle;
	String mMsg;
	int mType;
	String mOkLabel;
	String mCancelLabel;
	IResultListener mListener;

	public GofDialog(Activity in_activity, String in_title, String in_msg, int in_type, String in_ok, String in_cancel, IResultListener in_listener)
	{
		mActivity = in_activity;
		mTitle = in_title;
		mMsg = in_msg;
		mType = in_type;
		mOkLabel = in_ok;
		mCancelLabel = in_cancel;
		mListener = in_listener;
	}

	public GofDialog(Activity in_activity, String in_title, String in_msg, IResultListener in_listener)
	{
		this(in_activity, in_title, in_msg, 0, "", "", in_listener);
	}

	public void show(int in_type, String in_ok, String in_cancel)
	{
		mType = in_type;
		mOkLabel = in_ok;
		mCancelLabel = in_cancel;
		show();
	}

	public void show()
	{
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null)
					mListener.onDialogResult(which, null);
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		// Back presses and outside touches do not close it, so the listener hears only button
		// presses.
		builder.setTitle(mTitle).setMessage(mMsg).setCancelable(false);
		if (mOkLabel != null && mOkLabel.length() > 0)
			builder.setPositiveButton(mOkLabel, click);
		if (mCancelLabel != null && mCancelLabel.length() > 0)
			builder.setNegativeButton(mCancelLabel, click);
		builder.show();
	}
}
