/*
 * Shows and hides a splash image over the game's SurfaceView from a single shared instance.
 * onCreate and createSurface cache the activity and surface view, and surfaceCreated turns the
 * splash on. setSplashEnabled posts a SplashScreenTask to the main looper, which either sets the
 * surface background from a resource id or places an ImageView overlay from a drawable. On
 * enabling, the task messages a LocalHandler on the calling thread's looper, which then invokes
 * the post-enable callback. The cached activity and view must be set before the surface callback,
 * because each task takes them as they are when it is posted.
 */
package com.ea.ironmonkey.components;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A GameComponent derivative for managing the SplashScreen
 * Extends the default GameComponent derivative and overrides
 * onCreate, createSurface and surfaceCreated to change the SurfaceView's background
 * image during application lifecycle.
 * 
 */
public class SplashScreenComponent extends GameComponent
{
  private static final String             TAG = "osiris-android";
	/**
	 * Created lazily by GetInstance; the static setters and the lifecycle hooks all act on this
	 * one instance.
	 */
	private static SplashScreenComponent    s_instance = null;
	private boolean                         splashScreenEnabled = false;

	private SurfaceView                     m_SurfaceView = null;
	private Activity                        m_Activity = null;
	/**
	 * A nonzero id takes priority over m_splashDrawableImage in setSplashEnabled.
	 */
	private static int                      m_splashID = 0;
	private static Drawable                 m_splashDrawableImage = null;
	/**
	 * Only used as the message code between SplashScreenTask and LocalHandler.
	 */
	private static int SPLASH_TASK_COMPLETE_MSG = 45636;
	/**
	 * Non-null while a drawable splash overlay is attached; only tasks running on the main looper
	 * read or change it.
	 */
	private ImageView                       m_SplashView = null;

	private SplashScreenComponent() { }

	public static SplashScreenComponent GetInstance() {
		return (s_instance == null) ? (s_instance = new SplashScreenComponent()) : s_instance;
	}
	
	public static boolean GetSplashEnabled() {
		return GetInstance().splashScreenEnabled;
	}
	
	public static void SetSplashDrawable( Drawable splashDrawableImage ) {
		m_splashDrawableImage = splashDrawableImage;
	}
	
	public static void SetSplashEnabled(boolean status) {
		SplashScreenComponent.GetInstance().setSplashEnabled(status);
	}
	
	public static void SetSplashID( int splashID ) {
		m_splashID = splashID;	
	}
	
	private void setSplashEnabled ( boolean status ) {
		Log.w(TAG, "SplashScreenComponent::SetSplashEnabled called with status " + status );
		splashScreenEnabled = status;
		
		try {
			// A Handler needs a looper on the current thread, so without one no completion
			// callback is delivered.
			Handler handler = (Looper.myLooper() != null) ? new LocalHandler( this ) : null;
			// With no id and no drawable set, nothing is posted, so enabling and disabling both
			// have no visible effect.
			if (m_splashID != 0)
			{
				// Disabling passes 0, which the task treats as "remove the splash" rather than
				// "show one".
				int splashId = (status) ? m_splashID : 0;
				Handler mainLoopHandler = new Handler( Looper.getMainLooper() );
				// View changes must run on the UI thread, hence posting to the main looper even
				// when already on it.
				mainLoopHandler.post( new SplashScreenTask ( handler, m_SurfaceView, splashId, m_Activity ) );
			}
			else if (m_splashDrawableImage != null) 
			{
				
				Drawable image = (status) ? m_splashDrawableImage : null;
				Handler mainLoopHandler = new Handler( Looper.getMainLooper() ); 
				mainLoopHandler.post( new SplashScreenTask( handler, m_SurfaceView, image, m_Activity ) );
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "SplashScreenComponent::SetSplashEnabled> " + e.getMessage() );
		}
	}
	
	public class SplashScreenTask implements Runnable {

		private Handler  m_Handler = null;
		private SurfaceView m_View = null;
		private int      m_SplashResourceId = 0;
		private Drawable m_SplashDrawableRes = null;
		private Activity m_Activity = null;
		
