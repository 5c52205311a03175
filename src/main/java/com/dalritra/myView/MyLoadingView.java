/*
 * Provides two loading UIs. The first is an overlay held in the static mMyLoadingInstance,
 * inflated into the GL surface's root view with a frame animation, tip text and background image.
 * The second is a pair of static dialog helpers: a ProgressDialog in mProgressDlg and a
 * spinner-only Dialog in mIndicatorDlg. showView and hideView post startLoading and stopLoading to
 * the UI thread; startLoading creates and shows the overlay only when none exists, and stopLoading
 * hides and drops it. Each dialog helper shows at most one dialog by checking its static field,
 * and hideAll dismisses both dialogs but leaves the overlay alone.
 */
package com.dalritra.myView;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalritra.funtero.FunteroMain;
import com.dalritra.gof2d.main.GofManager;
import com.dalritra.gof2d.sys.MyLog;

public class MyLoadingView 
{
	ViewGroup root = null;
	FrameLayout	myGroup = null;
	View			child = null;
	Activity		ownerActivity = null;
	
	/**
	 * Either MyViewStyle_Basic or MyViewStyle_Image, fixed at construction; showImpl uses it to
	 * pick the backdrop.
	 */
	int mStyle;
	
	public final static int PROGRESS_SPINNER        = 0;
	public final static int PROGRESS_HORIZONTAL_BAR = 1;
	public static final int MyViewStyle_Basic = 0;
	public static final int MyViewStyle_Image = 1;
	
	/**
	 * Set by startLoading and cleared by stopLoading. The instance methods that fill in text and
	 * image check it before doing anything.
	 */
	static MyLoadingView mMyLoadingInstance = null;
	
	/**
	 * Each is non-null while its dialog is open. The hide methods clear them, and dismiss
	 * listeners also clear them when the dialog was created as cancelable.
	 */
	private static ProgressDialog mProgressDlg = null;
	private static Dialog mIndicatorDlg = null;
	
	/**
	 * Background of the animation view, set in showImpl, started by showBackgrounImage and stopped
	 * by hideImpl.
	 */
	private AnimationDrawable horseAnimation;
	
	public MyLoadingView(Activity in_owner, ViewGroup root_view, int inViewStyle)
	{
		super();
		ownerActivity = in_owner;
		root = root_view;
		mStyle = inViewStyle;
	}

	public void showImpl() 
	{
		// Once the overlay is inflated, further calls do nothing until hideImpl clears myGroup.
		if(myGroup == null)
		{
			int myLayoutId = FunteroMain.getResId("layout", "my_loading");
			
			myGroup = (FrameLayout)View.inflate(ownerActivity, myLayoutId, null);
			
			if(myGroup!=null)
			{
				root.addView(myGroup);
				
				// Prevent All Touch Event
				myGroup.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent ev) 
					{
						return true;
					}
				});
				
				int aniViewId = FunteroMain.getResId("id", "horse_ani");
				ImageView aniView = (ImageView)ownerActivity.findViewById(aniViewId);
				
				if( aniView == null )
				{
					MyLog.d("---->showImpl aniView is Null");
				}
				
				int ani_data = FunteroMain.getResId("drawable", "loading_ani");
				if(ani_data==0)
				{
					MyLog.d("---->showImpl drawable loading_ani Not Found");
				}
				
				aniView.setBackgroundResource(ani_data);
				// The cast requires the drawable named loading_ani to be an AnimationDrawable.
				horseAnimation = (AnimationDrawable)aniView.getBackground();

