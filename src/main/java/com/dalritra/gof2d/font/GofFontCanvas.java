/*
 * Draws glyphs into an alpha-only bitmap and returns its raw bytes, using the Paint and ascender
 * taken from a GofFontBridge at creation. The y passed to each draw method is the top of the text
 * line, and adding the cached ascender gives the baseline. Once cleanUp has recycled the bitmap
 * and cleared the Paint, the draw methods do nothing.
 */
package com.dalritra.gof2d.font;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class GofFontCanvas
{
	GofFontBridge mBridge;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Paint mPaint;
	
	private char[] chs = new char[1];

	/**
	 * This is the baseline offset: with an ascender of 13, drawing at in_y 0 puts the baseline on
	 * row 13, so the tallest glyphs start at row 0.
	 */
	int yOff;
	
	Activity gof_activity;

	public GofFontCanvas(int in_w, int in_h, GofFontBridge in_bridge)
	{
		mBitmap = Bitmap.createBitmap(in_w, in_h, Bitmap.Config.ALPHA_8);
		if(mBitmap!=null)
			finalize_canvas_create(in_bridge);
	}
	
	public GofFontCanvas(ByteBuffer in_array, int in_w, int in_h, GofFontBridge in_bridge)
	{
		mBitmap = Bitmap.createBitmap(in_w, in_h, Bitmap.Config.ALPHA_8);
		if(mBitmap!=null)
		{
			mBitmap.copyPixelsFromBuffer(in_array);
			finalize_canvas_create(in_bridge);
		}
	}

    private void finalize_canvas_create(GofFontBridge in_bridge)
    {
    	mCanvas = new Canvas(mBitmap);
    	if(mCanvas == null)
    	{
    	} 
    	
    	mBridge = in_bridge;
		mPaint = mBridge.getPaint();
		yOff = mBridge.getFontAsceder();
	}

	public void cleanUp()
    {
		if (mBitmap != null)
		{
			mBitmap.recycle();
		}

		mBitmap = null;
		mCanvas = null;
		mPaint = null;
    }
	
	public void drawChar(int in_x, int in_y, char ch)
	{
		if (mPaint != null)
		{
			chs[0] = ch;
			
			mCanvas.drawText(chs, 0, 1, in_x, yOff+in_y, mPaint);
		}
	}
	
	public void drawCharWithClear(int in_x, int in_y, char ch)
	{
		if (mPaint != null)
		{
			chs[0] = ch;

			// Clears every pixel to zero alpha first, so the bitmap then holds only this one
			// character.
			mBitmap.eraseColor(0);
			mCanvas.drawText(chs, 0, 1, in_x, yOff+in_y, mPaint);
		}
	}
	
	public void drawString(int in_x, int in_y, String in_str)
	{
		if (mPaint != null)
		{
			mCanvas.drawText(in_str, 0, in_str.length(), in_x, yOff+in_y, mPaint);
		}
	}
	
	/**
	 * Writes a PNG named with a two-digit index, so index 7 gives "07.png". If the folder is
	 * missing, opening the stream throws an IOException that is caught. The close in finally then
	 * fails on the null stream, and that failure is ignored.
	 */
	public void save(int index) 
	{
		FileOutputStream fos = null;
		try {
            fos = new FileOutputStream(
            		String.format("%s/flfoo/%02d.png", 
            				Environment.getExternalStorageDirectory().toString(),
            				index
            		));
            
            Bitmap out_bitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth(), mBitmap.getHeight(), false);
            out_bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (IOException e) {
        	e.printStackTrace();
		}
        finally
        {
        	try{fos.close();}
        	catch(Exception e){}
        }
	}

	public byte[] getBitmapBuffer()
	{
		byte[] rtn=null;
		
		final int bw = mBitmap.getWidth();
		final int bh = mBitmap.getHeight();
		final int bRow = mBitmap.getRowBytes();

		if(bw > 0 && bh > 0)
		{
			// The size is height times row bytes, which counts any row padding, so a 10-wide,
			// 10-high bitmap with 12 row bytes yields 120 bytes.
			ByteBuffer b_buffer = ByteBuffer.allocate( bh * bRow );
		    b_buffer.rewind();
			mBitmap.copyPixelsToBuffer(b_buffer);
			
			rtn = b_buffer.array();
		}
		
		return rtn;
	}
	
    public void setActivity(Activity in_activity)
    {
    	gof_activity = in_activity;
    }
}
