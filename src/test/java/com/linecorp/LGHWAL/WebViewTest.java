/*
 * Robolectric tests for the game's web views: the first-guide pages, the notice pages with their
 * "hide" check, the integrated notice list, link and mail handling, and the loading overlay and
 * dialogs. setUp starts a fresh Game and tearDown closes it. The helpers open a view through
 * FunteroMain.createCustomView and idle the main looper so the posted UI work has run before
 * asserting. The listener records each callback as a string in ev, so tests check both which
 * callbacks came and their order. Views are found by resource id name, and WebView state is read
 * through Robolectric shadows.
 */
package com.linecorp.LGHWAL;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.http.GofWebViewSettings;
import com.dalritra.gof2d.http.IWebViewListener;
import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.sys.IGofTouch;
import com.dalritra.myView.GLMonWebView;
import com.dalritra.myView.MyFirstGuideView;
import com.dalritra.myView.MyLoadingView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest
{
	/**
	 * Base of the notice page URLs. The notice tests place list.json with game.put and count its
	 * fetches through game.cdn.
	 */
	static final String H = "http://127.0.0.1:18080/";
	Game game;
	/**
	 * Callbacks in arrival order. Tests compare the whole list, so "[dismiss null]" means exactly
	 * one dismissal with a null reason and no page events.
	 */
	final List<String> ev = new ArrayList<String>();
	final IWebViewListener l = new IWebViewListener() {
		public void onPageLoadStart(String u) { ev.add("start " + u); }
		public void onPageLoadFinish(String u) { ev.add("finish " + u); }
		// The views get these answers back: true here and false from onPageError. JavaScript calls
		// are not recorded.
		public boolean onShouldStartLoad(String u) { ev.add("load " + u); return true; }
		public boolean onPageError(String u, int c, String r) { ev.add("error " + u + " " + c); return false; }
		public int onJavaScriptCall(String f, String j) { return 0; }
		public void onDismiss(String r) { ev.add("dismiss " + r); }
	};

	@Before
	public void setUp() throws Exception
	{
		game = new Game();
		game.start();
		// Clears earlier starts so that started() sees only the intents a test itself causes.
		shadowOf(game.activity).clearNextStartedActivities();
	}

	@After
	public void tearDown()
	{
		game.close();
	}

	/**
	 * Passes opt as the option bits (1 << 19 gives the first guide, 0 the notice view) and 7 as
	 * the id that the hwal log later shows. The four zeros are the area: 10, 20, 110, 220 give
	 * margins 10/20 and a 100x200 size.
	 */
	void open(int opt, boolean enc, String... urls)
	{
		FunteroMain.mInstance.createCustomView("v", l, 7, urls, enc, opt, 0, 0, 0, 0, Color.BLACK);
		// Lets the posted view creation run, so the lookups below find the view.
		ShadowLooper.idleMainLooper();
	}

	<T extends View> T v(String id)
	{
		// Resolves the id by name. The result is null once the view is no longer attached, which
		// the tests use to check that a view closed.
		return game.activity.findViewById(FunteroMain.getResId("id", id));
	}

	String url(String id)
	{
		View w = v(id);
		// Null when the view is gone, otherwise the last URL the shadow saw loaded.
		return w == null ? null : shadowOf((WebView) w).getLastLoadedUrl();
	}

	WebViewClient client(String id)
	{
		return shadowOf((WebView) v(id)).getWebViewClient();
	}

	void click(String id)
	{
		v(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * A down then an up 10 ms later. The distance between the two points decides between a tap and
	 * a drag, e.g. a 5/8 move turns the page while a 0/15 move does not.
	 */
	static void touch(View w, float x0, float y0, float x1, float y1)
	{
		w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x1, y1, 0));
		ShadowLooper.idleMainLooper();
	}

	static ViewGroup root()
	{
		return (ViewGroup) GofManager.getInstance().GetGLSurface().getRootView();
	}

	Intent started()
	{
		return shadowOf(game.activity).getNextStartedActivity();
	}

	@Test
	public void firstGuideTapGoesToNextPageAndLastTapCloses() throws Exception
	{
		// Guide paths are served from the guide asset folder. A near-still tap moves to the next
		// page, and a tap on the last page closes the guide with "dismiss null".
		open(1 << 19, true, "/1.html", "/2.html");
		assertTrue(game.hwal.contains("GofManager.GotWebViewJNI(7, com.dalritra.myView.MyFirstGuideView)"));
		WebView wv = v("webview_firstguide");
		assertEquals("file:///android_asset/guide/1.html", url("webview_firstguide"));
		touch(wv, 100, 200, 105, 208);
		assertEquals("file:///android_asset/guide/2.html", url("webview_firstguide"));
		// Fails if the page the guide shows is not in the assets.
		game.activity.getAssets().open("guide/2.html").close();
		touch(wv, 100, 200, 100, 215);
		assertEquals("file:///android_asset/guide/2.html", url("webview_firstguide"));
		assertFalse(ev.contains("dismiss null"));
		touch(wv, 100, 200, 100, 200);
		assertNull(v("webview_firstguide"));
		assertEquals("dismiss null", ev.get(ev.size() - 1));
	}

	@Test
	public void noticePagesCloseInTurnAndHideForToday() throws Exception
	{
		// The space is loaded as %20.
		open(0, false, H + "a b.html", H + "b.html");
		assertTrue(game.hwal.contains("GofManager.GotWebViewJNI(7, com.dalritra.myView.GLMonWebView)"));
		assertEquals(H + "a%20b.html", url("webview_mon"));
		click("btn_shown_check_mon");
		assertTrue(v("check_image_mon").isSelected());
		// Closing the first page shows the next one and clears the check.
		click("btn_close_mon");
		assertEquals(H + "b.html", url("webview_mon"));
		assertFalse(v("check_image_mon").isSelected());
		click("btn_close_mon");
		assertNull(v("webview_mon"));
		assertEquals("[dismiss null]", ev.toString());
		// a.html was closed while checked, so reopening skips it and starts at b.html.
		open(0, false, H + "a b.html", H + "b.html");
		assertEquals(H + "b.html", url("webview_mon"));
	}

	@Test
	public void hiddenPagesAreSkippedUntilShownAgain() throws Exception
	{
		open(0, true, H + "a.html");
		click("btn_shown_check_mon");
		// A second click unchecks, so the following close does not hide the page.
		click("btn_shown_check_mon");
		assertFalse(v("check_image_mon").isSelected());
		click("btn_close_mon");
		open(0, true, H + "a.html");
		assertEquals(H + "a.html", url("webview_mon"));
		click("btn_shown_check_mon");
		click("btn_close_mon");
		ev.clear();
		// Every page is hidden now: no view appears and the listener gets a dismissal at once.
		open(0, true, H + "a.html");
		assertNull(v("webview_mon"));
		assertEquals("[dismiss null]", ev.toString());
	}

	@Test
	public void integratedNoticeShowsEventsThenNoticesAndKeepsTheList() throws Exception
	{
		// Single-quoted JSON. The expected order is Event pages first, then Notices in list order,
		// and the 'Other' entry is never shown: e1, n1, n2.
		game.put("notice/list.json", "[{'type':'Notice','url':'" + H + "n1.html'},{'type':'Event','url':'" + H + "e1.html','link':'" + H + "e1'},"
				+ "{'type':'Other','url':'" + H + "x.html'},{'type':'Notice','url':'" + H + "n2.html'}]");
		open(0, true, "");
		// Waits for the fetched list to produce the view, giving up after 200 rounds of
		// Game.idle(20).
		for (int i = 0; i < 200 && v("webview_mon") == null; i++)
			Game.idle(20);
		for (String p : new String[] { "e1", "n1", "n2" }) {
			assertEquals(H + p + ".html", url("webview_mon"));
			click("btn_close_mon");
		}
		assertEquals("[dismiss null]", ev.toString());
		open(0, true, "");
		assertEquals(H + "e1.html", url("webview_mon"));
		// The reopen shows e1 again while the list was requested once, so the list is kept after
		// the first fetch.
		assertEquals(1, game.cdn.requests("/notice/list.json"));
	}

	@Test
	public void failedNoticeFetchDismisses() throws Exception
	{
		// null leaves no list to fetch, and the second value is cut-off JSON. Each is expected to
		// dismiss with no view.
		for (String list : new String[] { null, "[{'type':" }) {
			if (list != null)
				game.put("notice/list.json", list);
			ev.clear();
			open(0, true, "");
			for (int i = 0; i < 200 && ev.isEmpty(); i++)
				Game.idle(20);
			assertEquals("[dismiss null]", ev.toString());
			assertNull(v("webview_mon"));
		}
		// Two requests: a failed fetch is not kept, so the next open fetches again.
		assertEquals(2, game.cdn.requests("/notice/list.json"));
	}

	@Test
	public void noticeLinksAreaAndPageEvents() throws Exception
	{
		game.put("notice/list.json", "[{'type':'Event','url':'" + H + "e.html','link':'" + H + "go'},{'type':'Notice','url':'" + H + "n.html'}]");
		FunteroMain.mInstance.createCustomView("v", l, 7, new String[] { "" }, true, 0, 10, 20, 110, 220, Color.BLUE);
		for (int i = 0; i < 200 && v("webview_mon") == null; i++)
			Game.idle(20);
		View group = (View) v("webview_mon").getParent();
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) group.getLayoutParams();
		// 110 - 10 = 100 wide and 220 - 20 = 200 high at margins 10/20.
		assertEquals("10 20 100 200", lp.leftMargin + " " + lp.topMargin + " " + lp.width + " " + lp.height);
		assertEquals(Color.BLUE, ((ColorDrawable) group.getBackground()).getColor());
		WebView wv = v("webview_mon");
		// A 30-pixel drag opens nothing; the 2-pixel move below counts as a tap and opens the
		// Event entry's link.
		touch(wv, 50, 50, 50, 80);
		assertNull(started());
		touch(wv, 50, 50, 52, 52);
		assertEquals(H + "go", started().getDataString());
		// On a page with a link, any navigation is taken over and opens that link instead of the
		// target URL.
		assertTrue(client("webview_mon").shouldOverrideUrlLoading(wv, H + "other"));
		assertEquals(H + "go", started().getDataString());
		click("btn_close_mon");
		// Now on the Notice page, which has no link, so the client's callbacks reach the listener
		// and no activity starts.
		WebViewClient c = client("webview_mon");
		c.onPageStarted(wv, H + "n.html", null);
		c.onPageFinished(wv, H + "n.html");
		c.onReceivedError(wv, -2, "x", H + "n.html");
		assertTrue(c.shouldOverrideUrlLoading(wv, H + "p"));
		assertNull(started());
		assertEquals("[start " + H + "n.html, finish " + H + "n.html, error " + H + "n.html -2, load " + H + "p]", ev.toString());
	}

	@Test
	public void closeCustomWebObjectFromAnyThread() throws Exception
	{
		MyFirstGuideView g = MyFirstGuideView.createFirstGuideWebview(game.activity, root(), l, FunteroMain.mInstance, new GofWebViewSettings(1 << 19), new String[] { "/1.html" }, true);
		g.loadUrl(0);
		GLMonWebView m = GLMonWebView.createMonWebView(game.activity, root(), l, FunteroMain.mInstance, new GofWebViewSettings(0), new String[] { H + "a.html" }, true);
		m.loadUrl(0);
		ev.clear();
		for (final Object o : new Object[] { g, m }) {
			// Each close is called from its own thread and joined. The views are checked only
			// after idling the main looper.
			Thread t = new Thread(() -> FunteroMain.mInstance.closeCustomWebObject(o));
			t.start();
			t.join();
		}
		ShadowLooper.idleMainLooper();
		assertNull(v("webview_firstguide"));
		assertNull(v("webview_mon"));
		assertEquals("[dismiss null, dismiss null]", ev.toString());
	}

	@Test
	public void mailtoLinkOpensSupportMail() throws Exception
	{
		TelephonyManager tm = game.activity.getSystemService(TelephonyManager.class);
		// The shadowed operator name and number are expected in the mail body.
		shadowOf(tm).setNetworkOperatorName("Carrier9");
		shadowOf(tm).setLine1Number("09012345678");
		open(0, false, H + "help.html");
		assertTrue(client("webview_mon").shouldOverrideUrlLoading(v("webview_mon"), "mailto:help@example.com"));
		Intent i = started();
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("mailto:help@example.com", i.getDataString());
		assertTrue(i.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(FunteroMain.getResString("string", "app_name")));
		String body = i.getStringExtra(Intent.EXTRA_TEXT);
		for (String s : new String[] { "1.0", Build.MODEL, Build.VERSION.RELEASE, "Carrier9", "09012345678" })
			assertTrue(s, body.contains(s));
		// The mailto URL is handled without reaching onShouldStartLoad.
		assertFalse(ev.toString().contains("mailto"));
	}

	int touches(float x, float y)
	{
		// A down on the root view, then the touch queue is processed under the manager's lock. The
		// test expects 0 while the loading overlay is up and 1 after it is hidden.
		root().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		IGofTouch t = GofManager.getInstance().getTouchManager();
		synchronized (t.getLock()) {
			return t.procTouchWithNoLock();
		}
	}

	@Test
	public void loadingOverlayShowsTipAndBlocksTouchesUntilHidden() throws Exception
	{
		// Recorded so the second showView can be checked to reuse the overlay: only one child is
		// added.
		int children = root().getChildCount();
		MyLoadingView.showView("tip", MyLoadingView.MyViewStyle_Basic, 0);
		ShadowLooper.idleMainLooper();
		ImageView img = v("myload_img");
		assertEquals(View.INVISIBLE, img.getVisibility());
		assertEquals(Color.argb(125, 0, 0, 0), ((ColorDrawable) ((View) img.getParent()).getBackground()).getColor());
		assertTrue(((AnimationDrawable) v("horse_ani").getBackground()).isRunning());
		assertEquals("tip", ((TextView) v("myload_text")).getText().toString());
		// The Image style with argument 2 is expected to show the image as drawable res_load3 and
		// replace the tip text.
		MyLoadingView.showView("tip2", MyLoadingView.MyViewStyle_Image, 2);
		ShadowLooper.idleMainLooper();
		assertEquals(children + 1, root().getChildCount());
		assertEquals(View.VISIBLE, img.getVisibility());
		assertEquals(FunteroMain.getResId("drawable", "res_load3"), shadowOf(img.getDrawable()).getCreatedFromResId());
		assertEquals("tip2", ((TextView) v("myload_text")).getText().toString());
		assertEquals(0, touches(50, 50));
		MyLoadingView.hideView();
		ShadowLooper.idleMainLooper();
		assertNull(v("myload_img"));
		assertEquals(1, touches(50, 50));
	}

	@Test
	public void loadingDialogsShowHideAndCancel() throws Exception
	{
		// An array so the lambda can update the count.
		final int[] cancels = { 0 };
		MyLoadingView.showLoading(null, "t", "m", false, null);
		Dialog d = Game.dialog();
		assertTrue(d.isShowing());
		MyLoadingView.hideLoading();
		assertFalse(d.isShowing());
		// a cancelable dialog hidden and another shown at once: the second still hides
		MyLoadingView.showLoading(null, "t", "m", true, null);
		MyLoadingView.hideLoading();
		MyLoadingView.showLoading(null, "t", "m2", true, null);
		d = Game.dialog();
		ShadowLooper.idleMainLooper();
		MyLoadingView.hideLoading();
		assertFalse(d.isShowing());
		MyLoadingView.showIndicator(null, true, true, () -> cancels[0]++);
		d = Game.dialog();
		assertTrue(d.isShowing());
		// Cancelling the indicator is expected to run its callback once.
		d.cancel();
		ShadowLooper.idleMainLooper();
		assertEquals(1, cancels[0]);
		MyLoadingView.showIndicator(null, false, false, null);
		Dialog d2 = Game.dialog();
		// Each showIndicator call is expected to make a new dialog.
		assertNotSame(d, d2);
		assertTrue(d2.isShowing());
		MyLoadingView.hideIndicator();
		assertFalse(d2.isShowing());
	}

	@Test
	public void guidePageLoadShowsIndicatorThatCancelsTheGuide() throws Exception
	{
		// With the 0x10000 bit added, page loads show an indicator. It hides on finish or error,
		// and cancelling it closes the guide with "dismiss null".
		open((1 << 19) | 0x10000, true, "/1.html", "/2.html");
		WebView wv = v("webview_firstguide");
		WebViewClient c = client("webview_firstguide");
		c.onPageStarted(wv, "u", null);
		assertTrue(Game.dialog().isShowing());
		c.onPageFinished(wv, "u");
		assertFalse(Game.dialog().isShowing());
		c.onPageStarted(wv, "u", null);
		ShadowLooper.idleMainLooper();
		c.onReceivedError(wv, -2, "x", "u");
		assertFalse(Game.dialog().isShowing());
		c.onPageStarted(wv, "u", null);
		Game.dialog().cancel();
		ShadowLooper.idleMainLooper();
		assertNull(v("webview_firstguide"));
		assertEquals("[start u, finish u, start u, error u -2, start u, dismiss null]", ev.toString());
	}
}
