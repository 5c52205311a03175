package com.dalritra.popup;

/**
 * The popup of type 0: no exit view and no board web view, so nothing is shown or closed.
 */
public class PopupAdapter
{
	/** true when the exit view took the back press. */
	public boolean showExitView()
	{
		return false;
	}

	/** true while the board web view is open. */
	public boolean GetLGLanBoardModel()
	{
		return false;
	}

	public void closeWebView()
	{
	}
}
