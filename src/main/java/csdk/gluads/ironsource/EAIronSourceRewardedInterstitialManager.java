/*
 * Drives ironSource's manually loaded rewarded video. The constructor registers an RVListener as
 * the manual-load listener, and destroy clears it. load and show check this manager's frequency
 * count and ironSource's own placement capping, then ask ironSource to load or show. RVListener
 * turns ironSource callbacks into placement events: load results go to mLoadingPlacement,
 * everything else to the showing placement. Rewards live in mRewards and can be replaced at run
 * time.
 */
package csdk.gluads.ironsource;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;

import csdk.gluads.Reward;
import csdk.gluads.max.EAPlacementListener;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Loads and shows ironSource rewarded videos as EAIronSourceInterstitialManager does its
 * interstitials. A watched video sends rewardReceived with the placement's reward from the reward
 * list.
 */
public class EAIronSourceRewardedInterstitialManager extends EAIronSourceManagerBase
{
    /**
     * IronSource loads one rewarded video with no placement, so load results are reported under
     * whichever placement was set last.
     */
    private AtomicReference<String> mLoadingPlacement = new AtomicReference<>();
    /**
     * setShowingPlacement updates both this listener and the base class, keeping the two in step.
     */
    private AtomicReference<RVListener> mListener = new AtomicReference<>(new RVListener());
    /** {placement or "*": {"item": ..., "amount": ...}} */
    private final Map<String, Object> mRewards = new ConcurrentHashMap<>();
    private boolean mIsLoadedIgnoreFrequencyCapping;

    public EAIronSourceRewardedInterstitialManager(Callable<Activity> activity,
                                                   Map<String, String> placementToAdUnitId,
                                                   Map<String, Object> frequencies,
                                                   Map<String, Object> rewards,
                                                   boolean sendImpressionData,
                                                   boolean isLoadedIgnoreFrequencyCapping,
                                                   boolean mAdQualityEnabled)
    {
        super(activity, placementToAdUnitId, frequencies, sendImpressionData, mAdQualityEnabled);
        // Null rewards leave the map empty.
        if (rewards != null) {
            mRewards.putAll(rewards);
        }
        IronSource.setManualLoadRewardedVideo(mListener.get());
        mIsLoadedIgnoreFrequencyCapping = isLoadedIgnoreFrequencyCapping;
    }

    @Override
    public void destroy()
    {
        // Clears the manual-load listener registered in the constructor before the base class
        // tears down.
        IronSource.setManualLoadRewardedVideo(null);
        super.destroy();
    }

    @Override
    public String adType()
    {
        return "rewardedInterstitial";
    }

    @Override
    public boolean isLoaded(@NonNull String adType,
                            @NonNull String placement,
                            @Nullable Map<String, Object> extras)
    {
        // Example: a video is available and the placement is capped. With the ignore flag set this
        // is true, without it false.
        return IronSource.isRewardedVideoAvailable()
            && (mIsLoadedIgnoreFrequencyCapping || !isCapped(placement));
    }

    @Override
    public void load(@NonNull String adType,
                     @NonNull String placement,
                     @Nullable Map<String, Object> extras)
    {
        // The order matters. This manager's own frequency limit fails at once, an already loaded
        // video succeeds at once without a request, and only otherwise is a load requested. A
        // placement capped only by ironSource fails isLoaded and so falls through to a new load.
        if (frequencyController().isLimitReached(placement)) {
            sendPlacementEvent(placement, "loadFinished", new IllegalArgumentException("FrequencyCap limit."), extras);
        } else if (isLoaded(adType, placement, extras)) {
            sendPlacementEvent(placement, "loadFinished", null, extras);
        } else {
            // Set before the request, so the ready or failed callback reports this placement. A
            // second load before the answer moves the report to the second placement.
            mLoadingPlacement.set(placement);
            IronSource.loadRewardedVideo();
        }
    }

