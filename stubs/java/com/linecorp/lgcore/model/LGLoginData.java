// Stand-in for the LINE game SDK's LGLoginData (not available here): the logged-in account as the
// login answer carries it. A run or a test builds one as LGPlatformStandIn.account.
package com.linecorp.lgcore.model;

import jp.line.android.sdk.model.Profile;

public class LGLoginData {
	// The platform's server addresses ("host:port" or "host|port" for the game server)
	public static class ServerAddress {
		public String GAMESERVER_ADDRESS = "";
		public String BILLINGWSERVER_ADDRESS = "";
		public String CDNSERVER_ADDRESS = "";
		public String GUESTAUTHSERVER_ADDRESS = "";
		public String HTTPS_SERVER_ADDRESS = "";
		public String LGPROXYSERVER_ADDRESS = "";
		public String PUSH_SERVER_ADDRESS = "";
		public String SCCSERVER_ADDRESS = "";
	}

	private final Profile mProfile;
	private final String mVerifyToken;
	private final Integer mLoginType;
	private final ServerAddress mServerAddress;

	// loginType: 0 for a LINE login, 1 for a guest login
	public LGLoginData(Profile profile, String verifyToken, Integer loginType, ServerAddress serverAddress) {
		mProfile = profile;
		mVerifyToken = verifyToken;
		mLoginType = loginType;
		mServerAddress = serverAddress;
	}

	public Profile profile() { return mProfile; }
	public String verifyToken() { return mVerifyToken; }
	public Integer loginType() { return mLoginType; }
	public ServerAddress serverAddress() { return mServerAddress; }
}
