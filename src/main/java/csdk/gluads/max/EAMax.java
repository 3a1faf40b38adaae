/*
 * Starts AppLovin MAX and lets managers built before start-up answer through a placeholder. The
 * static sSdk and sWaiting, guarded by EAMax.class, hold the started SDK and the pending switches.
 * Each createMAX resets both, and its init callback applies its own list. switchWhenStarted wraps
 * each EAMaxManagerProxy in an AdvertisingProxy that first forwards to the proxy. It re-points
 * that wrapper to proxy.createManager(sdk) either at once, when the SDK is already up, or when the
 * init callback runs.
 */
package csdk.gluads.max;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

import csdk.gluads.CustomSettings;
import csdk.gluads.GluAdsFactory;
import csdk.gluads.IAdvertising;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.eventbus.GluEventBus;
import csdk.gluads.impl.AdvertisingImpl;
import csdk.gluads.impl.AdvertisingProxy;
import csdk.gluads.util.AdvertisingUtil;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.Futures;
import csdk.gluads.util.IAction1;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;
import csdk.gluads.util.log.YLoggers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Starts the AppLovin MAX SDK and builds its ad managers from the config. A manager answers
 * through its EAMaxManagerProxy until the SDK started by the last createMAX is up, and then
 * through the manager the proxy creates.
 */
@SuppressWarnings("unchecked")
public class EAMax {
    private static final YLogger log = YLoggerFactory.getLogger(EAMax.class);
    /** The started SDK, null while it starts. */
    private static AppLovinSdk sSdk;
    /** What runs once the SDK is up: each proxy's switch to its manager. */
    private static List<IAction1<AppLovinSdk>> sWaiting = new ArrayList<>();

    /**
     * Starts the SDK. A disabled "max" or "appLovin" gives a failed future. The privacy status
     * is applied through the callback given to AdvertisingUtil, and at once when privacyStatus is
     * not null.
     */
    @NonNull
    public static Future<?> createMAX(
            @NonNull Callable<Activity> activityGetter,
            @NonNull Map<String, Object> config,
            @NonNull CustomSettings customSettings,
            boolean debug,
            @Nullable PrivacyStatus privacyStatus,
            @NonNull AdvertisingImpl impl) {
        final Activity activity = Common.call(activityGetter);
        Map<String, Object> disabled = GluAdsFactory.configDisabled(config);
        // Either "max" or "appLovin" in the disabled section, or a failed API check, turns MAX
        // off. Unlike ironSource, no reason is logged.
        if (ConfigUtil.getBoolean(disabled, "max") || ConfigUtil.getBoolean(disabled, "appLovin") || !AdvertisingUtil.isAPIEnabled()) {
            YLoggers.sdkConfiguration(log, "max", "l", "gluAds", "enabled", Boolean.FALSE);
            // Broadcast under "appLovin" with the state "disabled", so privacy listeners still
            // hear about the SDK.
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "appLovin", "disabled", null, impl);
            return GluAdsFactory.disabledFuture();
        }

