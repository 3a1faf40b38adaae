/*
 * Offer-wall manager that turns a game placement into a Tapjoy placement id, requests its content,
 * and reports load and show results to the current advertising listener as offerWall placement
 * events. Connecting changes arrive through onConnectingChanged, which records the flag and, once
 * connecting ends, re-runs every deferred load. Each requested TJPlacement is kept in mPlacements
 * under the game placement until a request failure or a dismissal removes it. isLoaded and show
 * read from that map, and one PlacementListener per load reports that placement's callbacks.
 */
package csdk.gluads.tapjoy;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import csdk.gluads.IAdvertisingListener;
import csdk.gluads.LoadingScreen;
import csdk.gluads.PlacementEvent;
import csdk.gluads.impl.DummyAdvertising;
import csdk.gluads.impl.NullAdvertisingListener;
import csdk.gluads.util.Common;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The offer wall: loads and shows the Tapjoy placement mapped from the game's placement, or the
 * default one. Loads made while Tapjoy connects wait until connecting ends; the loading screen
 * shows while a placement's content is requested.
 */
public class TapjoyOfferWallManager extends DummyAdvertising implements TapjoyConnectState.Listener {
    private final YLogger mLog = YLoggerFactory.getLogger(getClass());
    /**
     * Never null: a null listener is replaced by NullAdvertisingListener.INSTANCE, so
     * sendPlacementEvent can call it without a check.
     */
    private final AtomicReference<IAdvertisingListener> mListener = new AtomicReference<IAdvertisingListener>(NullAdvertisingListener.INSTANCE);
    private final Map<String, String> mPlacementMapping;
    private final String mDefaultPlacementId;
    private final LoadingScreen mLoadingScreen;
    /** The game's placements and their Tapjoy placements, from load until shown. */
    private final Map<String, TJPlacement> mPlacements = new ConcurrentHashMap<>();
    /**
     * Game placements whose load arrived while connecting. Being a set, repeated loads of one
     * placement during a connect run only once.
     */
    private final Set<String> mWaitingForConnect = ConcurrentHashMap.newKeySet();
    /**
     * Volatile because it is written by the connect-state callback and read by load.
     */
    private volatile boolean mConnecting;

    public TapjoyOfferWallManager(Callable<Activity> activityGetter, Map<String, String> placementMapping, @Nullable String defaultPlacementId, @Nullable LoadingScreen loadingScreen) {
        mPlacementMapping = placementMapping;
        mDefaultPlacementId = defaultPlacementId;
        mLoadingScreen = loadingScreen;
    }

    @Override
    public void onConnectingChanged(boolean connecting) {
        mConnecting = connecting;
        if (!connecting) {
            // Each placement is removed before it is reloaded, and the concurrent set allows
            // removal during iteration. Because mConnecting is already false, the reload requests
            // content or reports an error instead of waiting again.
            for (String placement : mWaitingForConnect) {
                mWaitingForConnect.remove(placement);
                load("offerWall", placement, null);
            }
        }
    }

    @Override
    public void setAdvertisingListener(@Nullable IAdvertisingListener listener) {
        mListener.set(listener == null ? NullAdvertisingListener.INSTANCE : listener);
    }

    @Override
    public boolean isLoaded(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extras) {
        TJPlacement tjPlacement = mPlacements.get(placement);
        // True only while a TJPlacement is stored for the placement and reports content ready. A
        // placement never loaded, or one whose request failed, is not loaded.
        return tjPlacement != null && tjPlacement.isContentReady();
    }

    @Override
    public void load(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extras) {
        // A public load is allowed one deferral to the UI thread.
        load(placement, true);
    }

