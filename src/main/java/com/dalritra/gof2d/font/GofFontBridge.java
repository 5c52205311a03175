/*
 * Holds the text Paint and cached font metrics that GofFontCanvas draws with, and owns at most one
 * working canvas at a time. One of the createFontFace methods must run before setFontSize,
 * measuring or creating a canvas, because those use mPaint. Each createFontFace builds a new Paint
 * and then applies the size, which recaches the ascender and descender. A canvas keeps the Paint
 * and ascender it saw when it was created. A later setFontSize therefore changes its text size but
 * not its baseline offset, and a later createFontFace gives the bridge a Paint the canvas never
 * sees.
 */
package com.dalritra.gof2d.font;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.dalritra.gof2d.main.GofFileBridge;
import com.dalritra.gof2d.main.GofManager;

import java.io.File;
import java.nio.ByteBuffer;

public class GofFontBridge
{
    static final int defualtBufferSize = 256;
    static final int defualtSize = 14;

	GofFontCanvas mWorkingCanvas = null;
    Paint mPaint = null;
    Activity gof_activity;

    /**
     * Android reports ascent as a negative offset above the baseline, so setFontSize stores its
     * negation. For example, an ascent of -13 and a descent of 4 give mAscender 13 and a font
     * height of 17.
     */
    int mAscender;
    int mDescender;
    
    int mFontSize;
	int t_idx = 0;
	
	public GofFontBridge(Activity in_activity)
	{
		gof_activity = in_activity;
		
		mFontSize = defualtSize;
	}

	private void initPaint(Typeface tf)
    {
    	mPaint = new Paint();
        mPaint.setTypeface(tf);
        mPaint.setTextSize(mFontSize);
        mPaint.setAlpha(255);
        mPaint.setAntiAlias(true);
    }
    
	public void createFontFace(int _ftsize)
    {
    	createFontFace("arial", _ftsize, Typeface.NORMAL);
    }

    public void createFontFace(int _ftsize, int _ftstyle)
    {
    	createFontFace("arial", _ftsize, _ftstyle);
    }

    public void createFontFace(String _ftname, int _ftsize, int _ftstyle)
    {
    	initPaint(Typeface.create(_ftname, _ftstyle));
    	setFontSize(_ftsize);
    }
    
    /**
     * The size is applied whichever typeface is chosen; the asset check treats a -1 from
     * isExistFile as not found.
     */
    public void createFontFaceWithFile(String _ftname, int _ftsize)
    {
    	// アプリのファイル領域、アセット、標準フォントの順に探す
    	String _ftpath = String.format("%s/%s",
    						gof_activity.getFilesDir().getAbsolutePath(),
    						_ftname);

    	if ( (new File(_ftpath)).exists() )
    	{
    		initPaint(Typeface.createFromFile(_ftpath));
    	}
    	else
    	{
    		if(-1 != GofManager.getInstance().GetFileBridge().isExistFile(_ftname, GofFileBridge.WHERE_ASSET))
    		{
    			initPaint(Typeface.createFromAsset(gof_activity.getAssets(), _ftname));
    		}
    		else
    		{
    	        initPaint(Typeface.create("arial", Typeface.NORMAL));
    		}
    	}
    	setFontSize(_ftsize);
    }
    
    public void setFontSize(int in_size)
    {
    	mFontSize = in_size;
        mPaint.setTextSize(mFontSize);
        
    	// 文字高さをキャッシュ
    	Paint.FontMetricsInt Mtric = mPaint.getFontMetricsInt();
    	mAscender = -Mtric.ascent;
    	mDescender = Mtric.descent;
    }
    
    public Paint getPaint()
    {
    	return mPaint;
    }

    public int getFontSize()
    {
    	return mFontSize;
    }
    
    public int getFontHeight()
	{
		return mAscender + mDescender;
	}
    
    public int getFontAsceder()
	{
		return mAscender;
	}

    public int getFontDescender()
	{
		return mDescender;
	}

    public int getFontWidth()
	{
		return 0;
	}
    
	/**
	 * Measures the first in_len chars; the float width is truncated, so 23.7 becomes 23.
	 */
	public int getStringWidth(char[] in_array, int in_len)
	{
		return (int) mPaint.measureText(in_array, 0, in_len);
	}

	public int getStringWidth(String in_str)
	{
		return (int) mPaint.measureText(in_str);
	}
	
	public GofFontCanvas createWorkingCanvas(int w, int h)
    {
    	destroyWorkingCanvas();
		mWorkingCanvas = new GofFontCanvas(w, h, this);

		if(mWorkingCanvas != null)
			mWorkingCanvas.setActivity(gof_activity);
		
		return mWorkingCanvas;
    }
    
    /**
     * in_array must hold at least the bitmap's row bytes times h (one byte per pixel for ALPHA_8),
     * or copyPixelsFromBuffer throws.
     */
    public GofFontCanvas createWorkingCanvas(byte[] in_array, int w, int h)
    {
    	destroyWorkingCanvas();
    	
    	ByteBuffer bb = ByteBuffer.wrap(in_array, 0, in_array.length);
		mWorkingCanvas = new GofFontCanvas(bb, w, h, this);

		if(mWorkingCanvas != null)
			mWorkingCanvas.setActivity(gof_activity);
		
		return mWorkingCanvas;
    }

    public void destroyWorkingCanvas()
    {
    	if (mWorkingCanvas != null)
		{
    		t_idx++;
			mWorkingCanvas.cleanUp();
			mWorkingCanvas = null;
		}
    }

    /**
     * Ignores in_idx and releases the single current canvas, exactly as the no-argument version
     * does.
     */
    public void destroyWorkingCanvas(int in_idx)
    {
    	if (mWorkingCanvas != null)
		{
    		t_idx++;
			mWorkingCanvas.cleanUp();
			mWorkingCanvas = null;
		}
    }
    
}
