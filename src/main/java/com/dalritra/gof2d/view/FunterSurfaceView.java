/*
 * Acts as its own GLSurfaceView.Renderer and forwards each GL-thread callback to a MyRenderer
 * built with the manager. Touches arrive on the UI thread and go into the manager's touch queue,
 * which the renderer drains. suspend pauses the tick before pausing the GL thread, and resume
 * restarts the GL thread before the tick, so the tick is off while the thread is paused. stop
 * pauses the tick and then calls onExit.
 */
package com.dalritra.gof2d.view;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.sys.GofTouchManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game surface. The GL thread's calls go to the renderer (MyRenderer), and the surface's
 * touches go to the touch manager.
 */
public class FunterSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	/** What the surface calls of its renderer. */
	public interface Renderer
	{
		public void onSurfaceCreated(GL10 gl, EGLConfig config);
		public void onSurfaceChanged(GL10 gl, int width, int height);
		public void onDrawFrame(GL10 gl);
		public void onExit();
		public void pauseTick();
		public void resumeTick();
	}

	private final Renderer mRenderer;
	private final GofTouchManager mTouch;

	public FunterSurfaceView(Activity activity, GofManager mgr, boolean useRGBA)
	{
		super(activity);
		// The cast holds because GofManager creates a GofTouchManager.
		mTouch = (GofTouchManager) mgr.getTouchManager();
		// 8 bits per RGBA channel, a 16-bit depth buffer and no stencil; otherwise GLSurfaceView's
		// default chooser applies. It must be set before setRenderer.
		if (useRGBA)
			setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		mRenderer = new MyRenderer(mgr);
		setRenderer(this);
		setFocusableInTouchMode(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		mTouch.addTouch(event);
		// Returning true keeps the rest of the gesture (moves, ups) coming to this view.
		return true;
	}

	public void suspend()
	{
		mRenderer.pauseTick();
		onPause();
	}

	public void resume()
	{
		onResume();
		mRenderer.resumeTick();
	}

	public void stop()
	{
		mRenderer.pauseTick();
		mRenderer.onExit();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		mRenderer.onSurfaceCreated(gl, config);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		mRenderer.onSurfaceChanged(gl, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		mRenderer.onDrawFrame(gl);
	}
}
