// Stand-in for the LINE game SDK's LGNetworkUtil (not available here): whether the device has a
// connected network, asked of the app's ConnectivityManager; true before the core API exists.
package com.linecorp.lgcore.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.linecorp.lgcore.api.LGPlatformStandIn;

public class LGNetworkUtil {
	public static boolean isNetworkConnected() {
		Context context = LGPlatformStandIn.appContext;
		if (context == null)
			return true;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
