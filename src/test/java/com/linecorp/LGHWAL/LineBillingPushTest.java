/*
 * Robolectric tests that drive the game through Game and check three paths: the LINE billing
 * adapter, Growthy event tracking and the NPush intent service. Billing results are read from the
 * engine call log game.hwal and from what LGPlatformStandIn kept of the last request. Growthy
 * results are read from GrowthyManager's pending and flushed lists. Push results are read from the
 * notifications posted by a directly built NPushIntentService. setUp resets the static NPush and
 * Growthy state that the tests read, so each test starts from the same state.
 */
package com.linecorp.LGHWAL;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalritra.billing.billingAdapter;
import com.dalritra.billing.billingManager;
import com.dalritra.funtero.FunteroMain;
import com.dalritra.line.LineGrowthyManager;
import com.dalritra.social.base.SocialManager;
import com.linecorp.common.android.growthy.GrowthyManager;
import com.linecorp.common.android.scc.impl.SCCLaunchUriManager;
import com.linecorp.lgcore.LGNpush;
import com.linecorp.lgcore.api.LGCoreAPI;
import com.linecorp.lgcore.api.LGPlatformStandIn;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.nhn.npush.NPushBaseIntentService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.naver.common.android.billing.google.GoogleConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LineBillingPushTest
{
	Game game;
	/**
	 * Counts start() calls on the GrowthyManager that setUp installs;
	 * lineLoginStartsGrowthyOnceForTheUser expects exactly one.
	 */
	int starts;

	@Before
	public void setUp() throws Exception
	{
		game = new Game();
		// Clears the statically held push device id, so registeredIdReachesEngineAndLine sees only
		// the id its own intent delivers.
		LGNpush.setNPushDeviceId("");
		// Swaps the singleton by reflection for a counting subclass; it still calls super.start()
		// so the real start behaviour runs.
		field(GrowthyManager.class, "sInstance").set(null, new GrowthyManager() {
			@Override
			public void start() {
				starts++;
				super.start();
			}
		});
		// Nulls the stored launch URI and then empties the flushed list, so launch and flush
		// asserts see only this test's events.
		field(GrowthyManager.class, "sLaunchUri").set(null, null);
		GrowthyManager.flushed().clear();
	}

	@After
	public void tearDown()
	{
		game.close();
	}

	/**
	 * getDeclaredField finds only fields declared on c itself, not inherited ones, and throws
	 * NoSuchFieldException on a wrong name.
	 */
	static Field field(Class<?> c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Billing is enabled only after the game has started; the adapter this returns is the one
	 * every billing test drives.
	 */
	billingAdapter line() throws Exception
	{
		game.start();
		billingManager.setEnable(10);
		return billingManager.getActiveAdapter();
	}

	/**
	 * Keeps only billingAdapter entries and strips the 15-character prefix, e.g.
	 * "billingAdapter.setStoreKitEvent(4)" becomes "setStoreKitEvent(4)".
	 */
	List<String> billing()
	{
		List<String> l = new ArrayList<String>();
		for (String s : game.hwal)
			if (s.startsWith("billingAdapter."))
				l.add(s.substring(15));
		return l;
	}

	/**
	 * Passes no context and relies on setUp having installed the singleton.
	 */
	static GrowthyManager growthy()
	{
		return GrowthyManager.getInstance(null);
	}

	@Test
	public void linePurchaseSendsTheRequestAndReportsTheCancel() throws Exception
	{
		billingAdapter a = line();
		// Before IAP_InitStore the purchase never reaches LINE and only logs event 1032.
		a.IAP_Purchase(false, "t1", "o1", "gem", "Gem", 480);
		assertNull(LGPlatformStandIn.lastPurchase);
		a.IAP_InitStore();
		a.IAP_Purchase(false, "t1", "o1", "gem", "Gem", 480);
		LGInAppBillingModel p = LGPlatformStandIn.lastPurchase;
		// After init the request carries user id HWAL_GG, the product, JPY, the price and the
		// order id.
		assertEquals("HWAL_GG gem JPY 480 o1", p.userId() + " " + p.productId() + " " + p.currency() + " " + p.amount() + " " + p.orderId());
		a.IAP_Purchase(false, "t2", "o2", "gem", "Gem", 480);
		// Each purchase gets its own transaction id.
		assertNotEquals(p.txid(), LGPlatformStandIn.lastPurchase.txid());
		assertEquals(asList("setStoreKitEvent(1032)", "setStoreKitEvent(4)", "setStoreKitEvent(4)"), billing());
	}

	@Test
	public void lineBillingAnswersAndProductQuery() throws Exception
	{
		billingAdapter a = line();
		a.IAP_InitStore();
		// The listener is read from LGCoreAPI's private mListener, so results can be fed in
		// without a real store.
		LGCoreListener l = (LGCoreListener) field(LGCoreAPI.class, "mListener").get(LGPlatformStandIn.current);
		l.onInAppBillingResult(5, 1, new JSONObject().put("code", 99), new JSONObject());
		l.onInAppBillingResult(5, 1, new JSONObject(), new JSONObject());
		l.onInAppBillingResult(5, 0, new JSONObject(), new JSONObject());
		a.queryProductInfo("gem");
		// A status of 1, with or without a code in the JSON, gives the same failure message,
		// ending in the first argument 5.
		String failed = "setStoreKitEventWithMsg(5, \"" + FunteroMain.getResString("string", "iap_is_failed") + " : 5\")";
		// Expected order: two failures, then the status 0 answer gives gotVerifyInfo with empty
		// strings and event 3, then queryProductInfo gives event 10.
		assertEquals(asList(failed, failed, "gotVerifyInfo(\"\", \"\")", "setStoreKitEvent(3)", "setStoreKitEvent(10)"), billing());
	}

	@Test
	public void purchaseActivityResultReachesLine() throws Exception
	{
		billingAdapter a = line();
		Intent data = new Intent();
		// An activity result sent before IAP_InitStore is not forwarded; the same Intent sent
		// after it arrives unchanged with code 2012 and RESULT_OK (-1).
		game.activity.onActivityResult(GoogleConfig.requestCodePurchase, -1, data);
		assertNull(LGPlatformStandIn.billingData);
		a.IAP_InitStore();
		game.activity.onActivityResult(GoogleConfig.requestCodePurchase, -1, data);
		assertSame(data, LGPlatformStandIn.billingData);
		assertEquals("2012 -1", LGPlatformStandIn.billingRequestCode + " " + LGPlatformStandIn.billingResultCode);
	}

	/**
	 * Fills the LINE platform before the activity launches, the order every launch-based test here
	 * uses.
	 */
	void launch(Intent i) throws Exception
	{
		game.linePlatform();
		game.launch(i);
	}

	@Test
	public void splashAndFirstGameStartAreTracked() throws Exception
	{
		launch(new Intent(Intent.ACTION_MAIN));
		LineGrowthyManager.getInstance().trackGameStartEvent();
		LineGrowthyManager.getInstance().trackGameStartEvent();
		// Launch tracks the splash; the first game start is tagged _ini_ and the second _gl_.
		assertEquals(asList("_ini_ _spl_", "_ini_ _gs_", "_gl_ _gs_"), growthy().pending());
		// After the two game-start calls the stored play count reads 1.
		assertEquals(1, game.activity.getSharedPreferences("fttlinegrowthy", 0).getInt("gamePlayCount", 0));
	}

	@Test
	public void pauseTracksGameEndFlushesAndStops() throws Exception
	{
		game.start();
		// game.start() alone already flushes the splash and a game-end event.
		assertEquals(asList("_ini_ _spl_", "_ini_ _ge_"), GrowthyManager.flushed());
		assertEquals(1, game.activity.getSharedPreferences("fttlinegrowthy", 0).getInt("gamePlayCount", 0));
		login();
		game.controller.pause();
		// Pause after login flushes a _gl_ game end, leaves nothing pending and stops both
		// managers.
		assertEquals(asList("_ini_ _spl_", "_ini_ _ge_", "_gl_ _ge_"), GrowthyManager.flushed());
		assertTrue(growthy().pending().isEmpty());
		assertFalse(growthy().isStarted() || LineGrowthyManager.getInstance().isStarted());
	}

	void login()
	{
		SocialManager.getAdapter(8).login();
		// Login answers are posted to the main looper, so idling delivers them before the asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void lineLoginStartsGrowthyOnceForTheUser() throws Exception
	{
		game.start();
		login();
		login();
		// Two logins start Growthy once, with the LINE user id and login type.
		assertEquals("u100 LINE_LOGIN true 1", growthy().userId() + " " + growthy().loginType() + " " + growthy().isStarted() + " " + starts);
	}

	@Test
	public void sendProfilePassesJsonAndNegatedFlag() throws Exception
	{
		launch(new Intent(Intent.ACTION_MAIN));
		// The boolean is queued negated ("profile false"); the malformed "{lv" is not queued at
		// all.
		LineGrowthyManager.getInstance().sendProfile("{\"lv\":3}", true);
		LineGrowthyManager.getInstance().sendProfile("{lv", false);
		assertEquals(asList("_ini_ _spl_", "profile false {\"lv\":3}"), growthy().pending());
	}

	static Intent push(String payload)
	{
		// The trackId t42 comes back as trid in the tap URI checked below.
		return new Intent(NPushBaseIntentService.ACTION_MESSAGE).putExtra(NPushBaseIntentService.EXTRA_PAYLOAD, payload).putExtra("trackId", "t42");
	}

	static NotificationManager handle(Intent i)
	{
		// Runs handleIntent synchronously on the test thread; notifications build up across calls
		// within one test.
		NPushIntentService s = Robolectric.buildIntentService(NPushIntentService.class, i).create().handleIntent().get();
		return (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void pushPostsNotificationThatOpensTheGame() throws Exception
	{
		List<Notification> all = shadowOf(handle(push("Hello"))).getAllNotifications();
		assertEquals(1, all.size());
		Notification n = all.get(0);
		// The title is fixed, and the payload is used both as the text and as the big text.
		assertEquals("[LINE ヤブサメ] Hello Hello", n.extras.get(Notification.EXTRA_TITLE) + " " + n.extras.get(Notification.EXTRA_TEXT) + " " + n.extras.get(Notification.EXTRA_BIG_TEXT));
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND, n.defaults);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		Uri uri = Uri.parse("LGHWAL://?trtype=push&trid=t42");
		assertEquals(Intent.ACTION_VIEW + " " + uri, tap.getAction() + " " + tap.getData());
		// The tap intent's custom-scheme URI resolves to FunterStartupActivity through the
		// manifest.
		assertEquals(FunterStartupActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, 0).activityInfo.name);
		launch(tap);
		assertEquals(uri, GrowthyManager.launchUri());
		// Launching with the tap intent hands the same URI to both Growthy and SCC.
		assertEquals(uri, SCCLaunchUriManager.launchUri());
	}

	@Test
	public void pushesStackAndEmptyPayloadLeavesTextUnset() throws Exception
	{
		List<Notification> all = shadowOf(handle(push(""))).getAllNotifications();
		// An empty payload sets no text extra at all.
		assertNull(all.get(0).extras.get(Notification.EXTRA_TEXT));
		// A second push adds a notification rather than replacing the first.
		assertEquals(2, shadowOf(handle(push("Hello"))).getAllNotifications().size());
	}

	@Test
	public void registeredIdReachesEngineAndLine() throws Exception
	{
		// The id registered before the game starts is kept: the engine gets it after start, and
		// LINE's push registration gets it after login.
		handle(new Intent(NPushBaseIntentService.ACTION_REGISTERED).putExtra(NPushBaseIntentService.EXTRA_ID, "dev-1"));
		game.start();
		assertEquals("dev-1", game.activity.funteroMain.getDeviceToken());
		login();
		assertEquals("dev-1", LGPlatformStandIn.pushRegister.deviceId());
	}
}
