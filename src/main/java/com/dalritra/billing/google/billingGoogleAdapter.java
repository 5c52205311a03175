/*
 * Connects the billingAdapter calls to Google in-app billing through IabHelper. IAP_InitStore sets
 * the helper up once, and success leads to IAP_CheckConsume, which queries owned purchases. Each
 * new one is recorded in the "fttiap" SharedPreferences under five keys named after its developer
 * payload, then consumed. IAP_Purchase launches the purchase flow and reports JSON and signature
 * through setIapResult; IAP_Consume later consumes that purchase on the main thread. consumeKind
 * and consumeCount are shared by the listeners to track which kind of consume is running, and
 * onDestroy disposes the helper.
 */
package com.dalritra.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.dalritra.billing.billingAdapter;
import com.dalritra.billing.billingManager;
import com.dalritra.define.AppDefine;
import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.gof2d.utils.GofDialog;
import com.dalritra.google.GoogleActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class billingGoogleAdapter extends billingAdapter {
	
	public static final String TAG = "billingGoogleAdapter";

	
	
	/**
	 * Compared to "3" in IAP_InitStore and onDestroy; any other value skips helper setup and
	 * disposal entirely.
	 */
	public static final String GoogleIapVer = "3";
	public static final boolean isUseGoogleIapDebug = false;

	public static final boolean IAP_SELF_VERYFIY = false;

	// Request code used for the purchase flow
	private static final int RC_REQUEST = 2012;

	public Handler mHandler;

	private boolean iapWorkPending = false;
	private String iapPendingChargeKey = "";
	/**
	 * Set only after a successful setup; later IAP_InitStore calls then skip startSetup and only
	 * re-run the consume check.
	 */
	private boolean alreadyInitialized = false;
	/**
	 * Null until IAP_InitStore and again after onDestroy; every listener returns early on null, so
	 * callbacks arriving after destroy are dropped.
	 */
	IabHelper mHelper = null;
	
	/**
	 * 0 when idle, 1 while consuming an inventory batch, 2 after a single purchase; consumeCount
	 * holds how many batch consumes remain.
	 */
	private int consumeKind = 0;
	private int consumeCount = 0;
	
	FunteroMain funteroMainInstance = null;
	
	public billingGoogleAdapter(Activity inActivity) {
		super(inActivity);
		
		// The activity must be a GoogleActivity, otherwise this cast throws ClassCastException.
		GoogleActivity googleActivity = (GoogleActivity)inActivity;
		funteroMainInstance = googleActivity.getFunteroMainInstance();
	}
	
	@Override	
	public void onDestroy() {
		if(GoogleIapVer.equals("3") && mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results carrying RC_REQUEST with a live helper reach IabHelper; any other request
		// code, or a null helper, yields true without forwarding.
		return requestCode != RC_REQUEST || mHelper == null || mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public int getType() {
		return billingManager.billing_method_google;
	}

	@Override
	public String getName() {
		return "google";
	}

	@Override
	public boolean IAP_ExistUnprocessedTransaction() {
		synchronized (this) {
			SharedPreferences prefs = mActivity.getSharedPreferences("fttiap", Context.MODE_PRIVATE);
			Map<String, ?> datas = prefs.getAll();
			// Each stored transaction occupies several keys; fewer than four means an incomplete record
			if (datas.size() >= 4) {
				// Every stored key and its value are handed on one pair at a time, so one complete
				// record produces five calls.
				for (String skey : datas.keySet()) {
					RetrieveIapUnprocessedTransaction(skey, datas.get(skey).toString());
				}
				MyLog.d("[IAP GOOGLE] Exist unprocessed transaction. records=" + datas.size());
				return true;
			}
			// One to three leftover keys count as a partial record and are wiped, so the next
			// check starts from an empty store.
			if (datas.size() > 0) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.clear();
				editor.commit();
			}
			return false;
		}
	}

	@Override
	public void IAP_RemoveUnprocessedTransaction(String tid) {
		synchronized (this) {
			SharedPreferences prefs = mActivity.getSharedPreferences("fttiap", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// Removes the same five keys storePurchaseData writes for this transaction id.
			editor.remove("tid-" + tid);
			editor.remove("sd-" + tid);
			editor.remove("sig-" + tid);
			editor.remove("proid-" + tid);
			editor.remove("mkttid-" + tid);
			editor.commit();
		}
	}
	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			MyLog.d("[IAP GOOGLE] Query inventory finished.");

			if (mHelper == null) {
				return;
			}

			if (result.isFailure()) {
				MyLog.d("[IAP GOOGLE] Failed to query inventory: " + result);
				
				setIapResultWithError(AppDefine.STORE_IS_FAILED);
				return;
			}

			MyLog.d("[IAP GOOGLE] Query inventory was successful.");
			
			List<Purchase> purchases = inventory.getAllPurchases();
			
			MyLog.d("[IAP GOOGLE] get purchases from inventory. purchase info = " + purchases.toString());
			
			// Example: three owned purchases set the count to 3, each successful consume lowers it
			// by one, and after the third consumeKind returns to 0.
			consumeKind = 1;
			consumeCount = purchases.size();
			if(consumeCount != 0) {
				synchronized (this) {
					SharedPreferences prefs = mActivity.getSharedPreferences("fttiap", Context.MODE_PRIVATE);
					for (Purchase singlepurchase : purchases) {
						MyLog.d("[IAP GOOGLE] productIDs name : " + singlepurchase.toString());
						MyLog.d("[IAP GOOGLE] Store in SharedPreferences. name"+ singlepurchase.getSku());
						// A purchase is consumed only if it was newly recorded; one whose payload
						// already has a tid- entry is left unconsumed here.
						if(storePurchaseData(singlepurchase, 0, prefs)) {
							mHelper.consumeAsync(inventory.getPurchase(singlepurchase.getSku()), mConsumeFinishedListener);
						}
					}
				}
			}

			MyLog.d("[IAP GOOGLE] Initial inventory query finished; enabling main UI.");
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			MyLog.d(TAG, "[IAP GOOGLE] Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (mHelper == null) {
				return;
			}

			if (result.isSuccess()) {
				MyLog.d(TAG, "[IAP GOOGLE] Consumption successful. Provisioning.");
				
				MyLog.d(TAG, "[IAP GOOGLE] purchase JSON = " + purchase.getOriginalJson());
				MyLog.d(TAG, "[IAP GOOGLE] purchase Signature = " + purchase.getSignature());
				MyLog.d(TAG, "[IAP GOOGLE] consumed kind = " + consumeKind + ", consumed count = " + consumeCount);
							
				// A failed consume leaves both counters unchanged and reports STORE_IS_FAILED.
				if(consumeKind == 1) {
					consumeCount -= 1;
					if (consumeCount == 0) {
						consumeKind = 0;
					}
				} else if(consumeKind == 2) {
					consumeKind = 0;
				}
				
			} else {
				MyLog.d(TAG, "[IAP GOOGLE] Error while consuming: " + result);
				setIapResultWithError(AppDefine.STORE_IS_FAILED);
			}
			MyLog.d(TAG, "[IAP GOOGLE] End consumption flow.");
		}
	};

	@Override
	public void IAP_InitStore() {
		MyLog.d("[IAP GOOGLE] IAP_InitStore #1");

		if (GoogleIapVer.equals("3")) {
			MyLog.d("[IAP GOOGLE] IAP_InitStore #2");
			// Created on the first call and reused on later ones.
			if(mHelper == null) mHelper = new IabHelper(mActivity);
			MyLog.d("[IAP GOOGLE] IAP_InitStore #3");
			
			mHelper.enableDebugLogging(isUseGoogleIapDebug);

			if (alreadyInitialized) {

				MyLog.d("[IAP GOOGLE] already initialized.");
				// Runs the inventory check through funteroMainInstance on the UI thread.
				funteroMainInstance.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						IAP_CheckConsume();
					}
				});

			} else {

				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					@Override
					public void onIabSetupFinished(IabResult result) {

						MyLog.d("[IAP GOOGLE] Setup finished.");

						// On failure an OK dialog is shown and iapLibInitFail is set;
						// alreadyInitialized stays false, so the next IAP_InitStore retries setup.
						if (!result.isSuccess()) {
							MyLog.d("[IAP GOOGLE] Problem setting up in-app billing: " + result);
							GofDialog alert = new GofDialog(mActivity, mActivity.getString(FunteroMain.getResId("string", "notice_title")), mActivity.getString(FunteroMain.getResId("string", "iap_init_fail")), new GofDialog.IResultListener() {
								
								@Override
								public void onDialogResult(int resultV, Object obj) {
									
								}
							});
							alert.show(-1,mActivity.getString(FunteroMain.getResId("string", "btn_ok")), "");
							iapLibInitFail = true;
						} else {

							MyLog.d("[IAP GOOGLE] onIabSetupFinished Success");

							iapLibInitFail = false;

							alreadyInitialized = true;

							

							// onDestroy may have cleared the helper while setup was running
							// asynchronously.
							if (mHelper != null) {
								MyLog.d("[IAP GOOGLE] Setup successful. Querying inventory.");
								IAP_CheckConsume();
							}
						}
					}
				});
			}
		}
	}
	
	@Override
	public void IAP_InitStore(int version, boolean supportMultiStore, boolean fromActivity) {
		IAP_InitStore();
	}

	@Override
	public void IAP_CheckConsume() {


		// Needs mHelper, so calling this before IAP_InitStore throws NullPointerException.
		mHelper.queryInventoryAsync(mGotInventoryListener);

	}

	@Override
	protected void IAP_Purchase(String transactId, String Charge_key) {

		if (prePurchaseProcess()) {
			
			MyLog.d("[IAP GOOGLE] mPayloadContents : " + transactId + " Charge_key : " + Charge_key);
			
			// transactId travels as the developer payload, which storePurchaseData later uses as
			// the key suffix for the stored record.
			mHelper.launchPurchaseFlow(mActivity, Charge_key, RC_REQUEST, mPurchaseFinishedListener, transactId);
		}
	}

	@Override
	protected boolean storePurchaseData(Object purchase, int isBuySettled, SharedPreferences mPreferences) {			

		Purchase purchaseObj = (Purchase) purchase;
		
		MyLog.d("[IAP Google] productIDs name : " + purchaseObj.toString());
		MyLog.d("[IAP Google] Store in SharedPreferences. name"	+ purchaseObj.getSku());

		boolean isStored = false;

		// Example: payload "T1" is written under tid-T1, sd-T1, sig-T1, proid-T1 and mkttid-T1; if
		// tid-T1 already equals "T1", nothing is written and false is returned.
		String transactionID = purchaseObj.getDeveloperPayload();
		
		String regValue = mPreferences.getString("tid-" + transactionID, "");
		if (!transactionID.equals(regValue)) {
			String originalJson = purchaseObj.getOriginalJson();
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("tid-" + transactionID, transactionID);
			editor.putString("sd-" + transactionID, originalJson);
			editor.putString("sig-" + transactionID, purchaseObj.getSignature());
			editor.putString("proid-" + transactionID, purchaseObj.getSku());
			editor.putString("mkttid-" + transactionID, "");

			editor.commit();

			MyLog.d("[IAP Google] We have " + purchaseObj.getSku() + "Consuming it.");

			isStored = true;
		}
		return isStored;
	}

	private void iapBillingSupported(boolean ret) {
		// Supported billing clears the init failure flag; unsupported sets it.
		iapLibInitFail = !ret;
	}

	@Override
	public void IAP_Consume(String purchaseData, String signature) {
		
		try {
			// Malformed purchase JSON ends in the JSONException branch below, which only logs, so
			// nothing is consumed.
			final Purchase purchase = new Purchase(purchaseData, signature);
			
			// Posting to the main looper starts consumeAsync on the main thread whichever thread
			// called IAP_Consume.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable(){
			    @Override
				public void run(){
			    	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			    }
			});
			
		} catch (JSONException e) {
			MyLog.d("[IAP GOOGLE] IAP_Consume JSONException");
		} 

	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			MyLog.d("[IAP Google] Purchase finished: " + result + ", purchase: " + purchase);

			if (mHelper == null) {
				return;
			}

			if (result.isSuccess()) {

				MyLog.d("[IAP Google] Purchase successful.");
				
				// The purchase is neither stored nor consumed here; the caller is expected to pass
				// the reported JSON and signature back to IAP_Consume, whose success resets
				// consumeKind to 0.
				consumeKind = 2;
				setIapResult(purchase.getOriginalJson(),purchase.getSignature());
				
			} else {
				
				// A user cancel is reported as STORE_IS_CANCELED; every other failure becomes
				// STORE_IS_FAILED.
				if(result.getResponse() == IabHelper.USER_CANCELLED) {
					setIapResult(AppDefine.STORE_IS_CANCELED);
				} else {
					setIapResultWithError(AppDefine.STORE_IS_FAILED);
				}
				
			}

		}

	};

	
}
