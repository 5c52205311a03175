// Stand-in for the LINE game SDK's SCCLaunchUriManager (not available here): keeps the URI the app
// was launched with (null when there was none).
package com.linecorp.common.android.scc.impl;

import android.content.Context;
import android.net.Uri;

public class SCCLaunchUriManager {
	private static Uri sLaunchUri = null;

	public static void save(Context context, Uri uri) {
		sLaunchUri = uri;
	}

	public static Uri launchUri() {
		return sLaunchUri;
	}
}
