/*
 * Schedules, shows and cancels the game's local notifications. scheduleNotification stores each
 * pending alarm as one '|'-joined string in a SharedPreferences file, keyed by notification name.
 * updateAlarms then scans every stored entry and upgrades older, shorter formats to seven fields.
 * It issues and removes the entries that are due, and registers one AlarmManager broadcast for the
 * earliest future entry. Shown notifications take ids from a persisted counter, and their
 * name-to-id mapping is kept so cancelScheduledNotification can cancel either a queued alarm or a
 * visible notification. The nested Component forwards the launch intent's notification name and
 * data URL to native code.
 */
package com.ea.ironmonkey.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.core.app.NotificationCompat;

import com.ea.games.simsfreeplay_row1.R;
import com.ea.ironmonkey.GameActivity;
import com.ea.ironmonkey.components.GameComponent;
import com.renverel.android.tools.AndroidTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

@Keep
public final class LocalNotification {
    /**
     * Lifecycle component that captures the notification name and launch URL from the activity's
     * intents, then hands them to native code on resume or on a new intent.
     */
    public static class Component extends GameComponent
    {
        /**
         * Creates the single instance on first call, with no locking.
         */
        public static Component GetInstance() { return Component.s_instance == null ? Component.s_instance = new Component() : Component.s_instance; }

        /**
         * A null intent changes nothing. Otherwise NotificationName is reset to "" so a launch
         * without the extra does not reuse an older name, while LaunchURL keeps its previous value
         * when the intent has no data.
         */
        private void SetIntentStrings(Intent a_intent){
            if(a_intent == null) {
                return;
            }
            NotificationName = "";
            if(a_intent.getExtras() != null) {
                String nname = a_intent.getExtras().getString("LocalNotificationName");
                if(nname != null )
                    NotificationName = nname;
            }
            if(a_intent.getData() != null) {
                LaunchURL = a_intent.getData().toString();
            }
            LogVerbose("SetIntentStrings NotificationName: " + NotificationName +
                            " LaunchURL: " + LaunchURL);
            // Marks the strings as waiting for HandleIntentStrings.
            PendingIntentStrings = true;
    }


        /**
         * Forwards the captured strings at most once per capture; clearing the flag stops the
         * following onResume from sending them again.
         */
        private void HandleIntentStrings(){
            if(PendingIntentStrings){
                LogVerbose("HandleIntentStrings");
                nativeHandleIntentStrings(NotificationName, LaunchURL);
                PendingIntentStrings = false;
            }
        }

        @Override public void onCreate(final Activity a_gameActivity, final Bundle a_savedInstanceState)
        {
            LogVerbose("LocalNotification ON_CREATE");
            Intent mainIntent = a_gameActivity.getIntent();
            // Only captures here; the strings are forwarded by the onResume that follows.
            SetIntentStrings(mainIntent);
        }

        @Override public void onNewIntent(final Intent a_intent)
        {
            LogVerbose("LocalNotification NEW_INTENT");
            // The activity already exists, so the new intent is forwarded at once; the later
            // onResume finds the flag cleared.
            SetIntentStrings(a_intent);
            HandleIntentStrings();
        }
        @Override public void onResume(){
            LogVerbose("LocalNotification ON_RESUME");
            // Pending strings reach native code before nativeOnResume.
            HandleIntentStrings();
            nativeOnResume();
        }
        @Override public void onPause(){
            nativeOnPause();
        }

        private static Component s_instance = null;
    }

    private static native void nativeHandleIntentStrings(String notificationName, String launchUrl);
    private static native void nativeOnResume();
    private static native void nativeOnPause();

    /**
     * Category on the alarm broadcast intent; it is part of the intent identity used to match the
     * PendingIntent.
     */
    private static final String ALARM_CATEGORY    = "sims3alarm";

    /**
     * The three SharedPreferences files hold pending alarms by name, issued notification name to
     * notify id, and the notify id counter.
     */
    private static final String ALARM_STORAGE					= "s3alarms.dat";
    private static final String NOTIFICATION_STORAGE 			= "s3notification.dat";
    private static final String NOTIFY_COUNTER_STORAGE	= "s3counter.dat";

