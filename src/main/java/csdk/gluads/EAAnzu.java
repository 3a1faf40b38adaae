package csdk.gluads;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anzu.sdk.Anzu;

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
 * Starts the Anzu in-game ads SDK with "anzu.appKey" and builds its nativeAd handler, which maps
 * the game's placements to Anzu channels with "anzu.nativeAdPlacementMapping".
 */
public class EAAnzu {
    private static final YLogger log = YLoggerFactory.getLogger(EAAnzu.class);

    public static void createAnzu(
            @NonNull Callable<Activity> activityGetter,
            @NonNull Map<String, Object> config,
            @NonNull CustomSettings customSettings,
            boolean debug,
            @Nullable PrivacyStatus privacyStatus,
            @NonNull AdvertisingImpl impl) {
        Activity activity = Common.call(activityGetter);
        String appKey = ConfigUtil.getString(ConfigUtil.configSdk(config), "anzu.appKey");
        if (TextUtils.isEmpty(appKey)) {
            YLoggers.sdkConfiguration(log, "anzu", "l", "gluAds", "enabled", Boolean.FALSE, "v", "anzu.appKey is null or empty");
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "anzu", "disabled", null, impl);
            return;
        }
        impl.updatePrivacyStage("anzu", "started");
        IAction1<PrivacyStatus> applyPrivacy = new IAction1<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus status) {
                Anzu.setGdprConsent(!status.gdprApplies || status.hasConsent);
            }
        };
        if (privacyStatus != null) {
            applyPrivacy.apply(privacyStatus);
        }
        AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "anzu", "added", applyPrivacy, impl);
        Anzu.initialize(activity.getApplicationContext(), appKey, debug);
        YLoggers.sdkConfiguration(log, "anzu", "l", "gluAds", "enabled", Boolean.TRUE);
    }

    @NonNull
    public static IAdvertising createNativeAdManager(
            @NonNull Callable<Activity> activityGetter,
            @NonNull Map<String, Object> config,
            boolean debug) {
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

            private Anzu.AdListener listener(final String placement) {
                return new Anzu.AdListener() {
                    @Override
                    public void onAdLoaded(String channel) {
                        sendPlacementEvent(placement, "loadFinished", null);
                    }

                    @Override
                    public void onAdFailed(String channel, String reason) {
                        sendPlacementEvent(placement, "loadFinished", reason);
                    }

                    @Override
                    public void onAdShown(String channel) {
                        sendPlacementEvent(placement, "showStarted", null);
                    }

                    @Override
                    public void onAdFinished(String channel) {
                        sendPlacementEvent(placement, "showFinished", null);
                    }
                };
            }
        };
    }
}
