// Stand-in for the LINE game SDK's LGUserDefaultInfoModel (not available here): a user info
// request. Only its txid is kept.
package com.linecorp.lgcore.model;

public class LGUserDefaultInfoModel {
	private final String mTxid;

	private LGUserDefaultInfoModel(String txid) {
		mTxid = txid;
	}

	public static LGUserDefaultInfoModel create(String txid, int a, int b, int c, String param, String verifyToken) {
		return new LGUserDefaultInfoModel(txid);
	}

	public String txid() {
		return mTxid;
	}
}