				// The image style uses an opaque dark backdrop. The basic style uses black at
				// alpha 125 of 255, about half transparent, and centres the animation.
				if(mStyle == MyViewStyle_Image)
					myGroup.setBackgroundColor(Color.rgb(17, 13, 6));
				else
				{
					myGroup.setBackgroundColor(Color.argb(125, 0, 0, 0));				
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) aniView.getLayoutParams();
					params.gravity = Gravity.CENTER;
					aniView.setLayoutParams(params);
				}
			}			
		}

	}
	
	public void hideImpl() 
	{
		horseAnimation.stop();
		
		root.removeView(myGroup);
		// Nulling myGroup lets a later showImpl inflate and attach a new overlay.
		myGroup = null;
	}

	public void showBackgrounImage(boolean isShow, int type)
	{
		// This does nothing unless a singleton overlay exists, even when called on an instance
		// directly.
		if(mMyLoadingInstance == null)
		{
		} 
		else
		{
			int viewId = FunteroMain.getResId("id", "myload_img");
			ImageView imgView = (ImageView) ownerActivity.findViewById(viewId);
			
			// Types 0, 1 and 2 select one of three images. Any other value keeps the current image
			// but still sets visibility and starts the animation.
			if(type == 0){
				int resID = FunteroMain.getResId("drawable", "res_load" );
				imgView.setImageResource(resID);
			}
			else if(type == 1)
			{
				int resID = FunteroMain.getResId("drawable", "res_load2");
				imgView.setImageResource(resID);
			}
			else if(type == 2)
			{
				int resID = FunteroMain.getResId("drawable", "res_load3");
				imgView.setImageResource(resID);
			}
			
			if(imgView != null)
			{
				if(isShow)
					imgView.setVisibility(View.VISIBLE);
				else
					imgView.setVisibility(View.INVISIBLE);
			}
			
			// The animation starts only here, not in showImpl. showView always calls this right
			// after startLoading.
			horseAnimation.start();
		}		
	}
	
	public void showTipText(String inTip)
	{
		if(mMyLoadingInstance == null)
		{
		}
		else
		{
			int viewId = FunteroMain.getResId("id", "myload_text");
			TextView tv = (TextView) ownerActivity.findViewById(viewId);
			if(tv != null)
			{
				// A null tip hides the text view; any other string, including an empty one, is
				// shown.
				if(inTip == null)
					tv.setVisibility(View.INVISIBLE);
				else
				{
					tv.setVisibility(View.VISIBLE);
					tv.setText(inTip);
				}
			}
		}		
	}
	
	public static MyLoadingView startLoading(Activity in_owner, int	in_style)
	{
		// While an overlay exists, the existing one is returned and in_owner and in_style are
		// ignored, so the style only takes effect at creation.
		if(mMyLoadingInstance == null)
		{
			mMyLoadingInstance = new MyLoadingView(
											in_owner, 
											(ViewGroup) GofManager.getInstance().GetGLSurface().getRootView(), 
											in_style
											);
			if(mMyLoadingInstance != null)
			{
				mMyLoadingInstance.showImpl();
			}
		}
		
		return mMyLoadingInstance;
	}
	
	/**
	 * Does nothing when no overlay exists, so repeated calls are harmless.
	 */
	public static void stopLoading()
	{
		if(mMyLoadingInstance != null)
		{
			mMyLoadingInstance.hideImpl();
			mMyLoadingInstance = null;
		}
	}
	
	public static void setLoadingTitle(String title){
	}
	
	public static void setLoadingMsg(String msg){
		// Only changes the message of an open progress dialog and has no effect otherwise.
		if(null != mProgressDlg){
			mProgressDlg.setMessage(msg);
		}
	}
	
	public static void showLoading(Context context, String title, String msg, boolean cancelable, ICancelListener listener)
	{
		showLoading(context, title, msg, cancelable, PROGRESS_SPINNER, listener);
	}

	public static void showLoading(Context context, String title, String msg, boolean cancelable, int progress_style, ICancelListener listener)
	{
		// When a progress dialog is already open, only its title and message change; the
		// cancelable flag, style and listener of this call are ignored.
		if(mProgressDlg != null)
		{
			mProgressDlg.setTitle(title);
			mProgressDlg.setMessage(msg);
		}
		else
		{
			// A null context falls back to the activity held by GofManager.
			showLoadingImpl(context == null ? GofManager.getInstance().GetActivity() : context, title, msg, progress_style, cancelable, listener);
		}
	}
	
	private static void showLoadingImpl(Context context, String title, String msg, int style, boolean cancelable, final ICancelListener listener)
	{
		mProgressDlg = new ProgressDialog(context);
		
		mProgressDlg.setProgressStyle(style);
		// The window is fixed at 400 by 300 pixels and half opacity.
		WindowManager.LayoutParams param = mProgressDlg.getWindow().getAttributes();
		param.width = 400;
		param.height = 300;
		param.alpha = 0.5f;
		mProgressDlg.getWindow().setAttributes(param);
		mProgressDlg.setMessage(msg);
		mProgressDlg.setCancelable(cancelable);
		
		// The listener that clears mProgressDlg is registered only for a cancelable dialog, so a
		// non-cancelable one is cleared only through hideLoading.
		if(cancelable)
		{
			mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog) 
				{
					if(listener!=null)
						listener.onCanceled();
				}});
			
			mProgressDlg.setOnDismissListener(new DialogInterface.OnDismissListener(){
				public void onDismiss(DialogInterface dialog) 
				{
					// The identity check keeps the dismissal of an older dialog from clearing a
					// newer one stored in the field.
					if(mProgressDlg == dialog)
						mProgressDlg = null;
				}});
		}
		
		mProgressDlg.show();
	}
	
	public static void hideLoading()
	{
		if(mProgressDlg != null)
		{
			mProgressDlg.dismiss();
			mProgressDlg = null;
		}
	}

	
	public static void showIndicator(Context context, boolean with_background_dissolve, boolean cancelable, final ICancelListener	listener)
	{
		// A call made while an indicator is open is ignored, including its cancelable flag and
		// listener.
		if(mIndicatorDlg == null)
			showIndicatorImpl(context == null ? GofManager.getInstance().GetActivity() : context, with_background_dissolve, cancelable, listener);
	}
	
	public static void hideIndicator()
	{
		if(mIndicatorDlg != null)
		{
			mIndicatorDlg.dismiss();
			mIndicatorDlg = null;
		}
	}
	
	public static void hideAll()
	{
		hideIndicator();
		hideLoading();
	}
	
	private static void showIndicatorImpl(Context context, boolean with_background_dissolve, boolean cancelable, final ICancelListener listener)
	{
		// The dialog style is looked up by name in the app package. The flag chooses between the
		// dimmed-background style and the plain one.
		final int style_xml_id = context.getApplicationContext().getResources()
				.getIdentifier(with_background_dissolve ? "transdlgWithDimBack" : "transdlg", "style", context.getApplicationInfo().packageName);
		
		mIndicatorDlg = new Dialog(context, style_xml_id);
		ProgressBar pb = new ProgressBar(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mIndicatorDlg.addContentView(pb, params);
		mIndicatorDlg.setCancelable(cancelable);
		if(cancelable)
		{
			mIndicatorDlg.setOnDismissListener(new DialogInterface.OnDismissListener(){
	 			public void onDismiss(DialogInterface dialog){
	 				// The identity check keeps a stale dialog's dismissal from clearing a newer
	 				// indicator.
	 				if(mIndicatorDlg == dialog)
	 					mIndicatorDlg = null;
	 				}});
			
			mIndicatorDlg.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog){
					if(listener != null)
						listener.onCanceled();
				}});
		}
		mIndicatorDlg.show();
	}
	
	public static interface ICancelListener
	{
		public void onCanceled();
	}

	/**
	 * Can be called from any thread, because all view work is posted to the activity's UI thread.
	 */
	public static void showView(final String msg, final int inStyle, final int img_type)
	{
		MyLog.d("SWETRAIN.MyLoadingView.showView");
		
		final Activity gof_activity = GofManager.getInstance().GetActivity();

		gof_activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				MyLoadingView myView = MyLoadingView.startLoading(gof_activity, inStyle);
				if(myView != null)
				{
					// The basic style hides the background image and the image style shows it;
					// both styles start the animation and set the tip text.
					if(inStyle == MyLoadingView.MyViewStyle_Basic)
					{
						myView.showBackgrounImage(false, img_type);
						myView.showTipText(msg);
					}
					else
					{
						myView.showBackgrounImage(true, img_type);
						myView.showTipText(msg);
					}					
				}
			}
		});
	}
	
	public static void hideView()
	{
		MyLog.d("SWETRAIN.MyLoadingView.hideView");
		
		final Activity gof_activity = GofManager.getInstance().GetActivity();
		
		gof_activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				MyLoadingView.stopLoading();
			}
		});
	}
}
