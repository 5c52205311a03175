/*
 * Decodes every file of files/imagecache into a bitmap kept in one map, keyed by file name.
 * ShutDown recycles them and empties the map.
 */
package com.dalritra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.sys.MyLog;

import java.io.File;
import java.util.HashMap;

/**
 * Keeps the images of its cache folder (files/imagecache) in memory while the game runs.
 */
public class FttImageCacheManager
{
	public static final String CACHE_DIR = "imagecache";

	private static FttImageCacheManager mInstance = null;
	private HashMap<String, Bitmap> mImages = new HashMap<String, Bitmap>();

	public static FttImageCacheManager getInstance()
	{
		if (mInstance == null)
			mInstance = new FttImageCacheManager();
		return mInstance;
	}

	public void LoadAllImageCache()
	{
		File[] files = new File(FunteroMain.getMainActivity().getFilesDir(), CACHE_DIR).listFiles();
		// listFiles gives null when the folder is missing, so nothing is loaded; files that fail
		// to decode are skipped.
		if (files == null)
			return;
		for (File f : files) {
			Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
			if (bm != null)
				mImages.put(f.getName(), bm);
		}
		MyLog.d("FttImageCacheManager", "loaded " + mImages.size() + " images");
	}

	public void ShutDown()
	{
		// Recycled bitmaps can no longer be drawn, so the map is cleared with them.
		for (Bitmap bm : mImages.values())
			bm.recycle();
		mImages.clear();
	}
}
