// Stand-in for the LINE game SDK's LGCoreErrorCode (not available here): the "code" of an error
// answer. The number is the stand-in's own.
package com.linecorp.lgcore.enums;

public enum LGCoreErrorCode {
	LGCORE_ERROR_PURCHASE_APP_STORE_CANCEL(7001);

	private final int mCode;

	LGCoreErrorCode(int code) {
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}
}
