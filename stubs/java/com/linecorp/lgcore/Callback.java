// Stand-in for the LINE game SDK's Callback (not available here): the answer of one call.
package com.linecorp.lgcore;

public interface Callback<T> {
	void call(T result);
}
