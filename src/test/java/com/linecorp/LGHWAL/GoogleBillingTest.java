package com.linecorp.LGHWAL;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StandInBillingService;
import com.dalritra.billing.billingManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest
{
	Game game;
	StandInBillingService store;

	@Before
	public void setUp() throws Exception
	{
		game = new Game();
	}

	@After
	public void tearDown()
	{
		game.close();
	}

	/**
	 * Builds purchase data whose productId is "p-" plus the tid, with the tid as payload. The
	 * stored proid- and sd- values are compared against this data.
	 */
	static String json(String tid, String token)
	{
		return "{\"productId\":\"p-" + tid + "\",\"developerPayload\":\"" + tid + "\",\"purchaseToken\":\"" + token + "\"}";
	}

	/** Starts the game, binds the stand-in store (unless null) holding the given purchases, inits Google billing. */
	void init(String... owned) throws Exception
	{
		game.start();
		// A null array skips the binding so init fails, while init() with no arguments binds a
		// store holding nothing.
		if (owned != null) {
			store = new StandInBillingService();
			for (String o : owned)
				store.addPurchase(o, "sig-" + o.length());
			Intent bind = new Intent(IInAppBillingService.BIND_ACTION).setPackage(IInAppBillingService.STORE_PACKAGE);
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
					new ComponentName(IInAppBillingService.STORE_PACKAGE, StandInBillingService.class.getName()), store.onBind(bind));
		}
		// Type 0 is the google adapter, as adapterList shows; it must be enabled before
		// getActiveAdapter returns it.
		billingManager.setEnable(0);
		billingManager.getActiveAdapter().IAP_InitStore();
		Game.idle(0);
		// What init printed or started is dropped, so each test sees only its own events and
		// screens.
		game.hwal.clear();
		shadowOf(game.activity).clearNextStartedActivities();
	}

	SharedPreferences prefs()
	{
		return game.activity.getSharedPreferences("fttiap", 0);
	}

	/** The engine's purchase without agreement; the store screen it started, or null. */
	Intent buy(String tid)
	{
		// false skips the agreement dialog, so the purchase goes straight to the store screen.
		game.activity.IAP_Purchase(false, tid, "gem", "Gem", 100);
		Game.idle(0);
		return shadowOf(game.activity).getNextStartedActivity();
	}

	void result(int code, Intent data)
	{
		// 2012 is the request code on which the activity passes purchase results to the adapter.
		game.activity.onActivityResult(2012, code, data);
		Game.idle(0);
	}

	@Test
	public void adapterList() throws Exception
	{
		game.start();
		// Two adapters are listed: line_google (type 10) at index 0 and google (type 0) at index
		// 1.
		assertEquals("{\"supportBillingInfo\":[{\"name\":\"line_google\",\"type\":10},{\"name\":\"google\",\"type\":0}]}",
				billingManager.getSuppportBiilingInfoJson());
		assertEquals(2, billingManager.getSupportBillingCount());
		assertEquals(10, billingManager.getSupportBillingType(0));
		assertEquals(0, billingManager.getSupportBillingType(1));
		billingManager.setEnable(0);
		assertTrue(billingManager.isEnabled(0));
		assertFalse(billingManager.isEnabled(10));
		assertEquals("google", billingManager.getActiveAdapter().getName());
		billingManager.clearEnable(0);
		assertFalse(billingManager.isEnabled(0));
	}

	@Test
	public void initFailureShowsDialogAndPurchasesReport1032() throws Exception
	{
		// No store is bound, so init shows the failure dialog, and a purchase, even one asking for
		// agreement, reports only event 1032.
		init((String[]) null);
		AlertDialog d = (AlertDialog) Game.dialog();
		assertEquals("お知らせ", shadowOf(d).getTitle());
		assertEquals("課金を開始できません", shadowOf(d).getMessage());
		game.activity.IAP_Purchase(true, "t1", "gem", "Gem", 100);
		assertEquals(Arrays.asList("billingAdapter.setStoreKitEvent(1032)"), game.hwal);

		// the engine inits again; after the end no store connection is left bound
		billingManager.getActiveAdapter().IAP_InitStore();
		Game.idle(0);
		game.controller.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void storeDialogsTellTheFaultAndOpenHelp() throws Exception
	{
		game.start();
		shadowOf(game.activity).clearNextStartedActivities();
		game.activity.showDialog(1);
		AlertDialog d = (AlertDialog) Game.dialog();
		assertEquals("お知らせ", shadowOf(d).getTitle());
		assertEquals("課金サービスのエラー", shadowOf(d).getMessage());
		// The negative button of dialog 1 opens a page on market.android.com.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Game.idle(0);
		assertEquals("market.android.com", shadowOf(game.activity).getNextStartedActivity().getData().getHost());
		game.activity.showDialog(2);
		assertEquals("課金を開始できません", shadowOf((AlertDialog) Game.dialog()).getMessage());
	}

	@Test
	public void initStoresAndConsumesOwnedPurchasesOnce() throws Exception
	{
		String a = json("t1", "tok1"), b = json("t2", "tok2");
		ShadowDialog.reset();
		// t2 is already recorded before init. After init, t1 has its full key set (tid, sd, sig,
		// proid, and an empty mkttid) and is removed from the store, while t2 keeps only its tid
		// key and stays owned.
		RuntimeEnvironment.getApplication().getSharedPreferences("fttiap", 0).edit().putString("tid-t2", "t2").commit();
		init(a, b);
		assertNull(Game.dialog());
		TreeMap<String, Object> want = new TreeMap<String, Object>();
		want.put("tid-t1", "t1");
		want.put("sd-t1", a);
		want.put("sig-t1", "sig-" + a.length());
		want.put("proid-t1", "p-t1");
		want.put("mkttid-t1", "");
		want.put("tid-t2", "t2");
		assertEquals(want, new TreeMap<String, Object>(prefs().getAll()));
		assertEquals(Arrays.asList(b), store.getOwnedPurchases());
		// A purchase added later is stored on the next init, and t2 is still left in the store.
		String c = json("t3", "tok3");
		store.addPurchase(c, "s");
		billingManager.getActiveAdapter().IAP_InitStore();
		Game.idle(0);
		assertEquals(c, prefs().getString("sd-t3", null));
		assertEquals(Arrays.asList(b), store.getOwnedPurchases());
	}

	@Test
	public void buyWithAgreement() throws Exception
	{
		init();
		game.activity.IAP_Purchase(true, "t1", "gem", "Gem", 1200);
		Game.idle(0);
		AlertDialog d = (AlertDialog) Game.dialog();
		assertEquals("お知らせ", shadowOf(d).getTitle());
		// The agreement dialog shows the name and price; declining reports event 4 and starts no
		// store screen.
		assertEquals("'Gem'を1200円で購入しますか", shadowOf(d).getMessage());
		assertEquals("はい", d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Game.idle(0);
		assertEquals(Arrays.asList("billingAdapter.setStoreKitEvent(4)"), game.hwal);
		assertNull(shadowOf(game.activity).getNextStartedActivity());

		game.activity.IAP_Purchase(true, "t2", "gem", "Gem", 1200);
		Game.idle(0);
		((AlertDialog) Game.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.idle(0);
		Intent screen = shadowOf(game.activity).getNextStartedActivityForResult().intent;
		assertEquals("t2", screen.getStringExtra(StandInBillingService.EXTRA_PAYLOAD));
		assertEquals("gem", screen.getStringExtra(StandInBillingService.EXTRA_SKU));
		ShadowDialog.reset();
		// A further purchase before any result has come for t2 shows no dialog and reports event
		// 1.
		game.activity.IAP_Purchase(true, "t3", "gem", "Gem", 1200);
		Game.idle(0);
		assertNull(Game.dialog());
		assertEquals(Arrays.asList("billingAdapter.setStoreKitEvent(4)", "billingAdapter.setStoreKitEvent(1)"), game.hwal);
	}

	@Test
	public void purchaseResults() throws Exception
	{
		init();
		Intent screen = buy("t1");
		Activity pa = Robolectric.buildActivity(StandInBillingService.PurchaseActivity.class, screen).setup().get();
		result(shadowOf(pa).getResultCode(), shadowOf(pa).getResultIntent());
		assertNotNull(buy("t2"));
		result(Activity.RESULT_FIRST_USER, null);
		String paid = json("t3", "tok3");
		assertNotNull(buy("t3"));
		result(Activity.RESULT_OK, new Intent().putExtra("purchase_data", paid).putExtra("signature", "s3"));
		assertNotNull(buy("t4"));
		assertEquals(Arrays.asList("billingAdapter.setStoreKitEvent(1)", "billingAdapter.setStoreKitEvent(4)",
				"billingAdapter.setStoreKitEvent(1)", "billingAdapter.setStoreKitEventWithMsg(5, \"購入に失敗しました : 5\")",
				"billingAdapter.setStoreKitEvent(1)", "billingAdapter.gotVerifyInfo(\"" + paid + "\", \"s3\")",
				"billingAdapter.setStoreKitEvent(3)", "billingAdapter.setStoreKitEvent(1)"), game.hwal);
	}

	@Test
	public void unprocessedTransactions() throws Exception
	{
		String a = json("t1", "tok1");
		init(a);
		prefs().edit().putString("tid-t9", "t9").commit();
		assertTrue(game.activity.IAP_ExistUnprocessedTransaction());
		// init stored five keys for t1, and tid-t9 makes six, so each key and value is handed to
		// the engine once.
		assertEquals(6, game.hwal.size());
		assertTrue(game.hwal.contains("billingAdapter.RetrieveIapUnprocessedTransaction(\"sd-t1\", \"" + a + "\")"));
		assertTrue(game.hwal.contains("billingAdapter.RetrieveIapUnprocessedTransaction(\"tid-t9\", \"t9\")"));
		// Removing t1 deletes every t1 key and leaves only tid-t9.
		game.activity.IAP_RemoveUnprocessedTransaction("t1");
		assertEquals(Collections.singleton("tid-t9"), prefs().getAll().keySet());
		game.hwal.clear();
		// An entry with only a tid key does not count as unprocessed: the check returns false,
		// prints nothing and empties the preferences.
		assertFalse(game.activity.IAP_ExistUnprocessedTransaction());
		assertTrue(prefs().getAll().isEmpty());
		assertTrue(game.hwal.isEmpty());

		store.addPurchase(a, "s");
		// Malformed purchase data is not consumed. Valid data is consumed silently, and consuming
		// it again when it is no longer owned reports 5 with a message.
		billingManager.getActiveAdapter().IAP_Consume("{bad", "s");
		Game.idle(0);
		assertEquals(Arrays.asList(a), store.getOwnedPurchases());
		billingManager.getActiveAdapter().IAP_Consume(a, "s");
		Game.idle(0);
		assertTrue(store.getOwnedPurchases().isEmpty());
		assertTrue(game.hwal.isEmpty());
		billingManager.getActiveAdapter().IAP_Consume(a, "s");
		Game.idle(0);
		assertEquals(Arrays.asList("billingAdapter.setStoreKitEventWithMsg(5, \"購入に失敗しました : 5\")"), game.hwal);
	}
}