    @Override
    public void show(@NonNull String adType,
                     @NonNull String placement,
                     @Nullable Map<String, Object> extras)
    {
        // A capped placement is not shown, even where isLoaded ignores the cap.
        if (!isLoaded(adType(), placement, extras) || isCapped(placement)) {
            sendPlacementEvent(placement, "showStarted", new IllegalStateException("Not ready"), null);
        } else {
            setShowingPlacement(placement);
            mLog.d("REWARDEDINTERSTITIAL.SHOW", "v", placement, "l", "ironSource");
            // ironSource is handed the mapped ad unit id as its placement name.
            IronSource.showRewardedVideo(getAdUnitId(placement));
        }
    }

    /**
     * The placement's own reward, else the "*" one, else null.
     */
    @Override
    public Reward getReward(@NonNull String adType,
                            @NonNull String placement)
    {
        // Example: rewards {"*": {"item": "gems", "amount": 5}} and placement "shop" with no entry
        // of its own give gems × 5. The amount is truncated to int, and a missing amount gives 0.
        Map<String, Object> reward = ConfigUtil.getMap(mRewards, placement, ConfigUtil.getMap(mRewards, "*"));
        return reward == null ? null : new Reward(ConfigUtil.getString(reward, "item"), (int) ConfigUtil.getDouble(reward, "amount", 0));
    }

    @Override
    public void internal_updateRewardList(@NonNull Map<String, Object> rewards)
    {
        // Replaces the whole list, so placements absent from the new map lose their reward.
        synchronized (mRewards) {
            mRewards.clear();
            mRewards.putAll(rewards);
        }
    }

    private boolean isCapped(@NonNull String placement)
    {
        // Capped when either this manager's count is reached or ironSource caps the mapped ad
        // unit.
        return frequencyController().isLimitReached(placement)
                || IronSource.isRewardedVideoPlacementCapped(getAdUnitId(placement));
    }

    @Override
    public void setShowingPlacement(String placement)
    {
        EAPlacementListener listener = mListener.get();
        if (listener != null) {
            listener.setShowingPlacement(placement);
        }
        super.setShowingPlacement(placement);
    }

    public class RVListener extends EAPlacementListener implements RewardedVideoManualListener
    {
        @Override
        public void onRewardedVideoAdReady()
        {
            // Load results carry no extras and go to the last placement that requested a load.
            sendPlacementEvent(mLoadingPlacement.get(), "loadFinished", null, null);
        }

        @Override
        public void onRewardedVideoAdLoadFailed(IronSourceError e)
        {
            sendPlacementEvent(mLoadingPlacement.get(), "loadFinished",
                               new IllegalStateException("Failed to load ad: " + e.toString()), null);
        }

        /**
         * Availability changes send no event, because isLoaded asks ironSource directly.
         */
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available)
        {
        }

        @Override
        public void onRewardedVideoAdOpened()
        {
        }

        @Override
        public void onRewardedVideoAdStarted()
        {
        }

        @Override
        public void onRewardedVideoAdEnded()
        {
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError e)
        {
            sendPlacementEvent(showingPlacement(), "showStarted",
                               new IllegalStateException("Failed to show ad: " + e.toString()), null);
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement)
        {
            sendPlacementEvent(showingPlacement(), "clicked", null, null);
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement)
        {
            // The reward is looked up when the callback fires, so a reward list updated during the
            // show applies.
            Reward reward = getReward(adType(), showingPlacement());
            Map<String, Object> extras = Common.createMap();
            if (reward != null) {
                extras.put("item", reward.item);
                extras.put("amount", reward.amount);
            }
            mLog.d("REWARDEDINTERSTITIAL.REWARDED", "v", placement.getPlacementName(), "l", "ironSource");
            sendPlacementEvent(showingPlacement(), "rewardReceived", null, extras);
        }

        @Override
        public void onRewardedVideoAdClosed()
        {
            // The count rises on close and before showFinished, so a listener checking the cap
            // sees the new count. Clearing the placement afterwards keeps stray callbacks from
            // being attributed to it.
            frequencyController().increaseCount(false, showingPlacement());
            sendPlacementEvent(showingPlacement(), "showFinished", null, null);
            setShowingPlacement("");
        }
    }
}
