/*
 * createAnzu gives startSdk the "anzu" network name, the key name and two callbacks:
 * Anzu.setGdprConsent for privacy updates and a start step that calls Anzu.initialize with the key
 * and the debug flag. createNativeAdManager returns an anonymous NativeAdManager whose isReady,
 * loadAd and showAd call Anzu with the resolved channel. Its listeners turn Anzu's callbacks into
 * placement events for the game's placement.
 */
package csdk.gluads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anzu.sdk.Anzu;

import csdk.gluads.impl.AdvertisingImpl;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Starts the Anzu in-game ads SDK with "anzu.appKey" and builds its nativeAd handler, which maps
 * the game's placements to Anzu channels with "anzu.nativeAdPlacementMapping".
 */
public class EAAnzu {
    /**
     * Handed to startSdk, so the enabled or disabled configuration logs name this class.
     */
    private static final YLogger log = YLoggerFactory.getLogger(EAAnzu.class);

    public static void createAnzu(
            @NonNull Callable<Activity> activityGetter,
            @NonNull Map<String, Object> config,
            @NonNull CustomSettings customSettings,
            boolean debug,
            @Nullable PrivacyStatus privacyStatus,
            @NonNull AdvertisingImpl impl) {
        // The key check, the privacy broadcast and the mapping from privacy status to consent all
        // happen in NativeAdManager.startSdk.
        NativeAdManager.startSdk(log, activityGetter, config, "anzu", "anzu.appKey", privacyStatus, impl,
                Anzu::setGdprConsent, (context, appKey) -> Anzu.initialize(context, appKey, debug));
    }

    @NonNull
    public static IAdvertising createNativeAdManager(
            @NonNull Callable<Activity> activityGetter,
            @NonNull Map<String, Object> config,
            boolean debug) {
        // Mapping read from the SDK section of the config; a placement without an entry falls back
        // to "*", then to its own name.
        return new NativeAdManager("anzu", ConfigUtil.getMap(ConfigUtil.configSdk(config), "anzu.nativeAdPlacementMapping")) {
            @Override
            protected boolean isReady(String channel) {
                return Anzu.isAdReady(channel);
            }

            @Override
            protected void loadAd(String channel, String placement) {
                Anzu.loadAd(channel, listener(placement));
            }

            @Override
            protected void showAd(String channel, String placement) {
                Anzu.showAd(channel, listener(placement));
            }

            // A new listener for each call keeps the game's placement, because Anzu's callbacks
            // return only the channel, which several placements may share.
            private Anzu.AdListener listener(final String placement) {
                return new Anzu.AdListener() {
                    @Override
                    public void onAdLoaded(String channel) {
                        sendPlacementEvent(placement, "loadFinished", null);
                    }

                    @Override
                    public void onAdFailed(String channel, String reason) {
                        // A failure reports the same loadFinished status as a success, with Anzu's
                        // reason as the error.
                        sendPlacementEvent(placement, "loadFinished", reason);
                    }

                    @Override
                    public void onAdShown(String channel) {
                        // A successful show sends showStarted here and showFinished when Anzu
                        // reports the end.
                        sendPlacementEvent(placement, "showStarted", null);
                    }

                    @Override
                    public void onAdFinished(String channel) {
                        // showFinished never carries an error; this listener has no callback for a
                        // failed show.
                        sendPlacementEvent(placement, "showFinished", null);
                    }
                };
            }
        };
    }
}
