/*
 * Connects the app's billing layer to the LINE game SDK for Google Play in-app purchases.
 * IAP_InitStore must run first: it takes the LGCore API from the LineSdkManager singleton and
 * registers a listener for purchase results. The four-argument IAP_Purchase then builds a purchase
 * model and starts the purchase on the UI thread. handleActivityResult hands the store's activity
 * result back to the SDK. The SDK answers through the listener, which turns the outcome into
 * success, cancel or failure for the base class, and the lgCoreAPI field is the state all these
 * steps share.
 */
package com.dalritra.billing.line;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dalritra.billing.billingAdapter;
import com.dalritra.billing.billingManager;
import com.dalritra.define.AppDefine;
import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.line.LineSdkManager;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.lgcore.api.LGCoreAPI;
import com.linecorp.lgcore.enums.LGCoreErrorCode;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGProductInfoModel;

import java.util.ArrayList;
import java.util.List;

import jp.naver.common.android.billing.google.GoogleConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class billingLineAdapter extends billingAdapter
{
	/**
	 * Stays null until IAP_InitStore gets an LGCore instance; IAP_Purchase and
	 * handleActivityResult both use it.
	 */
	private LGCoreAPI lgCoreAPI = null;
	private List<LGProductInfoModel> productInfos = new ArrayList<LGProductInfoModel>();

	public billingLineAdapter(Activity inActivity) 
	{
		super(inActivity);
	}
	
	@Override
	public int getType()
	{
		return billingManager.billing_method_line_google;
	}
	
	@Override
	public String getName()
	{
		return "line_google";
	}

	@Override
	public void IAP_InitStore()
	{
		MyLog.d("[Line Billing] IAP_InitStore is called");

		lgCoreAPI = LineSdkManager.getInstance(mActivity).getLGCore();

		// When getLGCore returns null, no listener is registered and iapLibInitFail keeps whatever
		// value it had.
		if (lgCoreAPI != null)
		{
			iapLibInitFail = false;

			LineSdkManager.getInstance(mActivity).setOnInAppBillingResultListener(new LineSdkManager.LineOnInAppBillingResultListener() {

				@Override
				public void onInAppBillingResult(int command, int status, JSONObject errJson, JSONObject rstData) {
					MyLog.d("[Line Billing] onInAppBillingResult is called. command:" + command + ", status = " + status);
					MyLog.d("[Line Billing] onInAppBillingResult rstData:" + rstData.toString());
					MyLog.d("[Line Billing] onInAppBillingResult errJson:" + errJson.toString());

					// Success reports two empty strings through setIapResult; any other status is
					// classified by the integer "code" field in errJson.
					if (status == LGCoreStatus.STAT_SUCCESS.getCode())
					{
						MyLog.d("[Line Billing] Purchase successful.");
						// 購入成功
						setIapResult("", "");
					}
					else
					{
						try
						{
							int code = errJson.getInt("code");
							// Only the SDK's app-store cancel code counts as a cancellation. Every
							// other code, and an errJson without a readable integer "code",
							// becomes STORE_IS_FAILED.
							if (code == LGCoreErrorCode.LGCORE_ERROR_PURCHASE_APP_STORE_CANCEL.getCode())
							{
								MyLog.d("[Line Billing] Purchase cancelled.");
								// 取消
								setIapResult(AppDefine.STORE_IS_CANCELED);
							}
							else
							{
								MyLog.d("[Line Billing] Purchase failed.");
								// 失敗
								setIapResultWithError(AppDefine.STORE_IS_FAILED);
							}
						}
						catch (JSONException e)
						{
							MyLog.d("[Line Billing] Exception!! Purchase failed.");
							// 失敗
							setIapResultWithError(AppDefine.STORE_IS_FAILED);
						}
					}
				}
			});
		}
	}
	
	@Override
	public void IAP_InitStore(int type, boolean firstInit, boolean supportMultiStore)
	{
	}

	@Override
	protected void IAP_Purchase(String transactId, String Charge_key)
	{
		MyLog.d("[Billing Line] IAP_Purchase. transactId = " + transactId + ", Charge_key = " + Charge_key);

	}
	
	@Override
	protected void IAP_Purchase(String transactId, String orderId, String Charge_key, int price)
	{
		MyLog.d("[Billing Line] Line IAP_Purchase. transactId = " + transactId + ", orderId = " + orderId + ", Charge_key = " + Charge_key + ", price = " + price);

		// Each purchase gets a fresh transaction ID from LGTxid.get(). The user ID, the currency
		// and the seventh field are fixed, and the price is sent as its decimal string, so 480
		// becomes "480".
		final LGInAppBillingModel lgInAppBillingModel = LGInAppBillingModel.create(// Parameter
				LGTxid.get(), 												// 1. new txid (getTxId by LGTxid.get())
				"HWAL_GG", 													// 2. User ID
				Charge_key, 												// 3. Product ID
				"JPY", 														// 4. ISO 4217 currency codes
				Integer.toString(price), 									// 5. amount
				orderId, 													// 6. orderId
				"0", 														// 7.パラメータはゼロ固定値入力
				true); 														// 8.Verify flag

		// The SDK call is posted to the UI thread; the model is final so that the Runnable can
		// capture it.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MyLog.d("[Billing Line] doInAppPurchase will start");
				lgCoreAPI.doInAppPurchase(lgInAppBillingModel);
			}
		});
	}
	
	@Override
	public void IAP_CheckConsume()
	{
	}
	
	@Override
	public void IAP_Consume(String originalJson, String signature)
	{
	}
	
	/**
	 * Reports that the data was stored without writing anything to prefs.
	 */
	@Override
	protected boolean storePurchaseData(Object purchase, int type, SharedPreferences prefs)
	{
		return true;
	}
	
	@Override
	public void IAP_RemoveUnprocessedTransaction(String tid)
	{
	}

	@Override
	public boolean IAP_ExistUnprocessedTransaction()
	{
		return false;
	}
	
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		MyLog.d("[Billing Line] onActivityResult is called. requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);

		// Only results for the purchase request code go to the SDK, and the method still returns
		// true for any other request code. It returns false only when a purchase result arrives
		// before IAP_InitStore has set lgCoreAPI.
		if (requestCode == GoogleConfig.requestCodePurchase)
		{
			if(lgCoreAPI == null)
			{
				MyLog.d("[Billing Line] onActivityResult. Do nothing! lgCoreAPI is empty.");
				return false;
			}
		
			lgCoreAPI.sendBillingResult(requestCode, resultCode, data);
		}

		return true;
	}
	
	@Override
	public void queryProductInfo(String productId)
	{
		MyLog.d("[Line Billing] queryProductInfo is called. productId: " + productId);

		// 何もせず取得完了を返す
		setIapResult(AppDefine.STORE_QUERY_PID_END);
	}

	@Override
	public String getPrice()
	{
		return productInfos.get(0).price();
	}
	
	@Override
	public String getCurrency()
	{
		return productInfos.get(0).currency();
	}
	
}