    /**
     * Separates fields in a stored alarm, in the order message, title, action, sound, time in ms,
     * locale, channel id; the indices below follow that seven-field layout.
     */
    private static final char ALARM_VALUE_DELIM = '|';
    private static final int ACTION_INDEX		= 2;
    private static final int SOUND_INDEX		= 3;
    private static final int TIME_INDEX			= 4;
    private static final int LOCALE_INDEX		= 5;
    private static final int CHANNEL_ID_INDEX	= 6;

    // indexes for the string-array stored under ALARM_STORAGE in the SharedPrefs
    private static final int MESSAGE_INDEX = 0;
    private static final int TITLE_INDEX = 1;
    private static final int INDEXCOUNT_V1 = 4;		// message, action, sound and time
    private static final int INDEXCOUNT_V2 = 5;		// version 2 added locale info
    private static final int INDEXCOUNT_V3 = 6;		// version 3 added title info
    private static final int INDEXCOUNT_V4 = 7;		// version 4 added channel id info

    /**
     * Fixed id for the download progress notification. Counter ids are never below 32, so they do
     * not collide with it.
     */
    private static final int AssetDownloadNotificationId = 31;

    /**
     * Set by Component from the launch intent and returned by getNotificationName.
     */
    public static boolean PendingIntentStrings = false;
    public static String NotificationName = "";
    public static String LaunchURL = "";

    private static final int getIcon()
    {
        return R.drawable.pn_icon;
    }

