/*
 * Hosts the app and forwards most lifecycle callbacks to a FunteroMain instance, often with
 * separate hooks before and after the matching super call. Store actions go either to the market
 * page or to whichever billing adapter billingManager currently reports as active.
 * LineGrowthyManager analytics are set up in onCreate and flushed and stopped in every onPause.
 * onResume starts a promotion session each time; the first resume shows the splash and later ones
 * forward onResume.
 */
package com.dalritra.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;

import com.dalritra.billing.billingAdapter;
import com.dalritra.billing.billingManager;
import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.sys.IStoreActivity;
import com.dalritra.gof2d.sys.MyLog;
import com.dalritra.line.LineGrowthyManager;
import com.dalritra.localizer.Localizer;
import com.dalritra.popup.PopupAdapter;
import com.dalritra.popup.PopupManager;
import com.dalritra.promotion.promotionManager;
import com.dalritra.util.FttImageCacheManager;

import java.util.Locale;

import jp.naver.common.android.billing.google.GoogleConfig;

public class GoogleActivity extends Activity implements IStoreActivity {
	public final static String TAG = "GoogleActivity";
	/**
	 * These dialog ids are mapped to messages in onCreateDialog.
	 */
	private final static int DIALOG_CANNOT_CONNECT_ID = 1;
	private final static int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	public Handler mHandler;
	/**
	 * Stays false until the first onResume, which lets onResume tell the splash launch apart from
	 * later resumes.
	 */
	protected boolean mAppStarted = false;
	/**
	 * Built in the field initializer, so it receives this activity before onCreate runs.
	 */
	public FunteroMain funteroMain = new FunteroMain(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All of the setup below is skipped when this returns false. setActivity must come before
		// initializeBeforeLogin, because that call reads the activity's application context.
		if (funteroMain.onMainActivityCreated()) {
			funteroMain.onNewIntent(getIntent());
			FttImageCacheManager.getInstance().LoadAllImageCache();

			LineGrowthyManager.getInstance().setActivity(this);
			LineGrowthyManager.getInstance().initializeBeforeLogin();
			LineGrowthyManager.saveLaunchUri(this, getIntent());
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		funteroMain.onStart();
	}

	@Override
	public void startActivity(Intent intent) {
		// Every launch made through this activity triggers this hook first, including the market
		// link in goDownloadStore and the help link in the dialog.
		funteroMain.onOtherActivityWilleBeStarted();
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		funteroMain.onOtherActivityWilleBeStarted();
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// handle is always false at the first check, so FunteroMain always sees the result first,
		// and super gets it only when FunteroMain declines.
		boolean handle = false;

		if (handle == false)
			handle = funteroMain.onActivityResult(requestCode, resultCode, data);

		if (handle == false)
			super.onActivityResult(requestCode, resultCode, data);

		// Google in-app purchase result
		if (requestCode == GoogleConfig.requestCodePurchase) {
			MyLog.d(TAG, "[GOOGLE] onActivityResult CALL #3");
			billingAdapter adapter = billingManager.getActiveAdapter();
			if (adapter != null) {
				MyLog.d(TAG, "[GOOGLE] onActivityResult CALL #4");
				if (adapter.handleActivityResult(requestCode, resultCode, data) == false) super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		funteroMain.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		// The game-end event is tracked and flushed before analytics stop, and all of this happens
		// before the FunteroMain pause hooks.
		LineGrowthyManager.getInstance().trackGameEndEvent();
		LineGrowthyManager.getInstance().flushAllEvents();
		LineGrowthyManager.getInstance().stop();

		funteroMain.onPauseBefore();
		super.onPause();
		funteroMain.onPauseAfter();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "GoogleActivity.onResume() #1" + this);
		super.onResume();

		// Both the first-start and resume actions are reported on every resume, not just the first
		// one.
		promotionManager.getInstance().startSession();
		promotionManager.getInstance().reportForAction(promotionManager.Action_FirstStart);
		promotionManager.getInstance().reportForAction(promotionManager.Action_OnResume);

		Log.d(TAG, "GoogleActivity.onResume() #2");
		if (!mAppStarted) {
			Log.d(TAG, "GoogleActivity.onResume() #3");
			mAppStarted = true;
			funteroMain.doSplash();
		} else {
			funteroMain.onResume();
		}
	}

	@Override
	protected void onStop() {
		funteroMain.onStop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		funteroMain.onRestart();
		super.onRestart();
	}

	@Override
	public void onDestroy() {
		// Billing is released before either FunteroMain destroy hook runs.
		billingManager.releaseInstance();
		
		funteroMain.onDestroyBefore();
		super.onDestroy();
		funteroMain.onDestroyAfter();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// When a popup type is set and its adapter's showExitView returns true, the back press is
		// consumed. Otherwise it goes to FunteroMain.
		if (0 != PopupManager.getCurrentPopupType()) {
			PopupAdapter popup = PopupManager.getAdapter();
			if (popup.showExitView()) {
				return;
			}
		}

		funteroMain.onBackPressed();
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false means no search UI is started.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from showing.
		return false;
	}

	@Override
	public void goDownloadStore(String in_id) {

		String productText;

		if (in_id == null || in_id.length() < 1) {
			productText = Localizer.getProductID();
		} else {
			productText = in_id;
		}
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + productText)));

	}

	@Override
	public boolean IAP_ExistUnprocessedTransaction() {
		// Returns false when no billing adapter is active.
		boolean exist_transaction = false;

		billingAdapter billingAPI = billingManager.getActiveAdapter();
		if (billingAPI != null) {
			exist_transaction = billingAPI.IAP_ExistUnprocessedTransaction();
		}

		return exist_transaction;
	}

	@Override
	public void IAP_RemoveUnprocessedTransaction(String in_tid) {
		billingAdapter billingAPI = billingManager.getActiveAdapter();
		if (billingAPI != null) {
			billingAPI.IAP_RemoveUnprocessedTransaction(in_tid);
		}

	}

	@Override
	public void IAP_Purchase(String in_transaction_id, String in_charge_key) {
		billingManager.getActiveAdapter();
	}

	@Override
	public void IAP_Purchase(boolean need_buy_agree, String in_transaction_id,
			String in_charge_key, String in_item_name, int in_price) {
		billingAdapter billingAPI = billingManager.getActiveAdapter();
		if (billingAPI != null) {
			billingAPI.IAP_Purchase(need_buy_agree, in_transaction_id, in_charge_key, in_item_name, in_price);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Unknown ids return null, so no dialog is created for them.
		switch (id) {
		case DIALOG_CANNOT_CONNECT_ID:
			dialog = createDialog(FunteroMain.getResId("string", "notice_title"), FunteroMain.getResId("string", "iap_service_err"));
			break;
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			dialog = createDialog(FunteroMain.getResId("string", "notice_title"), FunteroMain.getResId("string", "iap_init_fail"));
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * For a default locale of en_US, "%lang%" becomes "en" and "%region%" becomes "us". A string
	 * with neither placeholder is returned unchanged.
	 */
	private String replaceLanguageAndRegion(String str) {
		// Substitute language and or region if present in string
		if (str.contains("%lang%") || str.contains("%region%")) {
			Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}

	private Dialog createDialog(int titleId, int messageId) {
		String helpUrl = replaceLanguageAndRegion("http://market.android.com/support/bin/answer.py?answer=1050566&hl=%lang%&dl=%region%");
		// Declared final so the anonymous click listener can capture it.
		final Uri helpUrlUri = Uri.parse(helpUrl);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled. OK just dismisses it, and the negative button opens the
		// help URL through this activity's startActivity.
		builder.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(FunteroMain.getResId("string", "learn_more"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										helpUrlUri);
								startActivity(intent);
							}
						});
		return builder.create();
	}
	
	public FunteroMain getFunteroMainInstance(){
		return funteroMain;
	}
}
