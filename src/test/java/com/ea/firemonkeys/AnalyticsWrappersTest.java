/*
 * Robolectric test that starts the game activity with a view-intent deep link, then drives the
 * Crashlytics, Firebase and Singular wrappers. It checks the calls they made by reading back the
 * log messages recorded under each service's tag. It also checks through EngineLog that the deep
 * link and its passthrough value reached the engine.
 */
package com.ea.firemonkeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.ea.firemonkeys.crashlytics.CrashlyticsWrapper;
import com.ea.firemonkeys.firebase.FirebaseWrapper;
import com.ea.firemonkeys.singular.SingularWrapper;
import com.ea.games.simsfreeplay.EngineLog;
import com.ea.games.simsfreeplay.GameActivity;
import com.ea.games.simsfreeplay.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsWrappersTest
{
    /**
     * Collects, in order, the messages logged under one tag through ShadowLog.
     */
    private static List<String> logged(String tag)
    {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    @Test
    public void wrappersReachTheServicesAndALaunchLinkReachesTheEngine() throws Exception
    {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("sims://open/store?passthrough=gift42"));
        GameActivity activity = StartedApp.start(launch).get();
        // Cleared after start-up so the checks below see only what the wrappers send.
        EngineLog.clear();

        CrashlyticsWrapper.Init();
        CrashlyticsWrapper.SendLog("boot done");
        CrashlyticsWrapper.SetKey("town", "Sunset");
        CrashlyticsWrapper.SetUserIdentifier("user-7");
        // The Crashlytics calls are expected in the order they were made, with Init first enabling
        // collection.
        assertEquals(List.of("setCrashlyticsCollectionEnabled true", "log boot done", "setCustomKey town=Sunset",
                "setUserId user-7"), logged("FirebaseCrashlytics"));

        FirebaseWrapper.Init(activity);
        FirebaseWrapper.EnableAnalytics(true);
        // Init is expected to log collection disabled before EnableAnalytics turns it on.
        assertEquals(List.of("setAnalyticsCollectionEnabled false", "setAnalyticsCollectionEnabled true"),
                logged("FirebaseAnalytics"));

        SingularWrapper.Init(activity);
        // The engine is expected to hear the full URI, its passthrough value and false.
        assertTrue(EngineLog.has("SingularWrapper.HandleSingularDeepLink(sims://open/store?passthrough=gift42, gift42, false)"));

        SingularWrapper.EnableEvents(false);
        SingularWrapper.EnableEvents(true);
        SingularWrapper.SetCustomUserId("user-7");
        SingularWrapper.LimitDataSharing(true);
        SingularWrapper.LogEvent("level_up");
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("level", "3");
        SingularWrapper.LogEventParams("quest", attributes);
        SingularWrapper.SendIAPEvent("simoleons_pack", 4.99);
        // subList(1, 9) skips the first Singular message, logged before these calls, and takes
        // exactly the eight that follow. Disabling and then re-enabling events is expected to log
        // three of them.
        assertEquals(List.of("stopAllTracking", "trackingOptIn", "resumeAllTracking", "setCustomUserId user-7",
                "limitDataSharing true", "event level_up", "eventJSON quest {\"level\":\"3\"}",
                "revenue simoleons_pack 4.99"), logged("Singular").subList(1, 9));
    }
}
