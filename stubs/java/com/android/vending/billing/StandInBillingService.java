// Stand-in for Google Play's in-app billing service (the Play Store app's part, not available
// here). Not a store: it keeps the owned purchases a run or a test gives it (addPurchase), lists
// them, removes the consumed ones, and answers every purchase unpaid: its purchase screen
// (PurchaseActivity) comes back RESULT_CANCELED.
//
// A run or a test binds it where Android would find the Play Store's service (Robolectric):
//   StandInBillingService store = new StandInBillingService();
//   Intent bind = new Intent(IInAppBillingService.BIND_ACTION).setPackage(IInAppBillingService.STORE_PACKAGE);
//   shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
//       new ComponentName(IInAppBillingService.STORE_PACKAGE, StandInBillingService.class.getName()),
//       store.onBind(bind));
// With nothing bound there, Robolectric connects a null binder and the billing setup fails.
// The purchase screen is started for a result; a run builds it from that Intent and hands its
// result back to the activity (shadowOf(activity).receiveResult).
package com.android.vending.billing;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInBillingService extends Service {
	// Extras of the purchase screen's Intent
	public static final String EXTRA_SKU = "sku";
	public static final String EXTRA_PAYLOAD = "payload";

	// Owned purchases by purchase token: { purchase JSON, signature }
	private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

	private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {
		@Override
		public Bundle getPurchases(String packageName) {
			ArrayList<String> datas = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			synchronized (mOwned) {
				for (String[] owned : mOwned.values()) {
					datas.add(owned[0]);
					signatures.add(owned[1]);
				}
			}
			Bundle bundle = new Bundle();
			bundle.putInt(KEY_RESPONSE, RESPONSE_OK);
			bundle.putStringArrayList(KEY_PURCHASE_DATA_LIST, datas);
			bundle.putStringArrayList(KEY_SIGNATURE_LIST, signatures);
			return bundle;
		}

		@Override
		public Bundle getBuyIntent(String packageName, String sku, String payload) {
			Intent intent = new Intent().setClassName(packageName, PurchaseActivity.class.getName());
			intent.putExtra(EXTRA_SKU, sku);
			intent.putExtra(EXTRA_PAYLOAD, payload);
			Bundle bundle = new Bundle();
			bundle.putInt(KEY_RESPONSE, RESPONSE_OK);
			bundle.putParcelable(KEY_BUY_INTENT, intent);
			return bundle;
		}

		@Override
		public int consumePurchase(String packageName, String purchaseToken) {
			synchronized (mOwned) {
				return mOwned.remove(purchaseToken) != null ? RESPONSE_OK : RESPONSE_NOT_OWNED;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	// An owned purchase, as the store would list it: its JSON names the purchaseToken.
	public void addPurchase(String purchaseJson, String signature) throws JSONException {
		String token = new JSONObject(purchaseJson).getString("purchaseToken");
		synchronized (mOwned) {
			mOwned.put(token, new String[] { purchaseJson, signature });
		}
	}

	// The JSON of each purchase still owned (not consumed)
	public List<String> getOwnedPurchases() {
		List<String> list = new ArrayList<String>();
		synchronized (mOwned) {
			for (String[] owned : mOwned.values()) {
				list.add(owned[0]);
			}
		}
		return list;
	}

	// The purchase screen: nothing is paid here, so it always comes back cancelled.
	public static class PurchaseActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
