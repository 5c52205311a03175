package com.dalritra.gof2d.sys;

/**
 * Touch queue between the game surface and the renderer. The renderer holds getLock() while it
 * takes the queued touches with procTouchWithNoLock() and reads getTouchOutputBuffer().
 */
public interface IGofTouch
{
	public Object getLock();
	public int procTouchWithNoLock();
	public byte[] getTouchOutputBuffer();
}
