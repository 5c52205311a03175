/*
 * Robolectric tests that start a Game before each test and close it after, then drive the font and
 * device bridges, the resource and cache helpers of FunteroMain, the image download task, the
 * social adapter registry and the guest login. Callbacks are read back through game.hwal, which
 * the tests clear, poll and search as a collection of strings. Images are served to the download
 * tests from files written under game.root.
 */
package com.dalritra.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.device.GofDeviceBridge;
import com.dalritra.gof2d.font.GofFontBridge;
import com.dalritra.gof2d.font.GofFontCanvas;
import com.dalritra.social.base.SocialAdapter;
import com.dalritra.social.base.SocialManager;
import com.dalritra.social.guest.GuestManager;
import com.dalritra.social.line.LineManager;
import com.linecorp.LGHWAL.Game;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BridgesTest
{
	Game game;

	@Before
	public void setUp() throws Exception
	{
		game = new Game();
		game.start();
	}

	@After
	public void tearDown()
	{
		game.close();
	}

	@Test
	public void textIsMeasuredAndDrawn() throws Exception
	{
		GofFontBridge fb = new GofFontBridge(game.activity);
		fb.createFontFace("arial", 20, Typeface.BOLD);
		assertTrue(fb.getFontAsceder() > 0 && fb.getFontDescender() > 0);
		assertEquals(fb.getFontAsceder() + fb.getFontDescender(), fb.getFontHeight());
		// A char array with count 2 measures only its first two chars, the same as "AB".
		assertEquals(fb.getStringWidth("AB"), fb.getStringWidth("ABC".toCharArray(), 2));
		assertTrue(fb.getStringWidth("AB") > fb.getStringWidth("A"));

		GofFontCanvas c = fb.createWorkingCanvas(40, 30);
		c.drawChar(2, 2, 'A');
		c.drawString(20, 3, "BC");
		Bitmap bm = (Bitmap) field(c, "mBitmap");
		bm.eraseColor(Color.BLACK);
		c.drawCharWithClear(2, 2, 'D');
		int[] px = new int[40 * 30];
		bm.getPixels(px, 0, 40, 0, 0, 40, 30);
		// The expected array is all zeros, so the clear must reset every pixel to 0 even after the
		// bitmap was painted black.
		assertArrayEquals(new int[40 * 30], px);
		ShadowCanvas sc = shadowOf((Canvas) field(c, "mCanvas"));
		// The three recorded texts are A, BC and D in draw order; BC is drawn at y 3 plus the
		// ascender, e.g. the top is moved down to the baseline.
		assertEquals(3, sc.getTextHistoryCount());
		assertEquals("D", sc.getDrawnTextEvent(2).text);
		assertEquals("BC", sc.getDrawnTextEvent(1).text);
		assertEquals(3 + fb.getFontAsceder(), sc.getDrawnTextEvent(1).y, 0.01);
		GofFontCanvas d = fb.createWorkingCanvas(40, 30);
		// Creating a second working canvas drops the first one's bitmap; drawing on the old canvas
		// afterwards leaves nothing in the new canvas's history.
		assertTrue(((Bitmap) field(d, "mBitmap")).getWidth() == 40 && field(c, "mBitmap") == null);
		c.drawString(0, 0, "old");
		assertEquals(0, shadowOf((Canvas) field(d, "mCanvas")).getTextHistoryCount());

		File font = new File(game.activity.getFilesDir(), "clock.ttf");
		try (InputStream is = getClass().getClassLoader().getResourceAsStream("fonts/AndroidClock.ttf")) {
			Files.copy(is, font.toPath());
		}
		// A font file under the files folder is used with its file name as the family; a missing
		// one keeps the previous arial face and size 20.
		fb.createFontFaceWithFile("clock.ttf", 20);
		assertEquals("clock.ttf", shadowOf(fb.getPaint().getTypeface()).getFontDescription().getFamilyName());
		fb.createFontFaceWithFile("missing.ttf", 20);
		assertEquals("arial", shadowOf(fb.getPaint().getTypeface()).getFontDescription().getFamilyName());
		assertEquals(20, fb.getFontSize());
	}

	static Object field(Object o, String name) throws Exception
	{
		// getDeclaredField looks only at the object's own class, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void deviceFacts() throws Exception
	{
		TelephonyManager tm = (TelephonyManager) game.activity.getSystemService(Context.TELEPHONY_SERVICE);
		GofDeviceBridge dev = new GofDeviceBridge(game.activity);
		shadowOf(tm).setLine1Number("+819012345678");
		// A number with the +81 prefix comes back with a leading 0 instead; null, empty and an
		// absent SIM each give the fixed string the bridge returns for that case.
		assertEquals("09012345678", dev.getPhoneNumber());
		shadowOf(tm).setLine1Number(null);
		assertEquals("01012345678", dev.getPhoneNumber());
		shadowOf(tm).setLine1Number("");
		assertEquals("99876004330", dev.getPhoneNumber());
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals("99976004330", dev.getPhoneNumber());
		// The ESN falls back to NotFoundEsnNumber until a device id is set.
		assertEquals("NotFoundEsnNumber", dev.getEsnNumber());
		shadowOf(tm).setDeviceId("35123");
		assertEquals("35123", dev.getEsnNumber());
		assertEquals(android.os.Build.MODEL, dev.getModelName());
		assertEquals(android.os.Build.VERSION.RELEASE, dev.getOSVersion());
		// us and en follow Robolectric's default en-US locale.
		assertEquals("us", dev.getCountry());
		assertEquals("en", dev.getLanguage());

		ConnectivityManager cm = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// Both networks connected give 5, mobile only gives 3, none gives 0.
		assertEquals(5, dev.getNetEnv());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertEquals(3, dev.getNetEnv());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals(0, dev.getNetEnv());

		shadowOf(tm).setNetworkOperatorName("Carrier");
		JSONObject info = new JSONObject(FttTelephonyManager.getInstance().getTelephonyInfo());
		assertEquals("Carrier", info.getString("networkOperatorName"));
		// Only the presence of these keys is checked, since their values depend on the shadow's
		// defaults.
		for (String k : new String[] { "networkOperator", "networkCountryIos", "networkType", "phoneType" })
			assertTrue(k, info.has(k));
	}

	@Test
	public void resourcesAndAppFacts() throws Exception
	{
		FunteroMain m = FunteroMain.mInstance;
		assertEquals("ゲーム", FunteroMain.getResString("string", "app_name"));
		assertArrayEquals(new String[] { "line", "guest" }, FunteroMain.getResStringArray("array", "social_platform"));
		assertEquals(game.activity.getResources().getIdentifier("udwpop", "layout", "com.linecorp.LGHWAL"), FunteroMain.getResId("layout", "udwpop"));
		assertEquals("com.linecorp.LGHWAL", m.getBundleId());
		assertEquals("com.linecorp.LGHWAL", m.getAppId());
		assertEquals("com.linecorp.LGHWAL", m.getProductId());
		assertEquals("1.0", m.getStoreVersion());
		m.setAppVersion(7);
		assertEquals(7, FunteroMain.getAppVersion());
		assertEquals("", m.getDeviceToken());
		String ip = FunteroMain.getLocalIpAddress(FunteroMain.INET4ADDRESS);
		// The address may be null under the test, but a loopback address is never expected.
		assertTrue(ip == null || !ip.startsWith("127."));
		assertEquals(game.activity.getFilesDir().getAbsolutePath(), FunteroMain.getDocumentPath(game.activity));
		// The trailing slash matters: UDWService takes the last folder name, here ja.
		assertEquals("/data/data/com.linecorp.LGHWAL/files/ja/", FunteroMain.getLibPath(game.activity));
		assertFalse(FunteroMain.isSkipUDW());

		// the kept folder stays, empty or not, and every other entry goes
		File cache = game.activity.getCacheDir();
		File rs = new File(cache, "com.android.renderscript.cache");
		rs.mkdirs();
		// An empty kept folder survives a trim.
		FunteroMain.trimCache(game.activity);
		assertTrue(rs.isDirectory());
		new File(rs, "kernel.bc").createNewFile();
		for (String n : new String[] { "img/a.png", "b", "c/d", "e" }) {
			new File(cache, n).getParentFile().mkdirs();
			new File(cache, n).createNewFile();
		}
		FunteroMain.trimCache(game.activity);
		assertTrue(new File(rs, "kernel.bc").exists());
		// Files, nested folders and their contents are all removed; only the kept folder remains,
		// with its file.
		assertArrayEquals(new String[] { rs.getName() }, cache.list());
	}

	void png(String path, int w, int h) throws Exception
	{
		// A solid red image of the given size, written where the local server at port 18080 serves
		// it.
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		File f = new File(game.root, path);
		try (FileOutputStream os = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
	}

	String download(int w, int h, String path, boolean cancel) throws Exception
	{
		// Clearing first makes the poll below wait for this task's own callback.
		game.hwal.clear();
		ImageDownloadTask t = ImageDownloadTask.createTask("http://127.0.0.1:18080/" + path, 7);
		t.start(w, h);
		if (cancel)
			t.cancelForced();
		// Polls at most 300 times, returning early once any callback is recorded.
		for (int i = 0; i < 300 && game.hwal.isEmpty(); i++)
			Game.idle(10);
		return game.hwal.toString();
	}

	@Test
	public void imagesAreDownloadedAndScaledDown() throws Exception
	{
		png("a.png", 40, 30);
		// The last number is width times height: 20 by 10 gives 200, and the unscaled 40 by 30
		// gives 1200 when the requested 20 by 40 does not fit inside the image in both directions.
		assertEquals("[ImageDownloadTask.onResultSuccess(7, 20, 10, 200)]", download(20, 10, "a.png", false));
		assertEquals("[ImageDownloadTask.onResultSuccess(7, 40, 30, 1200)]", download(20, 40, "a.png", false));
		assertEquals("[ImageDownloadTask.onResultFail(7, \"Error!!\")]", download(0, 0, "none.png", false));
		assertEquals("[ImageDownloadTask.onReslutCancelled(7)]", download(0, 0, "a.png", true));
		assertEquals(40, FunteroMain.getBitmapFromURL("http://127.0.0.1:18080/a.png").getWidth());
		// A refused connection on port 1 yields null rather than an exception.
		assertNull(FunteroMain.getBitmapFromURL("http://127.0.0.1:1/a.png"));
	}

	@Test
	public void socialRegistryKeepsFlags() throws Exception
	{
		assertTrue(SocialManager.getAdapter(8) instanceof LineManager);
		assertTrue(SocialManager.getAdapter(12) instanceof GuestManager);
		assertNull(SocialManager.getAdapter(4));
		// No adapter is main yet, so the current type is -1.
		assertEquals(-1, SocialManager.getCurrentPlatformType());
		assertEquals(2, SocialManager.getSupportPlatformCount());
		assertEquals(8, SocialManager.getSupportPlatformType(0));
		assertEquals(12, SocialManager.getSupportPlatformType(1));
		// The name Line maps to 4, not to the adapter type 8.
		assertEquals(4, SocialManager.getPlatformType("Line"));
		SocialManager.SetMainAdapter(12, 1);
		assertEquals(12, SocialManager.getCurrentPlatformType());
		SocialManager.setAuthed(8, true);
		// Authing the line adapter makes it current over the guest set as main just before.
		assertEquals(8, SocialManager.getCurrentPlatformType());
		String saved = SocialManager.getAdapterInfoJsonString();
		assertTrue(saved.contains("\"isAuthed\":true") && !saved.contains("\"isMain\":false"));

		Field f = SocialManager.class.getDeclaredField("s_mgr");
		f.setAccessible(true);
		f.set(null, null);
		// Clearing the static manager forces it to be rebuilt, and the line adapter comes back
		// authed and main from the saved info.
		SocialAdapter line = SocialManager.getAdapter(8);
		assertTrue(line.isAuthed() && line.isMainAdapter());
		// a listed platform that has no adapter
		f = SocialManager.class.getDeclaredField("pAdapters");
		f.setAccessible(true);
		((Vector<?>) f.get(SocialManager.getInstance())).add(0, null);
		SocialManager.setAuthed(12, true);
		// A null entry in the adapter list is passed over: authing the guest neither throws nor
		// changes the current type.
		assertEquals(8, SocialManager.getCurrentPlatformType());
	}

	@Test
	public void guestLogsInAndHandsItsId() throws Exception
	{
		GuestManager guest = (GuestManager) SocialManager.getAdapter(12);
		guest.login();
		// Guest login makes the guest main and leaves the line adapter unauthed, and the state is
		// saved to social.dat under the files folder.
		assertTrue(!SocialManager.getAdapter(8).isAuthed() && guest.isMainAdapter());
		assertTrue(new String(Files.readAllBytes(new File(game.activity.getFilesDir(), "social.dat").toPath())).contains("\"isAuthed\":true"));
		guest.logout();
		assertFalse(SocialManager.getAdapter(8).isMainAdapter() || guest.isAuthed());
		assertTrue(new String(Files.readAllBytes(new File(game.activity.getFilesDir(), "social.dat").toPath())).contains("\"isAuthed\":false"));

		Settings.Secure.putString(game.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		guest.localUser();
		// The local user id reported is the device's ANDROID_ID.
		assertTrue(game.hwal.contains("GuestManager.onLocalUserResult(true, \"a1b2\")"));

		assertFalse(guest.parserIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("LGHWAL://?request_ids=11,22,33"))));
		Field req = GuestManager.class.getDeclaredField("IntentReqId");
		req.setAccessible(true);
		// Of several request ids only the last, 33, is kept, and parserIntent still returns false.
		assertEquals("33", req.get(guest));

		guest.sendCsEmail("cs@example.test", "body");
		Intent mail = shadowOf(game.activity).getNextStartedActivity();
		assertEquals("mailto:cs@example.test", mail.getDataString());
		// The support mail opens as a mailto intent with the fixed subject Support Mail.
		assertEquals("Support Mail", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
