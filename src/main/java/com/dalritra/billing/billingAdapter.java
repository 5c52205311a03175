/*
 * Holds the purchase state and flow that every store adapter shares: subclasses supply
 * store-specific init, purchase, consume and transaction handling, while this class gates
 * purchases and reports outcomes to native code. A public IAP_Purchase call first checks
 * alreadyShownStoreKit and iapLibInitFail. It can then show a yes/no consent dialog on the main
 * activity's UI thread, and finally calls a protected IAP_Purchase overload that a subclass fills
 * in. Results come back through setIapResult or setIapResultWithError, which clear
 * alreadyShownStoreKit so another purchase can start and then raise native store events.
 * billingManager creates, enables and looks up these adapters.
 */
package com.dalritra.billing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dalritra.define.AppDefine;
import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.gof2d.utils.GofDialog;

public abstract class billingAdapter {
	protected Activity mActivity;
	/**
	 * Starts false and changes only through SetEnable; billingManager reads it to pick the active
	 * adapter.
	 */
	protected boolean bIsEnabled;		
	/**
	 * Starts true, so purchases are refused with STORE_ERR_LIB_FAIL until
	 * iapBillingSupported(true) or a subclass clears it.
	 */
	protected boolean iapLibInitFail;  
	/**
	 * True while a purchase request is in flight: prePurchaseProcess sets it, and each
	 * setIapResult variant and setIapResultWithError clear it, so purchase calls made in between
	 * return without doing anything.
	 */
	protected boolean alreadyShownStoreKit;
	/**
	 * Charge key of the latest purchase request, recorded before the consent dialog or the store
	 * call.
	 */
	protected String iapPendingChargeKey;
	protected int consumeKind;
	protected int consumeCount;
	
	
	public billingAdapter(Activity inActivity){
		bIsEnabled = false;
		iapLibInitFail = true;
		alreadyShownStoreKit = false;
		iapPendingChargeKey = "";
		consumeKind = 0;
		consumeCount = 0;
		
		mActivity = inActivity;
		MyLog.d("billingAdapter constructor mActivity is null? " +(mActivity == null));
	}
	
	
	public abstract String getName();
	public abstract int getType();
	
	public void SetEnable(boolean inEnable){
		bIsEnabled = inEnable;
	}
	
	public boolean IsEnabled(){
		return bIsEnabled;
	}
	
	
	public void onDestroy(){}
	
	/**
	 * Returns true for any request without looking at the intent; an adapter that needs the result
	 * must override it.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		return true;
	}
	
	//IAP
	public abstract void IAP_InitStore();
	public abstract void IAP_InitStore(int kind, boolean isDebug, boolean isKR);
	public abstract void IAP_CheckConsume();
	public abstract void IAP_Consume(String dataSignature, String purchaseData);
	public abstract void IAP_RemoveUnprocessedTransaction(String paymentTransactionIdentifier);
	public abstract boolean IAP_ExistUnprocessedTransaction();
	protected abstract void IAP_Purchase(String paymentTransactionIdentifier, String Charge_key);
	/**
	 * Empty default that the six-argument IAP_Purchase routes to, so an adapter that does not
	 * override it ignores purchases made with an order id.
	 */
	protected void IAP_Purchase(String paymentTransactionIdentifier, String orderId, String Charge_key, int price) {}
	protected abstract boolean storePurchaseData(Object signedData, int purchaseState, SharedPreferences prefs);

	/**
	 * These defaults return empty strings and query nothing; adapters that know product prices
	 * override them.
	 */
	public void queryProductInfo(String productId) {}
	public String getPrice() { return ""; }
	public String getCurrency() { return ""; }
	
	/**
	 * Implemented in native code; these calls are the only way purchase events, verification data
	 * and pending transactions reach the native side.
	 */
	protected native void setStoreKitEvent(int code);
	protected native void setStoreKitEventWithMsg(int code, String msg);
	protected native void gotVerifyInfo(String signedData, String signature);
	protected native void gotVerifyInfo2(String signedData, String signature, String marketTid);
	protected native void RetrieveIapUnprocessedTransaction(String transactionIdentifier, String signedData);


