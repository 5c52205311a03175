package com.dalritra.localizer;

import java.util.Locale;

import com.dalritra.funtero.FunteroMain;

/**
 * The service's store, country, product and support address, from the resources.
 */
public class Localizer
{
	public static int getStoreID()
	{
		return Integer.parseInt(FunteroMain.getResString("string", "store_id"));
	}

	public static String getCSMailAddress()
	{
		return FunteroMain.getResString("string", "cs_mail_address");
	}

	public static String getCountryCode()
	{
		return FunteroMain.getResString("string", "service_country");
	}

	/** The device's language, e.g. "ja". */
	public static String getLangCode()
	{
		return Locale.getDefault().getLanguage();
	}

	public static String getProductID()
	{
		return FunteroMain.getResString("string", "product_id");
	}
}
