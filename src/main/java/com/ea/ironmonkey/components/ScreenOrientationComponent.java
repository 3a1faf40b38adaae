/*
 * Keeps the activity given in onCreate and a static lock flag. Both onCreate and
 * setEnableRotationLock call apply, which requests the orientation on that activity, so whichever
 * runs last decides. Setting the lock before any activity exists only records the flag, which
 * onCreate applies later.
 */
package com.ea.ironmonkey.components;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * Keeps the game in landscape. With the rotation lock enabled the screen stays in one landscape
 * orientation; without it, it follows the sensor between both landscape sides.
 */
public class ScreenOrientationComponent extends GameComponent
{
	private static ScreenOrientationComponent s_instance = null;
	private static boolean s_RotationLock = false;

	private Activity m_Activity = null;

	public static ScreenOrientationComponent GetInstance() {
		return (s_instance == null) ? (s_instance = new ScreenOrientationComponent()) : s_instance;
	}

	/** Takes effect at once on the current activity, and on every activity created later. */
	public static void setEnableRotationLock(boolean enable) {
		s_RotationLock = enable;
		// GetInstance creates the component if needed; if it has not had onCreate yet, apply does
		// nothing.
		GetInstance().apply();
	}

	private void apply() {
		// Null until onCreate hands over an activity.
		if (m_Activity != null)
			m_Activity.setRequestedOrientation(s_RotationLock ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		m_Activity = activity;
		apply();
	}
}
