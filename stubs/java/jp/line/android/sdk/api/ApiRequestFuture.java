// Stand-in for the LINE SDK's ApiRequestFuture (not available here): a finished API request.
package jp.line.android.sdk.api;

public class ApiRequestFuture<T> {
	private final FutureStatus mStatus;

	ApiRequestFuture(FutureStatus status) {
		mStatus = status;
	}

	public FutureStatus getStatus() {
		return mStatus;
	}

	@Override
	public String toString() {
		return "ApiRequestFuture{" + mStatus + "}";
	}
}
