/*
 * onCreate reads the server, list URL and folder from its intent and starts a worker. The worker's
 * update fetches a JSON list of entries with "name", "md5" and an optional "size" and keeps those
 * whose local file is missing or has another digest. Each kept file is downloaded to name.tmp,
 * checked, and renamed over the old file. Progress goes to the UI thread while the worker runs. At
 * the end the UI thread either finishes with 0 or shows a retry dialog, whose cancel finishes with
 * -1.
 */
package com.dalritra.module.udw;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalritra.define.AppDefine;
import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.utils.GofDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the update (udwpop: file name, progress bar, percent) while a worker thread brings the
 * files of the server's list up to date, as UDWService describes. Started for result by
 * UDWService.start; the extras carry the server, the list URL and the local folder.
 */
public class UDWActivity extends Activity
{
	private TextView mFileName;
	private ProgressBar mProgress;
	private TextView mPercent;
	private String mServer;
	private String mListUrl;
	private File mDir;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(FunteroMain.getResId("layout", "udwpop"));
		mFileName = (TextView)findViewById(FunteroMain.getResId("id", "update_filename_textView"));
		mProgress = (ProgressBar)findViewById(FunteroMain.getResId("id", "update_progressBar"));
		mPercent = (TextView)findViewById(FunteroMain.getResId("id", "update_percent"));
		mProgress.setMax(100);

		Intent intent = getIntent();
		mServer = intent.getStringExtra(UDWService.EXTRA_SERVER);
		mListUrl = intent.getStringExtra(UDWService.EXTRA_LIST_URL);
		mDir = new File(intent.getStringExtra(UDWService.EXTRA_DIR));
		startWork();
	}

	// Back is ignored while the update works; the error dialog's Cancel gives up
	@Override
	public void onBackPressed()
	{
	}

	private void startWork()
	{
		// Runs again from the retry button, each time resetting the display to 0% and starting a
		// fresh worker.
		showProgress(FunteroMain.getResString("string", "checking_update"), 0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Computed on the worker; the views are touched only inside runOnUiThread.
				final boolean ok = update();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (ok)
							finishUpdate(0);
						else
							showError();
					}
				});
			}
		}).start();
	}

	// worker thread: true when every file of the list is in place with its MD5
	private boolean update()
	{
		try {
			// With no file, download returns the body in memory.
			JSONArray list = new JSONArray(new String(download(mListUrl, null, null, 0, 0), "UTF-8"));
			ArrayList<JSONObject> todo = new ArrayList<JSONObject>();
			long total = 0;
			for (int i = 0; i < list.length(); i++) {
				JSONObject entry = list.getJSONObject(i);
				// md5 gives null for a missing file, and equalsIgnoreCase(null) is false, so
				// missing files are always downloaded.
				if (!entry.getString("md5").equalsIgnoreCase(md5(new File(mDir, entry.getString("name"))))) {
					todo.add(entry);
					// The total adds up the list's declared sizes; an entry without "size" adds 0.
					total += entry.optLong("size", 0);
				}
			}
			UDWService.log(todo.size() + " of " + list.length() + " files to download");

			long done = 0;
			for (JSONObject entry : todo) {
				String name = entry.getString("name");
				File dst = new File(mDir, name);
				File tmp = new File(mDir, name + ".tmp");
				// Creates any subfolders in the name, e.g. "data/a.pak" creates mDir/data.
				tmp.getParentFile().mkdirs();
				download(mServer + "/" + name, tmp, name, done, total);
				// Advanced by the declared size rather than the bytes read, so each file's percent
				// starts from the list's figures.
				done += entry.optLong("size", 0);
				// Checked before the rename, so a bad download is deleted and the old file stays
				// in place.
				if (!entry.getString("md5").equalsIgnoreCase(md5(tmp))) {
					UDWService.log("MD5 mismatch: " + name);
					tmp.delete();
					return false;
				}
				// A failed rename becomes an IOException, caught below as a failed update.
				if (!tmp.renameTo(dst))
					throw new IOException("cannot replace " + dst);
			}
			postProgress("", 100);
			return true;
		} catch (Exception e) {
			UDWService.log("update failed: " + e);
			return false;
		}
	}

	// GET url; into the file when given (progress shown under name), else the body is returned
	private byte[] download(String url, File file, String name, long done, long total) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(10 * 1000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException(url + ": HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream mem = new ByteArrayOutputStream();
			// When writing to a file, mem stays empty, so the returned array is empty.
			OutputStream out = file != null ? new FileOutputStream(file) : mem;
			try {
				byte[] buf = new byte[16 * 1024];
				int n, lastPercent = -1;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					// done is this call's own copy; update keeps its own count.
					done += n;
					// For example, with done 0 and total 200000, the first 16384 bytes give 8
					// (1638400 / 200000, truncated). A total of 0 leaves the percent at 0.
					int percent = total > 0 ? (int)Math.min(100, done * 100 / total) : 0;
					// Posting only when the percent changes limits each file to at most 101 UI
					// posts.
					if (file != null && percent != lastPercent) {
						lastPercent = percent;
						postProgress(name, percent);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return mem.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	// hex digest (AppDefine.UPW_HASH_INCRYPE_TYPE) of the file, null when it does not exist
	private static String md5(File file) throws Exception
	{
		if (!file.isFile())
			return null;
		MessageDigest md = MessageDigest.getInstance(AppDefine.UPW_HASH_INCRYPE_TYPE);
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[16 * 1024];
			int n;
			while ((n = in.read(buf)) > 0)
				md.update(buf, 0, n);
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest())
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	private void postProgress(final String name, final int percent)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The final postProgress passes an empty name, so only the waiting text shows at
				// 100%.
				showProgress(FunteroMain.getResString("string", "please_wait_updating") + "\n" + name, percent);
			}
		});
	}

	private void showProgress(String text, int percent)
	{
		mFileName.setText(text);
		mProgress.setProgress(percent);
		mPercent.setText(percent + "%");
	}

	private void showError()
	{
		new GofDialog(this, FunteroMain.getResString("string", "notice_title"), FunteroMain.getResString("string", "notice_update_err"), 2,
				FunteroMain.getResString("string", "btn_retry"), FunteroMain.getResString("string", "dlg_cancel"), new GofDialog.IResultListener() {
			@Override
			public void onDialogResult(int result, Object arg) {
				// Retry starts the whole check again from the list; any other button gives up with
				// -1.
				if (result == DialogInterface.BUTTON_POSITIVE)
					startWork();
				else
					finishUpdate(-1);
			}
		}).show();
	}

	// the listener may release UDWService, so it is taken before the call
	private void finishUpdate(int result)
	{
		IUDWListener listener = UDWService.getListener();
		// 0 maps to RESULT_OK, and anything else to RESULT_CANCELED.
		setResult(result == 0 ? RESULT_OK : RESULT_CANCELED);
		if (listener != null)
			listener.OnUDWFinished(result);
		finish();
	}
}
