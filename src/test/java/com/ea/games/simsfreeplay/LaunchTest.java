/*
 * Checks GameActivity's launch: the splash and progress bar, the bootstrap install to external
 * storage, engine init, notification channels, permission requests, the back key, the home-screen
 * shortcut and the storage-permission paths. Each test builds the activity through Robolectric,
 * creates its surface, and calls StartedApp.runLaunch to drive the pre-launch tasks. Results are
 * read from views, files, shadows and EngineLog. setUp registers the DownloadService bind answer
 * before any activity is built.
 */
package com.ea.games.simsfreeplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ea.games.simsfreeplay_row1.R;
import com.ea.ironmonkey.components.SplashScreenComponent;
import com.renverel.android.tools.ZipInstallerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	/**
	 * The storage permission, used for denying, granting and delivering permission results.
	 */
	private static final String[] STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	@Before
	public void setUp()
	{
		StartedApp.answerDownloadServiceBinds();
	}

	@Test
	public void startShowsSplashInstallsBootstrapAndStartsTheEngine() throws Exception
	{
		SplashScreenComponent.SetSplashEnabled(false); // drops an overlay an earlier test's activity left
		// Idles so the splash change takes effect before the new activity starts.
		shadowOf(Looper.getMainLooper()).idle();
		EngineLog.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// setup runs create, start and resume. Until the surface exists, the progress bar stays
		// hidden and the back key is ignored.
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity activity = controller.get();
		ProgressBar bar = activity.mProgressBarPreLaunchManager;
		assertEquals(View.GONE, bar.getVisibility());
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		// Only surfaceCreated is sent here. That shows the progress bar, but the engine has not
		// resumed notifications yet; runLaunch then drives the pre-launch tasks.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.getSurfaceView()).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertFalse(EngineLog.has("LocalNotification.nativeOnResume("));
		StartedApp.runLaunch(activity);

		// After launch, the parent's child 1 is the splash image and child 2 is the same progress
		// bar, hidden again, with its progress equal to the bootstrap asset's available byte
		// count.
		ViewGroup parent = activity.getViewParent();
		assertTrue(parent.getChildAt(1) instanceof ImageView);
		assertSame(bar, parent.getChildAt(2));
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(activity.getAssets().open(ZipInstallerTask.BOOTSTRAP_ASSET).available(), bar.getProgress());
		// The README inside published_bootstrap proves the bootstrap was unpacked.
		File installed = new File(activity.getTools().getExternalStorageDir(), "published_bootstrap/README.txt");
		assertTrue(installed.exists());
		assertTrue(EngineLog.has("AndroidTools.NativeInit("));
		assertFalse(activity.getTools().getShouldDeleteAllAssets());
		assertTrue(EngineLog.has("LocalNotification.nativeOnResume("));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// Five notification channels are created.
		assertEquals(5, activity.getSystemService(NotificationManager.class).getNotificationChannels().size());
		// The main channel's sound resolves to the app's raw resource.
		Uri sound = activity.getSystemService(NotificationManager.class).getNotificationChannel(activity.getString(R.string.main_channel_id)).getSound();
		// Compares the byte counts of the raw resource and of the stream opened from the channel's
		// sound URI.
		assertEquals(activity.getResources().openRawResource(R.raw.snusnu).available(), activity.getContentResolver().openInputStream(sound).available());
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// Once the launch is over, the back key finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();

		// Removing the installed file alone neither sets shouldDeleteAllAssets nor reinstalls.
		// After rerunBootstrapOnNextLoad, the next start sets the flag and installs the file
		// again.
		installed.delete();
		GameActivity skipped = StartedApp.start();
		assertFalse(skipped.getTools().getShouldDeleteAllAssets());
		skipped.getTools().rerunBootstrapOnNextLoad();
		assertFalse(installed.exists());
		assertTrue(StartedApp.start().getTools().getShouldDeleteAllAssets());
		assertTrue(installed.exists());
	}

	@Test
	public void shortcutIsInstalledExceptOnAmazonAndGivenToTheLauncher()
	{
		GameActivity activity = StartedApp.start();
		// A normal start broadcasts the install-shortcut intent.
		assertNotNull(shortcutBroadcast(activity));

		// Setting the metadata boolean "Amazon" to true stops the broadcast. Broadcasts are
		// cleared first, so only ones from the new start are seen.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = new Bundle();
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.putBoolean("Amazon", true);
		shadowOf(activity.getApplication()).clearBroadcastIntents();
		assertNull(shortcutBroadcast(StartedApp.start()));

		// CreateShortcutActivity finishes at once with RESULT_OK, a shortcut name and a launch
		// intent that targets GameActivity.
		CreateShortcutActivity shortcut = Robolectric.buildActivity(CreateShortcutActivity.class).setup().get();
		assertTrue(shortcut.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(shortcut).getResultCode());
		Intent result = shadowOf(shortcut).getResultIntent();
		assertEquals("SimsFreePlay", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent launch = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());
	}

	private static Intent shortcutBroadcast(GameActivity activity)
	{
		// Returns the first install-shortcut broadcast, or null when none was sent.
		for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents())
			if (CreateShortcutActivity.ACTION_INSTALL_SHORTCUT.equals(intent.getAction()))
				return intent;
		return null;
	}

	@Test
	public void storageDenialShowsTheDialogAndAGrantContinuesTheLaunch() throws Exception
	{
		// Runs the whole flow once per request code, so a grant under either code continues the
		// launch.
		for (int grantCode : new int[] { GameActivity.PERMISSIONS_WRITE_EXTERNAL_STORAGE_ONCREATE, GameActivity.PERMISSIONS_WRITE_EXTERNAL_STORAGE_ONRESUME })
		{
			EngineLog.clear();
			// Storage removed and permission denied: onCreate requests the permission with the
			// ONCREATE code, and the engine is not initialized even after the surface exists.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
			shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
			ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
			GameActivity activity = controller.get();
			assertEquals(GameActivity.PERMISSIONS_WRITE_EXTERNAL_STORAGE_ONCREATE, shadowOf(activity).getLastRequestedPermission().requestCode);
			StartedApp.createSurface(activity);
			assertFalse(EngineLog.has("AndroidTools.NativeInit("));

			// A denial shows the storage-revoked dialog.
			activity.onRequestPermissionsResult(GameActivity.PERMISSIONS_WRITE_EXTERNAL_STORAGE_ONCREATE, STORAGE, new int[] { PackageManager.PERMISSION_DENIED });
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals(activity.getString(R.string.permission_storage_revoked), shadowOf(dialog).getMessage().toString());

			// Granting while paused and delivering the result dismisses the dialog, and resuming
			// lets the launch reach engine init.
			controller.pause();
			shadowOf(activity.getApplication()).grantPermissions(STORAGE);
			activity.onRequestPermissionsResult(grantCode, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED });
			assertFalse(dialog.isShowing());
			controller.resume();
			StartedApp.runLaunch(activity);
			assertTrue(EngineLog.has("AndroidTools.NativeInit("));
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void aGrantMadeInSettingsFinishesTheLaunchOnResume() throws Exception
	{
		// The grant happens outside the app with no permission result delivered, so resume alone
		// must notice the permission and the mounted storage and finish the launch.
		EngineLog.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		StartedApp.createSurface(controller.get());
		controller.pause();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller.resume();
		StartedApp.runLaunch(controller.get());
		assertTrue(EngineLog.has("AndroidTools.NativeInit("));
	}

	@Test
	public void failedInstallFinishesTheActivity() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity activity = controller.get();
		File target = new File(activity.getTools().getExternalStorageDir(), "published_bootstrap");
		target.getParentFile().mkdirs();
		// A plain file where the bootstrap folder must go makes the install fail.
		assertTrue(target.createNewFile()); // a file where the bootstrap's folder must go
		StartedApp.createSurface(activity);
		// runLaunch stopped because the activity finished, so the launch manager is still set.
		assertTrue(activity.isFinishing());
		assertNotNull(StartedApp.launchManager(activity));
	}
}
