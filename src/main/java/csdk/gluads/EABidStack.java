/*
 * initBidStack gives startSdk the "bidStack" network name, the key name and two callbacks:
 * BidStack::setConsent for privacy updates and a start step that calls BidStack.init with the key
 * and the debug flag. createNativeAdManager returns an anonymous NativeAdManager whose isReady,
 * loadAd and showAd call BidStack with the resolved slot. Its listeners turn BidStack's callbacks
 * into placement events for the game's placement.
 */
package csdk.gluads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bidstack.sdk.BidStack;

import csdk.gluads.impl.AdvertisingImpl;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Starts the BidStack in-game ads SDK with "bidStack.apiKey" and builds its nativeAd handler,
 * which maps the game's placements to BidStack ad slots with "bidStack.nativeAdPlacementMapping".
 */
public class EABidStack {
    /**
     * Handed to startSdk, so the enabled or disabled configuration logs name this class.
     */
    private static final YLogger log = YLoggerFactory.getLogger(EABidStack.class);

    public static void initBidStack(
            @NonNull Callable<Activity> activityGetter,
            @NonNull Map<String, Object> config,
            @NonNull CustomSettings customSettings,
            boolean debug,
            @Nullable PrivacyStatus privacyStatus,
            @NonNull AdvertisingImpl impl) {
        // The key check, the privacy broadcast and the mapping from privacy status to consent all
        // happen in NativeAdManager.startSdk.
        NativeAdManager.startSdk(log, activityGetter, config, "bidStack", "bidStack.apiKey", privacyStatus, impl,
                BidStack::setConsent, (context, apiKey) -> BidStack.init(context, apiKey, debug));
    }

    @NonNull
    public static IAdvertising createNativeAdManager(
            @NonNull Callable<Activity> activityGetter,
            @NonNull Map<String, Object> config,
            boolean debug) {
        // Mapping read from the SDK section of the config; an unmapped placement uses the "*"
        // slot, else a slot named like the placement.
        return new NativeAdManager("bidStack", ConfigUtil.getMap(ConfigUtil.configSdk(config), "bidStack.nativeAdPlacementMapping")) {
            @Override
            protected boolean isReady(String slot) {
                return BidStack.isAdReady(slot);
            }

            @Override
            protected void loadAd(String slot, String placement) {
                BidStack.loadAd(slot, listener(placement));
            }

            @Override
            protected void showAd(String slot, String placement) {
                BidStack.showAd(slot, listener(placement));
            }

            // Built fresh for every load and show so it captures the game's placement; BidStack's
            // callbacks return only the slot.
            private BidStack.AdListener listener(final String placement) {
                return new BidStack.AdListener() {
                    @Override
                    public void onAdLoaded(String slot) {
                        sendPlacementEvent(placement, "loadFinished", null);
                    }

                    @Override
                    public void onAdFailed(String slot, String reason) {
                        // A failed load still reports loadFinished, marked as failed by the reason
                        // BidStack gives.
                        sendPlacementEvent(placement, "loadFinished", reason);
                    }

                    @Override
                    public void onAdShown(String slot) {
                        // showStarted with no error means BidStack put the ad on screen.
                        sendPlacementEvent(placement, "showStarted", null);
                    }

                    @Override
                    public void onAdFinished(String slot) {
                        // The end of a show is always reported as a success; no failure path
                        // exists in this listener.
                        sendPlacementEvent(placement, "showFinished", null);
                    }
                };
            }
        };
    }
}
