/*
 * Robolectric tests that run the whole start through Game (platform notice, update activity, game
 * view) and then check how the startup activity, FunteroMain and the engine singletons answer
 * lifecycle changes, back presses, new intents, activity results and utility calls. Checks read
 * Robolectric's shadows and the hwal list, where Game collects every "hwal: " line the engine
 * prints. Each test gets a fresh Game in setUp, whose constructor clears the process-lived statics
 * and captures System.out. tearDown closes it so the port, the activity and the output capture are
 * free for the next test. Every test begins with game.start().
 */
package com.linecorp.LGHWAL;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.sys.IActivityResultHandler;
import com.dalritra.gof2d.sys.IBackButtonListener;
import com.dalritra.gof2d.utils.GofDialog;
import com.dalritra.gof2d.utils.GofUtil;
import com.dalritra.gof2d.view.FunterSurfaceView;
import com.dalritra.social.base.SocialManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class GameTest
{
	Game game;

	@Before
	public void setUp() throws Exception
	{
		game = new Game();
		// Clears the kill record so that wasKilled in backShowsQuitDialog can only see a kill made
		// during that test.
		ShadowProcess.clearKilledProcesses();
	}

	@After
	public void tearDown()
	{
		// Stops the CDN server so the next Game can bind port 18080 again, and restores the
		// System.out that the constructor replaced.
		game.close();
	}

	FunterSurfaceView surface()
	{
		// The surface is taken from the GofManager singleton, not from the activity, so it is read
		// again after each start; Game's constructor nulls GofManager#mInstance, so each Game sees
		// a new one.
		return GofManager.getInstance().GetGLSurface();
	}

	@Test
	public void startShowsGameViewAndHandsAppEnv() throws Exception
	{
		game.start();
		// The content root's first child is a container whose own first child must be the engine
		// surface, sized to fill it; a nonzero width shows that layout has run.
		View content = ((ViewGroup) game.activity.findViewById(android.R.id.content)).getChildAt(0);
		assertSame(surface(), ((ViewGroup) content).getChildAt(0));
		assertEquals(content.getWidth(), surface().getWidth());
		assertEquals(content.getHeight(), surface().getHeight());
		assertTrue(surface().getWidth() > 0);
		assertNotEquals(0, game.activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		List<Intent> shortcuts = new ArrayList<Intent>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
				shortcuts.add(i);
		// The first start must send exactly one launcher shortcut broadcast, named after the app
		// and using its drawable/icon resource.
		assertEquals(1, shortcuts.size());
		assertEquals("ゲーム", shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertTrue(icon.resourceName.endsWith("drawable/icon"));

		// The engine's answer arrives as a printed setAppEnv line, so the test matches the exact
		// argument list it received.
		FunteroMain.mInstance.requestAppEnv();
		assertTrue(game.hwal.contains("GofManager.setAppEnv(\"ゲーム\", \"com.linecorp.LGHWAL\", \"com.linecorp.LGHWAL\", \"com.linecorp.LGHWAL\", \"1.0\", 1)"));

		// a later start sends no second shortcut
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		// Only the statics in Game.STATICS are reset here, while the Robolectric application and
		// its storage carry over within the test, so the second start checks that the shortcut is
		// sent once and not once per start.
		game.close();
		game = new Game();
		game.start();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			assertNotEquals("com.android.launcher.action.INSTALL_SHORTCUT", i.getAction());
	}

	@Test
	public void secondCreateInTheSameProcessFinishes() throws Exception
	{
		game.start();
		// A second startup activity created in the same process finishes during its own create,
		// and the running one stays alive.
		Activity second = Robolectric.buildActivity(FunterStartupActivity.class).create().get();
		assertTrue(second.isFinishing());
		assertFalse(game.activity.isFinishing());
	}

	@Test
	public void backShowsQuitDialog() throws Exception
	{
		game.start();
		game.activity.onBackPressed();
		AlertDialog d = (AlertDialog) Game.dialog();
		assertEquals("終了", shadowOf(d).getTitle());
		assertEquals("ゲームを終了しますか", shadowOf(d).getMessage());
		assertEquals("キャンセル", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// idle(0) runs the main looper so that the work posted by the button click is done before
		// the check.
		Game.idle(0);
		assertFalse(game.activity.isFinishing());

		game.activity.onBackPressed();
		d = (AlertDialog) Game.dialog();
		assertEquals("OK", d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.idle(0);
		assertTrue(game.activity.isFinishing());
		// The process kill is only checked after the activity is driven through pause, stop and
		// destroy following OK.
		game.controller.pause().stop().destroy();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backIsKeptFromTheQuitDialog() throws Exception
	{
		game.start();
		// A back listener that returns true takes the back press, so no quit dialog is shown.
		FunteroMain.mInstance.setBackButtonListener(new IBackButtonListener() {
			public boolean processBack() { return true; }
		});
		game.activity.onBackPressed();
		assertNull(Game.dialog());
		FunteroMain.mInstance.setBackButtonListener(null);

		// With the Line adapter set as main and a login started, back is swallowed as well; the
		// idle after the check drains what the login posted.
		SocialManager.SetMainAdapter(SocialManager.SocialPlatform_Line, 1);
		SocialManager.getAdapter(SocialManager.SocialPlatform_Line).login();
		game.activity.onBackPressed();
		assertNull(Game.dialog());
		Game.idle(0);

		// with the guest platform current, back still shows the dialog
		SocialManager.SetMainAdapter(SocialManager.SocialPlatform_Line, 0);
		SocialManager.SetMainAdapter(SocialManager.SocialPlatform_Guest, 1);
		game.activity.onBackPressed();
		assertEquals("終了", shadowOf((AlertDialog) Game.dialog()).getTitle());
	}

	@Test
	public void pauseSuspendsAndResumeResumes() throws Exception
	{
		game.start();
		FunterSurfaceView s = surface();
		// Once the activity is paused, a drawn frame reaches no runLoop and the promotion session
		// ends. After resume, one frame gives runLoop(0, null) and the session is back.
		game.controller.pause();
		game.hwal.clear();
		s.onDrawFrame(null);
		assertTrue(game.hwal.isEmpty());
		assertFalse(inSession());
		game.controller.resume();
		s.onDrawFrame(null);
		assertEquals("[MyRenderer.runLoop(0, null)]", game.hwal.toString());
		assertTrue(inSession());

		// startApp posts the start of a new FunterStartupActivity, so the started intent only
		// shows up after idling.
		FunteroMain.mInstance.startApp();
		Game.idle(0);
		Intent start = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(FunterStartupActivity.class.getName(), start.getComponent().getClassName());
	}

	@Test
	public void restartGoesThroughTheStartAgainAndLineAnswers() throws Exception
	{
		game.start();
		FunteroMain.mInstance.restartApp();
		Game.idle(0);
		// After restartApp, the controller holds a new activity. The test adopts it and runs the
		// update again, as the first start did.
		assertNotSame(game.activity, game.controller.get());
		game.activity = game.controller.get();
		game.finishUpdate(game.runUpdate());
		assertSame(surface(), ((ViewGroup) ((ViewGroup) game.activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0));
		game.hwal.clear();
		SocialManager.getAdapter(SocialManager.SocialPlatform_Line).login();
		Game.idle(0);
		// The Line login answer reaches the engine as onLoginResult(true, ...), only once the
		// looper has run.
		assertTrue(game.hwal.toString().startsWith("[LineManager.onLoginResult(true, "));
	}

	boolean inSession() throws Exception
	{
		// mInSession is private, so it is read by reflection from the promotionManager instance.
		Field f = com.dalritra.promotion.promotionManager.class.getDeclaredField("mInSession");
		f.setAccessible(true);
		return f.getBoolean(com.dalritra.promotion.promotionManager.getInstance());
	}

	@Test
	public void framesHandSizeAndTouchesToTheEngine() throws Exception
	{
		game.start();
		FunterSurfaceView s = surface();
		KeyguardManager km = (KeyguardManager) game.activity.getSystemService(Context.KEYGUARD_SERVICE);
		// A size change while the keyguard is in restricted input mode must not reach the engine:
		// only the later 720x1280 is reported as AppViewCreated.
		shadowOf(km).setinRestrictedInputMode(true);
		s.onSurfaceChanged(null, 640, 960);
		shadowOf(km).setinRestrictedInputMode(false);
		s.onSurfaceChanged(null, 720, 1280);
		assertEquals("[GofManager.AppViewCreated(720, 1280)]", game.hwal.toString());

		game.hwal.clear();
		// The two touches are queued until a frame is drawn. That frame passes count 2 and 32
		// bytes (2 events times 4 ints times 4 bytes); the next frame has none, giving (0, null).
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, 40, 0));
		s.onDrawFrame(null);
		byte[] buf = GofManager.getInstance().getTouchManager().getTouchOutputBuffer();
		s.onDrawFrame(null);
		assertEquals("[MyRenderer.runLoop(2, 32), MyRenderer.runLoop(0, null)]", game.hwal.toString());
		// The buffer is read in native byte order as four ints per event: action, a zero, x, y.
		// For example, the first event is ACTION_DOWN, 0, 10, 20.
		java.nio.IntBuffer ib = java.nio.ByteBuffer.wrap(buf).order(java.nio.ByteOrder.nativeOrder()).asIntBuffer();
		int[] t = new int[8];
		ib.get(t);
		assertArrayEquals(new int[] { MotionEvent.ACTION_DOWN, 0, 10, 20, MotionEvent.ACTION_UP, 0, 30, 40 }, t);
	}

	@Test
	public void newIntentRoutesPushCommands() throws Exception
	{
		game.start();
		// fttcmd 3 opens fttdata as an ACTION_VIEW intent, while fttcmd 4 hands fttdata to the
		// engine's onPushMessage.
		Intent open = new Intent().putExtra("gofpush", true).putExtra("fttcmd", 3).putExtra("fttdata", "http://127.0.0.1:18080/event");
		game.controller.newIntent(open);
		Intent browser = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:18080/event", browser.getDataString());

		game.controller.newIntent(new Intent().putExtra("gofpush", true).putExtra("fttcmd", 4).putExtra("fttdata", "msg"));
		assertTrue(game.hwal.contains("GofManager.onPushMessage(\"msg\")"));

		// the guest platform reads the request ids and lets the push go on
		SocialManager.SetMainAdapter(SocialManager.SocialPlatform_Line, 0);
		SocialManager.SetMainAdapter(SocialManager.SocialPlatform_Guest, 1);
		game.hwal.clear();
		// With the guest platform current, a request_ids query on the intent's URI is read but
		// does not stop the push.
		Intent parsed = new Intent(Intent.ACTION_VIEW, Uri.parse("LGHWAL://?request_ids=1,2")).putExtra("gofpush", true).putExtra("fttcmd", 4).putExtra("fttdata", "x");
		game.controller.newIntent(parsed);
		assertTrue(game.hwal.contains("GofManager.onPushMessage(\"x\")"));
	}

	@Test
	public void activityResultsReachTheirHandlers() throws Exception
	{
		game.start();
		final int[] got = new int[2];
		// The handler registered under 2011 gets the result for its request, with the request code
		// and result code passed through unchanged.
		FunteroMain.mInstance.startActivityForResult(2011, new IActivityResultHandler() {
			public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
				got[0] = requestCode;
				got[1] = resultCode;
				return true;
			}
		}, new Intent(Intent.ACTION_PICK));
		Intent started = shadowOf(game.activity).getNextStartedActivityForResult().intent;
		shadowOf(game.activity).receiveResult(started, Activity.RESULT_OK, null);
		assertArrayEquals(new int[] { 2011, Activity.RESULT_OK }, got);
	}

	@Test
	public void goDownloadStoreOpensTheStorePage() throws Exception
	{
		game.start();
		game.activity.goDownloadStore("jp.example.other");
		assertEquals("market://details?id=jp.example.other", shadowOf(game.activity).getNextStartedActivity().getDataString());
		// An empty package name falls back to the app's own package in the store link.
		game.activity.goDownloadStore("");
		assertEquals("market://details?id=com.linecorp.LGHWAL", shadowOf(game.activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void utilitiesKeepTheirRules() throws Exception
	{
		game.start();
		// Spaces and non-ASCII characters become UTF-8 percent escapes, URL delimiters stay, and
		// an existing %20 is not encoded a second time.
		assertEquals("http://a.b/c%20d?x=%E3%81%82&y=1#f", GofUtil.urlencode("http://a.b/c d?x=あ&y=1#f"));
		assertEquals("a%20b", GofUtil.urlencode("a%20b"));

		// The mailto: prefix is added only when missing, so both calls give the same ACTION_SENDTO
		// data.
		GofUtil.SendMail(game.activity, "a@b.test", "s", "b");
		GofUtil.SendMail(game.activity, "mailto:a@b.test", "s", "b");
		for (int i = 0; i < 2; i++) {
			Intent mail = shadowOf(game.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_SENDTO, mail.getAction());
			assertEquals("mailto:a@b.test", mail.getDataString());
		}

		final int[] result = { 0 };
		// An empty negative label hides that button, and a positive click hands BUTTON_POSITIVE to
		// the listener.
		new GofDialog(game.activity, "t", "m", 1, "ok", "", new GofDialog.IResultListener() {
			public void onDialogResult(int r, Object arg) { result[0] = r; }
		}).show();
		AlertDialog d = (AlertDialog) Game.dialog();
		assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.idle(0);
		assertEquals(AlertDialog.BUTTON_POSITIVE, result[0]);

		File f = new File(game.activity.getFilesDir(), "font.ttf");
		try (FileOutputStream os = new FileOutputStream(f)) {
			os.write(new byte[123]);
		}
		// With mode 0 a name is looked up in the files directory and its byte length (123) is
		// returned. With mode 1, guide/1.html is found although the test never wrote it. A missing
		// name gives -1 in either mode.
		assertEquals(123, GofManager.getInstance().GetFileBridge().isExistFile("font.ttf", 0));
		assertEquals(-1, GofManager.getInstance().GetFileBridge().isExistFile("nofont.ttf", 1));
		assertTrue(GofManager.getInstance().GetFileBridge().isExistFile("guide/1.html", 1) > 0);
		assertEquals(-1, GofManager.getInstance().GetFileBridge().isExistFile("none", 0));
	}
}
