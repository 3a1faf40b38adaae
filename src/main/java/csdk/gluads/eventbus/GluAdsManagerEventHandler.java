/*
 * Keeps, for one ad type, the set of placements whose cross promotion is blocked. Each matching
 * bus event replaces the whole set, and isCrossPromoBlocked answers queries against it.
 */
package csdk.gluads.eventbus;

import csdk.gluads.util.ConfigUtil;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the managers that hear the bus: a "crossPromoBlocked" event for this ad type
 * ({"adType": "interstitial", "placements": ["level_end"]}) sets the placements whose cross
 * promotion is blocked; "*" blocks them all.
 */
public class GluAdsManagerEventHandler implements GluEventBus.IEventHandler {
    private final String mAdType;
    /**
     * A concurrent set, because the bus thread rewrites it while other callers read it.
     */
    private final Set<String> mCrossPromoBlocked = ConcurrentHashMap.newKeySet();

    public GluAdsManagerEventHandler(String adType) {
        mAdType = adType;
    }

    public void subscribe(GluEventBus bus) {
        bus.subscribe(GluEventBus.GLOBAL_TOKEN, this);
    }

    public boolean isCrossPromoBlocked(String placement) {
        return mCrossPromoBlocked.contains(placement) || mCrossPromoBlocked.contains("*");
    }

    @Override
    public void handleEvent(String action, Map<String, Object> data) {
        if ("crossPromoBlocked".equals(action) && Objects.equals(mAdType, ConfigUtil.getString(data, "adType"))) {
            Object placements = ConfigUtil.get(data, "placements");
            // The set is cleared first, so an event with no placements list, or with a
            // non-collection value, unblocks everything. Entries are turned into strings, so a
            // number 3 becomes "3".
            mCrossPromoBlocked.clear();
            if (placements instanceof Collection) {
                for (Object placement : (Collection<?>) placements) {
                    mCrossPromoBlocked.add(String.valueOf(placement));
                }
            }
        }
    }
}
