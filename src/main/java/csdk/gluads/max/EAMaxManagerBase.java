/*
 * Holds the state shared by the MAX-backed ad managers of one ad type and turns load and revenue
 * callbacks into placement events. The first constructor builds that state from configuration: the
 * placement-to-ad-unit map, the frequency controller, the cross-promotion maps and the listener
 * slot. The copy constructors hand those same objects to a child, so a manager built from a parent
 * sees every later change the parent makes, and the reverse. getAdUnitId picks a cross-promotion
 * unit when one is configured and allowed, else the placement's own unit, else the "*" default.
 * Events end in sendPlacementEvent, which tags them and passes them to the current listener.
 */
package csdk.gluads.max;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinSdk;

import csdk.gluads.FrequencyController;
import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.eventbus.GluAdsManagerEventHandler;
import csdk.gluads.impl.NullAdvertisingListener;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class EAMaxManagerBase extends GluAdsManagerEventHandler implements IAdvertising {
    /**
     * Network name a revenue callback must report for a cross-promotion ad unit to count as a
     * served cross promo; any other network clears that unit's cross-promo mark.
     */
    public static final String CROSSPROMO_PROVIDER = "APPLOVIN_DIRECTSOLD";
    /**
     * Lower-case names that isTestPlacement recognises; getTestNetwork maps each to a MAX network
     * name, with "applovin" falling through to its default case.
     */
    public final Set<String> testPlacementNames = new HashSet<>(Arrays.asList(
            "admob",
            "applovin",
            "fyber",
            "facebook",
            "fan",
            "googleadmanager",
            "gam",
            "ironsource",
            "mintegral",
            "tapjoy",
            "unity",
            "vungle")
    );
    public final YLogger mLog = YLoggerFactory.getLogger(this.getClass());
    public boolean mIsDebug = false;
    private final Activity mActivity;
    /**
     * Never holds null, because setAdvertisingListener swaps null for NullAdvertisingListener;
     * copies share this reference, so one set reaches the parent and all its children.
     */
    private final AtomicReference<IAdvertisingListener> mListener;
    private final AtomicReference<FrequencyController> mFrequencyController;
    private final Map<String, String> mPlacementToAdUnitId;
    /**
     * One listener per ad unit id; registering again for the same id replaces the earlier
     * listener.
     */
    private final Map<String, EAMaxListener> mAdUnitIdToListener;
    /**
     * Fallback ad unit id taken from the "*" key of the configured map; stays null when that key
     * is missing or empty.
     */
    private final AtomicReference<String> mDefaultAdUnitId;
    /**
     * Cross-promotion config keyed by ad unit id, merged into the impression data of served cross
     * promos.
     */
    private Map<String, Object> mImpressionMapping;
    /**
     * Placement name to cross-promotion ad unit id, replaced as a whole by
     * internal_updateCrossPromotion.
     */
    private final Map<String, String> mCrossPromotions;
    /**
     * Ad unit ids marked through setCrossPromoLoaded; a revenue callback from a different network
     * removes the mark.
     */
    private Set<String> mCrossPromoLoaded;
    /**
     * Set only by the constructor that takes an AppLovinSdk; other instances keep null.
     */
    private AppLovinSdk mSdk;

    public EAMaxManagerBase(String adType, Callable<Activity> activityProvider, Map<String, String> adUnitIds, Map<String, Object> adsFrequencyData, boolean isDebug) {
        super(adType);
        mActivity = Common.call(activityProvider);
        mListener = new AtomicReference<>(NullAdvertisingListener.INSTANCE);
        mFrequencyController = new AtomicReference<>(new FrequencyController(adType, mActivity.getApplicationContext(), adsFrequencyData));
        mPlacementToAdUnitId = new ConcurrentHashMap<>();
        mAdUnitIdToListener = new ConcurrentHashMap<>();
        mDefaultAdUnitId = new AtomicReference<>();
        mIsDebug = isDebug;
        if (adUnitIds != null) {
            // Removing "*" edits the caller's map, so the key is gone from adUnitIds afterwards
            // and is never treated as a placement. Example: {"*":"D","main":"M"} gives default "D"
            // and placement map {"main":"M"}.
            String defaultAdUnitId = adUnitIds.remove("*");
            if (!TextUtils.isEmpty(defaultAdUnitId)) {
                mDefaultAdUnitId.set(defaultAdUnitId);
            }
            synchronized (mPlacementToAdUnitId) {
                mPlacementToAdUnitId.putAll(adUnitIds);
            }
        }
        mImpressionMapping = new ConcurrentHashMap<>();
        mCrossPromotions = java.util.Collections.synchronizedMap(Common.createMap());
        mCrossPromoLoaded = java.util.Collections.newSetFromMap(new ConcurrentHashMap<>());
    }

    public EAMaxManagerBase(@NonNull AppLovinSdk sdk, EAMaxManagerBase parent) {
        this(parent);
        mSdk = sdk;
    }

    /**
     * Shares, rather than copies, every state object of the parent; mSdk is not taken from the
     * parent.
     */
    public EAMaxManagerBase(EAMaxManagerBase parent) {
        super(parent.adType());
        mActivity = parent.mActivity;
        mListener = parent.mListener;
        mFrequencyController = parent.mFrequencyController;
        mPlacementToAdUnitId = parent.mPlacementToAdUnitId;
        mAdUnitIdToListener = parent.mAdUnitIdToListener;
        mDefaultAdUnitId = parent.mDefaultAdUnitId;
        mImpressionMapping = parent.mImpressionMapping;
        mCrossPromotions = parent.mCrossPromotions;
        mCrossPromoLoaded = parent.mCrossPromoLoaded;
    }

    public void addListenerForAdUnitId(EAMaxListener listener, String adUnitId) {
        synchronized (mAdUnitIdToListener) {
            mAdUnitIdToListener.put(adUnitId, listener);
        }
    }

    public Boolean crossPromoMappingContains(String adUnitId) {
        // Scans the map's values, so this is true when any placement routes to the given unit.
        return mCrossPromotions.values().contains(adUnitId);
    }

    public FrequencyController frequencyController() {
        return mFrequencyController.get();
    }

    /**
     * @return the mActivity
     */
    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Example: with cross promos {"p":"X"}, asking for "p" returns "X" only when isCheckLoaded is
     * false or isCrossPromoBlocked("p") is false, the frequency controller allows a cross promo
     * for "p", and "X" is non-empty. Otherwise it falls back to the placement map, then the "*"
     * default, and returns null when neither is set.
     */
    public String getAdUnitId(String placement, boolean isCheckLoaded) {
        if (getCrossPromos().containsKey(placement)) {
            if (!isCheckLoaded || !isCrossPromoBlocked(placement)) {
                String adxUnitId = getCrossPromos().get(placement);
                if (frequencyController().shouldShowCrossPromo(placement)) {
                    if (!TextUtils.isEmpty(adxUnitId)) {
                        return adxUnitId;
                    }
                }
            }
        }

        String adUnitId = mPlacementToAdUnitId.get(placement);
        if (TextUtils.isEmpty(adUnitId)) {
            adUnitId = mDefaultAdUnitId.get();
        }

        return adUnitId;
    }

    public String getAdUnitId(String placement) {
        return getAdUnitId(placement, true);
    }

    @NonNull
    public Map<String, String> getCrossPromos() {
        return mCrossPromotions;
    }

    @NonNull
    public Map<String, Object> getImpressionMapping() {
        return mImpressionMapping;
    }

    public EAMaxListener getListenerForAdUnitId(String adUnitId) {
        synchronized (mAdUnitIdToListener) {
            return mAdUnitIdToListener.get(adUnitId);
        }
    }

    @NonNull
    public AppLovinSdk getSdk() {
        return mSdk;
    }

    /**
     * A null network throws NullPointerException here. Matching ignores case: "FAN" and "facebook"
     * both give FACEBOOK_NETWORK, and any unknown name gives APPLOVIN_NETWORK.
     */
    public String getTestNetwork(String network) {
        switch (network.toLowerCase(Locale.US)) {
            case "admob":
                return "ADMOB_NETWORK";
            case "fan":
            case "facebook":
                return "FACEBOOK_NETWORK";
            case "fyber":
                return "FYBER_NETWORK";
            case "unity":
                return "UNITY_NETWORK";
            case "ironsource":
                return "IRONSOURCE_NETWORK";
            case "mintegral":
                return "MINTEGRAL_BIDDING";
            case "tapjoy":
                return "TAPJOY_NETWORK";
            case "vungle":
                return "VUNGLE_NETWORK";
            case "gam":
            case "googleadmanager":
                return "GOOGLE_AD_MANAGER_NETWORK";
            default:
                return "APPLOVIN_NETWORK";
        }
    }

    @Override
    public void internal_onNewSession() {
        frequencyController().onNewSession();
    }

    @Override
    public void internal_updateAdsFrequency(@NonNull Map<String, Object> data) {
        frequencyController().update(data);
    }

    @Override
    public void internal_updateCrossPromotion(@NonNull String adType, @NonNull Map<String, Object> data, @Nullable Map<String, Object> impressionMapping) {
        // Each call on the synchronized map locks the map itself, so a lookup from another thread
        // waits until the refill ends instead of seeing it empty.
        synchronized (mCrossPromotions) {
            mCrossPromotions.clear();
            mCrossPromotions.putAll(Common.mapSSFromConfig(data));
        }
        // Cleared even when impressionMapping is null, so a null argument drops all earlier
        // cross-promo impression config.
        synchronized (mImpressionMapping) {
            mImpressionMapping.clear();
            if (impressionMapping != null) {
                mImpressionMapping.putAll(impressionMapping);
            }
        }
    }

    public boolean isCapped(@NonNull String placement) {
        return frequencyController().isLimitReached(placement);
    }

    public boolean isCrossPromo(String adUnitId) {
        return mCrossPromoLoaded.contains(adUnitId);
    }

    public boolean isTestPlacement(String placement) {
        return testPlacementNames.contains(placement.toLowerCase(Locale.US));
    }

    public IAdvertisingListener listener() {
        return mListener.get();
    }

    /**
     * Each revenue callback sends a "showStarted" event for the placement and, only when
     * shouldSend is true, a "singularAdRevenueReport" event too. With shouldSend false,
     * showStarted carries nothing but the caller's extra.
     */
    public MaxAdRevenueListener makeRevenueListener(String placement, @Nullable Map<String, Object> extra, boolean shouldSend) {
        return new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                sendImpressionInternal(placement, extra, ad);
                sendImpressionSingular(placement, ad);
            }

            private void sendImpressionInternal(String placement, @Nullable Map<String, Object> extra, MaxAd ad) {
                Map<String, Object> impressionData = Common.createMap();
                // Copying extra keeps the caller's map free of the fields added below.
                if (extra != null) {
                    impressionData.putAll(extra);
                }
                if (shouldSend) {
                    impressionData.put("servedByAdNetwork", ad.getNetworkName());
                    impressionData.put("publisher_revenue", ad.getRevenue());
                    impressionData.put("precision", ad.getRevenuePrecision());
                    impressionData.put("max_show_placement", ad.getPlacement());
                    if (!TextUtils.isEmpty(ad.getCreativeId())) {
                        impressionData.put("creativeId", ad.getCreativeId());
                    }
                    if (!TextUtils.isEmpty(ad.getAdUnitId())) {
                        impressionData.put("adUnit", ad.getAdUnitId());
                    }
                    // A unit marked as a cross promo but filled by another network loses its mark,
                    // so later isCrossPromo calls treat it as a regular ad. Only a direct-sold
                    // fill gets isCrossPromo=1 plus the config stored in getImpressionMapping
                    // under its ad unit id.
                    if (isCrossPromo(ad.getAdUnitId())) {
                        if (!TextUtils.equals(ad.getNetworkName(), CROSSPROMO_PROVIDER)) {
                            mLog.d("Failed to load a cross promo, marking as regular ad", ad.getAdUnitId(), placement, "l", "max");
                            mCrossPromoLoaded.remove(ad.getAdUnitId());
                        } else {
                            impressionData.put("isCrossPromo", 1);
                            Map<String, Object> cpConfig = ConfigUtil.getMap(getImpressionMapping(), ad.getAdUnitId());
                            if (cpConfig != null) {
                                impressionData.putAll(cpConfig);
                            }
                        }
                    }
                }
                sendPlacementEvent(placement, "showStarted", null, impressionData);
            }

            private void sendImpressionSingular(String placement, MaxAd ad) {
                if (!shouldSend) {
                    return;
                }
                Map<String, Object> converted = Common.createMap();
                converted.put("ad_platform", "AppLovin");
                // Revenue is always reported in USD here, whatever the ad.
                converted.put("ad_currency", "USD");
                converted.put("ad_revenue", ad.getRevenue());
                converted.put("withAdUnitId", ad.getAdUnitId());
                converted.put("withNetworkName", ad.getNetworkName());
                converted.put("withAdType", ad.getFormat().getLabel());
                sendPlacementEvent(placement, "singularAdRevenueReport", null, converted);
            }
        };
    }

    /**
     * Errors go to the error log, the rest to the debug log. A non-null extra is edited in place
     * by adding "network"="max", so a caller that reuses its map, such as a listener's mExtra,
     * keeps that key afterwards.
     */
    public void sendPlacementEvent(String placement, String status, Throwable error, Map<String, Object> extra) {
        if (error != null) {
            mLog.e(adType() + "." + status, "n", placement, "l", "max", "error", error);
        } else {
            mLog.d(adType() + "." + status, "n", placement, "l", "max", "extra", extra);
        }
        if (extra == null) {
            extra = Common.createMap();
        }
        extra.put("network", "max");
        listener().onPlacementEvent(new PlacementEvent(adType(), placement, status, error, extra));
    }

    @Override
    public void setAdvertisingListener(@Nullable IAdvertisingListener listener) {
        mListener.set(listener == null ? NullAdvertisingListener.INSTANCE : listener);
    }

    public void setCrossPromoLoaded(String adUnitId) {
        mCrossPromoLoaded.add(adUnitId);
    }

    /**
     * Returns null here; subclasses supply the ad type used in every event and log line.
     */
    public String adType() {
        return null;
    }

    /**
     * The remaining IAdvertising methods do nothing here; isLoaded reports false and getReward
     * null unless a subclass overrides them.
     */
    @Override
    public void destroy() {
    }

    @Override
    public void discard(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> options) {
    }

    @Override
    public Reward getReward(@NonNull String adType, @NonNull String placement) {
        return null;
    }

    @Override
    public void internal_setGemsData(@Nullable String gemsData, @Nullable Map<String, Object> options) {
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus status) {
    }

    @Override
    public void internal_updateRewardList(@NonNull Map<String, Object> data) {
    }

    @Override
    public boolean isLoaded(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> options) {
        return false;
    }

    @Override
    public void load(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> options) {
    }

    @Override
    public void onAdvertisementClick(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> options) {
    }

    @Override
    public void onAdvertisementImpression(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> options) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void setCustomProperties(@Nullable Map<String, Object> customProperties) {
    }

    @Override
    public void setUserIdentifier(@Nullable String userId, @Nullable Map<String, Object> options) {
    }

    @Override
    public void show(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> options) {
    }

    /**
     * Tracks the placements waiting on one ad unit's load, so one load result can be reported to
     * each of them. Single-placement events carry mExtra, which starts with mediationNetwork=max.
     */
    public class EAMaxListener extends EAPlacementListener {
        public final Map<String, Object> mExtra = Common.createMap();
        private final List<String> mLoadingPlacements;

        public EAMaxListener() {
            mExtra.put("mediationNetwork", "max");
            mLoadingPlacements = new ArrayList<>();
        }

        /**
         * Duplicates are skipped, so a placement that asks to load twice still gets one event per
         * load result.
         */
        public void addLoadingPlacement(String placement) {
            synchronized (mLoadingPlacements) {
                if (!mLoadingPlacements.contains(placement)) {
                    mLoadingPlacements.add(placement);
                }
            }
        }

        public void clearLoadingPlacements() {
            synchronized (mLoadingPlacements) {
                mLoadingPlacements.clear();
            }
        }

        /**
         * Passes null extra, so each placement gets its own fresh map in sendPlacementEvent.
         */
        public void sendLoadPlacementEvent(String status, Throwable error) {
            sendLoadPlacementEvent(status, error, null);
        }

        public void sendSinglePlacementEvent(String placement, String status, Throwable error) {
            sendSinglePlacementEvent(placement, status, error, mExtra);
        }

        /**
         * Holding the list lock while sending keeps adds and clears from other threads out until
         * every placement is notified. A non-null extra is the same map object for every
         * placement.
         */
        public void sendLoadPlacementEvent(String status, Throwable error, Map<String, Object> extra) {
            synchronized (mLoadingPlacements) {
                for (String placement : mLoadingPlacements) {
                    sendSinglePlacementEvent(placement, status, error, extra);
                }
            }
        }

        public void sendSinglePlacementEvent(String placement, String status, Throwable error, Map<String, Object> extra) {
            EAMaxManagerBase.this.sendPlacementEvent(placement, status, error, extra);
        }
    }
}
