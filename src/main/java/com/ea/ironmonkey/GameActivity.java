/*
 * Hosts the game on a SurfaceView: onCreate sets the layout, finds the surface, subscribes to its
 * holder, then gives the registered components onCreate and createSurface in that order. Surface
 * creation is tracked in a flag and passed to the components. Resume and pause are passed on only
 * after initalise(). A static reference lets other code reach the live activity, and helpers show
 * or hide the soft keyboard, apply immersive mode and read manifest meta-data.
 */
package com.ea.ironmonkey;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.ea.ironmonkey.components.ComponentManager;
import com.renverel.android.main.ndkActivity.NdkActivity;

/**
 * Base activity of the game. It sets the content view, takes the surface the game draws on,
 * receives that surface's callbacks and hands the lifecycle to the registered components.
 * Resume and pause reach the components only after initalise(), once the game has launched.
 */
public abstract class GameActivity extends NdkActivity implements SurfaceHolder.Callback
{
	/**
	 * Set in onCreate; onDestroy clears it only while it still points at that same activity.
	 */
	private static GameActivity s_instance = null;

	private SurfaceView m_SurfaceView = null;
	/**
	 * False until initalise() and never reset here, so resumes and pauses before launch stay with
	 * the activity.
	 */
	private boolean m_Initialised = false;
	private boolean m_HasSurface = false;
	private boolean m_FrameRateUnlimited = false;

	/**
	 * Returns null before the first onCreate and after the current activity is destroyed.
	 */
	public static GameActivity GetInstance()
	{
		return s_instance;
	}

	/** Sets the content view that holds the game's surface. */
	public abstract void setMainContentView();

	/** The surface the game draws on, inside the content view. */
	public abstract SurfaceView findIsisSurfaceView();

	/** Whether the activity hides the system bars. */
	public boolean enableImmersive()
	{
		return false;
	}

	public void setFrameRateUnlimited(boolean unlimited)
	{
		m_FrameRateUnlimited = unlimited;
	}

	public SurfaceView getSurfaceView()
	{
		return m_SurfaceView;
	}

	/** Whether the surface exists: between surfaceCreated and surfaceDestroyed. */
	public boolean hasSurface()
	{
		return m_HasSurface;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Published before the views exist, so GetInstance already returns this activity while the
		// components run onCreate.
		s_instance = this;

		// The content view comes first, because findIsisSurfaceView looks the surface up inside
		// it.
		setMainContentView();
		m_SurfaceView = findIsisSurfaceView();
		// The callback is added before the surface can exist, so surfaceCreated is never missed.
		m_SurfaceView.getHolder().addCallback(this);
		if (enableImmersive())
			setImmersive();

		// Only components added to ComponentManager before this point get onCreate; the list is
		// walked as it stands now.
		ComponentManager.getInstance().onCreate(this, savedInstanceState);
		// The surface's parent must be a ViewGroup, or the cast throws.
		ComponentManager.getInstance().createSurface(m_SurfaceView, (ViewGroup) m_SurfaceView.getParent());
	}

	/** The game has launched: from now on resume and pause reach the components. */
	public void initalise()
	{
		m_Initialised = true;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replaces the stored intent, so later getIntent() calls return this one and not the one
		// that started the activity.
		setIntent(intent);
		ComponentManager.getInstance().onNewIntent(intent);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Components resume after the activity's own resume and pause before its own pause, so
		// they act only while the activity is resumed.
		if (m_Initialised)
			ComponentManager.getInstance().onResume();
	}

	@Override
	public void onPause()
	{
		if (m_Initialised)
			ComponentManager.getInstance().onPause();
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		// A newer instance that already set itself is left in place.
		if (s_instance == this)
			s_instance = null;
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Immersive mode is applied again each time focus returns, because other windows can bring
		// the bars back.
		if (hasFocus && enableImmersive())
			setImmersive();
	}

	private void setImmersive()
	{
		// The LAYOUT flags keep the layout sized as if the bars were hidden, so content does not
		// jump. IMMERSIVE_STICKY makes bars that were swiped in hide again by themselves.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Set before forwarding, so a component that calls hasSurface() inside surfaceCreated sees
		// true.
		m_HasSurface = true;
		ComponentManager.getInstance().surfaceCreated(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Only the flag changes; the components get no destroy call.
		m_HasSurface = false;
	}

	public void showKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The surface must be able to take focus, and hold it, before showSoftInput can attach the
		// keyboard to it.
		m_SurfaceView.setFocusableInTouchMode(true);
		m_SurfaceView.requestFocus();
		imm.showSoftInput(m_SurfaceView, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Works through the surface's window token, whichever view has focus. Flags 0 hide the
		// keyboard however it was shown.
		imm.hideSoftInputFromWindow(m_SurfaceView.getWindowToken(), 0);
	}

	/** A boolean meta-data entry of the application; false when it is absent. */
	public boolean getApplicationPropertyBoolean(String name)
	{
		try {
			// metaData is filled in only when GET_META_DATA is asked for.
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getBoolean returns the default false for an entry of another type as well.
			return info.metaData != null && info.metaData.getBoolean(name, false);
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup also reads as false.
			return false;
		}
	}
}
