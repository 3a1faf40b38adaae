/*
 * Robolectric tests of the MAX ads, driven both through the factory with Events.start and directly
 * on EAMaxManagerProxy and the managers it creates. startSdk runs before each test and sets up an
 * activity, initializes that activity's AppLovinSdk instance and idles the main looper. The tests
 * call Events.idle after each load or show so that work posted to the main thread runs before the
 * events are checked. The checks cover the answers given while the SDK initializes, the choice of
 * ad unit by placement mapping and cross promotion, rewards per vendor, frequency caps and the
 * custom data passed to rewarded ads.
 */
package csdk.gluads.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;

import csdk.gluads.IAdvertising;
import csdk.gluads.PlacementEvent;
import csdk.gluads.util.JsonUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EAMaxTest {
    /**
     * configUpdate is disabled so that this config is used as given. level_end and shop share
     * unitL, every other interstitial placement gets unitI, and every rewarded placement gets
     * unitR. The '|' separator joins the user id and the gems data, giving "user1|gems1" below.
     */
    private static final String CONFIG = "{'csdk.gluAds': {'disabled': {'configUpdate': true},"
            + " 'components': {'interstitial': 'max', 'rewardedInterstitial': 'max'},"
            + " 'max.interstitialPlacementMapping': {'*': 'unitI', 'level_end': 'unitL', 'shop': 'unitL'},"
            + " 'max.rewardedInterstitialPlacementMapping': {'*': 'unitR'}, 'max.customDataSeparator': '|',"
            + " 'max.rewards': {'*': {'item': 'gems', 'amount': 5}}}}";

    private Activity mActivity;
    private AppLovinSdk mSdk;
    private final Events mEvents = new Events();

    @Before
    public void startSdk() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mSdk = AppLovinSdk.getInstance(mActivity);
        mSdk.initializeSdk(() -> { });
        Events.idle();
    }

    @Test
    public void theProxyAnswersUntilTheSdkIsUpThenAdsLoadShowAndReward() {
        Events run = Events.start(CONFIG.replace('\'', '"'));
        run.ads.setUserIdentifier("user1", null);
        run.ads.internal_setGemsData("gems1", null);
        run.ads.load("interstitial", "level_end", null);
        // Before any idle, the load is answered at once with a loadFinished event whose error is
        // "SDK is initializing.".
        assertEquals("SDK is initializing.", run.last("interstitial", "level_end", "loadFinished").error.getMessage());

        // After idling, the same placement loads without error.
        Events.idle();
        run.ads.load("interstitial", "level_end", null);
        run.ads.load("interstitial", "shop", null);
        Events.idle();
        assertNull(run.last("interstitial", "level_end", "loadFinished").error);
        assertNull(run.last("interstitial", "shop", "loadFinished").error);
        run.ads.show("interstitial", "shop", null);
        Events.idle();
        PlacementEvent started = run.last("interstitial", "shop", "showStarted");
        // shop maps to unitL, and showStarted carries that unit together with publisher_revenue
        // 0.0.
        assertEquals("unitL", started.extra.get("adUnit"));
        assertEquals(0.0, started.extra.get("publisher_revenue"));
        assertNull(run.last("interstitial", "shop", "showFinished").error);

        run.ads.load("rewardedInterstitial", "bonus", null);
        Events.idle();
        run.ads.show("rewardedInterstitial", "bonus", null);
        Events.idle();
        PlacementEvent reward = run.last("rewardedInterstitial", "bonus", "rewardReceived");
        assertEquals("gems", reward.extra.get("item"));
        // bonus has no own reward, so the '*' entry applies, with amount as the Integer 5.
        assertEquals(5, reward.extra.get("amount"));
        // The user id and gems data were set before the first idle, yet they reach the unitR
        // rewarded ad joined by '|'.
        assertEquals("user1|gems1", MaxRewardedAd.getInstance("unitR", mSdk, mActivity).getLastCustomData());
    }

    @Test
    public void theRewardsAreThoseOfTheRewardedVendor() {
        // The rewarded component is appLovin, yet the unit still comes from
        // max.rewardedInterstitialPlacementMapping, while the reward comes from appLovin.rewards,
        // giving coins 7.
        Events run = Events.start(("{'csdk.gluAds': {'disabled': {'configUpdate': true}, 'components': {'rewardedInterstitial': 'appLovin'},"
                + " 'max.rewardedInterstitialPlacementMapping': {'*': 'unitR'}, 'appLovin.rewards': {'*': {'item': 'coins', 'amount': 7}}}}").replace('\'', '"'));
        Events.idle();
        loadAndShow(run.ads, "rewardedInterstitial", "bonus");
        PlacementEvent reward = run.last("rewardedInterstitial", "bonus", "rewardReceived");
        assertEquals("coins", reward.extra.get("item"));
        assertEquals(7, reward.extra.get("amount"));
    }

    @Test
    public void ignoreGlobalFrequencyCappingLiftsTheSharedCapOfRewardedAdsAlone() {
        // Each pass builds new ads with Events.start, so run.list holds only that pass's events.
        for (boolean ignore : new boolean[] {true, false}) {
            Events run = Events.start(("{'csdk.gluAds': {'disabled': {'configUpdate': true}, 'max.ignoreGlobalFrequencyCapping': " + ignore + ","
                    + " 'components': {'interstitial': 'max', 'rewardedInterstitial': 'max'}, 'max.rewards': {'*': {'item': 'gems', 'amount': 5}},"
                    + " 'max.interstitialPlacementMapping': {'*': 'unitI'}, 'max.rewardedInterstitialPlacementMapping': {'*': 'unitR'},"
                    + " 'frequency': {'interstitial': {'sessionLimit': {'*': 1}}, 'rewardedInterstitial': {'sessionLimit': {'*': 1}}}}}").replace('\'', '"'));
            Events.idle();
            for (String adType : new String[] {"interstitial", "rewardedInterstitial"}) {
                // Each type has a session limit of 1 and gets two load-and-show rounds. The second
                // interstitial load always fails with "FrequencyCap limit.". The second rewarded
                // load fails only when ignore is false, so ignore true gives 2 rewards and false
                // gives 1.
                loadAndShow(run.ads, adType, "P");
                loadAndShow(run.ads, adType, "P");
            }
            assertEquals("FrequencyCap limit.", run.last("interstitial", "P", "loadFinished").error.getMessage());
            PlacementEvent load = run.last("rewardedInterstitial", "P", "loadFinished");
            assertEquals(ignore ? null : "FrequencyCap limit.", load.error == null ? null : load.error.getMessage());
            assertEquals(ignore ? 2 : 1, run.list.stream().filter(e -> e.status.equals("rewardReceived")).count());
        }
    }

    @Test
    public void theAdUnitIsTheCrossPromoOneThenThePlacementsThenTheDefault() {
        // Placement a maps to unitA and everything else to def; cross promotion allows one session
        // per placement.
        EAMaxManagerProxy proxy = proxy("interstitial", "{'*': 'def', 'a': 'unitA'}", "{'interstitial': {'crossPromoSessionLimit': {'*': 1}}}");
        // Cross promotion gives a the unit xp; b has no cross-promo entry and falls back to the
        // '*' unit def.
        proxy.internal_updateCrossPromotion("interstitial", Collections.singletonMap("a", "xp"), null);
        assertEquals("xp", proxy.getAdUnitId("a"));
        assertEquals("def", proxy.getAdUnitId("b"));

        // Once crossPromoBlocked names a, the one-argument lookup gives the mapped unitA, while
        // getAdUnitId(a, false) still gives xp.
        proxy.handleEvent("crossPromoBlocked", map("{'adType': 'interstitial'}", "placements", Arrays.asList("a")));
        assertEquals("unitA", proxy.getAdUnitId("a"));
        assertEquals("xp", proxy.getAdUnitId("a", false));

        // One counted cross-promo show reaches the limit of 1, so even the false lookup now gives
        // unitA.
        proxy.frequencyController().increaseCount(true, "a");
        assertEquals("unitA", proxy.getAdUnitId("a", false));
    }

    @Test
    public void aCrossPromoUnitIsReportedAsSuchOnlyWhenServedDirectly() {
        EAMaxManagerProxy proxy = proxy("interstitial", "{'a': 'unitA'}", "{}");
        IAdvertising manager = proxy.createManager(mSdk);
        manager.setAdvertisingListener(mEvents);
        // The cross-promo unit xpA carries the extra data campaign c1, keyed by that unit.
        manager.internal_updateCrossPromotion("interstitial", Collections.singletonMap("a", "xpA"),
                map("{}", "xpA", Collections.singletonMap("campaign", "c1")));
        // The test-mode network makes the SDK serve the ad as directly sold; the finally block
        // clears it so the second round and other tests are not served that way.
        mSdk.getSettings().setExtraParameter("test_mode_network", "APPLOVIN_DIRECTSOLD");
        try {
            loadAndShow(manager, "interstitial", "a");
        } finally {
            mSdk.getSettings().setExtraParameter("test_mode_network", null);
        }
        PlacementEvent started = mEvents.last("interstitial", "a", "showStarted");
        // A directly served cross-promo show reports isCrossPromo 1 and the campaign c1.
        assertEquals(1, started.extra.get("isCrossPromo"));
        assertEquals("c1", started.extra.get("campaign"));

        // The second round runs without the test-mode network: the unit is still xpA, but
        // isCrossPromo is absent.
        loadAndShow(manager, "interstitial", "a");
        started = mEvents.last("interstitial", "a", "showStarted");
        assertEquals("xpA", started.extra.get("adUnit"));
        assertFalse(started.extra.containsKey("isCrossPromo"));
    }

    @Test
    public void theRewardedManagerGetsTheProxysUserIdAndGemsDataAndKeepsTheCap() {
        // The 'capped' placement has a session limit of 0, so it is capped from the start; the '|'
        // passed here is the custom data separator.
        EAMaxManagerProxy proxy = new EAMaxManagerProxy("rewardedInterstitial", () -> mActivity,
                (Map) map("{'*': 'unitRV'}"), map("{'rewardedInterstitial': {'sessionLimit': {'capped': 0}}}"),
                "|", null, false, true, false, false, null);
        proxy.setUserIdentifier("u", null);
        proxy.internal_setGemsData("g", null);
        EAMaxRVManager manager = (EAMaxRVManager) proxy.createManager(mSdk);
        // The created manager gets the proxy's user id and gems data joined as "u|g", and the user
        // id is also set on the SDK.
        assertEquals("u|g", manager.customData());
        assertEquals("u", mSdk.getUserIdentifier());

        manager.setAdvertisingListener(mEvents);
        manager.load("rewardedInterstitial", "capped", null);
        // The capped load fails at once, before any idle.
        assertEquals("FrequencyCap limit.", mEvents.last("rewardedInterstitial", "capped", "loadFinished").error.getMessage());
        // open also falls under '*' and so uses unitRV; loading it makes an ad of that unit ready.
        manager.load("rewardedInterstitial", "open", null);
        Events.idle();
        // As configured, a ready ad counts as loaded for a capped placement.
        assertTrue(manager.isLoaded("rewardedInterstitial", "capped", null));
    }

    /**
     * Idling after load lets the ad be ready before show is called; idling after show lets the
     * show events be recorded.
     */
    private void loadAndShow(IAdvertising manager, String adType, String placement) {
        manager.load(adType, placement, null);
        Events.idle();
        manager.show(adType, placement, null);
        Events.idle();
    }

    private EAMaxManagerProxy proxy(String adType, String adUnitIds, String frequencies) {
        // This shorter constructor takes neither a separator nor a rewards argument.
        return new EAMaxManagerProxy(adType, () -> mActivity, (Map) map(adUnitIds), map(frequencies), true, false, false, null);
    }

    /**
     * The JSON is written with single quotes. The extra arguments alternate key and value; an odd
     * count throws ArrayIndexOutOfBoundsException. A JSONException becomes an AssertionError, so
     * callers need no throws clause.
     */
    private static Map<String, Object> map(String json, Object... keyValues) {
        try {
            Map<String, Object> map = JsonUtil.parseJsonObject(json.replace('\'', '"'));
            for (int i = 0; i < keyValues.length; i += 2) {
                map.put((String) keyValues[i], keyValues[i + 1]);
            }
            return map;
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