	/**
	 * Maps the code to a string-resource name, with unmatched codes falling back to
	 * iap_service_err, and sends the localized text followed by " : " and the code. For example,
	 * STORE_IS_CANCELED gives the iap_is_canceled text, while STORE_ERR_LIB_FAIL from
	 * prePurchaseProcess has no case and gets the iap_service_err text. The in-flight flag is
	 * cleared first so a new purchase can start.
	 */
	protected void setIapResultWithError(int errCode)
	{
		alreadyShownStoreKit = false;

		MyLog.d("IAP" , "setIapResultWithError : " + errCode );
		
		String errMsg;
		String errMsgTagName = "";
		
		switch(errCode) {
			case AppDefine.STORE_IS_CANCELED:	// iap_is_canceled
					errMsgTagName = "iap_is_canceled";
					break;
			
			case AppDefine.STORE_IS_FAILED:	// iap_is_failed
					errMsgTagName = "iap_is_failed";
					break;

			case AppDefine.STORE_ERR_SERVICE_UNAVAIL:  // iap_service_err
					errMsgTagName = "iap_service_err";
					break;
					
			case AppDefine.STORE_ERR_ACK_FAIL:	// iap_ack_fail
					errMsgTagName = "iap_ack_fail";
					break;
					
			case AppDefine.STORE_ERR_ETC:	// iap_etc_err
					errMsgTagName = "iap_etc_err";
					break;		
					
			default:  // iap_service_err
					errMsgTagName = "iap_service_err";
					break;		
					
		}
		
		errMsg = FunteroMain.getResString("string", errMsgTagName) + " : " + errCode;
		
		setStoreKitEventWithMsg(errCode, errMsg);
	}
	
	
	/**
	 * Guard for a subclass to call before opening the store UI. It returns false with no event if
	 * a request is already showing, and false after reporting STORE_ERR_LIB_FAIL if init failed.
	 * Otherwise it marks the request in flight, emits STORE_REQUEST_START, tells FunteroMain
	 * another activity will start, and returns true.
	 */
	protected boolean prePurchaseProcess() {
		// already StoreKit UI is shown
		if( alreadyShownStoreKit == true ) {
			return false;
		}
		
		// billing library failed to initialize
		if( iapLibInitFail == true ) {
			MyLog.d( "[billingAdapter] iapLibInitFail is true");
			setIapResultWithError( AppDefine.STORE_ERR_LIB_FAIL );
			return false;
		}
		
		alreadyShownStoreKit = true;
		setStoreKitEvent(AppDefine.STORE_REQUEST_START);
		FunteroMain.mInstance.onOtherActivityWilleBeStarted();
		
		return true;
	}

	
	/**
	 * Ends the current request with a plain event code, for example STORE_IS_CANCELED when the
	 * consent dialog is declined.
	 */
	public void setIapResult( int ecode ) {
		alreadyShownStoreKit = false;
		setStoreKitEvent( ecode );
	}
	
	/**
	 * Success path: the verification data goes to native first, then the success event, in that
	 * order.
	 */
	protected void setIapResult(String signedData, String signature) {
		alreadyShownStoreKit = false;
		gotVerifyInfo( signedData, signature );
		setStoreKitEvent( AppDefine.STORE_IS_SUCCCESSED );
	}
	
	
	/**
	 * Same as the two-argument success path but also passes the store's transaction id through
	 * gotVerifyInfo2.
	 */
	protected void setIapResult(String signedData, String signature, String marketTid) {
		alreadyShownStoreKit = false;
		gotVerifyInfo2( signedData, signature, marketTid );
		setStoreKitEvent( AppDefine.STORE_IS_SUCCCESSED );
	}
	
