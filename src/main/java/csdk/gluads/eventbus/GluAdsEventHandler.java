/*
 * Translates between the ads and the bus under one token. Calls from the ads and every placement
 * event are published as actions with a key-value map. Bus actions are decoded into calls on the
 * IAdvertising given to subscribe. As the ads' listener, it can turn each successful finished show
 * into a fresh rules request that reuses the last default rules. Its settings are volatile because
 * bus events and ad callbacks may set and read them from different threads.
 */
package csdk.gluads.eventbus;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.LoadingScreen;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;

import java.util.Map;

/**
 * Joins the ads to the bus. Out: "init", "requestRewardConfig", "requestRulesConfig" and every
 * "placementEvent". In: "rewardConfig" {"rewards"}, "rulesConfig" {"frequency"}, "newSession",
 * "privacy" {the privacyConfig flags}, "crossPromotion" {"adType", "data", "impressionMapping"}
 * and "loadingIndicator" {"show"}, each handed to the ads.
 */
public class GluAdsEventHandler implements GluEventBus.IEventHandler, IAdvertisingListener {
    private final GluEventBus mBus;
    private final Object mToken;
    private final IAdvertising mAdvertising;
    private volatile boolean mAutoRulesTagFetchOnShow;
    private volatile boolean mImpressionMapping;
    /**
     * Holds the last defaults given to requestRulesConfig; it stays null until that is called, so
     * an earlier automatic refetch sends a null default.
     */
    private volatile String mDefaultRules;
    /**
     * Set by onInit; until then, loadingIndicator events are ignored.
     */
    private volatile LoadingScreen mLoadingScreen;

    private GluAdsEventHandler(GluEventBus bus, Object token, IAdvertising advertising) {
        mBus = bus;
        mToken = token;
        mAdvertising = advertising;
    }

    public static GluAdsEventHandler subscribe(GluEventBus bus, Object token, IAdvertising advertising) {
        GluAdsEventHandler ret = new GluAdsEventHandler(bus, token, advertising);
        bus.subscribe(token, ret);
        return ret;
    }

    /**
     * After each finished show the rules config is asked for again, tagged with the placement.
     */
    public void enableAutoRulesTagFetchOnShow() {
        mAutoRulesTagFetchOnShow = true;
    }

    /**
     * Cross promotion updates then hand on their impression mapping.
     */
    public void enableImpressionMapping() {
        mImpressionMapping = true;
    }

    public void onInit(String version, LoadingScreen loadingScreen) {
        mLoadingScreen = loadingScreen;
        publish("init", "version", version);
    }

    public void requestRewardConfig(String defaultRewards) {
        publish("requestRewardConfig", "default", defaultRewards);
    }

    public void requestRulesConfig(String defaultRules, String tag) {
        // Remembered so the automatic refetch after a show can send the same defaults with a new
        // tag.
        mDefaultRules = defaultRules;
        publish("requestRulesConfig", "default", defaultRules, "tag", tag);
    }

    public void onDestroy() {
        mBus.unsubscribe(mToken, this);
    }

    @Override
    public void onPlacementEvent(PlacementEvent event) {
        // The throwable is reduced to its message so the map carries only plain values; a null
        // error stays null.
        publish("placementEvent", "adType", event.adType, "placement", event.placement, "status", event.status,
                "error", event.error == null ? null : event.error.getMessage(), "extra", event.extra);
        // Only successful finished shows trigger the refetch, with the placement as the tag:
        // showFinished on "level_end" with no error publishes requestRulesConfig with tag
        // "level_end".
        if (mAutoRulesTagFetchOnShow && "showFinished".equals(event.status) && event.error == null) {
            requestRulesConfig(mDefaultRules, event.placement);
        }
    }

    @Override
    public void handleEvent(String action, Map<String, Object> data) {
        if ("rewardConfig".equals(action)) {
            // A missing "rewards" map becomes an empty one, so the handlers always get a non-null
            // map; "frequency" and "data" below work the same way.
            mAdvertising.internal_updateRewardList(ConfigUtil.getMap(data, "rewards", Common.<String, Object>createMap()));
        } else if ("rulesConfig".equals(action)) {
            mAdvertising.internal_updateAdsFrequency(ConfigUtil.getMap(data, "frequency", Common.<String, Object>createMap()));
        } else if ("newSession".equals(action)) {
            mAdvertising.internal_onNewSession();
        } else if ("privacy".equals(action)) {
            // Missing flags fall back to defaults: consent counts as given, and every other flag
            // is false.
            mAdvertising.internal_updatePrivacyStatus(new PrivacyStatus(
                    ConfigUtil.getBoolean(data, "gdprApplies", false),
                    ConfigUtil.getBoolean(data, "hasConsent", true),
                    ConfigUtil.getBoolean(data, "ccpaApplies", false),
                    ConfigUtil.getBoolean(data, "ccpaOptOut", false),
                    ConfigUtil.getBoolean(data, "underAgeUser", false)));
        } else if ("crossPromotion".equals(action)) {
            mAdvertising.internal_updateCrossPromotion(
                    ConfigUtil.getString(data, "adType"),
                    ConfigUtil.getMap(data, "data", Common.<String, Object>createMap()),
                    mImpressionMapping ? ConfigUtil.getMap(data, "impressionMapping") : null);
        } else if ("loadingIndicator".equals(action) && mLoadingScreen != null) {
            if (ConfigUtil.getBoolean(data, "show")) {
                mLoadingScreen.show();
            } else {
                mLoadingScreen.hide();
            }
        }
    }

    /**
     * keyValues alternate key and value, so ("status", s, "error", e) becomes {status: s, error:
     * e}. An odd count throws ArrayIndexOutOfBoundsException, and a non-String key throws
     * ClassCastException.
     */
    private void publish(String action, Object... keyValues) {
        Map<String, Object> data = Common.createMap();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put((String) keyValues[i], keyValues[i + 1]);
        }
        mBus.publish(mToken, action, data);
    }
}
