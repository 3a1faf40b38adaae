/*
 * Routes IAdvertising calls to per-ad-type handlers held in a map that is replaced as a whole.
 * Calls naming an ad type look up their handler; if there is none, the call does nothing or sends
 * a "No handler" error event. All other calls loop over every handler. setComponentHandlers wires
 * each handler to one dispatcher, which passes each placement event first to the app listener and
 * then to the internal listener from initialize. The privacy status is kept under a lock, so
 * callbacks added late still receive the current one.
 */
package csdk.gluads.impl;

import android.content.Context;
import android.content.Intent;

import csdk.gluads.GluAdsNativeBridge;
import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.util.Common;
import csdk.gluads.util.IAction1;
import csdk.gluads.util.broadcastmanager.IBroadcastManger;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The ads behind the proxies: calls that name an ad type go to that type's handler, the others to
 * every handler. The handlers' placement events go to the app's listener and then to the internal
 * one given to initialize. Each SDK's privacy stage is broadcast, and its privacy callback hears
 * the privacy status.
 */
public class AdvertisingImpl implements IAdvertising {
    public static final String ACTION_PRIVACY_STAGE = "csdk.gluads.PRIVACY_STAGE";

    private final YLogger mLog = YLoggerFactory.getLogger(getClass());
    private final IBroadcastManger mBroadcastManager;
    /**
     * Replaced as a whole and never changed in place, so readers see either the old map or the new
     * one. It is empty before setComponentHandlers and after destroy, when every call finds no
     * handler.
     */
    private volatile Map<String, IAdvertising> mHandlers = Collections.emptyMap();
    /**
     * Never null, because setAdvertisingListener substitutes the null listener for null, so
     * dispatch needs no checks.
     */
    private final AtomicReference<IAdvertisingListener> mListener = new AtomicReference<IAdvertisingListener>(NullAdvertisingListener.INSTANCE);
    private volatile IAdvertisingListener mInternalListener = NullAdvertisingListener.INSTANCE;
    private volatile Runnable mOnDestroy;
    /**
     * Holds one callback per SDK name, and a second add for the same name replaces the first.
     * Locking this map also guards mPrivacyStatus.
     */
    private final Map<String, IAction1<PrivacyStatus>> mPrivacyCallbacks = new HashMap<>();
    /**
     * Null until the first privacy update; read and written only under the mPrivacyCallbacks lock.
     */
    private PrivacyStatus mPrivacyStatus;

    public AdvertisingImpl(IBroadcastManger broadcastManager, Context context) {
        mBroadcastManager = broadcastManager;
    }

    public void setComponentHandlers(Map<String, IAdvertising> handlers) {
        // Copied, so later changes to the caller's map don't change routing.
        mHandlers = new HashMap<>(handlers);
        // The dispatcher reads both listener fields on every event, so listeners set after wiring
        // still take effect.
        IAdvertisingListener dispatch = new IAdvertisingListener() {
            @Override
            public void onPlacementEvent(PlacementEvent event) {
                mListener.get().onPlacementEvent(event);
                mInternalListener.onPlacementEvent(event);
            }
        };
        for (IAdvertising handler : handlers.values()) {
            handler.setAdvertisingListener(dispatch);
        }
    }

    /**
     * Runs onInit now and keeps onDestroy for destroy.
     */
    public void initialize(Runnable onInit, Runnable onDestroy, IAdvertisingListener internalListener) {
        mInternalListener = internalListener;
        mOnDestroy = onDestroy;
        // Both fields are set before onInit runs, so events raised during it already reach the
        // internal listener.
        onInit.run();
    }

    public void updatePrivacyStage(String sdk, String stage) {
        // Sends the stage as a broadcast intent with "sdk" and "stage" extras.
        mBroadcastManager.sendBroadcast(new Intent(ACTION_PRIVACY_STAGE).putExtra("sdk", sdk).putExtra("stage", stage));
    }

    /**
     * The callback hears the privacy status known now, if any, and every later one.
     */
    public void addPrivacyCallback(String sdk, IAction1<PrivacyStatus> callback) {
        PrivacyStatus status;
        // The callback is registered and the status read under one lock. A concurrent update is
        // therefore either seen here or delivered by internal_updatePrivacyStatus, never missed.
        // The callback itself runs outside the lock.
        synchronized (mPrivacyCallbacks) {
            mPrivacyCallbacks.put(sdk, callback);
            status = mPrivacyStatus;
        }
        if (status != null) {
            applyPrivacy(sdk, callback, status);
        }
    }

    private void applyPrivacy(String sdk, IAction1<PrivacyStatus> callback, PrivacyStatus status) {
        callback.apply(status);
        // Each status a callback receives is followed by an "applied" privacy-stage broadcast for
        // that SDK.
        updatePrivacyStage(sdk, "applied");
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus status) {
        Map<String, IAction1<PrivacyStatus>> callbacks;
        synchronized (mPrivacyCallbacks) {
            mPrivacyStatus = status;
            // Callbacks are copied under the lock and called after it, so the lock isn't held
            // while SDK code runs.
            callbacks = new HashMap<>(mPrivacyCallbacks);
        }
        for (Map.Entry<String, IAction1<PrivacyStatus>> e : callbacks.entrySet()) {
            applyPrivacy(e.getKey(), e.getValue(), status);
        }
        // Handlers receive the status only after all privacy callbacks have run.
        for (IAdvertising handler : handlers()) {
            handler.internal_updatePrivacyStatus(status);
        }
    }

