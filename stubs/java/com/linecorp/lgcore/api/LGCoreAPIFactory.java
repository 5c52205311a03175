// Stand-in for the LINE game SDK's LGCoreAPIFactory (not available here): makes the stand-in
// LGCoreAPI that answers through the given listener, and makes it the one LGPlatformStandIn reaches.
// The app id, timeout, config key and GCM sender id are not used.
package com.linecorp.lgcore.api;

import android.app.Activity;

import com.linecorp.lgcore.listener.LGCoreListener;

public class LGCoreAPIFactory {
	public static LGCoreAPI createInstance(Activity activity, String appId, int timeout, String configKey,
			String gcmSenderId, LGCoreListener listener) {
		LGPlatformStandIn.appContext = activity.getApplicationContext();
		LGPlatformStandIn.current = new LGCoreAPI(listener);
		return LGPlatformStandIn.current;
	}
}