    /**
     * Manager taken from the first context passed in; later calls reuse it whatever context they
     * pass.
     */
    private static NotificationManager mNM = null;
    private static final NotificationManager GetNM(final Context a_context)
    {
        if(LocalNotification.mNM == null)
        {
            LocalNotification.mNM = (NotificationManager)a_context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return LocalNotification.mNM;
    }
    @Keep
    public static final String GetDefaultChannelId(final Context a_context) {
        return a_context.getString(R.string.main_channel_id);
    }
    /**
     * Falls back to the main channel when the downloads channel id resource is empty.
     */
    public static final String GetDownloadsChannelId(final Context a_context) {
        String downloads_id = a_context.getString(R.string.downloads_channel_id);
        return (downloads_id == null || downloads_id.isEmpty())
                ? GetDefaultChannelId(a_context)
                : downloads_id;
    }

    /**
     * Cached the same way as mNM, from the first context passed in.
     */
    private static AlarmManager mAM = null;
    private static final AlarmManager GetAM(final Context a_context)
    {
        if(LocalNotification.mAM == null)
        {
            LocalNotification.mAM = (AlarmManager)a_context.getSystemService(Context.ALARM_SERVICE);
        }
        return LocalNotification.mAM;
    }

    /**
     * LogVerbose and LogInfo discard their message; only LogError writes to logcat under TAG.
     */
    public static void LogVerbose(String msg) {
    }
    public static void LogError(String msg) {
        Log.e(TAG, msg);
    }
    public static void LogInfo(String msg) {
    }

    /**
     * Posts a notification at once and returns without effect below API 15. Tapping it opens the
     * game activity with the tag in the "LocalNotificationName" extra, which SetIntentStrings
     * reads back. aLaunch_URL, aSound and aTag must not be null, because length() and equals() are
     * called on them.
     */
    @SuppressWarnings("deprecation")
    public static final void issueNotification(final Context a_context, final String aLang, final String aTag, final String aMessage, final String aTitle, final String aSound, final String aLaunch_URL, final String channelId)
    {
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) return;

        LogVerbose("issueNotification name="+aTag+" title="+aTitle+" msg="+aMessage);
        if (aLaunch_URL.length() > 0)
            LogVerbose("onReceive action="+aLaunch_URL);

        // Smash together the important bits of data into an Intent
        Intent t_outIntent_Launch = new Intent(Intent.ACTION_MAIN, null);
        t_outIntent_Launch.addCategory(Intent.CATEGORY_LAUNCHER);
        final String t_class_game_name = com.ea.games.simsfreeplay.GameActivity.class.getName();
        t_outIntent_Launch.setComponent( new ComponentName( a_context.getPackageName(), t_class_game_name ) );
        t_outIntent_Launch.putExtra("LocalNotificationName", aTag);
        // A per-tag action makes each tag's intent unequal under Intent.filterEquals, which
        // ignores extras. Without it, request code 0 would return one shared PendingIntent, and
        // every notification would carry the same tag.
        t_outIntent_Launch.setAction("LocalNotificationAction_"+aTag);
        PendingIntent pIntent = PendingIntent.getActivity(a_context,
                0,
                t_outIntent_Launch,
                PendingIntent.FLAG_IMMUTABLE);
        String title = aTitle;
        // A null or empty title falls back to the app name in aLang, and to "" if that lookup
        // returns null.
        if (title == null || title.length() == 0)
        {
            title = AndroidTools.getStringInLanguage(a_context, aLang, R.string.app_full_name);
            if (title == null)
                title = "";
        }
        String channel_id = channelId;
        // A null or empty channel id, as an empty last field of a stored entry yields, falls back
        // to the main channel.
        if (channel_id == null || channel_id.isEmpty())
            channel_id = GetDefaultChannelId(a_context);
        Notification notification;
        // From API 26 the builder needs the channel id; the compat builder below is created
        // without one.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            Notification.Builder builder = new Notification.Builder(a_context, channel_id);
            builder.setContentIntent(pIntent);
            builder.setSmallIcon(getIcon());
            builder.setAutoCancel(true);
            builder.setContentTitle(title);
            builder.setContentText(aMessage);
            // Any non-empty sound string turns on the default sound; its content is not read.
            if(aSound.length() > 0)
                builder.setDefaults(Notification.DEFAULT_SOUND);
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(a_context);
            builder.setContentIntent(pIntent);
            builder.setSmallIcon(getIcon());
            builder.setAutoCancel(true);
            builder.setContentTitle(title);
            builder.setContentText(aMessage);
            if(aSound.length() > 0)
                builder.setDefaults(Notification.DEFAULT_SOUND);
            notification = builder.build();
        }
        // The progress notification always reuses id 31, so each call replaces the previous one
        // and no mapping is stored; cancelAssetDownloadNotification removes it.
        if( aTag.equals("SIMSASSETDOWNLOADPROGRESS"))
        {
            LogVerbose("issueNotification " + aTag + " on channel " + channel_id);
            GetNM(a_context).notify(AssetDownloadNotificationId, notification);
        }
        else
        {
            // Every other tag gets a fresh id, so several notifications can be shown at the same
            // time.
            final int t_id = _getIncrementalID(a_context);

            // send notify
            GetNM(a_context).notify(t_id, notification);

            // store the mapping between the notify Id and the Sims3 internal ID
            final SharedPreferences t_prefs = a_context.getSharedPreferences(NOTIFICATION_STORAGE, SP_MODE);
            // Issuing the same tag again overwrites the stored id with the new one.
            t_prefs.edit().putInt(aTag, t_id).commit();
            LogVerbose("issueNotification " + aTag + " id=" + t_id + " on channel " + channel_id);
        }
    }

    /**
     * Reconciles stored alarms with the system. If the store is empty, it cancels the alarm
     * broadcast and, unless a_keepVisibleAlarms is set, every visible notification. Otherwise, due
     * entries are shown and deleted, bad entries are deleted, and the broadcast is set for the
     * earliest future time.
     */
    public final static void updateAlarms(final Context a_context, final boolean a_keepVisibleAlarms)
    {
        LogVerbose("updateAlarms called");

        // go through the saved alarms and find the earliest one
        long t_earliest = 0;
        final SharedPreferences t_prefs = a_context.getSharedPreferences(ALARM_STORAGE, SP_MODE);
        final Map<String, ?> t_savedAlarms = t_prefs.getAll();
        // collect alarms needed to be removed
        final ArrayList<String> t_cleanupAlarms = new ArrayList<String>(3);

        if (t_savedAlarms.isEmpty())
        {
            // Cancel any current alarm and ask for no more notifications
            final PendingIntent t_alarmicip = _createAlarmicIntent(a_context);
            final AlarmManager t_AM = GetAM(a_context);
            // The PendingIntent from _createAlarmicIntent equals the one used when setting, so
            // this cancels that broadcast.
            t_AM.cancel(t_alarmicip);

            // remove any visible notifications if we don't want to keep alarms and notifies in sync
            if (!a_keepVisibleAlarms)
            {
                LogVerbose("updateAlarms: cancelling all notifies");
                LocalNotification.GetNM(a_context).cancelAll();
            }
        }
        else
        {
            // we have items here, check their dates
            final long t_nowCheck = System.currentTimeMillis() ;
            LogVerbose("updateAlarms: NOW TIME is "+(new Date(t_nowCheck)));
            for (final Map.Entry<String, ?> t_entry : t_savedAlarms.entrySet())
            {   // save a local incoming string
                LogVerbose("updateAlarms: processing "+t_entry.getValue());

                // Set default values
                String t_alarms[];
                String defchannel = GetDefaultChannelId(a_context);

                // Do the upgrade to the latest version
                final String t_singleAlarm[] = explodeString((String)t_entry.getValue(), ALARM_VALUE_DELIM);
                final int t_ilen = t_singleAlarm.length;
                switch (t_ilen)
                {
                    case INDEXCOUNT_V1: // inject no title, no specified locale and the default channel id
                        t_alarms = new String[] {t_singleAlarm[MESSAGE_INDEX], "", t_singleAlarm[1], t_singleAlarm[2], t_singleAlarm[3], "en", defchannel};
                        break;
                    case INDEXCOUNT_V2: // inject no title and the default channel id
                        t_alarms = new String[] {t_singleAlarm[MESSAGE_INDEX], "", t_singleAlarm[1], t_singleAlarm[2], t_singleAlarm[3], t_singleAlarm[4], defchannel};
                        break;
                    case INDEXCOUNT_V3: // inject no specified channel id parameter
                        t_alarms = new String[] { t_singleAlarm[MESSAGE_INDEX], t_singleAlarm[TITLE_INDEX], t_singleAlarm[ACTION_INDEX], t_singleAlarm[SOUND_INDEX], t_singleAlarm[TIME_INDEX], t_singleAlarm[LOCALE_INDEX], defchannel };
                        break;
                    case INDEXCOUNT_V4: // it's latest version :)
                    // Counts above seven pass through unchanged. So do counts below four, and then
                    // reading TIME_INDEX throws an index exception that the catch below treats as
                    // a bad entry.
                    default:
                        t_alarms = t_singleAlarm;
                        break;
                }

                try
                {
                    // parse the string and convert it to long
                    final long t_storedAlarm = Long.parseLong(t_alarms[TIME_INDEX]);

                    // decide to issue the alarm or to set it as the next alarm if in the future
                    if (t_storedAlarm <= t_nowCheck)
                    {   // issue current alarm now
                        LogVerbose("updateAlarms: issuing notify msg:"+t_alarms[MESSAGE_INDEX]);
                        issueNotification(a_context, t_alarms[LOCALE_INDEX], t_entry.getKey(),
                                t_alarms[MESSAGE_INDEX],
                                t_alarms[TITLE_INDEX],
                                t_alarms[SOUND_INDEX],
                                t_alarms[ACTION_INDEX],
                                t_alarms[CHANNEL_ID_INDEX]);
                        // mark this id for clean up so that we can iterate over it safely later
                        t_cleanupAlarms.add(t_entry.getKey());
                    }
                    else
                    {   // calculate next alarm
                        // Zero means none found yet; a stored time of 0 never reaches here because
                        // it is always already due.
                        if ((0 == t_earliest) || (t_storedAlarm < t_earliest))
                        {   // this is the earliest alarm
                            t_earliest = t_storedAlarm;
                        }
                    }
                }
                catch (final RuntimeException rte)
                {   // any exception raised means we should delete this alarm
                    t_cleanupAlarms.add(t_entry.getKey());
                }
            }

            if (0 != t_earliest)
            {
                LogVerbose("next alarm set at "+(new Date(t_earliest)));
                // set earliest alarm time if we have one
                final PendingIntent t_alarmicip = _createAlarmicIntent(a_context);
                final AlarmManager t_AM = GetAM(a_context);
                // Only the earliest future alarm is registered. Setting with an equal
                // PendingIntent replaces any alarm set earlier, and RTC_WAKEUP fires at that
                // wall-clock time even while the device sleeps.
                t_AM.set(AlarmManager.RTC_WAKEUP, t_earliest, t_alarmicip);
            }
        }

        // Any values to clear?
        if (!t_cleanupAlarms.isEmpty())
        {
            // Deletions are gathered during the loop and applied here in one commit.
            final SharedPreferences.Editor t_eprefs = t_prefs.edit();
            for (final String t_key : t_cleanupAlarms) {
                t_eprefs.remove(t_key);
            }
            t_eprefs.commit();
        }
        LogVerbose("updateAlarms end, SP entries "+t_prefs.getAll().size());
    }

    /**
     * Builds the same component and category on every call, so the result matches for both cancel
     * and replace. FLAG_ONE_SHOT lets it be sent only once.
     */
    private final static PendingIntent _createAlarmicIntent(final Context a_context)
    {
        final Intent alarmIntent = new Intent(a_context, AlarmReceiver.class);
        alarmIntent.addCategory(ALARM_CATEGORY);
        return PendingIntent.getBroadcast(a_context, 0, alarmIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Reads the counter (default 32), stores counter+1 and returns it, so ids run 33, 34 and so
     * on. Any exception returns 32.
     */
    private final static int _getIncrementalID(Context a_context)
    {
        try
        {
            int t_newID = 32;
            final SharedPreferences notify_prefs = a_context.getSharedPreferences(NOTIFY_COUNTER_STORAGE, SP_MODE);
            t_newID = notify_prefs.getInt("notify_id_counter", t_newID);

            final SharedPreferences.Editor eprefs = notify_prefs.edit();
            eprefs.putInt("notify_id_counter", t_newID+1).commit();

            return t_newID+1;
        } catch (Exception ex)
        {
            return 32;
        }
    }

    // splits a string up into a string array at each '|', dropping whitespace before it and
    // keeping empty trailing fields, so an entry keeps its field count
    public static final String[] explodeString(final String aInput, final char chDelim)
    {
        // Example: "a |b||" gives {"a", "b", "", ""}; the -1 limit keeps the empty trailing
        // fields.
        return aInput.split("[\\s]*\\|", -1);
    }

    /**
     * Puts chDelim between items with none at the end: {"a", "", "c"} gives "a||c". A field that
     * contains '|' comes back as extra fields when split.
     */
    public static final String implodeStrings(final Iterable<String> aInput, final char chDelim)
    {
        StringBuilder t_buffer = new StringBuilder();
        final Iterator<String> t_iter = aInput.iterator();
        while(t_iter.hasNext())
        {
            t_buffer.append(t_iter.next());
            if (t_iter.hasNext())
                t_buffer.append(chDelim);

        }
        return t_buffer.toString();
    }

    /**
     * Falls back to MODE_PRIVATE when the field cannot be read.
     */
    private static final int SP_MODE;

    // use multi-process shared preferences where the platform provides the flag
    static
    {
        int t_mode = Context.MODE_PRIVATE;
        try{
            // Any reflection failure leaves t_mode as MODE_PRIVATE.
            t_mode = Context.class.getField("MODE_MULTI_PROCESS").getInt(null);
        }catch(Exception e){
        }
        SP_MODE = t_mode;
    }

    /**
     * Needs a live GameActivity instance. runOnUiThread runs the task at once when called on the
     * UI thread, and otherwise posts it.
     */
    private static final void _run(final Runnable a_runnable)
    {
        final Activity t_activity = GameActivity.GetInstance();
        t_activity.runOnUiThread(a_runnable);
    }

    /**
     * Runs on the caller's thread with the caller's context, for callers that have no
     * GameActivity; exceptions are logged, not thrown.
     */
    public static void cancelAllScheduledSync(final Context a_context)
    {
        LogVerbose("syncCancelAllScheduled");
        try
        {
            runCancelAllScheduled(a_context);
        }
        catch(Exception ex)
        {
            LogError("error (2): "+ex);
        }
    }

    @Keep
    public static void cancelAllScheduled()
    {
        // Runs later on the UI thread using the application context of the GameActivity instance.
        _run(new Runnable() {
            public void run() {
                LogVerbose("runCancelAllScheduled");
                try
                {
                    runCancelAllScheduled(GameActivity.GetInstance().getApplicationContext());
                }
                catch(Exception ex)
                {
                    LogError("error: " + ex.getMessage());
                }
            }
        });
    }

    /**
     * Clears every pending alarm. updateAlarms then sees an empty store, cancels the system alarm
     * and, because false is passed, removes every visible notification. The issued-id mapping file
     * is left as it is.
     */
    public static void runCancelAllScheduled(final Context a_context)
    {
        if (null != a_context)
        {
            final SharedPreferences t_prefs = a_context.getSharedPreferences(ALARM_STORAGE, SP_MODE);
            t_prefs.edit().clear().commit();

            updateAlarms(a_context, false);
        }
        else
        {
            LogError("runCancelAllScheduled ERROR no Context!");
        }
    }

    @Keep
    public static void cancelScheduledNotification(final String a_name)
    {
        _run(new Runnable() {
            public void run() {
                LogVerbose("cancelScheduledNotification: " + a_name);
                try
                {
                    final Context t_context = GameActivity.GetInstance().getApplicationContext();
                    if (null != t_context)
                    {
                        final SharedPreferences t_prefs = t_context.getSharedPreferences(ALARM_STORAGE, SP_MODE);
                        // A queued alarm takes priority; only if the name is not queued is a shown
                        // notification cancelled through its stored id.
                        if (t_prefs.contains(a_name))
                        {
                            t_prefs.edit().remove(a_name).commit();

                            // done, update the system alarmic
                            updateAlarms(t_context, false);
                        }
                        else
                        {
                            // a_name wasn't in the alarm queue, check if it was an issued notification
                            final SharedPreferences t_prefs_issued = t_context.getSharedPreferences(NOTIFICATION_STORAGE, SP_MODE);
                            if (t_prefs_issued.contains(a_name))
                            {
                                // The default of 0 is not used, because contains() was checked
                                // first.
                                final int t_notifyId = t_prefs_issued.getInt(a_name, 0);
                                LogVerbose("cancelScheduledNotification: " + a_name + " cancel id=" + t_notifyId);
                                LocalNotification.GetNM(t_context).cancel(t_notifyId);
                                t_prefs_issued.edit().remove(a_name).commit();
                            }
                            else
                            {
                                LogVerbose("cancelScheduledNotification: " + a_name + " couldn't match id");
                            }
                        }
                    }
                    else
                    {
                        LogError("cancelScheduledNotification ERROR no Context!");
                    }
                }
                catch(Exception ex)
                {
                    LogError("error (1): "+ex);
                }
            }
        });
    }

    /**
     * aTime is in seconds since the epoch; 90 is stored as 90000 ms. Scheduling an existing name
     * overwrites its entry. A time already past is shown at once by updateAlarms. A null string
     * argument is stored as the text "null".
     */
    @Keep
    public static void scheduleNotification(final String aLang, final String aName, final long aTime, final String aMessage, final String aTitle, final String aAction, final String aChannelId, final String aSound, final int aBadgeIncrement)
    {

        _run(new Runnable() {
            public void run() {
                LogVerbose("scheduleNotification: name="+aName+", msg="+aMessage+", title="+aTitle+", action="+aAction+", channelId="+aChannelId+", sound="+aSound+", bI="+aBadgeIncrement);

                try
                {
                    final long _aTime = aTime*1000L;

                    final Calendar t_cal = Calendar.getInstance();
                    t_cal.setTimeInMillis(_aTime);

                    // store this info for local start later
                    final Context t_context = GameActivity.GetInstance().getApplicationContext();
                    // Always written in the seven-field layout that updateAlarms passes through
                    // unchanged.
                    final String t_storeThis = implodeStrings(Arrays.asList(aMessage, aTitle, aAction, aSound, Long.toString(t_cal.getTimeInMillis()), aLang, aChannelId), ALARM_VALUE_DELIM);
                    final SharedPreferences t_prefs = t_context.getSharedPreferences(ALARM_STORAGE, SP_MODE);
                    t_prefs.edit().putString(aName, t_storeThis).commit();

                    // Signal update to the system
                    updateAlarms(t_context, false);
                }
                catch(Throwable ex) {
                    LogError("scheduleNotification error: " + ex.getMessage());
                }
            }
        });
    }

    public static final void cancelAssetDownloadNotification(final Context a_context)
    {
        final NotificationManager t_manager = GetNM(a_context);
        t_manager.cancel(AssetDownloadNotificationId);
    }

    @Keep
    public static String getNotificationName()
    {
        // Returns "" when the last captured intent had no name extra.
        return NotificationName;
    }

    @Keep
    public static void initNotificationChannels()
    {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            {// Main notification channel
                final ChannelConfig cfg = new ChannelConfig(R.string.main_channel_id, R.string.main_channel_name, R.string.main_channel_description);
                cfg.m_EnableLights = true;
                cfg.m_EnableVibration = true;
                cfg.m_EnableSound = true;
                CreateNotificationChannel(cfg);
            }
            {// Downloads notification channel
                final ChannelConfig cfg = new ChannelConfig(R.string.downloads_channel_id, R.string.downloads_channel_name, R.string.downloads_channel_description);
                // The downloads channel keeps lights, vibration and sound off, and uses low
                // importance.
                cfg.m_Importance = NotificationManager.IMPORTANCE_LOW;
                CreateNotificationChannel(cfg);
            }
            {// Event category notification channel
                final ChannelConfig cfg = new ChannelConfig(R.string.event_channel_id, R.string.event_channel_name, R.string.event_channel_description);
                cfg.m_EnableLights = true;
                cfg.m_EnableVibration = true;
                cfg.m_EnableSound = true;
                CreateNotificationChannel(cfg);
            }
            {// Action category notification channel
                final ChannelConfig cfg = new ChannelConfig(R.string.action_channel_id, R.string.action_channel_name, R.string.action_channel_description);
                cfg.m_EnableLights = true;
                cfg.m_EnableVibration = true;
                cfg.m_EnableSound = true;
                CreateNotificationChannel(cfg);
            }
            {// Construction category notification channel
                final ChannelConfig cfg = new ChannelConfig(R.string.construction_channel_id, R.string.construction_channel_name, R.string.construction_channel_description);
                cfg.m_EnableLights = true;
                cfg.m_EnableVibration = true;
                cfg.m_EnableSound = true;
                CreateNotificationChannel(cfg);
            }
        }
    }

    /**
     * Defaults to default importance with lights, vibration and sound off. The constructor
     * resolves all three strings through the GameActivity instance.
     */
    public final static class ChannelConfig
    {
        public String m_Id = "";
        public String m_Name = "";
        public String m_Desc = "";
        public int m_Importance = NotificationManager.IMPORTANCE_DEFAULT;
        public boolean m_EnableLights = false;
        public boolean m_EnableVibration = false;
        public boolean m_EnableSound = false;

        public ChannelConfig(final int aIdResource, final int aNameResource, final int aDescResource)
        {
            m_Id = GameActivity.GetInstance().getResources().getString(aIdResource);
            m_Name = GameActivity.GetInstance().getResources().getString(aNameResource);
            m_Desc = GameActivity.GetInstance().getResources().getString(aDescResource);
        }
    }

    /**
     * Does nothing below API 26 or for a null config; settings are copied from aConfig onto a new
     * NotificationChannel.
     */
    public static void CreateNotificationChannel(final ChannelConfig aConfig)
    {
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) return;
        if (aConfig == null) return;

        final NotificationManager t_manager = (NotificationManager) GameActivity.GetInstance().
                getSystemService( Context.NOTIFICATION_SERVICE );

        if ( t_manager != null )
        {
            final NotificationChannel t_channel = new NotificationChannel(aConfig.m_Id, aConfig.m_Name, aConfig.m_Importance);
            t_channel.setDescription(aConfig.m_Desc);
            t_channel.enableLights(aConfig.m_EnableLights);
            // The light colour is set only when lights are on.
            if (aConfig.m_EnableLights) t_channel.setLightColor(Color.argb(255, 63, 174, 42));
            t_channel.enableVibration(aConfig.m_EnableVibration);
            // Resource URI of res/raw/snusnu under this app's package, played with notification usage.
            if (aConfig.m_EnableSound) t_channel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + GameActivity.GetInstance().getPackageName() + "/raw/" + "snusnu"),
                    new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());

            t_manager.createNotificationChannel(t_channel);

            LogInfo("CreateNotificationChannel: Created channel " + aConfig.m_Name + " : " + aConfig.m_Desc);
        }
        else
        {
            LogError("CreateNotificationChannel: Cannot find NotificationManager");
        }
    }

    public static final boolean LN_LOGGING = true;
    private static final String TAG = "LN JAVA";
}
