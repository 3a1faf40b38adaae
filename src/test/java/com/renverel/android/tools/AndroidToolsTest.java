/*
 * Checks what AndroidTools and ADCAssetsGroupResolver give the engine: device facts, storage
 * paths, network state, locks, asset group selection, time snapshots, image saving, sharing,
 * dialogs and window actions. Each test starts a fresh GameActivity, takes its AndroidTools and
 * drains the activities started for result during startup, so later checks see only their own
 * intents. Engine callbacks are read from EngineLog, which is cleared after setup. Screen layouts
 * come from Robolectric qualifiers on each test.
 */
package com.renverel.android.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;

import com.ea.games.simsfreeplay.EngineLog;
import com.ea.games.simsfreeplay.GameActivity;
import com.ea.games.simsfreeplay.StartedApp;
import com.renverel.android.main.crossActivity.CrossActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidToolsTest
{
	private GameActivity activity;
	private AndroidTools tools;

	@Before
	public void setUp() throws Exception
	{
		activity = StartedApp.start();
		tools = activity.getTools();
		// getNextStartedActivityForResult pops one intent per call and returns null when none are
		// left.
		while (shadowOf(activity).getNextStartedActivityForResult() != null)
			;
		EngineLog.clear();
	}

	@Test
	public void pathsAndAppFactsComeFromTheDevice() throws Exception
	{
		assertEquals(activity.getCacheDir().getAbsolutePath(), tools.getTempPath());
		// The document path is the app-private "doc" directory, which getDir creates.
		assertEquals(activity.getDir("doc", 0).getAbsolutePath(), tools.getDocumentPath());
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), tools.getExternalStorageDir());
		assertEquals("1.0", tools.getAppVersion());
		activity.setIntent(new Intent().putExtra("launch", "news"));
		// getExtra reads the activity's current intent, so an intent set after startup is seen.
		assertEquals("news", tools.getExtra("launch"));
		File cpu = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
		// The CPU file holds kHz, so 2400000 becomes 2400 MHz. When the file can't be read, the
		// tool must return -1.
		assertEquals(cpu.canRead() ? Integer.parseInt(new String(Files.readAllBytes(cpu.toPath())).trim()) / 1000 : -1,
				tools.getMaxCPUFrequencyMHz());
	}

	@Test
	public void aPublishedBootstrapInTheLegacyFolderSelectsIt() throws Exception
	{
		File legacy = new File(Environment.getExternalStorageDirectory(), "Android/data/" + activity.getPackageName());
		legacy.mkdirs();
		// An empty file named published_bootstrap is enough to select the legacy folder.
		new File(legacy, "published_bootstrap").createNewFile();
		// A new AndroidTools is built only after the marker file exists.
		assertEquals(legacy.getAbsolutePath(), new AndroidTools(activity).getExternalStorageDir());
	}

	@Test
	public void theTexturesFolderIsMadeUnderTheGamesDataFolder()
	{
		File textures = new File(CrossActivity.getTexturesDataDirectory());
		assertTrue(textures.isDirectory());
		// Asking for the directory also creates it; note the capital D in "Android/Data", unlike
		// the lowercase legacy path above.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Android/Data/com.ea.games.simsfreeplay_row1/textures_temp"), textures);
	}

	@Test
	public void connectivityFollowsTheNetworkState()
	{
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING));
		// A mobile network that is still connecting already counts as accessible.
		assertTrue(tools.isMobileDataAccessible());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(tools.isMobileDataAccessible());

		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(wifi).setConnectionInfo(info);
		// Compared with WifiInfo.getSSID rather than "home", since the platform returns the name
		// wrapped in quotes.
		assertEquals(info.getSSID(), tools.getWifiSSID());
	}

	@Test
	public void onlyOneBroadcastLockIsHeldUntilReleased()
	{
		// Released first so a lock left by an earlier test isn't counted; releasing with no lock
		// held must not fail.
		AndroidTools.ReleaseBroadcastLock();
		AndroidTools.AcquireBroadcastLock();
		WifiManager.MulticastLock lock = AndroidTools.mcLock;
		AndroidTools.AcquireBroadcastLock();
		// A second acquire keeps the same lock instead of taking another.
		assertSame(lock, AndroidTools.mcLock);
		assertTrue(lock.isHeld());
		AndroidTools.ReleaseBroadcastLock();
		assertFalse(lock.isHeld());
		// Release both frees the lock and clears the field, so the next acquire makes a new one.
		assertNull(AndroidTools.mcLock);
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land-mdpi")
	public void aPhoneGetsTheSmallAssetGroup()
	{
		// An 800x480 dp landscape screen at mdpi, which is 800x480 px, falls in group 2 with
		// content scale 1.
		assertEquals(2, ADCAssetsGroupResolver.getAssetGroup(activity));
		assertFalse(ADCAssetsGroupResolver.checkIsPhablet(activity));
		assertEquals(1f, ADCAssetsGroupResolver.getContentScale(activity), 0.001f);
		assertEquals("800x480", ADCAssetsGroupResolver.resolveResolution(activity).toString());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void aTabletGetsTheExtraLargeAssetGroup()
	{
		// 1280x800 dp at mdpi falls in group 3.
		assertEquals(3, ADCAssetsGroupResolver.getAssetGroup(activity));
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
	public void aDenseWidePhoneIsAPhabletScaledByItsShortSideUnlessItsModelIsForcedSmall()
	{
		// At xhdpi the same 800x480 dp becomes 1600x960 px, which makes it a phablet in group 1
		// with content scale 1.6.
		assertEquals(1, ADCAssetsGroupResolver.getAssetGroup(activity));
		assertTrue(ADCAssetsGroupResolver.checkIsPhablet(activity));
		assertEquals(1.6f, ADCAssetsGroupResolver.getContentScale(activity), 0.001f);
		// This model is forced back to group 2 whatever its screen.
		ShadowBuild.setModel("SM-N986U");
		assertEquals(2, ADCAssetsGroupResolver.getAssetGroup(activity));
	}

	@Test
	public void aSnapshotIsReadBackAndAnImageIsSavedAndScanned()
	{
		assertTrue(tools.saveRealtimeSnapshot(3, 5000));
		SystemClock.sleep(3000);
		// The slot returns the saved value plus the realtime passed since saving: 5000 + 3000 =
		// 8000.
		assertEquals(8000, tools.realtimeSinceSnapshot(3));

		// A 1000x600 ARGB_8888 bitmap compressed at quality 80; these exact bytes are what
		// saveImage must write.
		byte[] jpeg = tools.compressJPEG(tools.createBitmapARGB8888(1000, 600), 80, 2f, true);
		ShadowContentResolver resolver = shadowOf(activity.getApplicationContext().getContentResolver());
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// The stream is registered for the row id 1 that the insert is expected to return, so it
		// receives what saveImage writes.
		resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), file);
		assertTrue(tools.saveImage("photo", jpeg));
		assertArrayEquals(jpeg, file.toByteArray());
		List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
		ShadowContentResolver.InsertStatement row = inserts.get(inserts.size() - 1);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
		assertEquals("image/jpeg", row.getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
		List<ShadowContentResolver.UpdateStatement> updates = resolver.getUpdateStatements();
		// The last update sets IS_PENDING to 0, which makes the image visible once its bytes are
		// written.
		assertEquals(0, (int) updates.get(updates.size() - 1).getContentValues().getAsInteger(MediaStore.Images.Media.IS_PENDING));

		tools.notifyMediaScannerEx("/sdcard/DCIM/photo.jpg", "image/jpeg", 9);
		// Only the path is checked here; the mime type and the 9 are not.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/DCIM/photo.jpg"));
	}

	@Test
	public void aSnapshotFromAnotherBootOrAnEmptySlotGivesMinusOne()
	{
		assertTrue(tools.saveRealtimeSnapshot(5, 0));
		// Each slot also keeps a boot marker under "bt_" plus the slot number, and overwriting it
		// makes the snapshot look as if taken in another boot.
		activity.getSharedPreferences("realtimeSnapshots", 0).edit().putString("bt_5", "another boot").commit();
		assertEquals(-1, tools.realtimeSinceSnapshot(5));
		// Slot 6 was never saved.
		assertEquals(-1, tools.realtimeSinceSnapshot(6));
	}

	@Test
	public void namesSavedWithinOneSecondDiffer()
	{
		String first = tools.getNewPublicFileName();
		// A second name asked for within the same second gets "(1)" appended, so the two files
		// don't collide.
		assertEquals(first + "(1)", tools.getNewPublicFileName());
	}

	@Test
	public void aShareReportsItsEndAndAllowsTheNext() throws Exception
	{
		Uri picture = Uri.parse("content://media/external/images/media/1");
		// Passes the null second argument and the HTML text through; the checks below see only the
		// plain text in the send intent.
		tools.sharePictureWithMenu(picture, null, "Look", "<b>Look</b>", "en", 7);
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AndroidTools.SHARE_PICTURE_REQUEST_CODE, chooser.requestCode);
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));

		// An OK result reports success with no error and request id 7, and frees the share for the
		// next call.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertTrue(EngineLog.has("AndroidTools.SharePictureComplete(true, null, 7)"));
		tools.sharePictureWithMenu(picture, null, "Again", null, "en", 8);
		assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
		// The second share must start its chooser without any failed completion being reported.
		assertFalse(EngineLog.has("AndroidTools.SharePictureComplete(false"));
	}

	@Test
	public void aShareWhileOneIsOpenFails() throws Exception
	{
		Uri picture = Uri.parse("content://media/external/images/media/1");
		tools.sharePictureWithMenu(picture, null, "Look", null, "en", 7);
		shadowOf(activity).getNextStartedActivityForResult();
		tools.sharePictureWithMenu(picture, null, "Again", null, "en", 8);
		// While a chooser is open, another share starts nothing and reports failure with an
		// IllegalStateException.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(EngineLog.has("AndroidTools.SharePictureComplete(false, java.lang.IllegalStateException"));
	}

	@Test
	public void aDialogReportsOkAndToastMinimizeAndExitAct() throws Exception
	{
		// The arguments are the title, the message, the texts of the positive, negative and
		// neutral buttons, and the id echoed back. An empty text hides that button.
		AndroidTools.showDialog("Title", "Message", "Yes", "", "Later", 42);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click reaches the engine through the main looper, so the looper is idled before
		// checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(EngineLog.has("AndroidTools.nativeOnDialogButtonOKClick(42)"));

		AndroidTools.ShowToast("Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		tools.minimize();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		tools.exitActivity();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theOtherDialogButtonsReportCancel() throws Exception
	{
		AndroidTools.showDialog("Title", "Message", "", "No", "Later", 43);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		// The neutral button reports cancel with the dialog id.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(EngineLog.has("AndroidTools.nativeOnDialogButtonCancelClick(43)"));
		assertFalse(EngineLog.has("AndroidTools.nativeOnDialogButtonOKClick("));
	}
}
