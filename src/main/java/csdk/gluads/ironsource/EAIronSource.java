/*
 * Decides whether ironSource may start, using the config's disabled section, the device API check
 * and the app key. It registers a privacy callback that maps PrivacyStatus onto ironSource consent
 * and metadata, then optionally starts Ad Quality before IronSource.init. The returned future
 * completes with "ironSource" from the init callback. The manager factories read placement
 * mappings, frequencies, rewards and flags from the SDK section of the config, and the disabled
 * section also turns off impression data and Ad Quality.
 */
package csdk.gluads.ironsource;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.InitializationListener;

import csdk.gluads.GluAdsFactory;
import csdk.gluads.IAdvertising;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.impl.AdvertisingImpl;
import csdk.gluads.util.AdvertisingUtil;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.Futures;
import csdk.gluads.util.IAction1;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;
import csdk.gluads.util.log.YLoggers;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Starts the ironSource SDK and builds its ad managers from the config.
 */
@SuppressWarnings("unchecked")
public class EAIronSource {
    private static final YLogger log = YLoggerFactory.getLogger(EAIronSource.class);

    /**
     * Starts the SDK with "ironSource.appKey". The privacy status is applied through the callback
     * given to AdvertisingUtil, and at once before init when privacyStatus is not null. A disabled
     * SDK or a missing app key gives a failed future.
     */
    @NonNull
    public static Future<?> createIronSource(
            @NonNull Callable<Activity> activityGetter,
            @NonNull Map<String, Object> config,
            final boolean debug,
            @Nullable PrivacyStatus privacyStatus,
            @NonNull AdvertisingImpl impl,
            boolean initAdQuality) {
        final Activity activity = Common.call(activityGetter);
        String appKey = ConfigUtil.getString(ConfigUtil.configSdk(config), "ironSource.appKey");
        // The reasons are tried in order and the first match wins; null means enabled. Example: a
        // config disable together with an empty key logs "config".
        String disabledReason = ConfigUtil.getBoolean(GluAdsFactory.configDisabled(config), "ironSource") ? "config"
                : !AdvertisingUtil.isAPIEnabled() ? "API " + Build.VERSION.SDK_INT
                : TextUtils.isEmpty(appKey) ? "ironSource.appKey is null or empty" : null;
        if (disabledReason != null) {
            YLoggers.sdkConfiguration(log, "ironSource", "l", "gluAds", "enabled", Boolean.FALSE, "v", disabledReason);
            // The privacy info is still broadcast with the state "disabled", so listeners hear
            // about the SDK even when it does not start.
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "ironSource", "disabled", null, impl);
            return GluAdsFactory.disabledFuture();
        }

        AdvertisingUtil.addPrivacyCallbackAndBroadcast(activity, "ironSource", privacyStatus, new IAction1<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus status) {
                // Consent is sent only where GDPR applies and do_not_sell only where CCPA applies.
                // is_child_directed is always sent, as "true" or "false".
                if (status.gdprApplies) {
                    IronSource.setConsent(status.hasConsent);
                }
                if (status.ccpaApplies) {
                    IronSource.setMetaData("do_not_sell", String.valueOf(status.ccpaOptOut));
                }
                IronSource.setMetaData("is_child_directed", String.valueOf(status.underAgeUser));
                if (debug) {
                    log.d("PRIVACY", "l", "ironSource", "status", status);
                }
            }
        }, impl);

        // Ad Quality needs both the caller's flag and no "ironSourceAdQuality" disable in the
        // config. It is initialized before IronSource.init.
        if (initAdQuality && adQualityEnabled(config)) {
            IronSourceAdQuality.getInstance().initialize(activity, appKey);
        }
        // This future is completed only from onInitializationComplete.
        final Futures.SettableFuture<String> ret = Futures.settable();
        IronSource.init(activity, appKey, new InitializationListener() {
            @Override
            public void onInitializationComplete() {
                YLoggers.sdkConfiguration(log, "ironSource", "l", "gluAds", "enabled", Boolean.TRUE);
                ret.set("ironSource");
            }
        });
        return ret;
    }

    /**
     * isLoadedIgnoreFrequencyCapping defaults to false, so capped placements report as not loaded
     * unless the config says otherwise.
     */
    @NonNull
    public static IAdvertising createIronSourceInterstitialManager(
            @NonNull Callable<Activity> activityGetter,
            @NonNull Map<String, Object> config,
            boolean isTablet) {
        Map<String, Object> sdk = ConfigUtil.configSdk(config);
        return new EAIronSourceInterstitialManager(
                activityGetter,
                ConfigUtil.getPlacementMapping(sdk, "ironSource.interstitialPlacementMapping", isTablet),
                ConfigUtil.getFrequencies(sdk),
                sendImpressionData(config),
                ConfigUtil.getBoolean(sdk, "ironSource.isLoadedIgnoreFrequencyCapping", false),
                adQualityEnabled(config));
    }

    @NonNull
    public static IAdvertising createIronSourceRewardedInterstitialManager(
            @NonNull Callable<Activity> activityGetter,
            @NonNull Map<String, Object> config,
            boolean isTablet) {
        Map<String, Object> sdk = ConfigUtil.configSdk(config);
        return new EAIronSourceRewardedInterstitialManager(
                activityGetter,
                ConfigUtil.getPlacementMapping(sdk, "ironSource.rewardedInterstitialPlacementMapping", isTablet),
                ConfigUtil.getFrequencies(sdk),
                ConfigUtil.getMap(sdk, "ironSource.rewards", (Map<String, Object>) Collections.EMPTY_MAP),
                sendImpressionData(config),
                ConfigUtil.getBoolean(sdk, "ironSource.isLoadedIgnoreFrequencyCapping", false),
                adQualityEnabled(config));
    }

    private static boolean sendImpressionData(Map<String, Object> config) {
        // Impression data is sent unless the disabled section sets "ironSourceImpressionData" to
        // true.
        return !ConfigUtil.getBoolean(GluAdsFactory.configDisabled(config), "ironSourceImpressionData");
    }

    private static boolean adQualityEnabled(Map<String, Object> config) {
        return !ConfigUtil.getBoolean(GluAdsFactory.configDisabled(config), "ironSourceAdQuality");
    }
}
