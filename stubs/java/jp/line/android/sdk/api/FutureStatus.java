// Stand-in for the LINE SDK's request status (not available here): how an API request ended.
package jp.line.android.sdk.api;

public enum FutureStatus {
	SUCCESS, FAILED
}
