// Stand-in for the LINE SDK's ApiRequestFutureListener (not available here): told when a request
// finishes.
package jp.line.android.sdk.api;

public interface ApiRequestFutureListener<T> {
	void requestComplete(ApiRequestFuture<T> future);
}
