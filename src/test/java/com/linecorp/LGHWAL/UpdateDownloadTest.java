/*
 * Robolectric tests for the update download run by UDWActivity and UDWService before the game view
 * appears. Each test seeds local copies in the app's "ja" folder with write and publishes server
 * files through Game (updateFiles, put, serve). Then it launches, lets runUpdate drive the update
 * activity and calls finishUpdate to return to the game, which gameView detects. setUp releases
 * the UDWService singleton first, so no earlier test's instance carries over.
 */
package com.linecorp.LGHWAL;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.view.FunterSurfaceView;
import com.dalritra.module.udw.UDWActivity;
import com.dalritra.module.udw.UDWService;
import com.linecorp.lgcore.api.LGPlatformStandIn;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest
{
	Game game;
	/**
	 * Folder the downloads land in; read() and write() work on it.
	 */
	File ja;

	@Before
	public void setUp() throws Exception
	{
		UDWService.releaseInstance();
		game = new Game();
		ja = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ja");
		ja.mkdirs();
	}

	@After
	public void tearDown()
	{
		game.close();
	}

	ActivityController<UDWActivity> update(String cdnPath) throws Exception
	{
		game.linePlatform();
		// linePlatform() fills appInfo first; an empty path leaves cdnServerIP empty rather than
		// pointing at the loopback server.
		LGPlatformStandIn.appInfo.getJSONObject("extras").put("cdnServerIP", cdnPath.isEmpty() ? "" : "http://127.0.0.1:" + Game.PORT + cdnPath);
		game.launch(new Intent(Intent.ACTION_MAIN));
		return game.runUpdate();
	}

	void write(String name, String s) throws Exception
	{
		Files.write(new File(ja, name).toPath(), s.getBytes());
	}

	String read(String name) throws Exception
	{
		return new String(Files.readAllBytes(new File(ja, name).toPath()));
	}

	static String s(String name)
	{
		return FunteroMain.getResString("string", name);
	}

	boolean gameView()
	{
		ViewGroup c = game.activity.findViewById(android.R.id.content);
		// Finds the game by its FunterSurfaceView two levels under the content view; a first child
		// that is not a ViewGroup throws.
		return c.getChildCount() > 0 && ((ViewGroup) c.getChildAt(0)).getChildAt(0) instanceof FunterSurfaceView;
	}

	static void errorShown(int click)
	{
		AlertDialog d = (AlertDialog) Game.dialog();
		assertEquals(s("notice_title"), shadowOf(d).getTitle());
		assertEquals(s("notice_update_err"), shadowOf(d).getMessage());
		assertEquals(s("btn_retry"), d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals(s("dlg_cancel"), d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// Reset so the next Game.dialog() call cannot return this dialog; a click of 0 matches no
		// button, so the dialog is left as is.
		ShadowDialog.reset();
		if (click != 0)
			d.getButton(click).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void noticeServerDownloadsChangedFilesThenGameShows() throws Exception
	{
		game.updateFiles("a.dat", "new a", "b.dat", "new b", "c.dat", "same c");
		// Moving the published tree to cdn serves the files under /cdn, the path given to update.
		new File(game.root, "udw").renameTo(new File(game.root, "cdn"));
		write("b.dat", "old b");
		write("c.dat", "same c");
		game.serve();
		ActivityController<UDWActivity> udw = update("/cdn");
		UDWActivity a = udw.get();
		assertTrue(a.isFinishing());
		assertEquals(100, ((ProgressBar) a.findViewById(FunteroMain.getResId("id", "update_progressBar"))).getProgress());
		assertEquals("100%", ((TextView) a.findViewById(FunteroMain.getResId("id", "update_percent"))).getText().toString());
		assertTrue(((TextView) a.findViewById(FunteroMain.getResId("id", "update_filename_textView"))).getText().toString().startsWith(s("please_wait_updating")));
		assertEquals("new a", read("a.dat"));
		assertEquals("new b", read("b.dat"));
		assertEquals("same c", read("c.dat"));
		// c.dat already matches, so it is never requested; b.dat differs and is replaced, and
		// a.dat is created.
		assertEquals(0, game.cdn.requests("/cdn/c.dat"));
		Field f = FunteroMain.class.getDeclaredField("mNativeLoaded");
		f.setAccessible(true);
		// The native library is already loaded while the game view is still absent; the view
		// appears only after finishUpdate.
		assertTrue((Boolean) f.get(FunteroMain.mInstance));
		assertFalse(gameView());
		game.finishUpdate(udw);
		assertTrue(gameView());
	}

	@Test
	public void backDuringTheUpdateIsIgnored() throws Exception
	{
		game.updateFiles("a.dat", "a");
		game.serve();
		game.linePlatform();
		game.launch(new Intent(Intent.ACTION_MAIN));
		// startUpdate returns before the download ends, so the back key lands mid-update;
		// waitUpdate then waits for it to finish.
		ActivityController<UDWActivity> udw = game.startUpdate();
		udw.get().onBackPressed();
		assertFalse(udw.get().isFinishing());
		Game.waitUpdate(udw.get());
		game.finishUpdate(udw);
		assertEquals("a", read("a.dat"));
		assertTrue(gameView());
	}

	@Test
	public void secondStartDownloadsNothing() throws Exception
	{
		game.updateFiles("a.dat", "a", "b.dat", "b");
		game.start();
		File root = game.root;
		game.close();
		game = new Game();
		game.root = root;
		// The second Game reuses the first one's root, so only the list is fetched.
		game.start();
		assertEquals(1, game.cdn.requests("/udw/list.json"));
		assertEquals(0, game.cdn.requests("/udw/a.dat") + game.cdn.requests("/udw/b.dat"));
		assertTrue(gameView());
	}

	@Test
	public void serverDownErrorRetryAndCancel() throws Exception
	{
		// The update starts before any file exists or the server runs, so it fails; files are
		// served before the retry click.
		ActivityController<UDWActivity> udw = update("/udw");
		game.updateFiles("a.dat", "a");
		game.serve();
		errorShown(AlertDialog.BUTTON_POSITIVE);
		Game.waitUpdate(udw.get());
		assertEquals("a", read("a.dat"));
		game.finishUpdate(udw);
		assertTrue(gameView());

		game.close();
		game = new Game();
		// Second round on a new Game: cancel finishes the activity instead of retrying.
		update("/udw");
		errorShown(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void wrongMd5IsRefused() throws Exception
	{
		game.updateFiles("a.dat", "good a");
		// put replaces the served a.dat after updateFiles published "good a", so the download does
		// not match and the local "old a" survives.
		game.put("udw/a.dat", "bad a");
		write("a.dat", "old a");
		game.serve();
		update("/udw");
		errorShown(0);
		assertEquals("old a", read("a.dat"));
	}

	@Test
	public void addressListWhenNoticeGivesNoneAndSkip() throws Exception
	{
		game.updateFiles("a.dat", "a");
		game.serve();
		// An empty cdnServerIP still downloads through the default address list.
		game.finishUpdate(update(""));
		assertEquals("a", read("a.dat"));

		// Starts at 9 so a callback with 0 stands out.
		int[] got = { 9 };
		UDWService udw = UDWService.getInstance();
		udw.setUDWListener(r -> got[0] = r);
		udw.initialize(game.activity, false, true, 1, "1", new String[] { "8" });
		udw.UdwSkipUpdate(true);
		udw.start();
		assertEquals(0, got[0]);
		// Skipping the update reports 0 and starts no activity for result.
		assertNull(shadowOf(game.activity).getNextStartedActivityForResult());
	}
}
