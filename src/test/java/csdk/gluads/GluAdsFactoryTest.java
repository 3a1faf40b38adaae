/*
 * Checks what GluAdsFactory builds from its JSON config: a dummy when disabled, queued calls that
 * wait for config from the event bus, suppression after start, per-session frequency caps, privacy
 * flags reaching the ad SDKs, and tablet config variants. Each test uses the base class's ads and
 * events. The peer stands in for a bus partner and records the actions sent to it, and await polls
 * the events with the main looper idled.
 */
package csdk.gluads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tapjoy.Tapjoy;

import csdk.gluads.eventbus.GluEventBus;
import csdk.gluads.impl.AdvertisingImpl;
import csdk.gluads.impl.DummyAdvertising;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.DeviceUtil;
import csdk.gluads.util.JsonUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GluAdsFactoryTest extends AdsFromFactory {
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Records only the action name of each global bus message.
     */
    private final GluEventBus.IEventHandler peer = (action, data) -> requests.add(action);

    /** Runs before the ads are destroyed. */
    @After
    public void disconnect() {
        GluEventBus.SHARED.setConnected(false);
        // Undoes the bus state a test set up, so the next test starts unconnected and without this
        // peer.
        GluEventBus.SHARED.unsubscribe(GluEventBus.GLOBAL_TOKEN, peer);
    }

    private static String json(String text) {
        // Config text is written with single quotes to avoid escapes and turned into JSON here.
        return text.replace('\'', '"');
    }

    private void create(String config, Map<String, Object> privacyConfig) {
        createAds(json(config), privacyConfig);
    }

    private static void publish(String action, String key, Object value) {
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        GluEventBus.SHARED.publish(GluEventBus.GLOBAL_TOKEN, action, data);
    }

    /** The events of that status, "placement status error" each, once there are count of them. */
    private List<String> await(String status, int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> ret = new ArrayList<>();
            for (PlacementEvent e : new ArrayList<>(events)) {
                // A null status matches every event.
                if (status == null || status.equals(e.status)) {
                    // An event without an error ends in a bare trailing space, as in "p
                    // loadFinished ".
                    ret.add(e.placement + " " + e.status + " " + (e.error == null ? "" : e.error.getMessage()));
                }
            }
            // Returns as soon as there are at least count matching events, which may be more than
            // count.
            if (ret.size() >= count) {
                return ret;
            }
        }
        // After 5 s without enough events, the test fails and reports how many arrived.
        throw new AssertionError("events: " + events.size());
    }

    @Test
    public void disabledGluAdsGivesDummyAdvertising() throws Exception {
        create("{'csdk.disabled.gluAds': true, 'csdk.gluAds.components': {'interstitial': 'ironSource'}}", null);
        // The global disable wins over the configured interstitial component.
        assertTrue(awaitDelegate() instanceof DummyAdvertising);
    }

    @Test
    public void callsWaitForTheConfigAnsweredOverTheBusAndArriveInOrder() throws Exception {
        GluEventBus.SHARED.setConnected(true);
        GluEventBus.SHARED.subscribe(GluEventBus.GLOBAL_TOKEN, peer);
        create("{'csdk.gluAds.disabled.anzu': true}", null);
        ads.load("interstitial", "a", null);
        ads.show("interstitial", "b", null);
        ads.load("offerWall", "c", null);
        // With the bus connected, the ads only ask for config and hold all three calls, so no
        // event comes before the answer.
        assertEquals("[requestConfig]", requests.toString());
        assertTrue(events.isEmpty());

        // The answer sets a 3600 s interstitial suppression, so the queued show is suppressed. The
        // loads find no component configured and report no handler, all in call order.
        publish("config", "config", json("{'csdk.gluAds': {'disabled': {'anzu': true}, 'suppressionRules': {'interstitial': 3600}}}"));
        assertEquals(List.of("a loadFinished No handler for interstitial.", "b showStarted Suppressed after initialization.",
                "c loadFinished No handler for offerWall."), await(null, 3));
    }

    @Test
    public void withoutAnAnswerTheAppConfigIsUsedAndSuppressionCountsFromTheCall() throws Exception {
        GluEventBus.SHARED.setConnected(true);
        // The app config is used after the 0.3 s update timeout. Its 0.2 s interstitial
        // suppression counts from the call and has run out by then, giving no handler, while 3600
        // s on the offer wall still suppresses.
        create("{'csdk.gluAds': {'disabled': {'anzu': true}, 'configUpdate': {'timeoutInSec': 0.3},"
                + " 'suppressionRules': {'interstitial': 0.2, 'offerWall': 3600}}}", null);
        ads.show("interstitial", "a", null);
        ads.show("offerWall", "b", null);
        assertEquals(List.of("a showStarted No handler for interstitial.", "b showStarted Suppressed after initialization."),
                await(null, 2));
    }

    @Test
    public void aCappedPlacementIsRefusedUntilANewSession() throws Exception {
        create("{'csdk.gluAds': {'disabled': {'anzu': true}, 'components': {'interstitial': 'ironSource'},"
                + " 'ironSource': {'appKey': 'key', 'interstitialPlacementMapping': {'*': 'Default'}},"
                + " 'frequency': {'interstitial': {'sessionLimit': {'*': 1}}}}}", null);
        ads.load("interstitial", "p", null);
        ads.show("interstitial", "p", null);
        ads.load("interstitial", "p", null);
        ads.load("interstitial", "q", null);
        // Waiting here keeps the newSession message after the three loads. Since q is not refused,
        // the limit of 1 is kept per placement.
        await("loadFinished", 3);
        // A new session clears the caps, so p loads again.
        publish("newSession", "at", 1);
        ads.load("interstitial", "p", null);
        assertEquals(List.of("p loadFinished ", "p loadFinished FrequencyCap limit.", "q loadFinished ", "p loadFinished "),
                await("loadFinished", 4));
    }

    @Test
    public void thePrivacyStatusOfPrivacyConfigReachesTheCallbacksOnlyWhenTheFlagAllowsIt() throws Exception {
        String config = "{'csdk.gluAds': {'disabled': {'anzu': true, 'privacyFlagsInRTConfig': %s},"
                + " 'components': {'offerWall': 'tapjoy'}, 'tapjoy': {'offerWallPlacementMapping': {'*': 'wall'}}}}";
        Map<String, Object> privacy = new HashMap<>();
        privacy.put("gdprApplies", true);
        privacy.put("hasConsent", false);
        // Clears any consent a previous test left in the SDK's static privacy policy.
        Tapjoy.getPrivacyPolicy().setUserConsent(null);
        create(String.format(config, "true"), privacy);
        awaitDelegate();
        // With the flag true, the privacy map is not applied: no SDK broadcasts an applied stage,
        // and consent stays unset.
        assertEquals(List.of(), appliedStages());
        assertEquals(null, Tapjoy.getPrivacyPolicy().getUserConsent());
        // Destroyed here because tearDown only destroys the last ads created.
        ads.destroy();

        create(String.format(config, "false"), privacy);
        awaitDelegate();
        assertEquals(List.of("appLovin", "bidMachine", "ironSource", "tapjoy"), appliedStages());
        // hasConsent false reaches the offer wall SDK as consent "0".
        assertEquals("0", Tapjoy.getPrivacyPolicy().getUserConsent());

        // A privacy message on the bus updates the live ads, and the resulting string is checked
        // as a whole.
        publish("privacy", "ccpaApplies", true);
        assertEquals("1YNY", Tapjoy.getPrivacyPolicy().getUSPrivacy());
    }

    private List<String> appliedStages() {
        List<String> ret = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Collects the SDKs that broadcast an applied privacy stage, sorted so their order
            // doesn't matter.
            if (AdvertisingImpl.ACTION_PRIVACY_STAGE.equals(intent.getAction()) && "applied".equals(intent.getStringExtra("stage"))) {
                ret.add(intent.getStringExtra("sdk"));
            }
        }
        Collections.sort(ret);
        return ret;
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aTabletTakesTheTabletVariantOfAConfigMap() throws Exception {
        Map<String, Object> sdk = ConfigUtil.configSdk(JsonUtil.parseJsonObject(json(
                "{'csdk': {'gluAds': {'m': {'plain': 1}, 'mTablet': {'tablet': 1}}}}")));
        boolean isTablet = DeviceUtil.isTablet(activity);
        assertTrue(isTablet);
        // On a tablet the key with the "Tablet" suffix is taken; otherwise the plain key is used.
        assertEquals("[tablet]", ConfigUtil.getConfigMapVariant(sdk, "m", isTablet, null).keySet().toString());
        assertEquals("[plain]", ConfigUtil.getConfigMapVariant(sdk, "m", false, null).keySet().toString());
    }
}
