/*
 * Rewarded-ad manager for AppLovin MAX that reuses the interstitial manager's load and show flow.
 * It overrides only the SDK calls (ready check, load, show) so they reach the SDK's MaxRewardedAd
 * for the ad unit, and it adds rewards and custom data. Rewards come from the map given at
 * construction and are replaced wholesale by internal_updateRewardList; getReward reads them per
 * placement. The user id and gems data arrive separately through setUserIdentifier and
 * internal_setGemsData and are combined only when an ad is shown, so the values set last before
 * showAd are the ones sent.
 */
package csdk.gluads.max;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;

import csdk.gluads.Reward;
import csdk.gluads.util.ConfigUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads and shows MAX rewarded ads as the interstitial manager does its ads. A watched ad sends
 * rewardReceived with the placement's reward, and carries the user id and gems data to the
 * publisher's server as its custom data.
 */
public class EAMaxRVManager extends EAMaxInterstitialManager {
    /**
     * Placed between the user id and the gems data in customData; when empty, the user id is left
     * out.
     */
    private final String mSeparator;
    private final boolean mShouldIgnoreGlobalFrequencyCapping;
    /** {placement or "*": {"item": ..., "amount": ...}} */
    private final Map<String, Object> mRewards = new ConcurrentHashMap<>();
    /**
     * Volatile so a value set on one thread is seen by the thread that shows the ad. customData
     * copies each field into a local once, so the checks and the concatenation use the same value.
     */
    private volatile String mUserId;
    private volatile String mGemsData;

    public EAMaxRVManager(@NonNull AppLovinSdk sdk, EAMaxManagerBase parent, String separator, Map<String, Object> rewards, boolean shouldSendImpressionData, boolean isLoadedIgnoreFrequencyCapping, boolean shouldIgnoreGlobalFrequencyCapping) {
        super(sdk, parent, shouldSendImpressionData, isLoadedIgnoreFrequencyCapping);
        mSeparator = separator;
        mShouldIgnoreGlobalFrequencyCapping = shouldIgnoreGlobalFrequencyCapping;
        if (rewards != null) {
            // ConcurrentHashMap rejects null keys and values, so the given rewards must hold none.
            mRewards.putAll(rewards);
        }
    }

    @Override
    public String adType() {
        return "rewardedInterstitial";
    }

    /**
     * The placement's own reward, else the "*" one, else null.
     */
    @Override
    public Reward getReward(@NonNull String adType, @NonNull String placement) {
        // Example: with rewards {"*": {item: coins, amount: 5}} and no entry for "bonus",
        // placement "bonus" yields Reward(coins, 5). The "*" fallback is looked up even when the
        // placement has its own entry.
        Map<String, Object> reward = ConfigUtil.getMap(mRewards, placement, ConfigUtil.getMap(mRewards, "*"));
        // The amount is read as a double and cast, so 2.9 becomes 2 and a missing amount gives 0.
        // A non-numeric string amount makes Double.parseDouble throw, and a missing item gives a
        // null item.
        return reward == null ? null : new Reward(ConfigUtil.getString(reward, "item"), (int) ConfigUtil.getDouble(reward, "amount", 0));
    }

    /**
     * With max.ignoreGlobalFrequencyCapping set, the frequency controller shared by the ad type's
     * managers does not cap rewarded placements.
     */
    @Override
    public boolean isCapped(@NonNull String placement) {
        // With the flag set, the parent's check is not called at all.
        return !mShouldIgnoreGlobalFrequencyCapping && super.isCapped(placement);
    }

    @Override
    public void internal_updateRewardList(@NonNull Map<String, Object> data) {
        // Locking keeps two updates from interleaving their clear and putAll. The whole list is
        // replaced, so a placement missing from data loses its own reward and falls back to "*" if
        // present.
        synchronized (mRewards) {
            mRewards.clear();
            mRewards.putAll(data);
        }
    }

    @Override
    public void setUserIdentifier(@Nullable String userId, @Nullable Map<String, Object> options) {
        mUserId = userId;
        // Also passed to the SDK itself, besides being kept for customData.
        getSdk().setUserIdentifier(userId);
    }

    @Override
    public void internal_setGemsData(@Nullable String gemsData, @Nullable Map<String, Object> options) {
        // Only stored; it takes effect on the next showAd.
        mGemsData = gemsData;
    }

    /**
     * The gems data, preceded by the user id and the separator when both are set.
     */
    public String customData() {
        String gemsData = mGemsData;
        String userId = mUserId;
        // Example: user "u1", separator "|" and gems "g" give "u1|g"; null gems give "u1|"; a null
        // or empty user gives the gems data alone, which may be null.
        if (TextUtils.isEmpty(mSeparator) || TextUtils.isEmpty(userId)) {
            return gemsData;
        }
        return userId + mSeparator + (gemsData == null ? "" : gemsData);
    }

    @Override
    protected boolean isReady(String adUnitId) {
        return rewardedAd(adUnitId).isReady();
    }

    @Override
    protected void loadAd(String adUnitId) {
        rewardedAd(adUnitId).loadAd();
    }

    @Override
    protected void showAd(String adUnitId, String placement, MaxAdRevenueListener revenueListener) {
        MaxRewardedAd ad = rewardedAd(adUnitId);
        ad.setRevenueListener(revenueListener);
        // customData is built at show time, so it reflects the latest user id and gems data.
        ad.showAd(placement, customData());
    }

    /**
     * The SDK keeps one rewarded ad per ad unit; this manager becomes its listener.
     */
    private MaxRewardedAd rewardedAd(String adUnitId) {
        // Looked up on every call, with the listener set again each time. isReady, loadAd and
        // showAd therefore all rebind the ad unit's listener and pass the current activity.
        MaxRewardedAd ad = MaxRewardedAd.getInstance(adUnitId, getSdk(), getActivity());
        ad.setListener(listenerFor(adUnitId));
        return ad;
    }
}
