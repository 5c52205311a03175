package com.dalritra.gof2d.main;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Finds the engine's files in the app's files dir or in the assets.
 */
public class GofFileBridge
{
	public static final int WHERE_DOCUMENT = 0;
	public static final int WHERE_ASSET = 1;

	Activity mActivity;

	GofFileBridge(Activity activity)
	{
		mActivity = activity;
	}

	/** The size of name in the files dir (where 0) or the assets (where 1); -1 when absent. */
	public long isExistFile(String name, int where)
	{
		if (where == WHERE_DOCUMENT) {
			File f = new File(mActivity.getFilesDir(), name);
			return f.isFile() ? f.length() : -1;
		}

		try {
			InputStream is = mActivity.getAssets().open(name);
			long size = 0;
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1)
				size += n;
			is.close();
			return size;
		} catch (IOException e) {
			return -1;
		}
	}
}
