package csdk.gluads;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bidstack.sdk.BidStack;

import csdk.gluads.impl.AdvertisingImpl;
import csdk.gluads.util.AdvertisingUtil;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.IAction1;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;
import csdk.gluads.util.log.YLoggers;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Starts the BidStack in-game ads SDK with "bidStack.apiKey" and builds its nativeAd handler,
 * which maps the game's placements to BidStack ad slots with "bidStack.nativeAdPlacementMapping".
 */
public class EABidStack {
    private static final YLogger log = YLoggerFactory.getLogger(EABidStack.class);

    public static void initBidStack(
            @NonNull Callable<Activity> activityGetter,
            @NonNull Map<String, Object> config,
            @NonNull CustomSettings customSettings,
            boolean debug,
            @Nullable PrivacyStatus privacyStatus,
            @NonNull AdvertisingImpl impl) {
        Activity activity = Common.call(activityGetter);
        String apiKey = ConfigUtil.getString(ConfigUtil.configSdk(config), "bidStack.apiKey");
        if (TextUtils.isEmpty(apiKey)) {
            YLoggers.sdkConfiguration(log, "bidStack", "l", "gluAds", "enabled", Boolean.FALSE, "v", "bidStack.apiKey is null or empty");
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "bidStack", "disabled", null, impl);
            return;
        }
        impl.updatePrivacyStage("bidStack", "started");
        IAction1<PrivacyStatus> applyPrivacy = new IAction1<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus status) {
                BidStack.setConsent(!status.gdprApplies || status.hasConsent);
            }
        };
        if (privacyStatus != null) {
            applyPrivacy.apply(privacyStatus);
        }
        AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "bidStack", "added", applyPrivacy, impl);
        BidStack.init(activity.getApplicationContext(), apiKey, debug);
        YLoggers.sdkConfiguration(log, "bidStack", "l", "gluAds", "enabled", Boolean.TRUE);
    }

    @NonNull
    public static IAdvertising createNativeAdManager(
            @NonNull Callable<Activity> activityGetter,
            @NonNull Map<String, Object> config,
            boolean debug) {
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

            private BidStack.AdListener listener(final String placement) {
                return new BidStack.AdListener() {
                    @Override
                    public void onAdLoaded(String slot) {
                        sendPlacementEvent(placement, "loadFinished", null);
                    }

                    @Override
                    public void onAdFailed(String slot, String reason) {
                        sendPlacementEvent(placement, "loadFinished", reason);
                    }

                    @Override
                    public void onAdShown(String slot) {
                        sendPlacementEvent(placement, "showStarted", null);
                    }

                    @Override
                    public void onAdFinished(String slot) {
                        sendPlacementEvent(placement, "showFinished", null);
                    }
                };
            }
        };
    }
}
