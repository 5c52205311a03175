// Stand-in for the LINE game SDK's MergeData (not available here): the answer of a user info
// request, with its error (code 0: none).
package com.linecorp.lgcore.model;

public class MergeData {
	public static class ErrorInfo {
		private final int mCode;
		private final String mMsg;

		ErrorInfo(int code, String msg) {
			mCode = code;
			mMsg = msg;
		}

		public int code() {
			return mCode;
		}

		public String msg() {
			return mMsg;
		}
	}

	private final String mTxid;
	private final ErrorInfo mError;

	public MergeData(String txid, int code, String msg) {
		mTxid = txid;
		mError = new ErrorInfo(code, msg);
	}

	public String txid() {
		return mTxid;
	}

	public ErrorInfo error() {
		return mError;
	}

	@Override
	public String toString() {
		return "MergeData{txid=" + mTxid + ", code=" + mError.code() + ", msg=" + mError.msg() + "}";
	}
}
