/*
 * Base class for in-game ad networks. The static startSdk reads the network's key from the SDK
 * config, registers a privacy callback that passes consent to the SDK, and starts the SDK; an
 * instance then serves the game's nativeAd calls. load and show resolve the placement to an ad
 * unit and ask the subclass's isReady. They then either report a result at once or call the
 * subclass's loadAd or showAd, whose listeners report back through sendPlacementEvent.
 */
package csdk.gluads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import csdk.gluads.impl.AdvertisingImpl;
import csdk.gluads.impl.DummyAdvertising;
import csdk.gluads.impl.NullAdvertisingListener;
import csdk.gluads.util.AdvertisingUtil;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.IAction1;
import csdk.gluads.util.IAction2;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;
import csdk.gluads.util.log.YLoggers;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The nativeAd handler of an in-game ads SDK: loads and shows the SDK's ad unit mapped from the
 * game's placement, else the "*" one, else the one named as the placement, and reports
 * loadFinished, showStarted and showFinished. Subclasses make the SDK calls.
 */
public abstract class NativeAdManager extends DummyAdvertising {
    /**
     * Named after the concrete subclass, so each network's anonymous subclass logs under its own
     * class.
     */
    private final YLogger mLog = YLoggerFactory.getLogger(getClass());
    /**
     * Never null, so sendPlacementEvent calls it without a check. AtomicReference makes a listener
     * set on one thread visible to SDK callbacks on another.
     */
    private final AtomicReference<IAdvertisingListener> mListener = new AtomicReference<IAdvertisingListener>(NullAdvertisingListener.INSTANCE);
    private final String mNetwork;
    private final Map<String, String> mPlacementMapping;

    protected NativeAdManager(String network, @Nullable Map<String, Object> placementMapping) {
        mNetwork = network;
        mPlacementMapping = Common.mapSSFromConfig(placementMapping);
    }

    /**
     * Starts the network's SDK with the key under keyName in the config; a missing key leaves it
     * disabled. The SDK is given consent unless GDPR applies and the user has not consented.
     */
    protected static void startSdk(
            YLogger log,
            Callable<Activity> activityGetter,
            Map<String, Object> config,
            String network,
            String keyName,
            @Nullable PrivacyStatus privacyStatus,
            AdvertisingImpl impl,
            final IAction1<Boolean> setConsent,
            IAction2<Context, String> start) {
        // Fetched first because both the disabled path and the enabled path broadcast privacy info
        // with the activity.
        Activity activity = Common.call(activityGetter);
        String key = ConfigUtil.getString(ConfigUtil.configSdk(config), keyName);
        if (TextUtils.isEmpty(key)) {
            // The network is logged as disabled, its privacy state is broadcast as "disabled", and
            // the SDK is never started.
            YLoggers.sdkConfiguration(log, network, "l", "gluAds", "enabled", Boolean.FALSE, "v", keyName + " is null or empty");
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, network, "disabled", null, impl);
            return;
        }
        // The privacy callback is registered before the SDK starts; privacyStatus may be null
        // here.
        AdvertisingUtil.addPrivacyCallbackAndBroadcast(activity, network, privacyStatus, new IAction1<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus status) {
                // For example, gdprApplies true with hasConsent false gives setConsent(false);
                // gdprApplies false gives true whatever hasConsent holds.
                setConsent.apply(!status.gdprApplies || status.hasConsent);
            }
        }, impl);
        // The SDK gets the application context, not the activity, together with the configured
        // key.
        start.apply(activity.getApplicationContext(), key);
        YLoggers.sdkConfiguration(log, network, "l", "gluAds", "enabled", Boolean.TRUE);
    }

    /**
     * Answered by the SDK for the resolved ad unit; both load and show decide on it.
     */
    protected abstract boolean isReady(String adUnit);

    protected abstract void loadAd(String adUnit, String placement);

    protected abstract void showAd(String adUnit, String placement);

    /**
     * With mapping {"shop": "slotA", "*": "slotB"}, shop gives slotA and level_end gives slotB.
     * Without the "*" entry, level_end gives "level_end".
     */
    public String getAdUnit(String placement) {
        String adUnit = mPlacementMapping.get(placement);
        if (adUnit == null) {
            adUnit = mPlacementMapping.get("*");
        }
        return adUnit == null ? placement : adUnit;
    }

    @Override
    public void setAdvertisingListener(@Nullable IAdvertisingListener listener) {
        // A null listener becomes NullAdvertisingListener, so later events are dropped instead of
        // reaching a null reference.
        mListener.set(listener == null ? NullAdvertisingListener.INSTANCE : listener);
    }

    @Override
    public boolean isLoaded(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extras) {
        // adType and extras are ignored; readiness depends only on the placement's ad unit.
        return isReady(getAdUnit(placement));
    }

    @Override
    public void load(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extras) {
        // An ad that is already ready is reported at once with no new SDK load; otherwise
        // loadFinished comes later from the subclass's listener.
        if (isLoaded(adType, placement, extras)) {
            sendPlacementEvent(placement, "loadFinished", null);
        } else {
            loadAd(getAdUnit(placement), placement);
        }
    }

    @Override
    public void show(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extras) {
        if (!isLoaded(adType, placement, extras)) {
            // The failure is reported as showStarted with an error, the same status a successful
            // show sends first.
            sendPlacementEvent(placement, "showStarted", "Not ready");
        } else {
            showAd(getAdUnit(placement), placement);
        }
    }

    /**
     * A non-null errorMessage reports the status as failed.
     */
    protected void sendPlacementEvent(String placement, String status, @Nullable String errorMessage) {
        // The message is wrapped in an IllegalStateException so the event carries a Throwable; for
        // example, loadFinished with "no fill" becomes a failed loadFinished.
        Throwable error = errorMessage == null ? null : new IllegalStateException(errorMessage);
        if (error != null) {
            // Failures log at error level with the exception; successes log at debug level.
            mLog.e("nativeAd." + status, "n", placement, "l", mNetwork, "error", error);
        } else {
            mLog.d("nativeAd." + status, "n", placement, "l", mNetwork);
        }
        // A new extras map for each event, holding only the network name.
        Map<String, Object> extra = Common.createMap();
        extra.put("network", mNetwork);
        // Runs on whichever thread made the game's call or the SDK's callback.
        mListener.get().onPlacementEvent(new PlacementEvent("nativeAd", placement, status, error, extra));
    }
}
