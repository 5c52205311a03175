/*
 * Billing adapter that answers every call without acting: getType gives 0, getName an empty
 * string, no unprocessed transaction is ever reported, and the init, purchase, consume, check and
 * destroy calls are empty bodies. The two-argument purchase and both init overloads are kept, the
 * longer init only delegating to the plain one.
 */
package com.dalritra.billing.Taobao;

import android.app.Activity;
import android.content.SharedPreferences;

import com.dalritra.billing.billingAdapter;

public class billingTaobaoAdapter extends billingAdapter {
	
	public billingTaobaoAdapter(Activity inActivity) {
		super(inActivity);
	}

	@Override
	public int getType() {
		
		return 0;
	}

	@Override
	public String getName() {
		
		return "";
	}

	@Override
	public void IAP_InitStore() { 

	}

	@Override
	public void IAP_InitStore(int version, boolean supportMultiStore, boolean fromActivity) {
		IAP_InitStore();
	}
	
	@Override	
	public boolean IAP_ExistUnprocessedTransaction() {
		
		
		return false;
	}

	@Override
	public void IAP_RemoveUnprocessedTransaction(String tid) {

	}
	

	@Override
	protected void IAP_Purchase(String transactId, String Charge_key) {

	}
	
	@Override
	public void IAP_Purchase(boolean userAgreeSendTransInfo,final String serverID, final String roleID, final String productID, final int price) { 

	}	
	
	@Override
	public void onDestroy() {
		
	}
	
	@Override
	public void IAP_CheckConsume() {

	}	

	@Override
	public void IAP_Consume(String purchaseData, String signature) {

	}

	@Override
	protected boolean storePurchaseData(Object purchase, int isBuySettled,
			SharedPreferences mPreferences) {
		

		// Reports the purchase as stored without writing anything to mPreferences.
		return true;
	}
	
	private native void gotBaodianUserInfo(String resultStr, String oPID, int userType);

}
