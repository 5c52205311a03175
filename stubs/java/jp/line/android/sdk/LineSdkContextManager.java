// Stand-in for the LINE SDK's LineSdkContextManager (not available here): the SDK context, made
// by initialize, giving the auth manager and the API client.
package jp.line.android.sdk;

import android.content.Context;

import jp.line.android.sdk.api.ApiClient;
import jp.line.android.sdk.login.LineAuthManager;

public class LineSdkContextManager {
	private static LineSdkContextManager sContext = null;

	private final LineAuthManager mAuthManager = new LineAuthManager();
	private final ApiClient mApiClient = new ApiClient();

	public static void initialize(Context context) {
		if (sContext == null)
			sContext = new LineSdkContextManager();
	}

	// null before initialize
	public static LineSdkContextManager getSdkContext() {
		return sContext;
	}

	public LineAuthManager getAuthManager() {
		return mAuthManager;
	}

	public ApiClient getApiClient() {
		return mApiClient;
	}
}
