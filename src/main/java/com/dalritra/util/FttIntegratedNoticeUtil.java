package com.dalritra.util;

import android.os.Handler;
import android.os.Looper;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.sys.MyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fetches the list of events and notices the game shows at start.
 *
 * Request: GET integrated_notice_url?country_code=..&market_code=..&lang_code=.. (the strings
 * integrated_notice_country_code, integrated_notice_market_code, integrated_notice_lang_code).
 * Answer: a JSON list of pages, in the order they are shown within their type:
 *   [{"type":"Event","url":"http://host/event1.html","link":"http://host/event1"},
 *    {"type":"Notice","url":"http://host/notice1.html"}]
 * "type" is "Event" or "Notice" (others are skipped), "url" the page, "link" (optional, "" when
 * absent) where a tap on the page leads. The listener gets both lists, "Event" and "Notice", on
 * the UI thread; a status other than 200, a network error or bad JSON calls onIntegratedNoticeFailed.
 */
public class FttIntegratedNoticeUtil
{
	public static final String TYPE_EVENT = "Event";
	public static final String TYPE_NOTICE = "Notice";

	private static FttIntegratedNoticeUtil mInstance = null;

	public static class NoticeInfo
	{
		public String url;
		public String link;

		public NoticeInfo(String in_url, String in_link)
		{
			url = in_url;
			link = in_link;
		}
	}

	public interface IIntegratedNoticeUtilListener
	{
		public void onIntegratedNoticeFinish(HashMap<String, ArrayList<NoticeInfo>> inNoticeInfos);
		public void onIntegratedNoticeFailed();
	}

	public static FttIntegratedNoticeUtil getInstance()
	{
		if (mInstance == null)
			mInstance = new FttIntegratedNoticeUtil();
		return mInstance;
	}

	public void getIntegratedNoticeInfos(final IIntegratedNoticeUtilListener listener)
	{
		final Handler ui = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, ArrayList<NoticeInfo>> infos = null;
				try {
					infos = parse(fetch(noticeUrl()));
				} catch (Exception e) {
					MyLog.d("FttIntegratedNoticeUtil", "failed. " + e);
				}
				final HashMap<String, ArrayList<NoticeInfo>> result = infos;
				ui.post(new Runnable() {
					@Override
					public void run() {
						if (result == null)
							listener.onIntegratedNoticeFailed();
						else
							listener.onIntegratedNoticeFinish(result);
					}
				});
			}
		}).start();
	}

	static String noticeUrl() throws Exception
	{
		String base = FunteroMain.getResString("string", "integrated_notice_url");
		return base + (base.contains("?") ? "&" : "?")
				+ "country_code=" + URLEncoder.encode(FunteroMain.getResString("string", "integrated_notice_country_code"), "UTF-8")
				+ "&market_code=" + URLEncoder.encode(FunteroMain.getResString("string", "integrated_notice_market_code"), "UTF-8")
				+ "&lang_code=" + URLEncoder.encode(FunteroMain.getResString("string", "integrated_notice_lang_code"), "UTF-8");
	}

	static String fetch(String url) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new Exception("http status " + code);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	static HashMap<String, ArrayList<NoticeInfo>> parse(String json) throws JSONException
	{
		HashMap<String, ArrayList<NoticeInfo>> infos = new HashMap<String, ArrayList<NoticeInfo>>();
		infos.put(TYPE_EVENT, new ArrayList<NoticeInfo>());
		infos.put(TYPE_NOTICE, new ArrayList<NoticeInfo>());

		JSONArray list = new JSONArray(json);
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			ArrayList<NoticeInfo> l = infos.get(o.getString("type"));
			if (l != null)
				l.add(new NoticeInfo(o.getString("url"), o.optString("link", "")));
		}
		MyLog.d("FttIntegratedNoticeUtil", "events = " + infos.get(TYPE_EVENT).size() + ", notices = " + infos.get(TYPE_NOTICE).size());
		return infos;
	}
}
