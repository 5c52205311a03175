// Stand-in for the LINE SDK's LineAuthManager (not available here): logout ends the LINE session
// that the platform stand-in (LGPlatformStandIn.signedIn) keeps.
package jp.line.android.sdk.login;

import com.linecorp.lgcore.api.LGPlatformStandIn;

public class LineAuthManager {
	public void logout() {
		LGPlatformStandIn.signedIn = false;
	}
}