		public SplashScreenTask ( Handler handler, SurfaceView view, int splashResourceId, Activity activity ) {
			m_Handler = handler;
			m_View = view;
			m_SplashResourceId = splashResourceId;
			m_Activity = activity;
		}
		
		public SplashScreenTask( Handler handler, SurfaceView view, Drawable image, Activity activity ) {
			m_Handler = handler;
			m_View = view;
			m_SplashDrawableRes = image;
			m_Activity = activity;
		}
		
		@Override
		public void run() {

			if( m_Activity != null )
			{
				// The drawable is loaded for the display's own densityDpi, so the resource variant
				// matching the screen is used.
				if( m_SplashResourceId != 0 ) {
					DisplayMetrics dm = new DisplayMetrics();
					m_Activity.getWindowManager( ).getDefaultDisplay( ).getMetrics( dm );
					Drawable drawable = m_Activity.getResources( ).getDrawableForDensity( m_SplashResourceId, dm.densityDpi );
					m_View.setBackground( drawable );
				} else if( m_SplashDrawableRes != null )
				{
					// Only one overlay is ever added; enabling again while it is attached leaves
					// it as it is.
					if( m_SplashView == null )
					{
						m_SplashView = new ImageView( m_Activity );
						// fill the area around the image with its top-left pixel colour
						int pixel = ((BitmapDrawable)m_SplashDrawableRes).getBitmap().getPixel( 0, 0 );

						// The cast above requires the drawable given to SetSplashDrawable to be a
						// BitmapDrawable.
						m_SplashView.setImageDrawable( m_SplashDrawableRes );
						m_SplashView.setScaleType( ImageView.ScaleType.CENTER_CROP );
						m_SplashView.setBackgroundColor( pixel );

						// The surface view's parent must be a ViewGroup; the RelativeLayout params
						// make the overlay fill it. It goes just above the surface, below views added
						// over the surface such as the launch progress bar.
						ViewGroup rl = (ViewGroup)( m_View.getParent() );
						rl.addView( m_SplashView, rl.indexOfChild( m_View ) + 1, new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ) );
					}
				} else if( m_SplashView != null ) {
					ViewGroup rl = (ViewGroup)( m_View.getParent() );
					rl.removeView( m_SplashView );
					m_SplashView = null;
				} else {
					m_View.setBackground( null );
				}
			} else {
				// Without a cached activity only the resource id is applied; an id of 0 clears the
				// background and a drawable is ignored.
				m_View.setBackgroundResource( m_SplashResourceId );
			}
			Log.w(TAG, "SplashScreenComponent::SplashScreenTask::run " + "  Splash screen is now " + (m_SplashDrawableRes == null && m_SplashResourceId == 0 ? "Disabled" : "Enabled") );
			// The completion message is sent only when a splash was shown, never on disable.
			if( m_Handler != null && ( m_SplashDrawableRes != null || m_SplashResourceId != 0 ) ) {
				m_Handler.sendEmptyMessage( SPLASH_TASK_COMPLETE_MSG );
			}
		}
	}
	
	public class LocalHandler extends Handler {

		private SplashScreenComponent m_Component = null;
		
		public LocalHandler( SplashScreenComponent component ) {
			super( Looper.myLooper() );
			m_Component = component;
		}
		
		@Override
		public void handleMessage( Message msg ) {
			if( msg.what == SPLASH_TASK_COMPLETE_MSG )
			{
				// Runs on the thread that called setSplashEnabled, after the task has finished on
				// the main thread.
				m_Component.postSplashEnabledSurfaceCreatedCallback();
			}
		}
	}
	
	/**
	 * Reached only through LocalHandler after the splash has been enabled; it currently does
	 * nothing.
	 */
	private void postSplashEnabledSurfaceCreatedCallback() {
	}
	
	@Override
	public void createSurface(SurfaceView view, ViewGroup group) {
		// cache the surface view locally for repeated calls like setSplashEnabled
		m_SurfaceView = view;
	}
	
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// Without this the task falls back to setBackgroundResource.
		m_Activity = activity;
	}
	
	/**
	 * Each new surface re-enables the splash, using the view cached by createSurface.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// enable the splash screen
		setSplashEnabled( true );
	}
}
