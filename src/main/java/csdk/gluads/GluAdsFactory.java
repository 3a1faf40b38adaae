/*
 * Turns a JSON ad configuration into a working advertising object. createAdvertising parses the
 * config and hands back a QueuingAdvertising at once. A background thread later runs
 * doCreateAdvertising, either straight away or after the event bus delivers a config, and the
 * queue delegates to the result. doCreateAdvertising picks one mediation path from the component
 * vendors, starts that SDK, builds per-component handlers through the create*OrDie helpers and
 * stores them in AdvertisingImpl. KillSwitch, DebugSettings and CustomSettings are created per
 * build and shared by those helpers, and runtime privacy flags reach each SDK through
 * updatePrivacyInfoAndBroadcast callbacks.
 */
package csdk.gluads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.Tapjoy;

import csdk.gluads.eventbus.ConfigGetterEventHandler;
import csdk.gluads.eventbus.GluAdsEventHandler;
import csdk.gluads.eventbus.GluEventBus;
import csdk.gluads.impl.AdvertisingImpl;
import csdk.gluads.impl.AdvertisingProxy;
import csdk.gluads.impl.DisabledException;
import csdk.gluads.impl.DummyAdvertising;
import csdk.gluads.impl.IllegalConfigurationException;
import csdk.gluads.impl.QueuingAdvertising;
import csdk.gluads.impl.SuppressionRulesProxy;
import csdk.gluads.ironsource.EAIronSource;
import csdk.gluads.max.EAMax;
import csdk.gluads.tapjoy.TapjoyConnectState;
import csdk.gluads.tapjoy.TapjoyOfferWallManager;
import csdk.gluads.util.AdvertisingUtil;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.DeviceUtil;
import csdk.gluads.util.Futures;
import csdk.gluads.util.IAction1;
import csdk.gluads.util.IAction2;
import csdk.gluads.util.JsonUtil;
import csdk.gluads.util.broadcastmanager.DummyBroadcastManger;
import csdk.gluads.util.broadcastmanager.GluBroadcastManager;
import csdk.gluads.util.broadcastmanager.IBroadcastManger;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;
import csdk.gluads.util.log.YLoggers;

import io.bidmachine.BidMachine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.json.JSONException;

/**
 * Creates ad-unit managing components and returns an instance of {@link IAdvertising}.
 */
@SuppressWarnings("unchecked")
public class GluAdsFactory {

    /**
     * Consent strings passed to BidMachine and Tapjoy: "1" when PrivacyStatus.hasConsent is true,
     * otherwise "0".
     */
    private static final String CONSENT_YES = "1";
    private static final String CONSENT_NO = "0";

    /**
     * One logger per factory instance; every helper below reports its configuration decisions
     * through it.
     */
    private final YLogger log = YLoggerFactory.getLogger(getClass());

    @Nullable
    private static Map<String, Object> configComponents(@NonNull Map<String, Object> config) {
        return ConfigUtil.configComponents(config);
    }

    /**
     * Public so other classes can read the same disabled-flags section that isComponentDisabled
     * and doCreateAdvertising use here.
     */
    @Nullable
    public static Map<String, Object> configDisabled(@NonNull Map<String, Object> config) {
        return ConfigUtil.configDisabled(config);
    }

    @Nullable
    private static Map<String, Object> configSdk(@NonNull Map<String, Object> config) {
        return ConfigUtil.configSdk(config);
    }

    /**
     * With the key absent the default false applies, so the shared bus is returned; callers test
     * for DISCONNECTED by reference.
     */
    private static GluEventBus eventBus(Map<String, Object> config) {
        boolean disabled = ConfigUtil.getBoolean(config, "csdk.gluAds.disabled.eventBus", false);

        return disabled
            ? GluEventBus.DISCONNECTED
            : GluEventBus.SHARED;
    }

    /**
     * Never builds a banner: an empty component value is logged as disabled, and any other value
     * is logged as an unsupported type, and both paths return null.
     */
    @Nullable
    private IAdvertising createBannerOrDie(
            @NonNull Callable<Activity> activityGetter,
            @NonNull Map<String, Object> config,
            @Nullable Map<String, Object> privacyConfig,
            @NonNull KillSwitch killSwitch,
            @NonNull DebugSettings debugSettings,
            boolean isTablet,
            @NonNull CustomSettings customSettings) {
    	
    	final String componentName = "banner";
    	String value = ConfigUtil.getString(configComponents(config), componentName);
    	
    	if (TextUtils.isEmpty(value)) {
    		YLoggers.componentConfiguration(
                    log,
                    componentName,
                    "enabled", Boolean.FALSE
            );
    		return null;
    	}
        YLoggers.componentConfiguration(
                log,
                componentName,
                "l", "gluAds",
                "i", "unsupportedType",
                "v", value
        );
    	return null;
    }

