/*
 * Shared setup for ad tests. Each test starts the app with the shared event bus disconnected,
 * builds advertising through GluAdsFactory from JSON and a privacy map, and destroys it
 * afterwards. Placement events are collected through the listener, and awaitDelegate waits until
 * the queued front has its built delegate.
 */
package csdk.gluads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ea.games.simsfreeplay.GameActivity;
import com.ea.games.simsfreeplay.StartedApp;

import csdk.gluads.eventbus.GluEventBus;
import csdk.gluads.impl.QueuingAdvertising;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Builds the ads with GluAdsFactory on the started app, records their placement events and destroys them after each test. */
public abstract class AdsFromFactory {
    /**
     * Synchronized because the listener may add events while a test copies the list.
     */
    protected final List<PlacementEvent> events = Collections.synchronizedList(new ArrayList<PlacementEvent>());
    protected GameActivity activity;
    protected IAdvertising ads;

    @Before
    public void setUp() {
        activity = StartedApp.start();
        // Disconnected by default, so calls don't wait for config over the bus unless a test
        // connects it.
        GluEventBus.SHARED.setConnected(false);
    }

    @After
    public void tearDown() {
        if (ads != null) {
            // Only the last created ads are destroyed here; a test that creates two must destroy
            // the first itself.
            ads.destroy();
        }
    }

    protected void createAds(String json, Map<String, Object> privacyConfig) {
        // The activity is passed as a supplier, which the factory reads when it needs the
        // activity.
        ads = new GluAdsFactory().createAdvertising(() -> activity, json, privacyConfig);
        ads.setAdvertisingListener(events::add);
    }

    /** The ads' delegate, once the factory's worker has built it. */
    protected IAdvertising awaitDelegate() throws Exception {
        // Assumes the factory returns a QueuingAdvertising, whose private delegate stays null
        // until it is built.
        Field field = QueuingAdvertising.class.getDeclaredField("mDelegate");
        field.setAccessible(true);
        for (long end = System.currentTimeMillis() + 5000; field.get(ads) == null; Thread.sleep(10)) {
            assertTrue("no delegate", System.currentTimeMillis() < end);
            // Idling lets the main-thread part of the build run; the loop fails after 5 s.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (IAdvertising) field.get(ads);
    }
}
