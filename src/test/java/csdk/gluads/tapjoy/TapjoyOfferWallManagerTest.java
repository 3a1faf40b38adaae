/*
 * Robolectric tests of the Tapjoy offer wall and of the anzu and bidStack native ads, built with
 * Events.start from configs made by json. The last test drives a TapjoyOfferWallManager directly
 * through a TapjoyConnectState. buildError catches what the factory's worker throws for a bad
 * config. Tapjoy's connected state is static and is checked with Tapjoy.isConnected.
 */
package csdk.gluads.tapjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.Tapjoy;

import csdk.gluads.GluAdsFactory;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.max.Events;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TapjoyOfferWallManagerTest {
    @Test
    public void tapjoyConnectsThenTheOfferWallAndAnAnzuNativeAdLoadAndShow() {
        Events run = Events.start(json("'components': {'offerWall': 'tapjoy', 'nativeAd': 'anzu'}, 'tapjoy.sdkKey': 'key',"
                + " 'tapjoy.offerWallPlacementMapping': {'*': 'tjDefault', 'store': 'tjStore'}, 'anzu.appKey': 'app'"));
        Events.idle();
        assertTrue(Tapjoy.isConnected());

        run.ads.load("offerWall", "store", null);
        // Loading the offer wall shows a dialog at once, and idling the main looper closes it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Events.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertLoadsAndShows(run, "offerWall", "store");
        assertLoadsAndShows(run, "nativeAd", "billboard");

        // This five-flag status reaches Tapjoy's privacy policy as user consent "0", US privacy
        // "1YYY" and below consent age true.
        run.ads.internal_updatePrivacyStatus(new PrivacyStatus(true, false, true, true, true));
        TJPrivacyPolicy policy = Tapjoy.getPrivacyPolicy();
        assertEquals("0", policy.getUserConsent());
        assertEquals("1YYY", policy.getUSPrivacy());
        assertTrue(policy.getBelowConsentAge());
    }

    @Test
    public void aLoadMadeBeforeTapjoysConnectBeginsWaitsForIt() {
        Tapjoy.connect(null, "", null, new TJConnectListener() { // leaves Tapjoy unconnected
            @Override
            public void onConnectFailure() {
            }

            @Override
            public void onConnectSuccess() {
            }
        });
        Events.idle();
        Events run = Events.start(json("'components': {'offerWall': 'tapjoy'}, 'tapjoy.sdkKey': 'key', 'tapjoy.offerWallPlacementMapping': {'*': 'tjDefault'}"));
        // This load is made while Tapjoy is not connected; after one idle, Tapjoy is connected and
        // the load succeeds.
        run.ads.load("offerWall", "store", null);
        Events.idle();
        assertTrue(Tapjoy.isConnected());
        assertNull(run.last("offerWall", "store", "loadFinished").error);
    }

    @Test
    public void aBidStackNativeAdLoadsAndShows() {
        Events run = Events.start(json("'components': {'nativeAd': 'bidStack'}, 'bidStack.apiKey': 'key'"));
        assertLoadsAndShows(run, "nativeAd", "billboard");
    }

    @Test
    public void anOfferWallWithoutMappingOrOfAnUnknownVendorStopsTheBuild() {
        // Without a Tapjoy placement mapping, or with an unknown vendor, the worker throws, and
        // these are its messages.
        assertEquals("Tapjoy does not have offer wall placement mapping.", buildError("'components': {'offerWall': 'tapjoy'}"));
        assertEquals("Unsupported offerWall type: foo.", buildError("'components': {'interstitial': 'max', 'offerWall': 'foo'}"));
    }

    @Test
    public void loadsWaitWhileTapjoyConnectsAndUnmappedPlacementsFail() {
        Events events = new Events();
        // Only store is mapped, to tjStore.
        TapjoyOfferWallManager manager = new TapjoyOfferWallManager(null, Collections.singletonMap("store", "tjStore"), null, null);
        manager.setAdvertisingListener(events);
        TapjoyConnectState state = new TapjoyConnectState();
        state.setListener(manager);
        // With the manager as the state's listener, set(true) puts it into the connecting phase
        // that the test name describes; set(false) in the success callback ends that phase.
        state.set(true);
        manager.load("offerWall", "other", null);
        // An unmapped placement fails at once, even while connecting.
        assertEquals("No Tapjoy placement for other.", events.last("offerWall", "other", "loadFinished").error.getMessage());
        manager.load("offerWall", "store", null);
        Tapjoy.connect(null, "key", null, new TJConnectListener() {
            @Override
            public void onConnectFailure() {
            }

            @Override
            public void onConnectSuccess() {
                state.set(false);
            }
        });
        // So far the list holds only that failure: the store load waits until the connect callback
        // has run during idle.
        assertEquals(1, events.list.size());
        Events.idle();
        assertNull(events.last("offerWall", "store", "loadFinished").error);
    }

    private static void assertLoadsAndShows(Events run, String adType, String placement) {
        run.ads.load(adType, placement, null);
        Events.idle();
        assertNull(run.last(adType, placement, "loadFinished").error);
        run.ads.show(adType, placement, null);
        Events.idle();
        assertNull(run.last(adType, placement, "showStarted").error);
        assertNull(run.last(adType, placement, "showFinished").error);
    }

    /** The config with the given csdk.gluAds entries, taken as it stands rather than from the bus. */
    private static String json(String gluAds) {
        return ("{'csdk.gluAds': {'disabled': {'configUpdate': true}, " + gluAds + "}}").replace('\'', '"');
    }

    /** What the factory's worker threw while building the ads from the config. */
    private static String buildError(String gluAds) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Throwable> error = new AtomicReference<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> error.set(e));
        try {
            new GluAdsFactory().createAdvertising(() -> activity, json(gluAds), null);
            // The loop polls for up to 10 seconds, yielding between checks.
            for (long end = System.currentTimeMillis() + 10000; error.get() == null; Thread.yield()) {
                if (System.currentTimeMillis() > end) {
                    fail("the build did not fail");
                }
            }
            // The message of the first throwable caught is returned.
            return error.get().getMessage();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