        final Context context = activity.getApplicationContext();
        AdvertisingUtil.addPrivacyCallbackAndBroadcast(activity, "appLovin", privacyStatus, new IAction1<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus status) {
                // Consent is set only under GDPR and do-not-sell only under CCPA. The age
                // restriction is always set.
                if (status.gdprApplies) {
                    AppLovinPrivacySettings.setHasUserConsent(status.hasConsent, context);
                }
                if (status.ccpaApplies) {
                    AppLovinPrivacySettings.setDoNotSell(status.ccpaOptOut, context);
                }
                AppLovinPrivacySettings.setIsAgeRestrictedUser(status.underAgeUser, context);
            }
        }, impl);

        final AppLovinSdk sdk = AppLovinSdk.getInstance(context);
        sdk.getSettings().setVerboseLogging(debug);
        // A fresh list per call; the init callback compares it by identity to tell whether a later
        // createMAX has replaced it.
        final List<IAction1<AppLovinSdk>> waiting = new ArrayList<>();
        synchronized (EAMax.class) {
            // Resetting sSdk makes managers created from now on wait for this start-up, even if an
            // earlier one already finished.
            sSdk = null;
            sWaiting = waiting;
        }
        final Futures.SettableFuture<String> ret = Futures.settable();
        sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized() {
                YLoggers.sdkConfiguration(log, "max", "l", "gluAds", "enabled", Boolean.TRUE);
                synchronized (EAMax.class) {
                    // A later createMAX has started over: its own start-up switches its proxies.
                    if (sWaiting == waiting) {
                        sSdk = sdk;
                    }
                    // Each callback runs its own list even when superseded, so proxies queued
                    // under it still switch. Example: createMAX A queues manager M1, then
                    // createMAX B replaces the list. When A finishes, M1 switches but sSdk stays
                    // null; when B finishes, sSdk is set.
                    for (IAction1<AppLovinSdk> start : waiting) {
                        start.apply(sdk);
                    }
                    // Cleared so these switches never run a second time.
                    waiting.clear();
                }
                // The future completes after the switches, outside the lock.
                ret.set("max");
            }
        });
        return ret;
    }

    @NonNull
    public static IAdvertising createInterstitialManager(
            @NonNull Callable<Activity> activityGetter,
            @NonNull Map<String, Object> config,
            boolean isTablet,
            @Nullable GluEventBus bus) {
        Map<String, Object> sdk = ConfigUtil.configSdk(config);
        return switchWhenStarted(new EAMaxManagerProxy(
                "interstitial",
                activityGetter,
                ConfigUtil.getPlacementMapping(sdk, "max.interstitialPlacementMapping", isTablet),
                ConfigUtil.getFrequencies(sdk),
                sendImpressionData(config),
                ConfigUtil.getBoolean(sdk, "max.isLoadedIgnoreFrequencyCapping", false),
                ConfigUtil.getBoolean(sdk, "debug.all"),
                bus));
    }

    /**
     * The rewards are under the rewardedInterstitial vendor, as the factory announces them, such
     * as "max.rewards": {placement or "*": {"item": ..., "amount": ...}}. The
     * separator joins the user id and the gems data into the custom data of a rewarded show.
     */
    @NonNull
    public static IAdvertising createRVManager(
            @NonNull Callable<Activity> activityGetter,
            @NonNull Map<String, Object> config,
            boolean isTablet,
            @Nullable GluEventBus bus) {
        Map<String, Object> sdk = ConfigUtil.configSdk(config);
        return switchWhenStarted(new EAMaxManagerProxy(
                "rewardedInterstitial",
                activityGetter,
                ConfigUtil.getPlacementMapping(sdk, "max.rewardedInterstitialPlacementMapping", isTablet),
                ConfigUtil.getFrequencies(sdk),
                ConfigUtil.getString(sdk, "max.customDataSeparator"),
                ConfigUtil.getMap(sdk, ConfigUtil.getString(ConfigUtil.configComponents(config), "rewardedInterstitial") + ".rewards",
                        (Map<String, Object>) Collections.EMPTY_MAP),
                sendImpressionData(config),
                ConfigUtil.getBoolean(sdk, "max.isLoadedIgnoreFrequencyCapping", false),
                ConfigUtil.getBoolean(sdk, "max.ignoreGlobalFrequencyCapping", false),
                ConfigUtil.getBoolean(sdk, "debug.all"),
                bus));
    }

    /**
     * Answers through the proxy until the SDK is up, then through the manager it creates.
     */
    private static IAdvertising switchWhenStarted(final EAMaxManagerProxy proxy) {
        // The handler is what callers keep; each init call re-points every later call to a new
        // target.
        final AdvertisingProxy handler = new AdvertisingProxy() {
        };
        handler.init(proxy);
        IAction1<AppLovinSdk> start = new IAction1<AppLovinSdk>() {
            @Override
            public void apply(AppLovinSdk sdk) {
                // Replaces the proxy with the real manager built on the started SDK.
                handler.init(proxy.createManager(sdk));
            }
        };
        synchronized (EAMax.class) {
            // Under the same lock as the init callback, so either the SDK is already up and the
            // switch happens now, or start joins the current list before that callback can run
            // over it.
            if (sSdk != null) {
                start.apply(sSdk);
            } else {
                sWaiting.add(start);
            }
        }
        return handler;
    }

    private static boolean sendImpressionData(Map<String, Object> config) {
        // Impression data is sent unless the disabled section sets "maxImpressionData" to true.
        return !ConfigUtil.getBoolean(GluAdsFactory.configDisabled(config), "maxImpressionData");
    }
}
