package com.dalritra.billing.google;

/**
 * Outcome of a billing call. Response 0 is success; the store's own codes pass through, and
 * IabHelper adds its negative ones (USER_CANCELLED is the -1005 the adapter reads).
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.RESPONSE_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
