/*
 * Forwards each GL frame to native code after draining pending touch input under the touch
 * manager's lock. pauseTick and resumeTick flip a skip flag under that same lock, so a paused
 * frame still consumes touches but never calls runLoop. onSurfaceChanged reports the new surface
 * size to the manager only while keyguard is not restricting input.
 */
package com.dalritra.gof2d.view;

import android.app.Activity;
import android.app.KeyguardManager;

import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.sys.IGofTouch;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MyRenderer implements FunterSurfaceView.Renderer {
	private Object eventLock = new Object();

	private GofManager gofManager;

	private IGofTouch gofTouch;

	/**
	 * Read and written only while holding gofTouch.getLock(), which keeps it consistent with the
	 * touch drain in onDrawFrame.
	 */
	private boolean skipDrawFrame;
	private KeyguardManager km = null;

	public MyRenderer( GofManager in_mgr ){
		this.gofManager = in_mgr;
		gofTouch = gofManager.getTouchManager();
		skipDrawFrame = false;
		km = (KeyguardManager)
				gofManager.GetActivity().getSystemService(Activity.KEYGUARD_SERVICE);
	}

	public void pauseTick(){
		synchronized( gofTouch.getLock() ){
			skipDrawFrame = true;
		}
	}

	public void resumeTick(){
		synchronized( gofTouch.getLock() ){
			skipDrawFrame = false;
		}
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Only create the view while the screen is not locked by the keyguard
		if( !km.inKeyguardRestrictedInputMode() ){
			gofManager.AppViewCreated( width, height );
		}
	}

	public void onDrawFrame(GL10 gl) {
		int touchCt = 0;
		byte[] toushBuf = null;

		// Touches are drained before the skip check, so input that arrives while paused is
		// consumed and then dropped rather than queued for later.
		synchronized( gofTouch.getLock() ){
			touchCt = gofTouch.procTouchWithNoLock();
			if ( touchCt > 0 ) {
				toushBuf = gofTouch.getTouchOutputBuffer();
			}

			if ( skipDrawFrame ){
				return;
			}
		}

		// Runs outside the lock, so pauseTick and resumeTick never wait for a native frame to
		// finish.
		runLoop( touchCt, toushBuf );
	}

	public void onExit() {
	}

	public void logLastSwapDuration(long nanoTimeBeforeEglSwap,
								long nanoTimeAfterEglSwap) {
	}

	private native void runLoop( int touchCt, byte[] toushBuf );
}
