/*
 * Collects carrier and network details from Android's TelephonyManager into one JSON string. The
 * class is a lazily created singleton. The first getInstance call fetches the TelephonyManager
 * from FunteroMain's main activity, so that activity must exist by then.
 */
package com.dalritra.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dalritra.funtero.FunteroMain;

import org.json.JSONException;
import org.json.JSONObject;

class FttTelephonyManager {
	
	private static FttTelephonyManager s_mgr = null;
	TelephonyManager mTelephonyManager;

	public FttTelephonyManager() {
		mTelephonyManager = (TelephonyManager) FunteroMain
				.getMainActivity().getSystemService(
						Context.TELEPHONY_SERVICE);
	}
	
	public static FttTelephonyManager getInstance() {
		if(s_mgr == null) {
			s_mgr = new FttTelephonyManager();
		}
		return s_mgr;
	}
	
	public String getTelephonyInfo() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("networkOperatorName", getNetworkOperatorName());
			jObj.put("networkOperator", getNetworkOperator());
			// The key is spelled networkCountryIos, and readers of this JSON must use that exact
			// name.
			jObj.put("networkCountryIos", getNetworkCountryIso());
			jObj.put("networkType", getNetworkType());
			jObj.put("phoneType", getPhoneType());
		}catch (JSONException e) {
			// On a JSONException, the keys put before the failure are still returned.
			e.printStackTrace();
		}
		return jObj.toString();
	}
	
	
	private String getNetworkOperatorName()
	{
		return mTelephonyManager.getNetworkOperatorName();
	}
	
	private String getNetworkOperator()
	{
		return mTelephonyManager.getNetworkOperator();
	}
	
	private int getPhoneType()
	{
		return mTelephonyManager.getPhoneType();
	}
	
	private String getNetworkCountryIso()
	{
		return mTelephonyManager.getNetworkCountryIso();
	}
	
	private int getNetworkType()
	{
		return mTelephonyManager.getNetworkType();
	}
}
