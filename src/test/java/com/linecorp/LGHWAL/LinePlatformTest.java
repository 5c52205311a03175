/*
 * Robolectric tests for LineManager, the LINE social adapter, in which each test sets
 * LGPlatformStandIn's static fields (account, errorCode, friends, appInfo) before a call and reads
 * what the adapter handed it afterwards. The engine's side is checked through game.hwal, whose
 * "LineManager." entries carry a JSON argument that json() cuts out. Login state that persists is
 * read from social.dat. Login and logout answers arrive through the main looper, so tests idle it
 * before asserting on them. Dialog tests read the latest dialog through Game.dialog().
 */
package com.linecorp.LGHWAL;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.dalritra.line.LineGrowthyManager;
import com.dalritra.social.base.SocialManager;
import com.dalritra.social.line.LineManager;
import com.linecorp.lgcore.api.LGPlatformStandIn;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.model.LGLoginData;
import com.linecorp.lgcore.model.LGSendMessageModel;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.line.android.sdk.model.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LinePlatformTest
{
	Game game;
	/**
	 * Set by start() and used by every later step of a test.
	 */
	LineManager line;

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

	LineManager start() throws Exception
	{
		game.start();
		// Keeps the adapter in the line field so loggedIn() and the tests can reuse it.
		return line = (LineManager) SocialManager.getAdapter(SocialManager.SocialPlatform_Line);
	}

	LineManager loggedIn() throws Exception
	{
		start().login();
		// Idles so the posted login result is logged before loggedIn() returns.
		ShadowLooper.idleMainLooper();
		return line;
	}

	/**
	 * The prefix may include argument text, e.g. calls("onLoginResult(true, ") matches only
	 * successful results.
	 */
	List<String> calls(String prefix)
	{
		List<String> r = new ArrayList<String>();
		for (String s : game.hwal)
			if (s.startsWith("LineManager." + prefix))
				r.add(s);
		return r;
	}

	static JSONObject json(String call) throws Exception
	{
		// Cuts from the first '{' to the last '}', so nested objects stay whole:
		// 'onLoginResult(true, {"a":{"b":1}})' gives '{"a":{"b":1}}'. An entry without braces
		// makes substring throw.
		return new JSONObject(call.substring(call.indexOf('{'), call.lastIndexOf('}') + 1));
	}

	JSONObject saved() throws Exception
	{
		// Reads files/social.dat and returns the socialInfo entry whose type is LINE, or null if
		// there is none.
		JSONArray a = new JSONObject(new String(Files.readAllBytes(new File(game.activity.getFilesDir(), "social.dat").toPath()))).getJSONArray("socialInfo");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getInt("type") == SocialManager.SocialPlatform_Line)
				return a.getJSONObject(i);
		return null;
	}

	static void account(String gameServer, int loginType)
	{
		LGLoginData.ServerAddress addr = new LGLoginData.ServerAddress();
		addr.GAMESERVER_ADDRESS = gameServer;
		// Keeps the current profile but swaps in token vt-2, the given login type and a raw server
		// string; tests pass both "host|port" and "host:port".
		LGPlatformStandIn.account = new LGLoginData(LGPlatformStandIn.account.profile(), "vt-2", loginType, addr);
	}

	void resume()
	{
		// ActivityController.pause() returns the controller, so both lifecycle steps chain.
		game.controller.pause().resume();
	}

	AlertDialog dialog(String title, String msg)
	{
		// Game.dialog() gives the most recent dialog; the checks require it to be on screen with
		// exactly this title and message.
		AlertDialog d = (AlertDialog) Game.dialog();
		assertTrue(d.isShowing());
		assertEquals(title, shadowOf(d).getTitle().toString());
		assertEquals(msg, shadowOf(d).getMessage().toString());
		return d;
	}

	@Test
	public void loginGivesTheEngineTheTokenAndGameServer() throws Exception
	{
		start().login();
		// Two login calls before idling still yield one onLoginResult.
		line.login();
		ShadowLooper.idleMainLooper();
		assertEquals(1, calls("onLoginResult").size());
		JSONObject r = json(calls("onLoginResult(true, ").get(0));
		assertEquals("vt-1", r.getString("verifyToken"));
		// The game server string is split into host and port fields.
		assertEquals("game.example.test", r.getString("GAMESERVER_ADDRESS"));
		assertEquals("9000", r.getString("GAMESERVER_PORT"));
		// serverAddress stays a nested JSON string that carries the CDN address.
		assertTrue(new JSONObject(r.getString("serverAddress")).has("CDNSERVER_ADDRESS"));
		assertTrue(saved().getBoolean("isAuthed"));
		assertTrue(saved().getBoolean("isMain"));
		assertSame(line, SocialManager.getCurrentPlatform());
		assertNotNull(LGPlatformStandIn.pushRegister);
		// Login also registers push with LINE and writes LGConfig.properties to external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "linegame/LGConfig.properties").length() > 0);
	}

	@Test
	public void loginFailureSeparatorAndSessionCheck() throws Exception
	{
		start();
		// A null account makes the login fail with the message "login fail" and a status.
		LGPlatformStandIn.account = null;
		line.login();
		ShadowLooper.idleMainLooper();
		JSONObject r = json(calls("onLoginResult(false, ").get(0));
		assertEquals("login fail", r.getString("message"));
		assertTrue(r.has("status"));
		// Refills the platform after the null account above, before the second login.
		game.linePlatform();
		account("game.example.test|7000", 0);
		// With this error code a successful login also forces one logout with status 11.
		LGPlatformStandIn.errorCode = 131584;
		line.login();
		ShadowLooper.idleMainLooper();
		r = json(calls("onLoginResult(true, ").get(0));
		assertEquals("game.example.test", r.getString("GAMESERVER_ADDRESS"));
		// The '|' separator is parsed like ':' and gives port 7000.
		assertEquals("7000", r.getString("GAMESERVER_PORT"));
		assertEquals(1, calls("forceLogout(11, ").size());
	}

	@Test
	public void logoutAndUnregister() throws Exception
	{
		loggedIn().logout();
		// Logout after a normal login reports nothing to the engine, but clears isAuthed and
		// isMain and signs out of LINE.
		assertTrue(calls("onLogoutResult").isEmpty());
		assertFalse(saved().getBoolean("isAuthed"));
		assertFalse(saved().getBoolean("isMain"));
		assertFalse(LGPlatformStandIn.signedIn);
		line.unregister();
		account("game.example.test:9000", 1);
		line.login();
		line.logout();
		// After unregister and a new login with type 1, logout without idling reports
		// onLogoutResult(true, "").
		assertEquals(Arrays.asList("LineManager.onLogoutResult(true, \"\")"), calls("onLogoutResult"));
		ShadowLooper.idleMainLooper();
		line.unregister();
		// The two unregister calls record true and then false.
		assertEquals(Arrays.asList(true, false), LGPlatformStandIn.deletedAuthInfo);
	}

	@Test
	public void localUserGivesTheProfile() throws Exception
	{
		loggedIn().localUser();
		JSONObject r = json(calls("onLocalUserResult(true, ").get(0));
		assertEquals("u100", r.getString("mid"));
		assertEquals("Taro", r.getString("displayName"));
		// The picture URL points at the game's loopback server on Game.PORT.
		assertEquals("http://127.0.0.1:" + Game.PORT + "/pic/small", r.getString("pictureUrl"));
		assertEquals("hello", r.getString("statusMessage"));
		// a failed profile request answers with the profile known from the login
		Field f = LineManager.class.getDeclaredField("lgChannelAPIListener");
		f.setAccessible(true);
		((LGChannelAPIListener) f.get(line)).onGetMyProfileAsyncComplete(5, "error", null);
		// Index 1 is the second answer, the one the failed request produced.
		assertEquals("Taro", json(calls("onLocalUserResult(true, ").get(1)).getString("displayName"));
	}

	@Test
	public void friendsArePlayedOrUnplayedOnce() throws Exception
	{
		loggedIn();
		Set<String> players = new HashSet<String>(), others = new HashSet<String>();
		// 1203 friends, with even indexes also game friends: i from 0 to 1202 gives 602 played and
		// 601 unplayed.
		for (int i = 0; i < 1203; i++) {
			User u = new User("f" + i, "F", i == 7 ? "" : "p", "");
			LGPlatformStandIn.friends.add(u);
			if (i % 2 == 0)
				LGPlatformStandIn.gameFriends.add(u);
			(i % 2 == 0 ? players : others).add(u.mid);
		}
		line.getFriends();
		JSONObject r = json(calls("onFriendsResult(true, ").get(0));
		assertEquals(players, mids(r.getJSONArray("playedList"), 602));
		assertEquals(others, mids(r.getJSONArray("unplayedList"), 601));
		// Unplayed entries keep order f1, f3, f5, f7, so index 3 is f7, whose empty picture stays
		// "" with no suffix.
		assertEquals("", r.getJSONArray("unplayedList").getJSONObject(3).getString("pictureUrl"));
		// Played index 0 is f0, whose picture "p" gets "/small" appended.
		assertEquals("p/small", r.getJSONArray("playedList").getJSONObject(0).getString("pictureUrl"));
		LGPlatformStandIn.errorCode = 26000;
		line.getFriends();
		// Error code 26000 gives a failure carrying TOKEN_EXPIRED_ERROR, and only once.
		assertEquals(Arrays.asList("LineManager.onFriendsResult(false, \"TOKEN_EXPIRED_ERROR\")"), calls("onFriendsResult(false"));
	}

	/**
	 * Set equality plus this length check means every mid appears exactly once.
	 */
	static Set<String> mids(JSONArray a, int n) throws Exception
	{
		Set<String> s = new HashSet<String>();
		for (int i = 0; i < a.length(); i++)
			s.add(a.getJSONObject(i).getString("mid"));
		assertEquals(n, a.length());
		return s;
	}

	@Test
	public void messageGoesToTheTargetWithTemplateAndOwner() throws Exception
	{
		// The query-style last argument is split: template_id becomes the template and owner goes
		// into the message map.
		loggedIn().sendMessageExt("hi", "u200", "u100", "template_id=T1&owner=O1");
		LGSendMessageModel m = LGPlatformStandIn.sentMessages.get(0);
		assertEquals(Arrays.asList("u200"), m.userIds());
		assertEquals("T1", m.templateId());
		assertEquals("O1", m.message().get("owner"));
		assertEquals(Arrays.asList("LineManager.onSendMessageResult(true, \"\")"), calls("onSendMessageResult"));
		line.sendMessageExt("hi", "u300", "u100", "reason=2&template_id=T2");
		// Without owner in the query, no owner key is added.
		assertFalse(LGPlatformStandIn.sentMessages.get(1).message().containsKey("owner"));
		LGPlatformStandIn.errorCode = 5;
		line.sendMessageExt("hi", "u200", "u100", "template_id=T1&owner=O1");
		assertEquals("5", json(calls("onSendMessageResult(false, ").get(0)).getString("status"));
		// The failed send returns status "5", and the sent list still holds only the two earlier
		// messages.
		assertEquals(2, LGPlatformStandIn.sentMessages.size());
	}

	@Test
	public void timelinePostTellsSuccessOrFailure() throws Exception
	{
		loggedIn().startPostStoryActivity("content://shot", "text");
		// The timeline post is tagged with the logged-in user's mid.
		assertEquals("u100", LGPlatformStandIn.postedEvents.get(0).get("userMid"));
		LGPlatformStandIn.errorCode = 5;
		line.startPostStoryActivity("content://shot", "text");
		assertEquals(Arrays.asList("LineManager.onStartPostResult(true, \"\")", "LineManager.onStartPostResult(false, \"\")"), calls("onStartPostResult"));
	}

	@Test
	public void resumeWithAnExpiredSessionLogsOut() throws Exception
	{
		loggedIn();
		// This code during resume forces a logout with status 11 and stops Growthy.
		LGPlatformStandIn.errorCode = 131584;
		resume();
		assertEquals("11", json(calls("forceLogout(11, ").get(0)).getString("status"));
		assertFalse(LineGrowthyManager.getInstance().isStarted());
		LGPlatformStandIn.errorCode = 0;
		resume();
		// A clean resume restarts Growthy without another forced logout.
		assertTrue(LineGrowthyManager.getInstance().isStarted());
		assertEquals(1, calls("forceLogout").size());
	}

	@Test
	public void sessionErrorsLogOutOncePerLineLogin() throws Exception
	{
		loggedIn();
		// Any other session error forces logout with status -1 and the code in the JSON, once
		// across both resumes.
		LGPlatformStandIn.errorCode = 42;
		resume();
		resume();
		assertEquals(1, calls("forceLogout").size());
		assertEquals(42, json(calls("forceLogout(-1, ").get(0)).getInt("code"));
		LGPlatformStandIn.errorCode = 0;
		account("game.example.test:9000", 1);
		line.login();
		ShadowLooper.idleMainLooper();
		LGPlatformStandIn.errorCode = 42;
		resume();
		// After a new login with type 1 the same error adds no second forced logout.
		assertEquals(1, calls("forceLogout").size());
	}

	@Test
	public void exitAsksOnceThenFinishes() throws Exception
	{
		start();
		LGPlatformStandIn.exitGame(0);
		AlertDialog d = dialog("お知らせ", "ゲームを終了します");
		assertEquals("はい", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Exit code 0 gives a single-button notice: the negative button is hidden.
		assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		LGPlatformStandIn.exitGame(0);
		game.activity.onBackPressed();
		// A second exit request and the back key keep the same dialog on screen.
		assertSame(d, Game.dialog());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Only the positive click finishes the activity.
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void exitWithRetryLogsInAgainOnCancel() throws Exception
	{
		start();
		// This code gives a two-button dialog whose cancel does not exit.
		LGPlatformStandIn.exitGame(131200);
		AlertDialog d = dialog("終了", "ゲームを終了しますか");
		assertEquals("OK", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Cancelling logs in again instead of finishing.
		assertEquals(1, calls("onLoginResult(true").size());
		assertFalse(game.activity.isFinishing());
		LGPlatformStandIn.exitGame(131200);
		// Once the first dialog is gone, a later exit request builds a new one.
		assertNotSame(d, dialog("終了", "ゲームを終了しますか"));
	}

	@Test
	public void noticeNamesTheUpdateServer() throws Exception
	{
		game.linePlatform();
		// cdnServerIP in the app info extras moves the update list fetch to /notice-cdn; it is set
		// before launch, which reads it.
		LGPlatformStandIn.appInfo.getJSONObject("extras").put("cdnServerIP", "http://127.0.0.1:" + Game.PORT + "/notice-cdn");
		game.put("notice-cdn/list.json", "[]");
		game.serve();
		game.launch(new Intent(Intent.ACTION_MAIN));
		game.finishUpdate(game.runUpdate());
		assertEquals(1, game.cdn.requests("/notice-cdn/list.json"));
		// The default /udw list is not fetched when the notice names a server.
		assertEquals(0, game.cdn.requests("/udw/list.json"));
	}
}
