// Stand-in for the Binder interface of Google Play's in-app billing service (the Play Store app's
// part, not available here): only the calls com.dalritra.billing.google.IabHelper makes, in the
// plain hand-written AIDL style. StandInBillingService serves it. The service runs in the app's
// own process here, so only a local binder is served: asInterface gives null for any other.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
	// The explicit Intent that binds the service
	String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	String STORE_PACKAGE = "com.android.vending";

	int RESPONSE_OK = 0;
	int RESPONSE_NOT_OWNED = 1;

	// Bundle keys: "response" in every answer; getPurchases lists the owned purchases' JSON and
	// signatures; getBuyIntent hands the purchase screen's Intent. A paid purchase screen returns
	// KEY_PURCHASE_DATA and KEY_SIGNATURE as extras of its result Intent.
	String KEY_RESPONSE = "response";
	String KEY_PURCHASE_DATA_LIST = "purchase_data_list";
	String KEY_SIGNATURE_LIST = "signature_list";
	String KEY_BUY_INTENT = "buy_intent";
	String KEY_PURCHASE_DATA = "purchase_data";
	String KEY_SIGNATURE = "signature";

	Bundle getPurchases(String packageName) throws RemoteException;

	Bundle getBuyIntent(String packageName, String sku, String payload) throws RemoteException;

	int consumePurchase(String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return (iin instanceof IInAppBillingService) ? (IInAppBillingService) iin : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
