package com.dalritra.popup;

import com.dalritra.funtero.FunteroMain;

/**
 * The popup shown on exit and over the game, chosen by popup_type. Type 0, the one shipped,
 * shows none.
 */
public class PopupManager
{
	private static PopupAdapter mAdapter = null;

	public static int getCurrentPopupType()
	{
		return Integer.parseInt(FunteroMain.getResString("string", "popup_type"));
	}

	public static PopupAdapter getAdapter()
	{
		if (mAdapter == null)
			mAdapter = new PopupAdapter();
		return mAdapter;
	}
}
