/*
 * Wraps another advertising through AdvertisingProxy and holds back each ad type for its
 * configured number of seconds after a given start time. isSuppressed compares the wall clock with
 * that start plus the rule. isLoaded and show consult it. setAdvertisingListener keeps its own
 * copy of the listener so a refused show can still be reported.
 */
package csdk.gluads.impl;

import android.app.Activity;

import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds an ad type back for a while after the ads were initialized, as the config's
 * "suppressionRules" say in seconds ({"interstitial": 60}): until then isLoaded is false and a
 * show gets showStarted with an error.
 */
public class SuppressionRulesProxy extends AdvertisingProxy {
    private final Map<String, Object> mRules;
    private final long mInitializationTimestamp;
    /**
     * Starts as the null listener, so a suppressed show before any listener is set goes nowhere
     * instead of failing on null.
     */
    private final AtomicReference<IAdvertisingListener> mListener = new AtomicReference<IAdvertisingListener>(NullAdvertisingListener.INSTANCE);

    public SuppressionRulesProxy(Callable<Activity> activityGetter, Map<String, Object> config, long initializationTimestamp) {
        mRules = ConfigUtil.getMap(ConfigUtil.configSdk(config), "suppressionRules");
        // This is in milliseconds, compared against System.currentTimeMillis.
        mInitializationTimestamp = initializationTimestamp;
    }

    private boolean isSuppressed(String adType) {
        // A type without a rule reads 0 seconds, so it is suppressed only while the clock is still
        // before the timestamp itself.
        double seconds = ConfigUtil.getDouble(mRules, adType, 0);
        // Example: a timestamp of 1,000,000 ms with a rule of 1.5 s suppresses until 1,001,500 ms.
        // The cast drops any fraction of a millisecond.
        return System.currentTimeMillis() < mInitializationTimestamp + (long) (seconds * 1000);
    }

    @Override
    public boolean isLoaded(String adType, String placement, Map<String, Object> extras) {
        return !isSuppressed(adType) && super.isLoaded(adType, placement, extras);
    }

    @Override
    public void show(String adType, String placement, Map<String, Object> extras) {
        if (isSuppressed(adType)) {
            mListener.get().onPlacementEvent(new PlacementEvent(adType, placement, "showStarted",
                    new IllegalStateException("Suppressed after initialization."), Common.<String, Object>createMap()));
        } else {
            super.show(adType, placement, extras);
        }
    }

    @Override
    public void setAdvertisingListener(IAdvertisingListener listener) {
        // Null becomes the null listener here, while the wrapped advertising still receives the
        // value as given.
        mListener.set(listener == null ? NullAdvertisingListener.INSTANCE : listener);
        super.setAdvertisingListener(listener);
    }
}
