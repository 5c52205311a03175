package com.dalritra.gof2d.sys;

import android.content.Intent;

/**
 * Receives the result of an activity started for a request code.
 */
public interface IActivityResultHandler
{
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
