package com.linecorp.LGHWAL;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.module.udw.UDWActivity;
import com.dalritra.standin.StaticFileServer;
import com.linecorp.lgcore.api.LGPlatformStandIn;
import com.linecorp.lgcore.model.LGLoginData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import jp.line.android.sdk.model.Profile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Android's and the servers' part for the tests and the start example: a fresh process state,
 * the loopback CDN on 127.0.0.1:18080 (the port the settings name), the LINE platform's account
 * and notice, the engine's output, and the start of the game through the update activity.
 */
public class Game
{
	public static final int PORT = 18080;

	/** Statics of the app and its stand-ins that live as long as the process. */
	static final String[] STATICS = {
		"com.dalritra.funtero.FunteroMain#mInstance", "com.dalritra.funtero.FunteroMain#mGofMgr",
		"com.dalritra.funtero.FunteroMain#onCreateCalledHowManyTimes",
		"com.dalritra.gof2d.main.GofManager#mInstance", "com.dalritra.social.base.SocialManager#s_mgr",
		"com.dalritra.billing.billingManager#billing_mgr", "com.dalritra.line.LineSdkManager#sdkManager",
		"com.dalritra.line.LineGrowthyManager#linegrowthyManager", "com.dalritra.promotion.promotionManager#mInstance",
		"com.dalritra.util.FttImageCacheManager#mInstance", "com.dalritra.module.udw.UDWService#mInstance", "com.dalritra.myView.MyLoadingView#mMyLoadingInstance",
		"com.dalritra.myView.MyLoadingView#mProgressDlg", "com.dalritra.myView.MyLoadingView#mIndicatorDlg",
	};

	public final List<String> hwal = new ArrayList<String>();
	public File root;
	public StaticFileServer cdn;
	public ActivityController<FunterStartupActivity> controller;
	public FunterStartupActivity activity;
	private PrintStream out;

	public Game() throws Exception
	{
		for (String s : STATICS) {
			Field f = Class.forName(s.split("#")[0]).getDeclaredField(s.split("#")[1]);
			f.setAccessible(true);
			f.set(null, f.getType() == int.class ? (Object) 0 : null);
		}
		LGPlatformStandIn.reset();
		root = Files.createTempDirectory("cdn").toFile();
		out = System.out;
		final PrintStream orig = out;
		System.setOut(new PrintStream(new ByteArrayOutputStream(), true) {
			@Override
			public void println(String line) {
				if (line != null && line.startsWith("hwal: "))
					hwal.add(line.substring(6));
				else
					orig.println(line);
			}
		});
	}

	/** Ends the activity, the server and the output capture. */
	public void close()
	{
		if (controller != null && !activity.isDestroyed())
			controller.pause().stop().destroy();
		if (cdn != null)
			cdn.stop();
		System.setOut(out);
	}

	public void serve() throws IOException
	{
		// another run on this machine may hold the port for a while
		for (int i = 0; cdn == null; i++) {
			try {
				cdn = StaticFileServer.start(PORT, root);
			} catch (java.net.BindException e) {
				if (i > 600)
					throw e;
				idle(100);
			}
		}
	}

	/** Puts a file under the CDN root and returns its MD5. */
	public String put(String path, String content) throws Exception
	{
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		byte[] b = content.getBytes(StandardCharsets.UTF_8);
		try (FileOutputStream os = new FileOutputStream(f)) {
			os.write(b);
		}
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
	}

	/** The update list at udw/list.json: name, content pairs. */
	public void updateFiles(String... nameAndContent) throws Exception
	{
		JSONArray list = new JSONArray();
		for (int i = 0; i < nameAndContent.length; i += 2) {
			String md5 = put("udw/" + nameAndContent[i], nameAndContent[i + 1]);
			list.put(new JSONObject().put("name", nameAndContent[i]).put("size", nameAndContent[i + 1].length()).put("md5", md5));
		}
		put("udw/list.json", list.toString());
	}

	/** The LINE notice names the CDN; an account to log in with. */
	public void linePlatform() throws Exception
	{
		LGPlatformStandIn.appInfo = new JSONObject().put("marketAppLink", "")
				.put("extras", new JSONObject().put("cdnServerIP", "http://127.0.0.1:" + PORT + "/udw"));
		LGLoginData.ServerAddress addr = new LGLoginData.ServerAddress();
		addr.GAMESERVER_ADDRESS = "game.example.test:9000";
		LGPlatformStandIn.account = new LGLoginData(new Profile("u100", "Taro", "http://127.0.0.1:" + PORT + "/pic", "hello"), "vt-1", 0, addr);
	}

	/** create, start and resume the main activity: the splash and the update check. */
	public FunterStartupActivity launch(Intent intent)
	{
		controller = Robolectric.buildActivity(FunterStartupActivity.class, intent).create().start().resume().visible();
		activity = controller.get();
		return activity;
	}

	/**
	 * Runs the update activity the main activity started, as Android would: the main activity
	 * pauses, the update activity works until it finishes or shows a dialog.
	 */
	public ActivityController<UDWActivity> runUpdate()
	{
		ActivityController<UDWActivity> udw = startUpdate().visible().topActivityResumed(true);
		waitUpdate(udw.get());
		return udw;
	}

	/**
	 * The main activity pauses and the update activity starts, not yet drawn: its worker runs, and
	 * what the worker posts waits until the main looper runs.
	 */
	public ActivityController<UDWActivity> startUpdate()
	{
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		controller.pause();
		ShadowDialog.reset();
		return Robolectric.buildActivity(UDWActivity.class, started).create().start().postCreate(null).resume();
	}

	public static void waitUpdate(Activity udw)
	{
		for (int i = 0; i < 500 && !udw.isFinishing() && ShadowDialog.getLatestDialog() == null; i++)
			idle(20);
	}

	/** The update activity's result reaches the main activity, which resumes. */
	public void finishUpdate(ActivityController<UDWActivity> udw)
	{
		Intent started = udw.getIntent();
		shadowOf(activity).receiveResult(started, shadowOf(udw.get()).getResultCode(), null);
		udw.pause().stop().destroy();
		controller.resume();
		ShadowLooper.idleMainLooper();
	}

	/** The whole start: notice, update, game view. */
	public FunterStartupActivity start() throws Exception
	{
		linePlatform();
		if (!new File(root, "udw/list.json").exists())
			updateFiles();
		serve();
		launch(new Intent(Intent.ACTION_MAIN));
		finishUpdate(runUpdate());
		return activity;
	}

	public static void idle(long ms)
	{
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
		ShadowLooper.idleMainLooper();
	}

	public static Dialog dialog()
	{
		return ShadowDialog.getLatestDialog();
	}
}
