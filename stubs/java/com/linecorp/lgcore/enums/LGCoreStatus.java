// Stand-in for the LINE game SDK's LGCoreStatus (not available here): the status of an answer.
// The numbers are the stand-in's own; STAT_SUCCESS is 0, as the callers compare statuses with 0.
package com.linecorp.lgcore.enums;

public enum LGCoreStatus {
	STAT_SUCCESS(0), STAT_FAILED(1), STAT_UPDATED_LOGIN_INFO(2), STAT_REFRESH_APP_INFO(3);

	private final int mCode;

	LGCoreStatus(int code) {
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}
}