    /**
     * Any one of three conditions skips BidMachine: the "bidMachine" disabled flag,
     * AdvertisingUtil.isAPIEnabled() returning false, or an empty sellerId. Each skip broadcasts
     * the "disabled" privacy stage and returns a failed DisabledException future. Otherwise it
     * initializes the SDK, registers a privacy callback and returns a future already completed
     * with "bidMachine".
     */
    @NonNull
    private Future<?> createBidMachine(
            @NonNull final Callable<Activity> activityGetter,
            @NonNull Context context,
            @NonNull Map<String, Object> config,
            final boolean testMode,
            PrivacyStatus privacyStatus,
            @NonNull AdvertisingImpl impl) {

        String sellerId = ConfigUtil.getString(configSdk(config), "bidMachine.sellerId");
        Map<String, Object> disabled = configDisabled(config);
        boolean isDisabled = ConfigUtil.getBoolean(disabled, "bidMachine");
        if (isDisabled) {
            YLoggers.sdkConfiguration(
                    log,
                    "bidMachine",
                    "l", "gluAds",
                    "enabled", Boolean.FALSE
            );

            AdvertisingUtil.updatePrivacyInfoAndBroadcast(context, "bidMachine", "disabled", null, impl);
            return GluAdsFactory.disabledFuture();
        } else if (!AdvertisingUtil.isAPIEnabled()) {
            YLoggers.sdkConfiguration(
                    log,
                    "bidMachine",
                    "l", "gluAds",
                    "enabled", Boolean.FALSE,
                    "DISABLE", "API",
                    "v", Build.VERSION.SDK_INT
            );

            AdvertisingUtil.updatePrivacyInfoAndBroadcast(context, "bidMachine", "disabled", null, impl);
            return GluAdsFactory.disabledFuture();
        } else {
            if (TextUtils.isEmpty(sellerId)) {
                YLoggers.sdkConfiguration(
                        log,
                        "bidMachine",
                        "l", "gluAds",
                        "enabled", Boolean.FALSE,
                        "v", "BidMachine sellerId is null or empty"
                );

                AdvertisingUtil.updatePrivacyInfoAndBroadcast(context, "bidMachine", "disabled", null, impl);
                return GluAdsFactory.disabledFuture();
            }

            // The activity, not the application context, is handed to the privacy broadcast
            // further down.
            final Activity activity = Common.call(activityGetter);
            if (testMode) {
                YLoggers.sdkConfiguration(
                        log,
                        "bidMachine",
                        "BidMachine test mode enabled"
                );
                // Test mode and SDK logging are switched on together, and both are set before
                // BidMachine.initialize is called.
                BidMachine.setTestMode(true);
                BidMachine.setLoggingEnabled(true);
            }

            BidMachine.initialize(context, sellerId);
            YLoggers.sdkConfiguration(
                    log,
                    "bidMachine",
                    "BidMachine Initialization completed"
            );

            // The stage is set to "started" before the "added" broadcast below, so the privacy
            // stage reads "started" before the callback is registered.
            impl.updatePrivacyStage("bidMachine", "started");

            // The callback maps each PrivacyStatus onto BidMachine. For example, gdprApplies=true
            // with hasConsent=false gives setSubjectToGDPR(true) and setConsentConfig(false, "0").
            // When gdprApplies is false, no GDPR call is made at all.
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "bidMachine", "added", new IAction1<PrivacyStatus>() {
                @Override
                public void apply(PrivacyStatus privacyConfig) {
                    if (privacyConfig.gdprApplies) {
                        BidMachine.setSubjectToGDPR(true);
                        boolean hasConsent = privacyConfig.hasConsent;
                        BidMachine.setConsentConfig(hasConsent, hasConsent ? CONSENT_YES : CONSENT_NO);
                        if (testMode) {
                            log.d(
                                    "GDPR.APPLIES",
                                    "bidMachine",
                                    "No getter provided by BidMachine SDK."
                            );
                            log.d(
                                    "ADS.CONSENT",
                                    "bidMachine",
                                    "No getter provided by BidMachine SDK."
                            );
                        }
                    }
                    if (privacyConfig.ccpaApplies) {
                        boolean optOut = privacyConfig.ccpaOptOut;
                        // The string is "1" followed by three letters. Opted out gives "1YYY",
                        // otherwise "1YNY".
                        String consentStr = "1" + (optOut ? "YYY" : "YNY");
                        BidMachine.setUSPrivacyString(consentStr);
                        if (testMode) {
                            log.d(
                                    "CCPA",
                                    "l", "bidMachine",
                                    "optOut",
                                    "No getter provided by BidMachine SDK."
                            );
                        }
                    }

                    // COPPA is set on every callback from underAgeUser, whatever the GDPR and CCPA
                    // flags are.
                    BidMachine.setCoppa(privacyConfig.underAgeUser);
                }
            }, impl);

            log.d(
                    "SDK.VERSION",
                    "bidMachine",
                    "1.8.0"
            );

            YLoggers.sdkConfiguration(
                    log,
                    "bidMachine",
                    "l", "gluAds",
                    "enabled", Boolean.TRUE
            );

            return Futures.successful("bidMachine");
        }
    }

    /**
     * A failed future carrying DisabledException marks an SDK that was deliberately skipped;
     * doCreateAdvertising stores it in KillSwitch fields and returns it from the create helpers.
     */
    @NonNull
    public static Future<?> disabledFuture() {
        return Futures.failed(new DisabledException());
    }

    /**
     * The list order is the wrapping order used by wireProxies: index 0 becomes the outermost
     * layer. Here there is only the suppression-rules proxy, and it receives the first build's
     * timestamp.
     */
    private static List<AdvertisingProxy> createProxies(@NonNull Callable<Activity> activityGetter, @NonNull Map<String, Object> config, @NonNull Long initializationTimestamp) {
        return Arrays.<AdvertisingProxy>asList(
                new SuppressionRulesProxy(
                        activityGetter,
                        config,
                        initializationTimestamp
                )
        );
    }

    /**
     * The component value picks the vendor. An empty value gives null with a "disabled" log.
     * "ironSource" goes to EAIronSource, "max" and its two alias values go to EAMax, and anything
     * else is logged as unsupported and yields null. A disabled vendor throws
     * IllegalConfigurationException, which aborts the whole build in doCreateQueuingAdvertising.
     */
    @Nullable
    private IAdvertising createInterstitialOrDie(
            @NonNull Callable<Activity> activityGetter,
            @NonNull Map<String, Object> config,
            @NonNull KillSwitch killSwitch,
            @NonNull DebugSettings debugSettings,
            boolean isTablet,
            @Nullable CustomSettings customSettings) {
        final String componentName = "interstitial";
        String value = ConfigUtil.getString(configComponents(config), componentName);

        if (TextUtils.isEmpty(value)) {
            YLoggers.componentConfiguration(
                    log,
                    componentName,
                    "enabled", Boolean.FALSE
            );
            return null;
        }
        
    	if (TextUtils.equals(value, "ironSource")) {
    		// isComponentDisabled checks both the network-wide key "ironSource" and the component
    		// key "ironSourceInterstitial".
    		if (isComponentDisabled(config, "ironSource", componentName)) {
                throw new IllegalConfigurationException("IronSource is disabled.");
            }    	
    		return EAIronSource.createIronSourceInterstitialManager(activityGetter, config, isTablet);
    	} else if (TextUtils.equals(value, "max") || TextUtils.equals(value, "appLovin") || TextUtils.equals(value, "moPub")) {
            if (isComponentDisabled(config, "max", componentName)) {
                throw new IllegalConfigurationException("max is disabled.");
            } else {
                GluEventBus bus = eventBus(config);
                // no event bus when it is disconnected or cross promotion is blocked
                bus = bus != GluEventBus.DISCONNECTED
                        && !ConfigUtil.getBoolean(configDisabled(config), "rewardedInterstitialCrossPromoBlocked", false) ? bus : null;
                return EAMax.createInterstitialManager(activityGetter, config, isTablet, bus);
            }
        }

        YLoggers.componentConfiguration(
                log,
                componentName,
                "l", "gluAds",
                "i", "unsupportedType",
                "v", value
        );
        return null;
    }

    /**
     * Mirrors createInterstitialOrDie, except that the MAX branch also refuses when appLovin is
     * disabled. It checks "max", "maxRewardedInterstitial", "appLovin" and
     * "appLovinRewardedInterstitial" in that order, and the first true one decides the exception
     * message.
     */
    @Nullable
    private IAdvertising createRewardedInterstitialOrDie(
            Callable<Activity> activityGetter,
            Map<String, Object> config,
            @Nullable Map<String, Object> privacyConfig,
            KillSwitch killSwitch,
            DebugSettings debugSettings,
            boolean isTablet,
            CustomSettings customSettings) {
    	
    	final String componentName = "rewardedInterstitial";
    	String value = ConfigUtil.getString(configComponents(config), componentName);
    	
    	if (TextUtils.isEmpty(value)) {
    		YLoggers.componentConfiguration(
                    log,
                    componentName,
                    "enabled", Boolean.FALSE
            );
    		return null;
    	} else if (TextUtils.equals(value, "ironSource")) {
    		if (isComponentDisabled(config, "ironSource", componentName)) {
                throw new IllegalConfigurationException("IronSource is disabled.");
            } else {
                return EAIronSource.createIronSourceRewardedInterstitialManager(activityGetter, config, isTablet);
            }
    	} else if (TextUtils.equals(value, "max") || TextUtils.equals(value, "appLovin") || TextUtils.equals(value, "moPub")) {
            if (isComponentDisabled(config, "max", componentName)) {
                throw new IllegalConfigurationException("MAX is disabled.");
            } else if (isComponentDisabled(config, "appLovin", componentName)) {
                throw new IllegalConfigurationException("appLovin is disabled.");
            } else {
                GluEventBus bus = eventBus(config);
                // no event bus when it is disconnected or cross promotion is blocked
                bus = bus != GluEventBus.DISCONNECTED
                        && !ConfigUtil.getBoolean(configDisabled(config), "rewardedInterstitialCrossPromoBlocked", false) ? bus : null;
                // The bus here follows the same rule as for interstitials: it is dropped when
                // disconnected or when rewardedInterstitialCrossPromoBlocked is true.
                return EAMax.createRVManager(activityGetter, config, isTablet, bus);
            }
        }
    	
    	YLoggers.componentConfiguration(
                log,
                componentName,
                "l", "gluAds",
                "i", "unsupportedType",
                "v", value
        );
    	return null;
    }

    /**
     * Returns a settable future that the Tapjoy connect listener completes, or that completes at
     * once when no SDK key is configured. The two early returns yield the DisabledException future
     * instead. customSettings.tapjoyConnectState is replaced before any return, so
     * createTapjoyOfferWallManager finds a state object on every path.
     */
    @NonNull
    private Future<?> createTapjoy(
            @NonNull Callable<Activity> activityGetter,
            @NonNull Map<String, Object> config,
            @Nullable Map<String, Object> privacyConfig,
            @NonNull CustomSettings customSettings,
            final boolean debug,
            PrivacyStatus privacyStatus,
            @NonNull AdvertisingImpl impl) {
        log.d(
                "SDK.VERSION",
                "tapjoy",
                Tapjoy.getVersion()
        );

        Map<String, Object> disabled = configDisabled(config);

        final String sdkKey = ConfigUtil.getString(configSdk(config), "tapjoy.sdkKey");
        final Activity activity = Common.call(activityGetter);
        // A fresh state replaces any earlier one; the offer wall manager later registers itself as
        // this state's listener.
        customSettings.tapjoyConnectState = new TapjoyConnectState();

        boolean isTapjoyDisabled = ConfigUtil.getBoolean(disabled, "tapjoy");
        if (isTapjoyDisabled) {
            YLoggers.sdkConfiguration(
                    log,
                    "tapjoy",
                    "l", "gluAds",
                    "enabled", Boolean.FALSE
            );

            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "tapjoy", "disabled", null, impl);
            return GluAdsFactory.disabledFuture();
        } else if (!AdvertisingUtil.isAPIEnabled()) {
            YLoggers.sdkConfiguration(
                    log,
                    "tapjoy",
                    "l", "gluAds",
                    "enabled", Boolean.FALSE,
                    "DISABLE", "API",
                    "v", Build.VERSION.SDK_INT
            );

            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "tapjoy", "disabled", null, impl);
            return GluAdsFactory.disabledFuture();
        }

        impl.updatePrivacyStage("tapjoy", "started");

        // Tapjoy privacy is applied through its TJPrivacyPolicy object. User consent uses the same
        // "1"/"0" strings as BidMachine, and the GDPR lines are logged whether or not debug is on.
        AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, "tapjoy", "added", new IAction1<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus privacyConfig) {
                TJPrivacyPolicy privacyPolicy = Tapjoy.getPrivacyPolicy();
                if (privacyConfig.gdprApplies) {
                    privacyPolicy.setSubjectToGDPR(true);
                    privacyPolicy.setUserConsent(privacyConfig.hasConsent ? CONSENT_YES : CONSENT_NO);
                    log.d(
                            "GDPR.APPLIES",
                            "tapjoy",
                            "No getter provided by the SDK."
                    );
                    log.d(
                            "ADS.CONSENT",
                            "tapjoy",
                            "No getter provided by the SDK."
                    );
                }
                if (privacyConfig.ccpaApplies) {
                    boolean optOut = privacyConfig.ccpaOptOut;
                    // Same encoding as for BidMachine: opted out gives "1YYY", otherwise "1YNY".
                    String consentStr = "1" + (optOut ? "YYY" : "YNY");
                    privacyPolicy.setUSPrivacy(consentStr);
                    if (debug) {
                        log.d(
                                "CCPA",
                                "l", "tapjoy",
                                "optOut",
                                "No getter provided by the SDK."
                        );
                    }
                }

                privacyPolicy.setBelowConsentAge(privacyConfig.underAgeUser);
            }
        }, impl);

        final Futures.SettableFuture<String> ret = Futures.settable();
        // With an empty SDK key the future succeeds immediately with "tapjoy", and Tapjoy.connect
        // is never called.
        if (TextUtils.isEmpty(sdkKey)) {
            ret.set("tapjoy");
        } else {
            // Connect options go in a Hashtable; the logging option follows the same debug flag
            // that drives the toast setting.
            final Hashtable<String, Boolean> connectFlags = new Hashtable<String, Boolean>();
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", debug);

            // Connect is started on the UI thread. The connect state is set to true just before
            // the call, and both listener callbacks set it back to false.
            Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    customSettings.tapjoyConnectState.set(true);
                    Tapjoy.connect(activity, sdkKey, connectFlags, new TJConnectListener() {
                        @Override
                        public void onConnectFailure() {
                            // On failure the future completes exceptionally, so anything waiting
                            // on killSwitch.tapjoyEnabled sees the error.
                            Exception e = new Exception("Tapjoy SDK is not initialized.");

                            YLoggers.sdkConfigurationError(
                                    log,
                                    "tapjoy",
                                    "l", "gluAds",
                                    "e", e
                            );
                            ret.setException(e);
                            log.d(
                                    "TAPJOY.CONNECT",
                                    "l", "tapjoy",
                                    "m", Boolean.FALSE
                            );
                            customSettings.tapjoyConnectState.set(false);
                            // set(false) runs while the listener is still attached, and only then
                            // is the listener dropped, so a registered offer wall manager is still
                            // attached when the state turns false.
                            customSettings.tapjoyConnectState.setListener(null);
                        }

                        @Override
                        public void onConnectSuccess() {
                            YLoggers.sdkConfiguration(
                                    log,
                                    "tapjoy",
                                    "l", "gluAds",
                                    "enabled", Boolean.TRUE
                            );

                            // The future completes before debug mode, the activity and the session
                            // are set up on Tapjoy.
                            ret.set("tapjoy");
                            Tapjoy.setDebugEnabled(debug);
                            Tapjoy.setActivity(activity);
                            Tapjoy.startSession();
                            log.d(
                                    "TAPJOY.CONNECT",
                                    "l", "tapjoy",
                                    "m", Boolean.FALSE
                            );
                            customSettings.tapjoyConnectState.set(false);
                            customSettings.tapjoyConnectState.setListener(null);
                        }
                    });
                }
            });
        }

        return ret;
    }

    /**
     * Returns DummyAdvertising when the API check fails. Otherwise it reads the tablet or phone
     * variant of the placement mapping, and the "*" entry becomes the default placement. For
     * example {"*": "a", "store": "b"} becomes the mapping {"store": "b"} with default "a". Every
     * shown caller sets customSettings.tapjoyConnectState before calling, because the manager
     * registers on it.
     */
    @Nullable
    private IAdvertising createTapjoyOfferWallManager(
            @NonNull Callable<Activity> activityGetter,
            @NonNull Map<String, Object> config,
            @Nullable Map<String, Object> privacyConfig,
            @Nullable LoadingScreen loadingScreen,
            boolean isTablet,
            @Nullable CustomSettings customSettings) {

        if (!AdvertisingUtil.isAPIEnabled()) {
            return new DummyAdvertising();
        } else {
            final Map<String, Object> placementMappingKey = ConfigUtil.getConfigMapVariant(
                    configSdk(config),
                    "tapjoy.offerWallPlacementMapping",
                    isTablet,
                    null
            );

            // A missing or empty mapping is a configuration error, so the build fails rather than
            // returning an offer wall with no placements.
            if (Common.isEmpty(placementMappingKey)) {
                throw new IllegalConfigurationException("Tapjoy does not have offer wall placement mapping.");
            }

            Map<String, String> placementMapping = Common.mapSSFromConfig(placementMappingKey);
            String defaultPlacementId = placementMapping.remove("*");

            TapjoyOfferWallManager mgr = new TapjoyOfferWallManager(
                    activityGetter,
                    placementMapping,
                    defaultPlacementId,
                    loadingScreen
            );
            // Registering the manager as listener lets it follow connect state changes until a
            // connect callback clears the listener.
            customSettings.tapjoyConnectState.setListener(mgr);
            return mgr;
        }
    }

    /**
     * An empty value, or Tapjoy disabled under "tapjoy" or "tapjoyOfferWall", gives null. Three
     * accepted values are all served by the Tapjoy manager. Unlike the interstitial helpers, any
     * other value throws instead of returning null.
     */
    @Nullable
    private IAdvertising createOfferWallOrDie(
            @NonNull final Callable<Activity> activityGetter,
            @NonNull Map<String, Object> config,
            @Nullable Map<String, Object> privacyConfig,
            @NonNull KillSwitch killSwitch,
            @NonNull DebugSettings debugSettings,
            boolean isTablet,
            LoadingScreen loadingScreen,
            @Nullable CustomSettings customSettings) {

        final String componentName = "offerWall";
        String value = ConfigUtil.getString(configComponents(config), componentName);

        if (TextUtils.isEmpty(value) || isComponentDisabled(config, "tapjoy", componentName)) {
            YLoggers.componentConfiguration(
                    log,
                    componentName,
                    "enabled", Boolean.FALSE
            );
            return null;

        } else if (TextUtils.equals(value, "tapjoy") || TextUtils.equals(value, "moPub") || TextUtils.equals(value, "fyber")) {
            YLoggers.componentConfiguration(
                    log,
                    componentName,
                    "l", "gluAds",
                    "v", value
            );
            return createTapjoyOfferWallManager(activityGetter, config, privacyConfig, loadingScreen, isTablet, customSettings);
        } else {
            YLoggers.componentConfigurationError(
                    log,
                    componentName,
                    "l", "gluAds",
                    "e", "unsupportedType",
                    "v", value
            );
            throw new IllegalConfigurationException("Unsupported offerWall type: " + value + ".");
        }
    }

    private static boolean isComponentDisabled(@NonNull Map<String, Object> config, @NonNull String adNetwork, @NonNull String componentType) {
        // The component key is the network name plus the component type with its first letter
        // upper-cased in Locale.US. For example ("tapjoy", "offerWall") gives "tapjoyOfferWall",
        // and an empty component type leaves only "tapjoy".
        String componentKey = adNetwork + (componentType != null && componentType.length() > 0
                ? componentType.substring(0, 1).toUpperCase(Locale.US) + componentType.substring(1)
                : "");
        Map<String, Object> disabled = configDisabled(config);

        // Either the whole network or just this component being disabled counts as disabled.
        return ConfigUtil.getBoolean(disabled, adNetwork) || ConfigUtil.getBoolean(disabled, componentKey);
    }

    // Only the handlers which were created successfully and not-null will be put in the map.
    private static void putIfNotNull(Map<String, IAdvertising> map, String compType, IAdvertising handler) {
        if (handler != null) {
            map.put(compType, handler);
        }
    }

    /**
     * Builds the real advertising object on a background thread. A global disable or a failed API
     * check returns DummyAdvertising without proxies. Otherwise it sets up the shared settings and
     * privacy status, starts one mediation path, adds native ad handlers, wires the event handler
     * into AdvertisingImpl and finally wraps the result in proxies. Exceptions from the helpers
     * escape to doCreateQueuingAdvertising.
     */
    @NonNull
    private IAdvertising doCreateAdvertising(
            @NonNull final Callable<Activity> activityGetter,
            @NonNull final Map<String, Object> config,
            @Nullable final Map<String, Object> privacyConfig,
            final long initializationTimestamp) {
        if (ConfigUtil.getBoolean(config, "csdk.disabled.gluAds")) {
            YLoggers.sdkConfiguration(
                    log,
                    "gluAds",
                    "enabled", Boolean.FALSE
            );
            return new DummyAdvertising();
        } else if (!AdvertisingUtil.isAPIEnabled()) {
            YLoggers.sdkConfiguration(
                    log,
                    "gluAds",
                    "DISABLE", "API",
                    "v", Build.VERSION.SDK_INT
            );
            return new DummyAdvertising();
        } else {

            // The application context is used for the tablet check and for AdvertisingImpl; the
            // broadcast manager below asks the activity getter again for it.
            Context context = Common.call(activityGetter).getApplicationContext();
            boolean isTablet = DeviceUtil.isTablet(context);
            KillSwitch killSwitch = new KillSwitch();
            DebugSettings debugSettings = new DebugSettings();
            // "debug.all" turns on toasts and is also passed to each SDK helper as its debug or
            // logging flag.
            debugSettings.isToastEnabled = ConfigUtil.getBoolean(configSdk(config), "debug.all");

            if (ConfigUtil.getBoolean(configSdk(config), "disabled.callTracking", false)) {
                GluAdsNativeBridge.disableCallTracking();
            }

            CustomSettings customSettings = new CustomSettings();

            IBroadcastManger broadcastManger;
            if (GluBroadcastManager.isSupported()) {
                broadcastManger = GluBroadcastManager.getInstance(Common.call(activityGetter).getApplicationContext());
            } else {
                broadcastManger = DummyBroadcastManger.INSTANCE;
            }

            final AdvertisingImpl impl = new AdvertisingImpl(broadcastManger, context);

            // The flag is inverted and its key defaults to true, so privacy flags are taken from
            // the runtime config only when "disabled.privacyFlagsInRTConfig" is explicitly false.
            // With the key absent, privacyConfigFromRT stays null.
            boolean privacyFlagsFromConfig = !ConfigUtil.getBoolean(configSdk(config), "disabled.privacyFlagsInRTConfig", true);

            PrivacyStatus privacyConfigFromRT;
            if (privacyFlagsFromConfig) {
                boolean gdprApplies = ConfigUtil.getBoolean(privacyConfig, "gdprApplies", false);
                // When a key is missing, consent defaults to granted and every other flag defaults
                // to false. An empty privacyConfig therefore gives (false, true, false, false,
                // false).
                boolean hasConsent = ConfigUtil.getBoolean(privacyConfig, "hasConsent", true);
                boolean ccpaApplies = ConfigUtil.getBoolean(privacyConfig, "ccpaApplies", false);
                boolean ccpaOptOut = ConfigUtil.getBoolean(privacyConfig, "ccpaOptOut", false);
                boolean underAgeUser = ConfigUtil.getBoolean(privacyConfig, "underAgeUser", false);
                privacyConfigFromRT = new PrivacyStatus(gdprApplies, hasConsent, ccpaApplies, ccpaOptOut, underAgeUser);
            } else {
                privacyConfigFromRT = null;
            }

            // The LoadingScreen is always constructed, because it is passed to the offer wall
            // helpers, but it is initialized on the UI thread only when enabled.
            final LoadingScreen loadingScreen = new LoadingScreen();
            boolean loadingScreenEnabled = !ConfigUtil.getBoolean(configSdk(config), "disabled.offerWallLoadingIndicator", false);
            if (loadingScreenEnabled) {
                Common.runOnUIThread(new FutureTask<>(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        try {
                            loadingScreen.initialize(activityGetter);
                            return null;
                        } catch (Throwable e) {
                            // Failures are logged here and then rethrown, which leaves the
                            // exception inside the FutureTask rather than on the UI thread.
                            YLoggers.sdkConfigurationError(
                                    log,
                                    "offerWall",
                                    "l", "gluAds",
                                    "e", e
                            );
                            throw e;
                        }
                    }
                }));
            }

            // The in-app message indicator needs both the offer wall indicator and its own flag to
            // be enabled. When it is off, onInit receives null instead of the loading screen.
            boolean showLoadingIndicatorFlag = loadingScreenEnabled
                    && !ConfigUtil.getBoolean(configSdk(config), "disabled.inAppMessageAdLoadingIndicator", false);


            Map<String, Object> components = configComponents(config);
            // Components are scanned in componentTypes order, and the first one naming ironSource
            // or a MAX-family vendor decides the path; the loop stops there, so only one mediation
            // SDK starts. For example, rewardedInterstitial="max" with interstitial="ironSource"
            // selects MAX.
            boolean iron = false;
            boolean max = false;
            for (String name : componentTypes()) {
                String vendor = ConfigUtil.getString(components, name);
                if (TextUtils.equals(vendor, "ironSource")) {
                    iron = true;
                    break;
                } else if (TextUtils.equals(vendor, "appLovin") || TextUtils.equals(vendor, "max") || TextUtils.equals(vendor, "moPub")) {
                    max = true;
                    break;
                }
            }

            Map<String, IAdvertising> handlers = Common.createMap();

            if (iron) {
                // The ironSource start-up result is kept in the kill switch, and Tapjoy is marked
                // as skipped with a disabled future.
                killSwitch.ironSourceEnabled = EAIronSource.createIronSource(
                        activityGetter,
                        config,
                        debugSettings.isToastEnabled,
                        privacyConfigFromRT,
                        impl,
                        true
                );

                // initiate Tapjoy resource in case of other components require Tapjoy resources
                killSwitch.tapjoyEnabled = GluAdsFactory.disabledFuture();
                // The connect state must exist before createOfferWallOrDie, because the offer wall
                // manager calls setListener on it.
                customSettings.tapjoyConnectState = new TapjoyConnectState();
                AdvertisingUtil.updatePrivacyInfoAndBroadcast(Common.call(activityGetter), "tapjoy", "disabled", null, impl);

                // The three components are built in order, and an IllegalConfigurationException
                // from any of them abandons the whole build.
                IAdvertising interstitial = createInterstitialOrDie(activityGetter, config, killSwitch, debugSettings, isTablet, customSettings);
                IAdvertising rewardedInterstitial = createRewardedInterstitialOrDie(activityGetter, config, privacyConfig, killSwitch, debugSettings, isTablet, customSettings);
                IAdvertising offerWall = createOfferWallOrDie(activityGetter, config, privacyConfig, killSwitch, debugSettings, isTablet, loadingScreen, customSettings);

                putIfNotNull(handlers, "interstitial", interstitial);
                putIfNotNull(handlers, "rewardedInterstitial", rewardedInterstitial);
                putIfNotNull(handlers, "offerWall", offerWall);

            } else if (max) {
                // The MAX path receives customSettings as well, and then builds the same three
                // components as the ironSource path.
                killSwitch.appLovinEnabled = EAMax.createMAX(
                        activityGetter,
                        config,
                        customSettings,
                        debugSettings.isToastEnabled,
                        privacyConfigFromRT,
                        impl
                );

                // initiate Tapjoy resource in case of other components require Tapjoy resources
                killSwitch.tapjoyEnabled = GluAdsFactory.disabledFuture();
                customSettings.tapjoyConnectState = new TapjoyConnectState();
                AdvertisingUtil.updatePrivacyInfoAndBroadcast(Common.call(activityGetter), "tapjoy", "disabled", null, impl);

                putIfNotNull(handlers, "interstitial", createInterstitialOrDie(activityGetter, config, killSwitch, debugSettings, isTablet, customSettings));
                putIfNotNull(handlers, "rewardedInterstitial", createRewardedInterstitialOrDie(activityGetter, config, privacyConfig, killSwitch, debugSettings, isTablet, customSettings));
                putIfNotNull(handlers, "offerWall", createOfferWallOrDie(activityGetter, config, privacyConfig, killSwitch, debugSettings, isTablet, loadingScreen, customSettings));
            } else {
                // With no mediation vendor, only an offer wall set to "tapjoy" does anything; any
                // other offer wall value leaves the handler map empty at this point.
                String ow = ConfigUtil.getString(components, "offerWall");
                if (TextUtils.equals(ow, "tapjoy")) {

                    IAction1 noOpCallback = new IAction1<PrivacyStatus>() {
                        @Override
                        public void apply(PrivacyStatus privacyConfig) {
                        }
                    };

                    for (String adNetwork: Consts.SDK_ARRAY_AD_NETWORKS) {
                        // Each network in the shared SDK list is reported as disabled, with a
                        // no-op callback, before Tapjoy starts.
                        AdvertisingUtil.updatePrivacyInfoAndBroadcast(context, adNetwork, "disabled", noOpCallback, impl);
                    }

                    // createTapjoy has to run before createOfferWallOrDie, because it creates the
                    // tapjoyConnectState that the manager registers on.
                    killSwitch.tapjoyEnabled = createTapjoy(activityGetter, config, privacyConfig, customSettings, debugSettings.isToastEnabled, privacyConfigFromRT, impl);
                    putIfNotNull(handlers, "offerWall", createOfferWallOrDie(activityGetter, config, privacyConfig, killSwitch, debugSettings, isTablet, loadingScreen, customSettings));
                }
            }

            Map<String, Object> disabled = configDisabled(config);
            // Anzu will be disabled when "anzu" is true
            if (!ConfigUtil.getBoolean(disabled, "anzu")) {
                // The Anzu SDK starts whenever it is not disabled, even if nativeAd names another
                // vendor; the native handler is added only when nativeAd is "anzu".
                EAAnzu.createAnzu(activityGetter, config, customSettings, debugSettings.isToastEnabled, privacyConfigFromRT, impl);
                String nativeComp = ConfigUtil.getString(components, "nativeAd");
                if (TextUtils.equals(nativeComp, "anzu")) {
                    IAdvertising anzu = EAAnzu.createNativeAdManager(activityGetter, config, debugSettings.isToastEnabled);
                    putIfNotNull(handlers, "nativeAd", anzu);
                }
            }

            // BidStack will be disabled when "bidStack" is true
            if (!ConfigUtil.getBoolean(disabled, "bidStack")) {
                // BidStack initializes only when it is the nativeAd vendor. Both blocks compare
                // the same nativeAd value, so at most one of them puts a "nativeAd" handler.
                String nativeComp = ConfigUtil.getString(components, "nativeAd");
                if (TextUtils.equals(nativeComp, "bidStack")) {
                    EABidStack.initBidStack(activityGetter, config, customSettings, debugSettings.isToastEnabled, privacyConfigFromRT, impl);
                    IAdvertising bidStack = EABidStack.createNativeAdManager(activityGetter, config, debugSettings.isToastEnabled);
                    putIfNotNull(handlers, "nativeAd", bidStack);
                }
            }

            // Handlers are installed only after every component was built without throwing.
            impl.setComponentHandlers(handlers);

            YLoggers.sdkConfiguration(
                    log,
                    "gluAds",
                    "handlers", handlers.keySet()
            );

            // Default rewards are read from "<vendor>.rewards" in the SDK section, so
            // rewardedInterstitial="max" reads "max.rewards". A missing entry gives an empty map,
            // which is sent as an empty JSON object.
            String rvKey = ConfigUtil.getString(configComponents(config), "rewardedInterstitial");
            final Map<String, Object> defaultRewards = ConfigUtil.getMap(configSdk(config), rvKey + ".rewards", (Map<String, Object>) Collections.EMPTY_MAP);
            final Map<String, Object> defaultFrequency = ConfigUtil.getMap(configSdk(config), "frequency", (Map<String, Object>) Collections.EMPTY_MAP);

            // The event handler listens on the bus chosen from the config under the global token.
            // Automatic rules-tag fetching and impression mapping are on unless their disable
            // flags are true.
            final GluAdsEventHandler eh = GluAdsEventHandler.subscribe(
                    eventBus(config),
                    GluEventBus.GLOBAL_TOKEN,
                    impl
            );

            boolean disableAutoRulesTagFetchOnShow = ConfigUtil.getBoolean(config, "csdk.gluAds.disabled.autoFetchRulesTagOnShow", false);
            if (!disableAutoRulesTagFetchOnShow) {
                eh.enableAutoRulesTagFetchOnShow();
            }

            boolean disabledXPv2ImpressionMapping = ConfigUtil.getBoolean(config, "csdk.gluAds.disabled.xpv2ImpressionMapping", false);
            if (!disabledXPv2ImpressionMapping) {
                eh.enableImpressionMapping();
            }

            // The first runnable sends onInit, then asks for the reward and rules configs, using
            // the defaults serialized to JSON. The second runnable unsubscribes the handler on
            // destroy.
            impl.initialize(new Runnable() {
                @Override
                public void run() {
                    eh.onInit("7.2.1-b8bc381", showLoadingIndicatorFlag ? loadingScreen : null);
                    eh.requestRewardConfig(JsonUtil.toJson(defaultRewards));
                    eh.requestRulesConfig(JsonUtil.toJson(defaultFrequency), null);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    eh.onDestroy();
                }
            }, eh);

            if (privacyFlagsFromConfig) {
                // Runs only when privacy flags come from the config, so privacyConfigFromRT is
                // never null here.
                impl.internal_updatePrivacyStatus(privacyConfigFromRT);
            }

            // Same inverted default as the privacy flags: the user identifier is applied only when
            // "csdk.gluAds.disabled.setUIDFromRTConf" is explicitly false and the identifier is
            // present.
            boolean userIdFromConfig = !ConfigUtil.getBoolean(config, "csdk.gluAds.disabled.setUIDFromRTConf", true);
            String uid = ConfigUtil.getString(privacyConfig, "userIdentifier");
            if (userIdFromConfig && uid != null) {
                impl.setUserIdentifier(uid, null);
            }

            return wireProxies(impl, createProxies(activityGetter, config, initializationTimestamp));
        }
    }


    /**
     * Fills the queue that createAdvertising already returned. If the build throws a
     * RuntimeException, the queue is destroyed before the exception is rethrown on the background
     * thread, so queued calls are not left waiting on a delegate that will never arrive.
     */
    private void doCreateQueuingAdvertising(
            @NonNull QueuingAdvertising dest,
            @NonNull final Callable<Activity> activityGetter,
            @NonNull final Map<String, Object> config,
            @Nullable final Map<String, Object> privacyConfig,
            final long initializationTimestamp) {

        try {
            dest.delegateTo(doCreateAdvertising(activityGetter, config, privacyConfig, initializationTimestamp));
        } catch (RuntimeException e) {
            dest.destroy();
            throw Common.propagate(e);
        }
    }

    /**
     * Validates its arguments, parses the config synchronously and returns the queue at once; the
     * real build always happens on a new thread. JSON parse errors in the initial config are
     * thrown to the caller.
     */
    @NonNull
    public IAdvertising createAdvertising(
            @NonNull final Callable<Activity> activityGetter,
            @NonNull String jsonConfig,
            @Nullable Map<String, Object> privacyConfig) {
        YLoggers.sdkVersion(
                log,
                "gluAds",
                "7.2.1-b8bc381"
        );

        Common.require(activityGetter != null, "activityGetter can't be null.");
        Common.require(jsonConfig != null, "jsonConfig can't be null.");

        // Captured once and reused by every rebuild, so the suppression proxy always measures from
        // the first call.
        final long initializationTimestamp = System.currentTimeMillis();

        // Both build paths capture fPrivacyConfig rather than the caller's map.
        final Map<String, Object> fPrivacyConfig = Common.shallowClone(privacyConfig);
        final QueuingAdvertising ret = new QueuingAdvertising();

        final Map<String, Object> config;
        final String fJsonOrigin;
        final boolean disabledEventBus;
        final long configWaitMillis;
        final GluEventBus eb;

        // Each config the event bus delivers is logged with its upper-cased origin. A new thread
        // then parses it and rebuilds into the same queue; a JSON error there is rethrown on that
        // thread.
        IAction2 callback = new IAction2<String, String>() {
            @Override
            public void apply(final String configJson, final String origin) {
                log.d(
                        "CONFIG.RECONFIGURE",
                        "sdk", "gluAds",
                        "source", (null != origin ? origin.toUpperCase(Locale.US) : null)
                );

                new Thread() {
                    @Override
                    public void run() {
                        Map<String, Object> newConfig = null;
                        try {
                            newConfig = JsonUtil.parseJsonObject(configJson);
                        } catch (JSONException e) {
                            throw Common.propagate(e);
                        }
                        doCreateQueuingAdvertising(ret, activityGetter, newConfig, fPrivacyConfig, initializationTimestamp);
                    }
                }.start();
            }
        };

        try {
            config = JsonUtil.parseJsonObject(jsonConfig);
            // The parsed config is serialized back to JSON and given to the config getter as the
            // app's own config.
            fJsonOrigin = JsonUtil.toJson(config);
            disabledEventBus = ConfigUtil.getBoolean(config, "csdk.gluAds.disabled.configUpdate", false);
            // Seconds are converted to milliseconds and truncated by the cast: the default 5.0
            // gives 5000 and 2.5 gives 2500.
            configWaitMillis = (long) (1000 * ConfigUtil.getDouble(config, "csdk.gluAds.configUpdate.timeoutInSec", 5.0));
            eb = eventBus(config);
        } catch (JSONException e) {
            throw Common.propagate(e);
        }

        // The config is requested over the bus only when the bus is connected and config updates
        // are enabled. Otherwise the local config is built directly on a new thread.
        if (eb.isConnected() && !disabledEventBus) {
            ConfigGetterEventHandler.subscribe(eb, GluEventBus.GLOBAL_TOKEN, callback, fJsonOrigin).requestConfig(configWaitMillis);
        } else {
            log.d(
                    "CONFIG.RECONFIGURE",
                    "sdk", "gluAds",
                    "source", "APP-NO-EB"
            );
            new Thread() {
                @Override
                public void run() {
                    doCreateQueuingAdvertising(ret, activityGetter, config, fPrivacyConfig, initializationTimestamp);
                }
            }.start();
        }
        return ret;
    }

    // Wraps the advertising in the proxies, the first proxy being the outermost.
    private static IAdvertising wireProxies(IAdvertising ret, List<AdvertisingProxy> proxies) {
        // The list is walked backwards so that each proxy wraps the one built before it. For [A,
        // B]: B.init(impl), then A.init(B), and A is returned.
        for (int i = proxies.size() - 1; i >= 0; --i) {
            AdvertisingProxy before = proxies.get(i);
            before.init(ret);
            ret = before;
        }
        return ret;
    }

    /**
     * The order matters: doCreateAdvertising's vendor scan stops at the first match, so
     * rewardedInterstitial outranks the others. A new list is returned on each call.
     */
    private static List<String> componentTypes() {
        List<String> list = new ArrayList<String>();
        list.add("rewardedInterstitial");
        list.add("interstitial");
        list.add("offerWall");
        list.add("banner");
        return list;
    }

}