	/**
	 * Entry point for a purchase; it returns at once while a request is in flight, and on failed
	 * init it only sends STORE_ERR_LIB_FAIL. With need_buy_agree, the dialog replaces ITEM with
	 * the quoted name and PRICE with the price, so itemname Gem and price 1200 give 'Gem' and
	 * 1200. Yes calls the subclass's two-argument IAP_Purchase, and any other result reports
	 * STORE_IS_CANCELED.
	 */
	public void IAP_Purchase(final boolean need_buy_agree, final String paymentTransactionIdentifier,final String Charge_key, final String itemname , final int price) {
		MyLog.d( "IAP", "IAP_Purchase #1");
		if( alreadyShownStoreKit == true ) return; 
		MyLog.d( "IAP", "IAP_Purchase #2");
		if( iapLibInitFail == true ) {
			setStoreKitEvent(AppDefine.STORE_ERR_LIB_FAIL);
		} else {
			MyLog.d( "IAP", "IAP_Purchase #3");
			iapPendingChargeKey = Charge_key;
			MyLog.d( "IAP", "IAP_Purchase need_buy_agree : " + need_buy_agree);
			if(need_buy_agree) {
				// The dialog is built on the UI thread, so this method returns before the user
				// answers and the outcome arrives through the listener.
				FunteroMain.getMainActivity().runOnUiThread(new Runnable() {
					   public void run() {
						   String sTitle, sMsg;
						   sTitle = FunteroMain.getResString("string", "notice_title");
						   sMsg = FunteroMain.getResString("string", "iapagree_contents");
						   sMsg = sMsg.replace("ITEM", "'" + itemname + "'");
						   sMsg = sMsg.replace("PRICE", Integer.toString(price));
						   
						   String ok_name = FunteroMain.getResString("string", "dlg_yes");
						   String can_name = FunteroMain.getResString("string", "dlg_no");
						   
						   GofDialog dlg = new GofDialog(FunteroMain.getMainActivity(), sTitle, sMsg, 1, ok_name, can_name, new GofDialog.IResultListener() {
										@Override
										public void onDialogResult(int result, Object arg1) {
											if(result == DialogInterface.BUTTON_POSITIVE) {
												IAP_Purchase( paymentTransactionIdentifier, Charge_key );
											} else {
												setIapResult(AppDefine.STORE_IS_CANCELED);
											}
										}
									});
						   dlg.show();
					}
				});
				
				
			} else {
				IAP_Purchase( paymentTransactionIdentifier, Charge_key );
			}
		}
	}

	
	
	/**
	 * Same flow as the five-argument version but forwards orderId and price to the four-argument
	 * IAP_Purchase, whose base version does nothing.
	 */
	public void IAP_Purchase(final boolean need_buy_agree, final String paymentTransactionIdentifier,final String orderId, final String Charge_key, final String itemname , final int price) {
		MyLog.d( "IAP", "IAP_Purchase #11");
		if( alreadyShownStoreKit == true ) return;
		MyLog.d( "IAP", "IAP_Purchase #12");
		if( iapLibInitFail == true ) {
			setStoreKitEvent(AppDefine.STORE_ERR_LIB_FAIL);
		} else {
			MyLog.d( "IAP", "IAP_Purchase #13");
			iapPendingChargeKey = Charge_key;
			MyLog.d( "IAP", "IAP_Purchase need_buy_agree : " + need_buy_agree);
			if(need_buy_agree) {
				FunteroMain.getMainActivity().runOnUiThread(new Runnable() {
					   public void run() {
						   String sTitle, sMsg;
						   sTitle = FunteroMain.getResString("string", "notice_title");
						   sMsg = FunteroMain.getResString("string", "iapagree_contents");
						   sMsg = sMsg.replace("ITEM", "'" + itemname + "'");
						   sMsg = sMsg.replace("PRICE", Integer.toString(price));
						   
						   String ok_name = FunteroMain.getResString("string", "dlg_yes");
						   String can_name = FunteroMain.getResString("string", "dlg_no");
						   
						   GofDialog dlg = new GofDialog(FunteroMain.getMainActivity(), sTitle, sMsg, 1, ok_name, can_name, new GofDialog.IResultListener() {
										@Override
										public void onDialogResult(int result, Object arg1) {
											if(result == DialogInterface.BUTTON_POSITIVE)
											{
												IAP_Purchase( paymentTransactionIdentifier, orderId, Charge_key ,price);
											} else {
												setIapResult(AppDefine.STORE_IS_CANCELED);
											}
										}
									});
						   dlg.show();
					}
				});
			} else {
				IAP_Purchase( paymentTransactionIdentifier, orderId, Charge_key, price );
			}
		}
	}
	
	/**
	 * Stores the inverse of isSuccess, so a true argument clears the init-failure flag that the
	 * purchase paths check.
	 */
	private void iapBillingSupported(boolean isSuccess) {
		iapLibInitFail = !isSuccess;
	}
	
}
