package com.dalritra.gof2d.sys;

import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Queues the game surface's touches for the renderer. Each frame takes the queued touches as a
 * count and one buffer: per touch four ints in native byte order, 16 bytes,
 * action (MotionEvent.ACTION_DOWN, _UP, _MOVE, _POINTER_DOWN, _POINTER_UP, _CANCEL), pointer id, x, y.
 */
public class GofTouchManager implements IGofTouch
{
	public static final int BYTES_PER_TOUCH = 16;

	private final Object mLock = new Object();
	private ArrayList<int[]> mQueue = new ArrayList<int[]>();
	private byte[] mOutput = new byte[0];

	/** Called from the UI thread with each touch event of the surface. */
	public void addTouch(MotionEvent event)
	{
		int action = event.getActionMasked();
		synchronized (mLock) {
			if (action == MotionEvent.ACTION_MOVE) {
				for (int i = 0; i < event.getPointerCount(); i++)
					mQueue.add(new int[] { action, event.getPointerId(i), (int) event.getX(i), (int) event.getY(i) });
			} else {
				int idx = event.getActionIndex();
				mQueue.add(new int[] { action, event.getPointerId(idx), (int) event.getX(idx), (int) event.getY(idx) });
			}
		}
	}

	@Override
	public Object getLock()
	{
		return mLock;
	}

	@Override
	public int procTouchWithNoLock()
	{
		int count = mQueue.size();
		ByteBuffer bb = ByteBuffer.allocate(count * BYTES_PER_TOUCH).order(ByteOrder.nativeOrder());
		for (int[] t : mQueue)
			bb.putInt(t[0]).putInt(t[1]).putInt(t[2]).putInt(t[3]);
		mOutput = bb.array();
		mQueue.clear();
		return count;
	}

	@Override
	public byte[] getTouchOutputBuffer()
	{
		return mOutput;
	}
}