    /**
     * Tapjoy's connect begins on the UI thread, where the factory posted it before this manager
     * existed. A load that finds Tapjoy neither connected nor connecting is posted there once, to
     * run after that connect has begun, so it waits for it like a load made while connecting.
     */
    private void load(final String placement, boolean retryOnUIThread) {
        // A mapped placement uses its mapped id even when that id is null; only unmapped
        // placements use the default. Example: with mapping {store: "pid1"} and default "pid0",
        // store gives pid1 and quest gives pid0.
        String placementId = mPlacementMapping.containsKey(placement) ? mPlacementMapping.get(placement) : mDefaultPlacementId;
        if (placementId == null) {
            // Reported as a failed load rather than thrown, so the caller hears of it the same way
            // as other load failures.
            sendPlacementEvent(placement, "loadFinished", new IllegalArgumentException("No Tapjoy placement for " + placement + "."));
        } else if (mConnecting) {
            // Held until onConnectingChanged(false) replays it.
            mWaitingForConnect.add(placement);
        } else if (!Tapjoy.isConnected() && retryOnUIThread) {
            // Posted rather than run inline, even on the UI thread, so it runs after the messages
            // already queued there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Passing false keeps the second attempt from posting again: it waits,
                    // requests content, or reports the error below.
                    load(placement, false);
                }
            });
        } else if (!Tapjoy.isConnected()) {
            sendPlacementEvent(placement, "loadFinished", new IllegalStateException("Tapjoy SDK is not initialized."));
        } else {
            // Hidden again by onContentReady or onRequestFailure.
            setLoadingScreenShown(true);
            TJPlacement tjPlacement = Tapjoy.getPlacement(placementId, new PlacementListener(placement));
            // Stored before requestContent so the entry exists when a callback reads or removes
            // it. A second load of the same placement replaces the earlier TJPlacement.
            mPlacements.put(placement, tjPlacement);
            tjPlacement.requestContent();
        }
    }

    @Override
    public void show(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extras) {
        if (!isLoaded(adType, placement, extras)) {
            // Reported as a failed show start, not thrown.
            sendPlacementEvent(placement, "showStarted", new IllegalStateException("Not ready"));
        } else {
            // isLoaded has just confirmed the entry. Showing and dismissal then arrive as
            // showStarted and showFinished through PlacementListener.
            mPlacements.get(placement).showContent();
        }
    }

    private void setLoadingScreenShown(boolean shown) {
        // With no loading screen configured there is nothing to show or hide.
        if (mLoadingScreen == null) {
            return;
        }
        if (shown) {
            mLoadingScreen.show();
        } else {
            mLoadingScreen.hide();
        }
    }

    private void sendPlacementEvent(String placement, String status, Throwable error) {
        if (error != null) {
            // Example line through YLogger: "TapjoyOfferWallManager offerWall.loadFinished n store
            // l tapjoy error java.lang.IllegalStateException: ...".
            mLog.e("offerWall." + status, "n", placement, "l", "tapjoy", "error", error);
        } else {
            mLog.d("offerWall." + status, "n", placement, "l", "tapjoy");
        }
        Map<String, Object> extra = Common.createMap();
        extra.put("network", "tapjoy");
        // Each event gets a fresh map with network "tapjoy"; the status is loadFinished,
        // showStarted or showFinished, and error is set only on failure.
        mListener.get().onPlacementEvent(new PlacementEvent("offerWall", placement, status, error, extra));
    }

    /**
     * One game placement's callbacks.
     */
    private class PlacementListener implements TJPlacementListener {
        /**
         * The game placement this listener reports under, since the callbacks only receive the
         * TJPlacement.
         */
        private final String mPlacement;

        PlacementListener(String placement) {
            mPlacement = placement;
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {
            setLoadingScreenShown(false);
            // Removed so isLoaded turns false and a later load starts over.
            mPlacements.remove(mPlacement);
            sendPlacementEvent(mPlacement, "loadFinished", new IllegalStateException("Failed to load offer wall: " + error.message));
        }

        @Override
        public void onContentReady(TJPlacement placement) {
            setLoadingScreenShown(false);
            // The entry stays in mPlacements, so isLoaded now reports true.
            sendPlacementEvent(mPlacement, "loadFinished", null);
        }

        @Override
        public void onContentShow(TJPlacement placement) {
            sendPlacementEvent(mPlacement, "showStarted", null);
        }

        @Override
        public void onContentDismiss(TJPlacement placement) {
            // Removed after dismissal, so isLoaded is false again and the next show needs a new
            // load.
            mPlacements.remove(mPlacement);
            sendPlacementEvent(mPlacement, "showFinished", null);
        }
    }
}
