/*
 * Not an assertion test: starts the app through StartedApp with Log output sent to standard
 * output, then logs the activity class and whether it is finishing.
 */
package com.ea.games.simsfreeplay;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does, under Robolectric, and prints what the app logged and what
 * reached the engine stand-in. The README's start command runs it; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start()
	{
		ShadowLog.stream = System.out;
		GameActivity activity = StartedApp.start();
		Log.i(GameActivity.TAG, "started: " + activity.getClass().getName() + ", finishing=" + activity.isFinishing());
	}
}
