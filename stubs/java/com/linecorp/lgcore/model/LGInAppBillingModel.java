// Stand-in for the LINE game SDK's LGInAppBillingModel (not available here): one purchase request.
// The last two arguments of create (a fixed "0" and the verify flag) are not kept.
package com.linecorp.lgcore.model;

public class LGInAppBillingModel {
	private final String mTxid;
	private final String mUserId;
	private final String mProductId;
	private final String mCurrency;
	private final String mAmount;
	private final String mOrderId;

	private LGInAppBillingModel(String txid, String userId, String productId, String currency, String amount, String orderId) {
		mTxid = txid;
		mUserId = userId;
		mProductId = productId;
		mCurrency = currency;
		mAmount = amount;
		mOrderId = orderId;
	}

	public static LGInAppBillingModel create(String txid, String userId, String productId, String currency,
			String amount, String orderId, String param, boolean verify) {
		return new LGInAppBillingModel(txid, userId, productId, currency, amount, orderId);
	}

	public String txid() { return mTxid; }
	public String userId() { return mUserId; }
	public String productId() { return mProductId; }
	public String currency() { return mCurrency; }
	public String amount() { return mAmount; }
	public String orderId() { return mOrderId; }
}
