/*
 * Drives ironSource interstitials for the game's placements on top of the shared base manager.
 * load checks the frequency cap and readiness, then records the requesting placement and asks the
 * SDK to load. IntListener, registered with the SDK as the interstitial listener, reports each
 * load result against that recorded placement. show records the showing placement before calling
 * the SDK, so later callbacks are reported under it, and closing an ad raises the frequency count
 * and clears that placement.
 */
package csdk.gluads.ironsource;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import csdk.gluads.max.EAPlacementListener;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class EAIronSourceInterstitialManager extends EAIronSourceManagerBase
{
    /**
     * Holds one placement only, so if load runs for a second placement before the SDK answers, the
     * result is reported under the later one.
     */
    private AtomicReference<String> mLoadingPlacement = new AtomicReference<>();
    private AtomicReference<IntListener> mListener = new AtomicReference<>(new IntListener());
    /**
     * When true, isLoaded reports SDK readiness alone and ignores both the frequency limit and the
     * SDK's placement cap.
     */
    private boolean mIsLoadedIgnoreFrequencyCapping;

    public EAIronSourceInterstitialManager(Callable<Activity> activity,
                                           Map<String, String> placementToAdUnitId,
                                           Map<String, Object> frequencies,
                                           boolean sendImpressionData,
                                           boolean isLoadedIgnoreFrequencyCapping,
                                           boolean mAdQualityEnabled)
    {
        super(activity, placementToAdUnitId, frequencies, sendImpressionData, mAdQualityEnabled);
        IronSource.setInterstitialListener(mListener.get());
        mIsLoadedIgnoreFrequencyCapping = isLoadedIgnoreFrequencyCapping;
    }

    @Override
    public void destroy()
    {
        IronSource.setInterstitialListener(null);
        super.destroy();
    }

    @Override
    public String adType()
    {
        return "interstitial";
    }

    @Override
    public boolean isLoaded(@NonNull String adType,
                            @NonNull String placement,
                            @Nullable Map<String, Object> extras)
    {
        // Example: the SDK is ready and the placement is over its frequency limit, so this is true
        // with the ignore flag set and false without it.
        return IronSource.isInterstitialReady()
            && (mIsLoadedIgnoreFrequencyCapping || !isCapped(placement));
    }

    @Override
    public void load(@NonNull String adType,
                     @NonNull String placement,
                     @Nullable Map<String, Object> extras)
    {
        // The limit is checked first, so a capped placement fails even when an ad is ready. A
        // ready ad succeeds at once, without a new SDK request.
        if (frequencyController().isLimitReached(placement)) {
            sendPlacementEvent(placement, "loadFinished", new IllegalArgumentException("FrequencyCap limit."), extras);
        } else if (isLoaded(adType, placement, extras)) {
            sendPlacementEvent(placement, "loadFinished", null, extras);
        } else {
            // Recorded before the request so that the IntListener load callbacks know which
            // placement to report.
            setLoadingPlacement(placement);
            IronSource.loadInterstitial();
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
            // Set before showing so that the failure, click, close and impression callbacks all
            // report this placement.
            setShowingPlacement(placement);
            mLog.d("INTERSTITIAL.SHOW", "v", placement, "l", "ironSource");
            IronSource.showInterstitial(getAdUnitId(placement));
        }
    }

    private boolean isCapped(@NonNull String placement)
    {
        // Capped if the local frequency controller's limit is reached or if the SDK caps the
        // mapped ironSource placement.
        return frequencyController().isLimitReached(placement)
                || IronSource.isInterstitialPlacementCapped(getAdUnitId(placement));
    }

    public String loadingPlacement()
    {
        return mLoadingPlacement.get();
    }

    public void setLoadingPlacement(String placement)
    {
        mLoadingPlacement.set(placement);
    }

    @Override
    public void setShowingPlacement(String placement)
    {
        // IntListener keeps its own copy of the showing placement, and the base call updates the
        // impression listener's copy, so both stay in step.
        EAPlacementListener listener = mListener.get();
        if (listener != null) {
            listener.setShowingPlacement(placement);
        }
        super.setShowingPlacement(placement);
    }

    /**
     * Turns SDK interstitial callbacks into placement events. Load events use loadingPlacement(),
     * and show-side events use the placement set by setShowingPlacement.
     */
    public class IntListener extends EAPlacementListener implements InterstitialListener
    {
        @Override
        public void onInterstitialAdReady()
        {
            sendPlacementEvent(loadingPlacement(), "loadFinished", null, null);
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError e)
        {
            IllegalStateException error = new IllegalStateException("Failed to load ad: " + e.toString());
            sendPlacementEvent(loadingPlacement(), "loadFinished",
                               error, null);
        }

        /**
         * A successful showStarted comes from the base impression listener when an impression
         * arrives, not from here.
         */
        @Override
        public void onInterstitialAdOpened()
        {
        }

        @Override
        public void onInterstitialAdShowSucceeded()
        {
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError e)
        {
            IllegalStateException error = new IllegalStateException("Failed to show ad: " + e.toString());
            sendPlacementEvent(showingPlacement(), "showStarted", error, null);
        }

        @Override
        public void onInterstitialAdClicked()
        {
            sendPlacementEvent(showingPlacement(), "clicked", null, null);
        }

        @Override
        public void onInterstitialAdClosed()
        {
            // The count is raised before showFinished is sent, and the placement is cleared last
            // so that both calls still see the placement that was shown.
            frequencyController().increaseCount(false, showingPlacement());
            sendPlacementEvent(showingPlacement(), "showFinished", null, null);
            setShowingPlacement("");
        }
    }
}
