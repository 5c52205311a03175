// Stand-in for the LINE game SDK's LGCoreCommand (not available here): the command an answer is
// for. The numbers are the stand-in's own.
package com.linecorp.lgcore.enums;

public enum LGCoreCommand {
	CMD_LOGIN(1), CMD_PAUSE(2), CMD_RESUME(3), CMD_EXIT(4), CMD_PURCHASE(5), CMD_NOTICE(6);

	private final int mCode;

	LGCoreCommand(int code) {
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}
}
