/*
 * Reads device facts for the game: phone number, device ID, model, OS version, locale country and
 * language, and the current network type; it also keeps an app ID string set by the caller. The
 * TelephonyManager is fetched once in the constructor. The locale and network methods go through
 * the activity held by the GofManager singleton, so that activity must exist when they run.
 */
package com.dalritra.gof2d.device;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dalritra.gof2d.main.GofManager;

import java.util.Locale;

public class GofDeviceBridge 
{
	/**
	 * Bit flags combined with OR: READY is set whenever any network is connected, together with
	 * exactly one of AIR or WIFI.
	 */
	public static final int NET_ENV_NONE	= 0;
	public static final int NET_ENV_READY	= 1;
	public static final int NET_ENV_AIR		= 2;
	public static final int NET_ENV_WIFI	= 4;

	TelephonyManager teleMgr;
	String	currentAppID = "";
	
	public GofDeviceBridge(Context in_context)
	{
		teleMgr = (TelephonyManager)in_context.getSystemService(Context.TELEPHONY_SERVICE);
		if (teleMgr == null)
		{
		}		
	}
	
	public String getPhoneNumber()
	{
		String ret;
		
		// Any exception, such as one from a null teleMgr or from an empty number reaching
		// charAt(0), yields a third fixed string.
		try 
		{
			// Without a SIM a fixed number is returned.
			if ( teleMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT )
				ret="99976004330";
			else
			{
				ret = teleMgr.getLine1Number();
				
				// A number that starts with '+' loses the '+' and the next two characters and
				// gains a leading '0', so "+819012345678" becomes "09012345678".
				if(ret == null)
					ret="01012345678";
				else if(ret.charAt(0)=='+')
					ret="0"+ret.substring(3);
			}
		} 
		catch (Exception e) 
		{
			ret="99876004330";
		}
		
		return ret;
	}

	public String getEsnNumber()
	{
		String esnNumber = teleMgr.getDeviceId();
		
		if ( esnNumber == null ) 
			esnNumber = "NotFoundEsnNumber";
		
		return esnNumber;
	}

	public String getModelName()
	{
		String model = Build.MODEL;
		if (model == null ) 
			model = "Unknown Model";
		
		return model;
	}
	
	public String getOSVersion()
	{
		String version_sdk = Build.VERSION.RELEASE;
		if (version_sdk == null ) 
			version_sdk = "0";
		
		return version_sdk;
	}
	
	public String getCountry()
	{
		Activity tActivity = GofManager.getInstance().GetActivity();
		Locale systemLocale = tActivity.getResources().getConfiguration().locale;
		// The result is lowercased, so a locale country of "JP" becomes "jp".
		String strCountry = systemLocale.getCountry();

		return strCountry.toLowerCase();
	}

	public String getLanguage()
	{
		Activity tActivity = GofManager.getInstance().GetActivity();
		Locale systemLocale = tActivity.getResources().getConfiguration().locale;
		String strLang = systemLocale.getLanguage();
		return strLang.toLowerCase();
	}
	
	public int getNetEnv()
	{
		int t_env=NET_ENV_NONE;

	    ConnectivityManager cm = 
	    		(ConnectivityManager) GofManager.getInstance().GetActivity().getSystemService(Context.CONNECTIVITY_SERVICE); 
	    NetworkInfo wifi_ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiConn = (wifi_ni != null && wifi_ni.isConnected());
	    
	    NetworkInfo air_ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isAirConn = (air_ni != null && air_ni.isConnected());
	    
	    // Wi-Fi wins when both are connected: both gives 1|4 = 5, mobile only gives 1|2 = 3, and
	    // neither gives 0.
	    if(isWifiConn || isAirConn)
	    {
	    	t_env |= NET_ENV_READY;

	    	if(isWifiConn)
		    	t_env |= NET_ENV_WIFI;
		    else
		    	t_env |= NET_ENV_AIR;
	    }
	    
		return t_env;
	}
	
	public void setjAppID(String _id)
	{
		currentAppID = _id;
	}
	
	public String getjAppID()
	{
		return currentAppID;
	}
}
