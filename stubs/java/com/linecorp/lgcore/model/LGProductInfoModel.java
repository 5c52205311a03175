// Stand-in for the LINE game SDK's LGProductInfoModel (not available here): a product's price and
// currency. Nothing in the project fills one.
package com.linecorp.lgcore.model;

public class LGProductInfoModel {
	private String mPrice;
	private String mCurrency;

	public String price() {
		return mPrice;
	}

	public String currency() {
		return mCurrency;
	}
}
