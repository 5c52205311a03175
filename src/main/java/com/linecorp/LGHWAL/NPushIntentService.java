/*
 * Receives the NPushBaseIntentService callbacks and turns each incoming push message into a
 * notification. Registration, unregistration and errors are only logged. onMessage copies the
 * payload and the trackId extra into a NotiResult and passes it to
 * FunterStartupActivity.setNotification, which posts it. The static setNotification here builds
 * the same notification straight from an intent and payload, using its own id counter and a fixed
 * number, and onMessage does not call it.
 */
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
import android.text.TextUtils;
import android.util.Log;

import com.dalritra.gof2d.sys.MyLog;
import com.linecorp.LGHWAL.domain.NotiResult;
import com.nhn.npush.NPushBaseIntentService;

import java.util.concurrent.atomic.AtomicInteger;

public class NPushIntentService extends NPushBaseIntentService {

	@Override
	public void onRegistered(Context context, String registrationID, int deviceType) 
	{
		MyLog.d("onRegistered(): registrationId : " + registrationID);
	}

	@Override
	protected void onError(Context context, String errorID, int deviceType) 
	{
		MyLog.d("onError() errorId: " + errorID + ", message: " + errorID);
	}


	@Override
	protected void onMessage(Context context, Intent intent, String payload,
			int deviceType) 
	{
		MyLog.d("onMessage() payload: " + payload);
		MyLog.d("onMessage() getExtras: " + intent.getExtras().toString());
		NotiResult notiResult = new NotiResult();
		
		// A null or empty payload leaves the NotiResult payload unset instead of storing an empty
		// string.
		if(!TextUtils.isEmpty(payload))
		{
			notiResult.setPayload(payload);
		}
		if(intent.getExtras().toString().length() > 0)
		{
			// Bundle.getString returns null when the message has no trackId extra, so the
			// NotiResult then holds a null track id.
			String retStr = intent.getExtras().getString("trackId");
			notiResult.setTrackId(retStr);
		}
		
		// The notification is built and posted by FunterStartupActivity, so that class's counter
		// supplies the id, not the counter below.
		FunterStartupActivity.setNotification(notiResult, context);
	}


	@Override
	protected void onUnregistered(Context context, String registrationID, int deviceType) 
	{
		MyLog.d("onUnregistered(): registrationId : " + registrationID);
	}
	
	/**
	 * Only this class's setNotification uses this counter, and its ids start at 2 because
	 * incrementAndGet runs before the first post.
	 */
	static AtomicInteger atomicInteger = new AtomicInteger(1);
	
	
	public static void setNotification(Context context, Intent intent, String payload)
	{
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "NPush_GCM");
		wakeLock.acquire(5000);

		// notification intent creation
		String trackId = "";

		// trackId starts empty, so when the branch is skipped the URI ends in trid=. When the
		// extras lack trackId, getString sets it to null instead.
		if(intent.getExtras().toString().length() > 0)
		{
			trackId = intent.getExtras().getString("trackId");
		}
		final String appId = "LGHWAL";
		final String prefixUri = appId + "://?trtype=push&trid=";

		String title = "[LINE ヤブサメ]";
		MyLog.d(" title:" + title);
		MyLog.d("prefixUri:" + prefixUri);
		MyLog.d("payload:" + payload);
		MyLog.d("trackId:" + trackId);

		Intent pushDisplayIntent = new Intent(android.content.Intent.ACTION_VIEW);
		pushDisplayIntent.setData(Uri.parse(prefixUri + trackId));

		// set notification
		PendingIntent pushDisplayPendingIntent = PendingIntent.getActivity(context, 0, pushDisplayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		Resources resources = context.getResources();
		Log.d("GCMBaseIntentService", context.getPackageName() + ":drawable/ic_stat");		

		Log.d("GCMBaseIntentService", " check title:" + title);
		if( title.isEmpty() ){
			int stringId = resources.getIdentifier("app_name", "string", context.getPackageName());
			title = context.getString(stringId);
			Log.d("GCMBaseIntentService", " re-set title:" + title);
		}	    	    
		notificationBuilder.setSmallIcon(resources.getIdentifier(context.getPackageName() + ":drawable/ic_stat", null, null));
		notificationBuilder.setTicker(title);
		notificationBuilder.setWhen(System.currentTimeMillis());
		// Every notification posted here shows the number 99, however many messages have arrived.
		notificationBuilder.setNumber(99);
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(payload));
		notificationBuilder.setContentText(payload);
		notificationBuilder.setContentIntent(pushDisplayPendingIntent);
		notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
		notificationBuilder.setAutoCancel(true);
		// A fresh id per post keeps earlier notifications visible instead of replacing them.
		notificationMgr.notify(atomicInteger.incrementAndGet(), notificationBuilder.build());
	}
}
