/*
 * Keeps one MaxInterstitialAd per ad unit in mAds and one AdListener per unit in the base class's
 * registry. load maps the placement to an ad unit, rejects capped or unmapped placements and
 * answers success for ready units. Otherwise it registers the placement as waiting on the unit's
 * listener and loads; the listener sends the result to every waiting placement and then clears
 * them. show marks the showing placement on the unit's listener before showAd. The hide, failure
 * and reward callbacks report to that placement and then reset it to "".
 */
package csdk.gluads.max;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;

import csdk.gluads.Reward;
import csdk.gluads.util.Common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads and shows MAX interstitials, one ad per ad unit. Placements that share an ad unit share
 * its ad, and each of them waiting on a load hears its result.
 */
public class EAMaxInterstitialManager extends EAMaxManagerBase {
    private final boolean mShouldSendImpressionData;
    private final boolean mIsLoadedIgnoreFrequencyCapping;
    /**
     * Keyed by ad unit id. Entries are created on the first load of a unit and never removed here.
     */
    private final Map<String, MaxInterstitialAd> mAds = new ConcurrentHashMap<>();

    public EAMaxInterstitialManager(@NonNull AppLovinSdk sdk, EAMaxManagerBase parent, boolean shouldSendImpressionData, boolean isLoadedIgnoreFrequencyCapping) {
        super(sdk, parent);
        // The debug flag comes from the parent, so test-network selection follows it.
        mIsDebug = parent.mIsDebug;
        mShouldSendImpressionData = shouldSendImpressionData;
        mIsLoadedIgnoreFrequencyCapping = isLoadedIgnoreFrequencyCapping;
    }

    @Override
    public String adType() {
        return "interstitial";
    }

    @Override
    public boolean isLoaded(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> options) {
        String adUnitId = getAdUnitId(placement);
        // Example: a ready unit with a capped placement gives true when the ignore flag is set and
        // false otherwise. An unmapped placement is always false.
        return !TextUtils.isEmpty(adUnitId) && isReady(adUnitId)
                && (mIsLoadedIgnoreFrequencyCapping || !isCapped(placement));
    }

    /**
     * A capped placement or one without an ad unit gets an error at once, and a ready ad success.
     * Otherwise the placement waits on its unit's load.
     */
    @Override
    public void load(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> options) {
        String adUnitId = getAdUnitId(placement);
        if (isCapped(placement)) {
            sendPlacementEvent(placement, "loadFinished", new IllegalArgumentException("FrequencyCap limit."), null);
        } else if (TextUtils.isEmpty(adUnitId)) {
            sendPlacementEvent(placement, "loadFinished", new IllegalArgumentException("No ad unit for placement."), null);
        } else if (isReady(adUnitId)) {
            sendPlacementEvent(placement, "loadFinished", null, null);
        } else {
            // Cross-promo units are flagged through setCrossPromoLoaded when the load is
            // requested, not in the load callback.
            if (crossPromoMappingContains(adUnitId)) {
                setCrossPromoLoaded(adUnitId);
            }
            // In debug, a placement named after a network asks for that network's test ads.
            if (mIsDebug) {
                // Passing null for an ordinary placement clears any test network left by an
                // earlier test placement.
                getSdk().getSettings().setExtraParameter("test_mode_network", isTestPlacement(placement) ? getTestNetwork(placement) : null);
            }
            // The placement is registered before loadAd, so a fast callback still finds it. A
            // second placement on the same unit joins the same wait and triggers another loadAd.
            listenerFor(adUnitId).addLoadingPlacement(placement);
            loadAd(adUnitId);
        }
    }

    @Override
    public void show(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> options) {
        // A capped placement is not shown, even where isLoaded ignores the cap.
        if (!isLoaded(adType(), placement, options) || isCapped(placement)) {
            sendPlacementEvent(placement, "showStarted", new IllegalStateException("Not ready"), null);
        } else {
            String adUnitId = getAdUnitId(placement);
            EAMaxListener listener = listenerFor(adUnitId);
            // Set before showing so the hide and reward callbacks report this placement.
            listener.setShowingPlacement(placement);
            // The revenue listener is built per show from this placement and the unit listener's
            // extras.
            showAd(adUnitId, placement, makeRevenueListener(placement, listener.mExtra, mShouldSendImpressionData));
        }
    }

    protected boolean isReady(String adUnitId) {
        MaxInterstitialAd ad = mAds.get(adUnitId);
        return ad != null && ad.isReady();
    }

    protected void loadAd(String adUnitId) {
        MaxInterstitialAd ad = mAds.get(adUnitId);
        if (ad == null) {
            // Created lazily with the unit's shared listener, so every later load and show of the
            // unit reports through it.
            ad = new MaxInterstitialAd(adUnitId, getSdk(), getActivity());
            ad.setListener(listenerFor(adUnitId));
            mAds.put(adUnitId, ad);
        }
        ad.loadAd();
    }

    protected void showAd(String adUnitId, String placement, MaxAdRevenueListener revenueListener) {
        MaxInterstitialAd ad = mAds.get(adUnitId);
        // showAd expects the ad to exist. show reaches it only after isLoaded, which needs
        // isReady, which needs an entry in mAds.
        ad.setRevenueListener(revenueListener);
        ad.showAd(placement);
    }

    protected AdListener listenerFor(String adUnitId) {
        // Locking mAds makes the lookup and the registration one step, so two threads cannot
        // create two listeners for one unit.
        synchronized (mAds) {
            AdListener listener = (AdListener) getListenerForAdUnitId(adUnitId);
            if (listener == null) {
                listener = new AdListener(adUnitId);
                addListenerForAdUnitId(listener, adUnitId);
            }
            return listener;
        }
    }

    /**
     * One ad unit's callbacks. Load results go to every placement waiting on the unit, show
     * results to the placement being shown.
     */
    public class AdListener extends EAMaxListener implements MaxRewardedAdListener {
        private final String mAdUnitId;

        public AdListener(String adUnitId) {
            mAdUnitId = adUnitId;
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            sendLoadPlacementEvent("loadFinished", null);
            // Clearing after the fan-out means a later load on the unit starts with only its own
            // waiting placements.
            clearLoadingPlacements();
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            sendLoadPlacementEvent("loadFinished", new IllegalStateException("Failed to load ad: " + error.getMessage()));
            clearLoadingPlacements();
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            sendSinglePlacementEvent(showingPlacement(), "showStarted", new IllegalStateException("Failed to show ad: " + error.getMessage()));
            // Reset so later callbacks for the unit are not attributed to the failed placement.
            setShowingPlacement("");
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // Counted before showFinished, so a listener checking the cap then sees the new count.
            frequencyController().increaseCount(isCrossPromo(mAdUnitId), showingPlacement());
            sendSinglePlacementEvent(showingPlacement(), "showFinished", null);
            setShowingPlacement("");
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward maxReward) {
            // The placement is read once, so the reward lookup and the event use the same one. A
            // null reward sends empty extras.
            String placement = showingPlacement();
            Reward reward = getReward(adType(), placement);
            Map<String, Object> extra = Common.createMap();
            if (reward != null) {
                extra.put("item", reward.item);
                extra.put("amount", reward.amount);
            }
            sendSinglePlacementEvent(placement, "rewardReceived", null, extra);
        }
    }
}
