/*
 * Checks LocalNotification scheduling against Robolectric's alarm and notification shadows. Due
 * entries are issued at once, and future ones set an alarm for the earliest. Stored entries in
 * older pipe-separated forms still load. Cancels remove pending and issued entries. Unlock, boot,
 * shutdown and clock-change broadcasts reschedule or clear. Entries live in the "s3alarms.dat"
 * shared preferences, which tests write directly or through schedule, then call updateAlarms or
 * send a broadcast and idle the main looper.
 */
package com.ea.ironmonkey.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ea.games.simsfreeplay.EngineLog;
import com.ea.games.simsfreeplay.GameActivity;
import com.ea.games.simsfreeplay.StartedApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest
{
	/**
	 * One hour in milliseconds.
	 */
	private static final long HOUR = 3600000L;

	private Context m_context;

	@Before
	public void setUp()
	{
		m_context = RuntimeEnvironment.getApplication();
		// The managers are cached statically from the first context; this test's application gets fresh ones.
		ReflectionHelpers.setStaticField(LocalNotification.class, "mNM", null);
		ReflectionHelpers.setStaticField(LocalNotification.class, "mAM", null);
	}

	private SharedPreferences alarms()
	{
		return m_context.getSharedPreferences("s3alarms.dat", 0);
	}

	private ShadowAlarmManager alarmManager()
	{
		return shadowOf((AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE));
	}

	/** The shown notifications by their text. */
	private Map<String, Notification> shown()
	{
		// Keyed by notification text, so two notifications with the same text keep only the last.
		Map<String, Notification> result = new HashMap<String, Notification>();
		for (Notification n : shadowOf((NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			result.put(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString(), n);
		return result;
	}

	private static void schedule(String name, long fromNowMs, String title, String channel)
	{
		// The trigger time is passed in seconds, (now + offset ms) / 1000, so a negative offset is
		// already due. The text is the name plus " text".
		LocalNotification.scheduleNotification("en", name, (System.currentTimeMillis() + fromNowMs) / 1000, name + " text", title, "", channel, "", 0);
	}

	private static void idle(long seconds)
	{
		// Advances the main looper's clock by the given seconds, running work posted within that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void aDueNotificationIsIssuedAndLaunchingFromItHandsItsNameToTheEngine() throws Exception
	{
		ActivityController<GameActivity> first = StartedApp.start(null);
		// Due an hour ago, so it is issued at once on its channel with the default title (the
		// title is empty) and leaves no stored entry.
		schedule("house", -HOUR, "", "construction");
		Notification n = shown().get("house text");
		assertEquals("construction", n.getChannelId());
		assertEquals("The Sims FreePlay", n.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(alarms().getAll().isEmpty());

		// The notification's content intent, replayed as the launch intent of a new activity,
		// hands its name to the engine.
		Intent launch = shadowOf(n.contentIntent).getSavedIntent();
		first.pause().stop().destroy();
		EngineLog.clear();
		StartedApp.start(launch);
		assertTrue(EngineLog.has("LocalNotification.nativeHandleIntentStrings(house, "));
		assertEquals("house", LocalNotification.getNotificationName());
	}

	@Test
	public void aNewIntentReachesTheEngineAtOnceAndResumeAndPauseFollow() throws Exception
	{
		ActivityController<GameActivity> app = StartedApp.start(null);
		EngineLog.clear();
		// A new intent reaches the engine immediately. The following pause and resume send it no
		// second time but do reach nativeOnPause and nativeOnResume.
		app.newIntent(new Intent().putExtra("LocalNotificationName", "garden"));
		assertTrue(EngineLog.has("LocalNotification.nativeHandleIntentStrings(garden, "));
		app.pause().resume();
		assertEquals(1, EngineLog.lines().stream().filter(l -> l.contains("nativeHandleIntentStrings")).count());
		assertTrue(EngineLog.has("LocalNotification.nativeOnPause()"));
		assertTrue(EngineLog.has("LocalNotification.nativeOnResume()"));
	}

	@Test
	public void olderStorageFormsAreIssuedWithTheirFieldsInPlace()
	{
		String past = Long.toString(System.currentTimeMillis() - HOUR);
		// Four stored forms. v1 is text|act|sound|time. v2 adds a locale, with an empty sound. v3
		// adds a title second. v4 adds a channel, left empty. The first field becomes the text,
		// and the preference key becomes the name in the content intent.
		alarms().edit()
				.putString("v1", "four|act|snd|" + past)
				.putString("v2", "five|act||" + past + "|fr")
				.putString("v3", "six|Six title|act|snd|" + past + "|en")
				.putString("v4", "seven|Seven title|act||" + past + "||")
				.commit();
		LocalNotification.updateAlarms(m_context, true);

		Map<String, Notification> shown = shown();
		// Missing titles fall back to the default, a non-empty sound field sets DEFAULT_SOUND, and
		// an empty channel becomes "main".
		assertEquals(4, shown.size());
		assertEquals("The Sims FreePlay", shown.get("four").extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Six title", shown.get("six").extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Seven title", shown.get("seven").extras.getString(Notification.EXTRA_TITLE));
		assertEquals(Notification.DEFAULT_SOUND, shown.get("four").defaults & Notification.DEFAULT_SOUND);
		assertEquals(0, shown.get("five").defaults & Notification.DEFAULT_SOUND);
		assertEquals(Notification.DEFAULT_SOUND, shown.get("six").defaults & Notification.DEFAULT_SOUND);
		assertEquals("main", shown.get("seven").getChannelId());
		assertEquals("v2", shadowOf(shown.get("five").contentIntent).getSavedIntent().getStringExtra("LocalNotificationName"));
		assertTrue(alarms().getAll().isEmpty());
	}

	@Test
	public void theEarliestFutureEntrySetsTheAlarmAndIsIssuedWhenItFires() throws Exception
	{
		long now = System.currentTimeMillis();
		// Two valid future entries and one whose time is not a number.
		alarms().edit()
				.putString("later", "later|t|act||" + (now + 2 * HOUR) + "|en|main")
				.putString("sooner", "sooner|t|act||" + (now + 1000) + "|en|main")
				.putString("broken", "broken|t|act||soon|en|main")
				.commit();
		LocalNotification.updateAlarms(m_context, true);
		// The unparseable entry is removed, and the alarm is set for the earliest entry at now +
		// 1000.
		assertEquals(now + 1000, alarmManager().peekNextScheduledAlarm().triggerAtTime);
		assertFalse(alarms().contains("broken"));
		assertTrue(shown().isEmpty());

		// Sleeps past sooner's time so the fired alarm finds it due. Only sooner is issued, and
		// the alarm moves on to later.
		Thread.sleep(1100);
		alarmManager().fireAlarm(alarmManager().peekNextScheduledAlarm());
		idle(3);
		assertTrue(shown().containsKey("sooner"));
		assertEquals(1, shown().size());
		assertEquals(now + 2 * HOUR, alarmManager().peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void cancellingRemovesPendingOrIssuedOnesAndCancelAllClearsEverything()
	{
		StartedApp.start();
		// Cancelling an issued notification removes it, and cancelling a pending one removes its
		// stored entry and the alarm. cancelAllScheduled clears both kinds.
		schedule("shown", -HOUR, "Shown", "");
		schedule("pending", HOUR, "Pending", "");
		LocalNotification.cancelScheduledNotification("shown");
		assertTrue(shown().isEmpty());
		assertTrue(alarms().contains("pending"));
		LocalNotification.cancelScheduledNotification("pending");
		assertFalse(alarms().contains("pending"));
		assertNull(alarmManager().peekNextScheduledAlarm());

		schedule("a", -HOUR, "A", "");
		schedule("b", HOUR, "B", "");
		LocalNotification.cancelAllScheduled();
		assertTrue(alarms().getAll().isEmpty());
		assertNull(alarmManager().peekNextScheduledAlarm());
		assertTrue(shown().isEmpty());
	}

	@Test
	public void unlockReschedulesOnlyAfterAShutdownAndBootAlways()
	{
		String due = "due|t|act||" + (System.currentTimeMillis() - HOUR) + "|en|main";
		alarms().edit().putString("due", due).commit();
		// Unlock alone does not reschedule.
		m_context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle(3);
		assertTrue(shown().isEmpty());

		// Shutdown writes the marker file. The next unlock issues due entries and deletes the
		// marker.
		m_context.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		idle(0);
		File marker = m_context.getFileStreamPath(ShutReceiver.SHUTDOWN_FILE);
		assertTrue(marker.exists());
		m_context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle(3);
		assertTrue(shown().containsKey("due"));
		assertFalse(marker.exists());

		alarms().edit().putString("again", due.replace("due", "again")).commit();
		// Boot reschedules whether or not the marker exists, and also deletes it.
		m_context.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		m_context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(0);
		// The boot broadcast stays open until the alarms are updated.
		BroadcastReceiver receiver = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED)).get(0);
		// The pending result of the boot receiver's broadcast shows whether the receiver has
		// finished.
		Future<?> finished = shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture();
		assertFalse(finished.isDone());
		idle(3);
		assertTrue(finished.isDone());
		assertTrue(shown().containsKey("again"));
		assertFalse(marker.exists());
	}

	@Test
	public void aClockChangeClearsTheAlarmsAndTheShownNotifications()
	{
		long now = System.currentTimeMillis();
		// One due entry, issued by updateAlarms, and one future entry that sets the alarm. The
		// clock change then clears the stored entries, the alarm and the issued notification.
		alarms().edit().putString("due", "due|t|act||" + (now - HOUR) + "|en|main").putString("later", "later|t|act||" + (now + HOUR) + "|en|main").commit();
		LocalNotification.updateAlarms(m_context, true);
		m_context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		idle(0);
		assertTrue(alarms().getAll().isEmpty());
		assertNull(alarmManager().peekNextScheduledAlarm());
		assertTrue(shown().isEmpty());
	}
}
