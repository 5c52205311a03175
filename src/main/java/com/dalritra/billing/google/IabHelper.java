/*
 * Wraps the store's in-app billing service. startSetup binds it and stores the binder in mService,
 * which the query, consume and purchase calls reach through service(). Before the connection
 * exists, or after a disconnect or dispose, those calls report RESPONSE_NO_SERVICE. Each call
 * turns the store's bundle or response code into an IabResult for its listener. A purchase takes
 * two steps: launchPurchaseFlow keeps the request code and listener, and handleActivityResult,
 * which must be given the activity's results, answers that listener once.
 */
package com.dalritra.billing.google;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.dalritra.gof2d.sys.MyLog;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to Google Play's billing service for billingGoogleAdapter. The service calls run on the
 * caller's thread; every listener is called on the main thread (setup from the service
 * connection, the others posted to the main looper, the purchase from onActivityResult).
 */
public class IabHelper {
	public static final String TAG = "IabHelper";

	/**
	 * RESPONSE_OK is the value the store's codes are compared with; the negative codes are ones
	 * this class builds itself.
	 */
	public static final int RESPONSE_OK = 0;
	public static final int RESPONSE_NO_SERVICE = -1;
	public static final int RESPONSE_BAD_DATA = -2;
	public static final int RESPONSE_FAILED = -3;
	public static final int USER_CANCELLED = -1005;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	Context mContext;
	/**
	 * Bound to the main looper whichever thread builds the helper, so every posted listener call
	 * runs on the main thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	boolean mDebugLog = false;
	/**
	 * Set in onServiceConnected and cleared on disconnect and in dispose; service() turns null
	 * into a RemoteException.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;

	/**
	 * Kept from launchPurchaseFlow until handleActivityResult; a non-null mPurchaseListener marks
	 * a purchase as still open.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx) {
		mContext = ctx;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog) {
			MyLog.d(TAG, msg);
		}
	}

	/**
	 * Binds the store's service. The listener hears success once it is connected, and failure when
	 * it cannot be bound or connects with no usable binder.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// a new setup lets go of the earlier connection
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// asInterface gives null for a null binder, and that case is reported as
				// RESPONSE_NO_SERVICE instead of success.
				mService = IInAppBillingService.Stub.asInterface(service);
				logDebug("Billing service connected: " + name + ", usable = " + (mService != null));
				listener.onIabSetupFinished(mService != null
						? new IabResult(RESPONSE_OK, "Setup successful.")
						: new IabResult(RESPONSE_NO_SERVICE, "Billing service unavailable."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				// Later calls fail through service() until the service connects again.
				mService = null;
			}
		};

		Intent intent = new Intent(IInAppBillingService.BIND_ACTION);
		intent.setPackage(IInAppBillingService.STORE_PACKAGE);
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// The failed connection is dropped so that dispose and the next startSetup don't
			// unbind it. The listener is posted so that it still hears the failure after
			// startSetup returns.
			mServiceConn = null;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onIabSetupFinished(new IabResult(RESPONSE_NO_SERVICE, "Billing service unavailable."));
				}
			});
		}
	}

	public void dispose() {
		logDebug("Disposing.");
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
		mService = null;
		mPurchaseListener = null;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		IabResult result;
		try {
			Bundle owned = service().getPurchases(mContext.getPackageName());
			result = checkResponse(owned);
			if (result.isSuccess()) {
				ArrayList<String> datas = owned.getStringArrayList(IInAppBillingService.KEY_PURCHASE_DATA_LIST);
				ArrayList<String> signatures = owned.getStringArrayList(IInAppBillingService.KEY_SIGNATURE_LIST);
				// The data and signature lists are read in step, with signature i belonging to
				// purchase i. Inventory keeps one purchase per sku.
				for (int i = 0; i < datas.size(); i++) {
					inventory.addPurchase(new Purchase(datas.get(i), signatures.get(i)));
				}
			}
		} catch (RemoteException e) {
			// Also reached when service() finds no connection.
			result = new IabResult(RESPONSE_NO_SERVICE, "Billing service unavailable.");
		} catch (JSONException e) {
			result = new IabResult(RESPONSE_BAD_DATA, "Bad purchase data: " + e);
		}

		final IabResult finalResult = result;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(finalResult, inventory);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		IabResult result;
		try {
			// The token comes from the purchase JSON's "purchaseToken".
			int response = service().consumePurchase(mContext.getPackageName(), purchase.mToken);
			// The store's code passes through as it is: a reply of 8 gives IabResult(8, "Consume
			// failed: …"), which isFailure.
			result = new IabResult(response, response == RESPONSE_OK ? "Consumed " + purchase.getSku() : "Consume failed: " + purchase.getSku());
		} catch (RemoteException e) {
			result = new IabResult(RESPONSE_NO_SERVICE, "Billing service unavailable.");
		}

		final IabResult finalResult = result;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, finalResult);
			}
		});
	}

	/**
	 * Asks the store for its purchase screen for sku, with payload as the developer payload, and
	 * starts it for requestCode. Its result comes back through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String payload) {
		IabResult result;
		try {
			Bundle buy = service().getBuyIntent(mContext.getPackageName(), sku, payload);
			result = checkResponse(buy);
			Intent intent = buy.getParcelable(IInAppBillingService.KEY_BUY_INTENT);
			// An OK bundle without an intent still counts as a failure below.
			if (result.isSuccess() && intent != null) {
				logDebug("Launching purchase screen for " + sku + ", request code " + requestCode);
				// Stored only once the screen is actually started, so a failed launch leaves any
				// earlier state alone.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startActivityForResult(intent, requestCode);
				return;
			}
		} catch (RemoteException e) {
			result = new IabResult(RESPONSE_NO_SERVICE, "Billing service unavailable.");
		}

		// A store response of 7 is passed on as it is; a response of 0 with no intent becomes
		// RESPONSE_FAILED.
		final IabResult failure = result.isSuccess() ? new IabResult(RESPONSE_FAILED, "No purchase screen for " + sku) : result;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(failure, null);
			}
		});
	}

	/**
	 * Reads the purchase screen's result: RESULT_OK with the purchase JSON and signature is a
	 * purchase, RESULT_CANCELED the user's cancel. Returns false when no purchase of this request
	 * code is open.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A stray or repeated result returns false, so the caller can give it to another handler.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the call so that a listener which starts a new purchase keeps its new
		// listener.
		mPurchaseListener = null;

		String purchaseData = data == null ? null : data.getStringExtra(IInAppBillingService.KEY_PURCHASE_DATA);
		String signature = data == null ? null : data.getStringExtra(IInAppBillingService.KEY_SIGNATURE);
		logDebug("Purchase result " + resultCode + ", data: " + purchaseData);

		// An OK result that lacks data or a signature falls through to RESPONSE_FAILED.
		if (resultCode == Activity.RESULT_OK && purchaseData != null && signature != null) {
			try {
				listener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "Purchase successful."), new Purchase(purchaseData, signature));
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(RESPONSE_BAD_DATA, "Bad purchase data: " + e), null);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(USER_CANCELLED, "User cancelled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(RESPONSE_FAILED, "Purchase failed, result code " + resultCode), null);
		}
		return true;
	}

	IInAppBillingService service() throws RemoteException {
		if (mService == null) {
			// Callers catch this like a lost service and report RESPONSE_NO_SERVICE.
			throw new RemoteException("Billing service not connected.");
		}
		return mService;
	}

	IabResult checkResponse(Bundle bundle) {
		// A bundle without KEY_RESPONSE reads as RESPONSE_FAILED (-3), so it never passes as
		// success.
		int response = bundle.getInt(IInAppBillingService.KEY_RESPONSE, RESPONSE_FAILED);
		return new IabResult(response, response == RESPONSE_OK ? "OK" : "Store response " + response);
	}
}
