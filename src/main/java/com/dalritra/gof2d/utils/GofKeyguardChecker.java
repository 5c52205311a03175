package com.dalritra.gof2d.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells whether the keyguard locks the screen. While it does, a receiver waits for the user to
 * unlock and then calls onResumeReally.
 */
public class GofKeyguardChecker
{
	public interface IListener
	{
		public void onRegisterUnlockReceiver(BroadcastReceiver br);
		public void onResumeReally();
	}

	public static boolean InKeyguard(Activity activity, final IListener listener)
	{
		KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		if (!km.inKeyguardRestrictedInputMode())
			return false;

		BroadcastReceiver br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				context.unregisterReceiver(this);
				listener.onResumeReally();
			}
		};
		activity.registerReceiver(br, new IntentFilter(Intent.ACTION_USER_PRESENT));
		listener.onRegisterUnlockReceiver(br);
		return true;
	}
}
