package com.linecorp.LGHWAL;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.dalritra.define.AppDefine;
import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.google.GoogleActivity;
import com.dalritra.social.base.SocialManager;
import com.linecorp.LGHWAL.domain.NotiResult;

import java.util.concurrent.atomic.AtomicInteger;

import jp.naver.common.android.billing.google.GoogleConfig;

public class FunterStartupActivity extends GoogleActivity
{		
	public FunterStartupActivity()
	{
		MyLog.enable(false);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		MyLog.d("FunterStartupActivity.onActivityResult. requestCode = " + requestCode
				+ ", resultCode = " + resultCode + ", data = " + data);

		// the app's own and the purchase request codes go to the base activity, everything else to the social platform
		if (requestCode == AppDefine.ACTIVITY_HID_SPLASH
				|| requestCode == AppDefine.ACTIVITY_HID_G4U
				|| requestCode == AppDefine.ACTIVITY_HID_IAP3
				|| requestCode == GoogleConfig.requestCodePurchase)
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
		else
		{
			// With no current platform set, these results are dropped instead of being passed
			// through null.
			if (SocialManager.getCurrentPlatform() != null)
				SocialManager.getCurrentPlatform().onActivityResult(requestCode, resultCode, data);
		}
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs after super.onResume() on every return to the foreground, so the platform is asked
		// to authorize each time, not only at first launch.
		if (SocialManager.getCurrentPlatform() != null)
			SocialManager.getCurrentPlatform().authorize();
	}
	
	/**
	 * Shared by all calls of setNotification in this class. incrementAndGet makes the first id 2,
	 * then 3 and so on, so each push gets a new id and earlier notifications stay instead of being
	 * replaced.
	 */
	static AtomicInteger atomicInteger = new AtomicInteger(1);
	public static void setNotification(NotiResult notiResult, Context context){
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP with FULL_WAKE_LOCK turns the screen on. acquire(5000) sets a
		// timeout, so the system releases the lock after five seconds without an explicit release.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "NPush_GCM");
		wakeLock.acquire(5000);
		
		// notification intent creation
		String trackId = notiResult.getTrackId();
		String payload = notiResult.getPayload();
		final String appId = "LGHWAL";
		final String prefixUri = appId + "://?trtype=push&trid=";
		
		String title = "[LINE ヤブサメ]";
		MyLog.d("GoogleActivity", " title:" + title);
		MyLog.d("GoogleActivity", "prefixUri:" + prefixUri);
		MyLog.d("GoogleActivity", "trackId:" + trackId);
		
		
		Intent pushDisplayIntent = new Intent(android.content.Intent.ACTION_VIEW);
		pushDisplayIntent.setData(Uri.parse(prefixUri + trackId));

		// set notification
		PendingIntent pushDisplayPendingIntent = PendingIntent.getActivity(context, 0, pushDisplayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		Resources resources = context.getResources();
	    MyLog.d("GoogleActivity",context.getPackageName() + ":drawable/ic_stat");		

	    MyLog.d("GoogleActivity", " check title:" + title);
	    if( title.isEmpty() ){	            	        	
	    	int stringId = resources.getIdentifier("app_name", "string", context.getPackageName());
            title = context.getString(stringId);
            MyLog.d("GoogleActivity", " re-set title:" + title);
	    }	    	    
		// The icon is looked up by its full resource name, and getIdentifier returns 0 when the
		// package has no ic_stat drawable.
		notificationBuilder.setSmallIcon(resources.getIdentifier(context.getPackageName() + ":drawable/ic_stat", null, null));
		notificationBuilder.setTicker(title);
		notificationBuilder.setWhen(System.currentTimeMillis());
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(payload));
		notificationBuilder.setContentText(payload);
		notificationBuilder.setContentIntent(pushDisplayPendingIntent);
		notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
		notificationBuilder.setAutoCancel(true);
		notificationMgr.notify(atomicInteger.incrementAndGet(), notificationBuilder.build());
	}



}
