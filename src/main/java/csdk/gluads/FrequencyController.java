/*
 * Counts shows per placement in two maps, one for all shows and one for cross-promo shows. It
 * compares them with limits read from the config section for its ad type. increaseCount bumps both
 * counts for a cross-promo show, onNewSession empties both, and update replaces the limits without
 * touching the counts. The public methods synchronize on the instance, so they can be called from
 * several threads.
 */
package csdk.gluads;

import android.content.Context;

import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;

import java.util.Map;

/**
 * Caps the shows of one ad type per placement and session. The frequency config is keyed by ad
 * type: {"interstitial": {"sessionLimit": {"*": 3, "level_end": 1}, "crossPromoSessionLimit":
 * {"*": 1}}}. A placement without its own limit takes the "*" one; no limit means no cap.
 */
public class FrequencyController {
    private final String mAdType;
    private Map<String, Object> mLimits;
    private final Map<String, Integer> mCounts = Common.createMap();
    private final Map<String, Integer> mCrossPromoCounts = Common.createMap();

    public FrequencyController(String adType, Context context, Map<String, Object> frequencies) {
        mAdType = adType;
        update(frequencies);
    }

    public synchronized void update(Map<String, Object> frequencies) {
        mLimits = ConfigUtil.getMap(frequencies, mAdType);
    }

    public synchronized void onNewSession() {
        mCounts.clear();
        mCrossPromoCounts.clear();
    }

    public synchronized void increaseCount(boolean isCrossPromo, String placement) {
        increase(mCounts, placement);
        if (isCrossPromo) {
            increase(mCrossPromoCounts, placement);
        }
    }

    public synchronized boolean isLimitReached(String placement) {
        return reached("sessionLimit", mCounts, placement);
    }

    public synchronized boolean shouldShowCrossPromo(String placement) {
        return !reached("crossPromoSessionLimit", mCrossPromoCounts, placement);
    }

    private boolean reached(String key, Map<String, Integer> counts, String placement) {
        Map<String, Object> limits = ConfigUtil.getMap(mLimits, key);
        // With limits {"*": 3, "level_end": 1}, level_end uses 1 and shop uses 3. An explicit
        // entry wins even when its value isn't a number, which then means no cap.
        Object limit = limits == null ? null : limits.containsKey(placement) ? limits.get(placement) : limits.get("*");
        Integer count = counts.get(placement);
        // level_end shown once gives 1 >= 1, so the limit is reached; shop shown twice gives 2 >=
        // 3, not reached. A placement never shown counts as 0, so a limit of 0 is reached at once.
        return limit instanceof Number && (count == null ? 0 : count) >= ((Number) limit).intValue();
    }

    private static void increase(Map<String, Integer> counts, String placement) {
        Integer count = counts.get(placement);
        counts.put(placement, count == null ? 1 : count + 1);
    }
}