    private Collection<IAdvertising> handlers() {
        return mHandlers.values();
    }

    private IAdvertising handler(String call, String adType, String placement) {
        // When call tracking is on, each routed call is logged with its ad type and placement.
        if (GluAdsNativeBridge.isCallTracking()) {
            mLog.d("CALL", call, "t", adType, "n", placement);
        }
        // An unknown or null ad type gives null, since HashMap accepts a null key in get.
        return mHandlers.get(adType);
    }

    private void sendNoHandler(String adType, String placement, String status) {
        // Goes only to the app listener, not the internal one, with a fresh empty extra map.
        mListener.get().onPlacementEvent(new PlacementEvent(adType, placement, status,
                new IllegalStateException("No handler for " + adType + "."), Common.<String, Object>createMap()));
    }

    @Override
    public void destroy() {
        for (IAdvertising handler : handlers()) {
            handler.destroy();
        }
        // Emptying the map makes every later call find no handler.
        mHandlers = Collections.emptyMap();
        // The field is read and cleared before running, so a second destroy doesn't run onDestroy
        // again.
        Runnable onDestroy = mOnDestroy;
        mOnDestroy = null;
        if (onDestroy != null) {
            onDestroy.run();
        }
    }

    @Override
    public boolean isLoaded(String adType, String placement, Map<String, Object> extras) {
        IAdvertising handler = handler("isLoaded", adType, placement);
        // False when no handler exists, so isLoaded on an unknown type doesn't fail.
        return handler != null && handler.isLoaded(adType, placement, extras);
    }

    @Override
    public void load(String adType, String placement, Map<String, Object> extras) {
        IAdvertising handler = handler("load", adType, placement);
        if (handler == null) {
            // A missing handler still answers with a failed event carrying the status the caller
            // waits for: loadFinished here, showStarted for show.
            sendNoHandler(adType, placement, "loadFinished");
        } else {
            handler.load(adType, placement, extras);
        }
    }

    @Override
    public void discard(String adType, String placement, Map<String, Object> extras) {
        IAdvertising handler = handler("discard", adType, placement);
        // With no handler, discard, impression and click are dropped without any event.
        if (handler != null) {
            handler.discard(adType, placement, extras);
        }
    }

    @Override
    public void show(String adType, String placement, Map<String, Object> extras) {
        IAdvertising handler = handler("show", adType, placement);
        if (handler == null) {
            sendNoHandler(adType, placement, "showStarted");
        } else {
            handler.show(adType, placement, extras);
        }
    }

    @Override
    public Reward getReward(String adType, String placement) {
        IAdvertising handler = handler("getReward", adType, placement);
        // Null when no handler matches, as well as when the handler has no reward.
        return handler == null ? null : handler.getReward(adType, placement);
    }

    @Override
    public void onAdvertisementImpression(String adType, String placement, Map<String, Object> extras) {
        IAdvertising handler = handler("onAdvertisementImpression", adType, placement);
        if (handler != null) {
            handler.onAdvertisementImpression(adType, placement, extras);
        }
    }

    @Override
    public void onAdvertisementClick(String adType, String placement, Map<String, Object> extras) {
        IAdvertising handler = handler("onAdvertisementClick", adType, placement);
        if (handler != null) {
            handler.onAdvertisementClick(adType, placement, extras);
        }
    }

    @Override
    public void internal_updateCrossPromotion(String type, Map<String, Object> jsonData, Map<String, Object> extras) {
        // Routed by the type argument alone, with no placement to log.
        IAdvertising handler = handler("internal_updateCrossPromotion", type, null);
        if (handler != null) {
            handler.internal_updateCrossPromotion(type, jsonData, extras);
        }
    }

    @Override
    public void setAdvertisingListener(IAdvertisingListener listener) {
        mListener.set(listener == null ? NullAdvertisingListener.INSTANCE : listener);
    }

    @Override
    public void setUserIdentifier(String customIdentifier, Map<String, Object> extras) {
        // Calls that name no ad type go to every handler in the map's iteration order, which
        // HashMap doesn't fix.
        for (IAdvertising handler : handlers()) {
            handler.setUserIdentifier(customIdentifier, extras);
        }
    }

    @Override
    public void setCustomProperties(Map<String, Object> customProperties) {
        for (IAdvertising handler : handlers()) {
            handler.setCustomProperties(customProperties);
        }
    }

    @Override
    public void onResume() {
        for (IAdvertising handler : handlers()) {
            handler.onResume();
        }
    }

    @Override
    public void onPause() {
        for (IAdvertising handler : handlers()) {
            handler.onPause();
        }
    }

    @Override
    public void internal_setGemsData(String data, Map<String, Object> extras) {
        for (IAdvertising handler : handlers()) {
            handler.internal_setGemsData(data, extras);
        }
    }

    @Override
    public void internal_onNewSession() {
        for (IAdvertising handler : handlers()) {
            handler.internal_onNewSession();
        }
    }

    @Override
    public void internal_updateAdsFrequency(Map<String, Object> frequencies) {
        for (IAdvertising handler : handlers()) {
            handler.internal_updateAdsFrequency(frequencies);
        }
    }

    @Override
    public void internal_updateRewardList(Map<String, Object> rewards) {
        for (IAdvertising handler : handlers()) {
            handler.internal_updateRewardList(rewards);
        }
    }
}
