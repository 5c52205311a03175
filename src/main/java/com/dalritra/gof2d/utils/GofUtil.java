package com.dalritra.gof2d.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.nio.charset.StandardCharsets;

/**
 * Mail composer and URL encoding for the engine bridge.
 */
public class GofUtil
{
	/** What a URL may hold as it is: unreserved and reserved characters, and '%' of an escape. */
	static final String URL_KEEP = "-._~:/?#[]@!$&'()*+,;=%";

	public static void SendMail(Activity activity, String to, String subject, String body)
	{
		String address = to.startsWith("mailto:") ? to : "mailto:" + to;
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(address));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		activity.startActivity(intent);
	}

	public static String urlencode(String url)
	{
		if (url == null)
			return null;

		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (b & 0xff);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || URL_KEEP.indexOf(c) >= 0)
				sb.append(c);
			else
				sb.append(String.format("%%%02X", b & 0xff));
		}
		return sb.toString();
	}
}
