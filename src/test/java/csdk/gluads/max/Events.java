/*
 * Shared by the MAX and Tapjoy tests: start builds the ads on the started app and waits until they
 * answer, the listener adds every event to list, and last picks the newest matching event. list is
 * copy-on-write, so an event added from another thread while a test iterates does not cause a
 * ConcurrentModificationException.
 */
package csdk.gluads.max;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ea.games.simsfreeplay.GameActivity;
import com.ea.games.simsfreeplay.StartedApp;

import csdk.gluads.GluAdsFactory;
import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records placement events; start has GluAdsFactory build the ads on the started app. */
public class Events implements IAdvertisingListener {
    public final List<PlacementEvent> list = new CopyOnWriteArrayList<>();
    public IAdvertising ads;

    /** The ads built from the config, once the factory's worker has put the handlers in place. */
    public static Events start(String json) {
        final GameActivity activity = StartedApp.start();
        Events events = new Events();
        events.ads = new GluAdsFactory().createAdvertising(() -> activity, json, null);
        events.ads.setAdvertisingListener(events);
        // A type without a handler is answered by the built ads, after the calls queued before.
        events.ads.load("banner", "built", null);
        // The loop yields until the banner loadFinished event appears, and fails after 10 seconds.
        // Its error is not checked, because any answer shows that the build is done.
        for (long end = System.currentTimeMillis() + 10000; events.last("banner", "built", "loadFinished") == null; ) {
            if (System.currentTimeMillis() > end) {
                fail("the ads were not built");
            }
            Thread.yield();
        }
        return events;
    }

    /** Runs what the SDKs and the factory posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void onPlacementEvent(PlacementEvent event) {
        list.add(event);
    }

    /** The latest event of the placement with the status, or null. */
    public PlacementEvent last(String adType, String placement, String status) {
        PlacementEvent found = null;
        // The whole list is scanned and the last match kept, so the newest event wins; null means
        // no match.
        for (PlacementEvent e : list) {
            if (e.adType.equals(adType) && e.placement.equals(placement) && e.status.equals(status)) {
                found = e;
            }
        }
        return found;
    }
}
