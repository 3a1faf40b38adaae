/*
 * Robolectric tests that build ironSource interstitial and rewarded ads through the factory from a
 * JSON config, then drive load, isLoaded, show and getReward and check the placement events
 * recorded in the inherited events list. Each test first builds the ads with create or createAds,
 * followed by awaitDelegate, and only then calls into them. take turns the recorded events into
 * strings and clears them, so each assertion sees only the events since the previous take. Configs
 * are written with single quotes and turned into JSON by replacing every quote character before
 * they are parsed.
 */
package csdk.gluads.ironsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import csdk.gluads.AdsFromFactory;
import csdk.gluads.GluAdsFactory;
import csdk.gluads.PlacementEvent;
import csdk.gluads.eventbus.GluEventBus;
import csdk.gluads.impl.IllegalConfigurationException;
import csdk.gluads.impl.QueuingAdvertising;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class EAIronSourceTest extends AdsFromFactory {
    /**
     * The %s sits inside the disabled map, just after privacyFlagsInRTConfig, so an argument must
     * begin with a comma, as in ", 'ironSourceImpressionData': true"; an empty string leaves the
     * map as it is. Placement p maps to IS_p and any other placement maps to IS_any. For rewards,
     * r2 gives coins 7 and every other placement gives gems 5.
     */
    private static final String CONFIG = "{'csdk.gluAds': {'disabled': {'anzu': true, 'privacyFlagsInRTConfig': false%s},"
            + " 'components': {'interstitial': 'ironSource', 'rewardedInterstitial': 'ironSource'},"
            + " 'ironSource': {'appKey': 'key', 'interstitialPlacementMapping': {'p': 'IS_p', '*': 'IS_any'},"
            + " 'rewards': {'*': {'item': 'gems', 'amount': 5}, 'r2': {'item': 'coins', 'amount': 7}}}}}";

    private void create(String disabled, Map<String, Object> privacyConfig) throws Exception {
        // The replace runs after format, so the inserted text may also use single quotes; no value
        // in CONFIG contains an apostrophe that this would break.
        createAds(String.format(CONFIG, disabled).replace('\'', '"'), privacyConfig);
        awaitDelegate();
    }

    /** The events so far as "adType placement status error extra", then forgets them. */
    private List<String> take() {
        List<String> ret = new ArrayList<>();
        for (PlacementEvent e : events) {
            // A missing error becomes an empty field, which is why the expected strings have two
            // spaces after the status, as in "interstitial p loadFinished
            // {mediationNetwork=ironSource}".
            ret.add(e.adType + " " + e.placement + " " + e.status + " " + (e.error == null ? "" : e.error.getMessage()) + " " + e.extra);
        }
        events.clear();
        return ret;
    }

    @Test
    public void interstitialAndRewardedVideoLoadAndShowThroughTheFactory() throws Exception {
        create("", Map.of("gdprApplies", true, "hasConsent", false));
        // With gdprApplies true and hasConsent false passed as the privacy config, the IronSource
        // log tag must carry consent=false once the ads are built.
        assertTrue(ShadowLog.getLogsForTag("IronSource").stream().anyMatch(l -> l.msg.equals("consent=false")));

        ads.load("interstitial", "p", null);
        assertEquals(List.of("interstitial p loadFinished  {mediationNetwork=ironSource}"), take());
        assertTrue(ads.isLoaded("interstitial", "p", null));
        ads.show("interstitial", "p", null);
        List<String> shown = take();
        // One show yields three events: showStarted with revenue data and the mapped unit IS_p,
        // singularAdRevenueReport keyed by IS_p, and showFinished.
        assertEquals(3, shown.size());
        assertTrue(shown.get(0), shown.get(0).startsWith("interstitial p showStarted  {")
                && shown.get(0).contains("publisher_revenue=0.0") && shown.get(0).contains("adUnit=IS_p"));
        assertTrue(shown.get(1), shown.get(1).startsWith("interstitial p singularAdRevenueReport  {")
                && shown.get(1).contains("withAdPlacementName=IS_p"));
        assertEquals("interstitial p showFinished  {mediationNetwork=ironSource}", shown.get(2));

        ads.load("rewardedInterstitial", "r", null);
        ads.show("rewardedInterstitial", "r", null);
        List<String> rewarded = take();
        // A rewarded load and show yield five events: index 0 and index 2 are left unchecked, and
        // the reward at index 3 is the '*' default gems 5, because r is not r2.
        assertEquals(rewarded.toString(), 5, rewarded.size());
        assertTrue(rewarded.get(1), rewarded.get(1).startsWith("rewardedInterstitial r showStarted "));
        assertEquals("rewardedInterstitial r rewardReceived  {mediationNetwork=ironSource, item=gems, amount=5}", rewarded.get(3));
        assertEquals("rewardedInterstitial r showFinished  {mediationNetwork=ironSource}", rewarded.get(4));
    }

    @Test
    public void aDisabledNetworkThrowsOnTheWorkerAndDestroysTheResult() throws Exception {
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The build fails on the factory's worker thread, not on the caller, so the failure is
        // caught through the default handler; the finally block restores the previous handler for
        // later tests.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.set(e));
        try {
            // Disabling ironSource, which both components name, is what makes the build throw.
            ads = new GluAdsFactory().createAdvertising(() -> activity, String.format(CONFIG, ", 'ironSource': true").replace('\'', '"'), null);
            // The loop polls for up to 5 seconds, idling the main looper every 10 ms so that work
            // posted there can run, and it stops as soon as something has been thrown.
            for (long end = System.currentTimeMillis() + 5000; thrown.get() == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertTrue(String.valueOf(thrown.get()), thrown.get() instanceof IllegalConfigurationException);
        // mDestroyed is read by reflection to check that the object returned to the caller was
        // marked destroyed after the worker failed.
        Field destroyed = QueuingAdvertising.class.getDeclaredField("mDestroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(ads));
    }

    @Test
    public void showsGoToTheMappedIronSourcePlacementAndSendImpressionDataOnlyWhenOn() throws Exception {
        // With ironSourceImpressionData in the disabled map, showStarted carries only
        // mediationNetwork. A second show without a new load gets showStarted with the error "Not
        // ready".
        create(", 'ironSourceImpressionData': true", null);
        ads.load("interstitial", "q", null);
        ads.show("interstitial", "q", null);
        ads.show("interstitial", "q", null);
        assertEquals(List.of("interstitial q loadFinished  {mediationNetwork=ironSource}",
                "interstitial q showStarted  {mediationNetwork=ironSource}",
                "interstitial q showFinished  {mediationNetwork=ironSource}",
                "interstitial q showStarted Not ready {mediationNetwork=ironSource}"), take());
        ads.destroy();

        // These ads are built without the disabled entry, so impression data is sent again.
        create("", null);
        ads.load("interstitial", "q", null);
        ads.show("interstitial", "q", null);
        // q has no mapping entry, so the '*' unit IS_any appears in the showStarted extra at index
        // 1.
        assertTrue(take().get(1).contains("adUnit=IS_any"));
    }

    @Test
    public void aCappedPlacementCountsAsLoadedWhenSoConfiguredButIsNotShown() throws Exception {
        // Placement p has a session limit of 1. isLoadedIgnoreFrequencyCapping lets isLoaded
        // report a ready ad even for a capped placement.
        createAds(("{'csdk.gluAds': {'disabled': {'anzu': true, 'privacyFlagsInRTConfig': false}, 'components': {'interstitial': 'ironSource'},"
                + " 'frequency': {'interstitial': {'sessionLimit': {'p': 1}}}, 'ironSource': {'appKey': 'key', 'isLoadedIgnoreFrequencyCapping': true}}}").replace('\'', '"'), null);
        awaitDelegate();
        ads.load("interstitial", "p", null);
        ads.show("interstitial", "p", null);
        // The first show used up p's single allowed show; loading q makes an ad ready again.
        ads.load("interstitial", "q", null);
        // The setup events are discarded, so the final assertion sees only the refused show.
        take();
        assertTrue(ads.isLoaded("interstitial", "p", null));
        ads.show("interstitial", "p", null);
        // Although isLoaded said true, the capped p is not shown and gets "Not ready".
        assertEquals(List.of("interstitial p showStarted Not ready {mediationNetwork=ironSource}"), take());
    }

    @Test
    public void aRewardComesFromThePlacementElseTheDefaultOfTheLatestRewardList() throws Exception {
        create("", null);
        assertEquals("coins 7", reward("r2"));
        // other is not in the reward list, so the '*' default gems 5 applies.
        assertEquals("gems 5", reward("other"));
        Map<String, Object> rewards = Map.of("rewards", Map.of("other", Map.of("item", "lives", "amount", 2)));
        // Publishing rewardConfig on the shared bus replaces the whole reward list. Afterwards
        // other gives lives 2, and r2 gives null, because the new list has neither r2 nor '*'.
        GluEventBus.SHARED.publish(GluEventBus.GLOBAL_TOKEN, "rewardConfig", rewards);
        assertEquals("lives 2", reward("other"));
        assertEquals(null, ads.getReward("rewardedInterstitial", "r2"));
    }

    private String reward(String placement) {
        // No null check is made here, so this helper is only called for placements that are
        // expected to have a reward.
        csdk.gluads.Reward reward = ads.getReward("rewardedInterstitial", placement);
        return reward.item + " " + reward.amount;
    }
}
