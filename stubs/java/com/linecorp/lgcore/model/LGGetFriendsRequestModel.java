// Stand-in for the LINE game SDK's LGGetFriendsRequestModel (not available here): one page of a
// friends request, by its start (1-based) and count.
package com.linecorp.lgcore.model;

public class LGGetFriendsRequestModel {
	private final int mStart;
	private final int mCount;

	private LGGetFriendsRequestModel(int start, int count) {
		mStart = start;
		mCount = count;
	}

	public static LGGetFriendsRequestModel create(int start, int count) {
		return new LGGetFriendsRequestModel(start, count);
	}

	public int start() {
		return mStart;
	}

	public int count() {
		return mCount;
	}
}
