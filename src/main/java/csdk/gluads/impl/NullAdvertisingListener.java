/*
 * A shared, stateless listener that ignores every event, used as the non-null default so dispatch
 * code never checks for null.
 */
package csdk.gluads.impl;

import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;

/**
 * The listener used when none is set: events are dropped.
 */
public class NullAdvertisingListener implements IAdvertisingListener {
    public static final NullAdvertisingListener INSTANCE = new NullAdvertisingListener();

    @Override
    public void onPlacementEvent(PlacementEvent event) {
    }
}
