/*
 * Starts GameActivity as the tests need it: mounted storage, the storage permission granted, a
 * DownloadService bind answer, the activity lifecycle through setup, then its surface, then a loop
 * that idles the main looper until the pre-launch tasks end. Other tests call the parts
 * (answerDownloadServiceBinds, createSurface, runLaunch, launchManager) directly to stop at a
 * chosen step. launchManager reads the private m_launchManager field to tell when the launch is
 * over.
 */
package com.ea.games.simsfreeplay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;

/** Starts the game as Android does: activity lifecycle, then its surface, then the pre-launch tasks. */
public final class StartedApp
{
	/** Starts GameActivity with mounted storage and the storage permission granted; returns it once the launch has finished. */
	public static GameActivity start()
	{
		return start(null).get();
	}

	/** The same with the given launch intent (may be null); returns the controller for later lifecycle steps. */
	public static ActivityController<GameActivity> start(Intent intent)
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Registered before setup, so a bind made while the activity starts receives this service.
		answerDownloadServiceBinds();
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		createSurface(controller.get());
		return controller;
	}

	/** Answers bindService as Android does for DownloadService: creates the service and hands over the binder that its onBind gives. */
	public static void answerDownloadServiceBinds()
	{
		Application app = RuntimeEnvironment.getApplication();
		// A new service is built on each call, and its onBind binder is what a bind receives.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(new Intent()));
	}

	/** Creates the activity's surface (surfaceCreated, then surfaceChanged to 1280x720) and runs the launch until it finishes. */
	public static void createSurface(GameActivity activity)
	{
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.getSurfaceView()).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		// surfaceChanged follows surfaceCreated, with a 1280x720 size.
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1280, 720);
		runLaunch(activity);
	}

	/** Runs the main looper, waiting up to 10 s for the pre-launch tasks' background work, until launchSequenceFinished has run or the activity finishes. */
	public static void runLaunch(GameActivity activity)
	{
		// Loops for up to 10 s: idle, return once the manager is null or the activity is
		// finishing, else sleep 5 ms so background work can progress. A timeout returns silently
		// and leaves the caller's assertions to catch it.
		long end = System.currentTimeMillis() + 10000;
		do
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (launchManager(activity) == null || activity.isFinishing())
				return;
			try { Thread.sleep(5); } catch (InterruptedException e) { return; }
		} while (System.currentTimeMillis() < end);
	}

	/** The activity's running PreLaunchManager, null once the launch has finished or before it was made. */
	public static Object launchManager(GameActivity activity)
	{
		try
		{
			// A missing field becomes an AssertionError that fails the test.
			Field field = GameActivity.class.getDeclaredField("m_launchManager");
			field.setAccessible(true);
			return field.get(activity);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}
}
