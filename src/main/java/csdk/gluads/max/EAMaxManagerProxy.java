/*
 * Takes the place of the MAX ad manager for one ad type while the AppLovin SDK is still starting.
 * Load and show requests are answered at once with failure events, and most other calls are
 * ignored; only the user id and gems data are kept. Once the SDK is ready, createManager builds
 * the real manager with this object as its parent. The new manager therefore shares the proxy's
 * listener, ad unit map, frequency controller and cross-promotion state. It then replays the kept
 * values and subscribes the manager to the event bus.
 */
package csdk.gluads.max;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.sdk.AppLovinSdk;

import csdk.gluads.IAdvertising;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.eventbus.GluEventBus;
import csdk.gluads.impl.DummyAdvertising;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class EAMaxManagerProxy extends EAMaxManagerBase {
    private final String mAdType;
    private final String mSeparator;
    /**
     * Copy of the reward config from the constructor argument; null when built through the
     * constructor without rewards.
     */
    private final Map<String, Object> mRewards;
    /**
     * Last values given to setUserIdentifier and internal_setGemsData; a null value, whether never
     * set or set to null, is not replayed.
     */
    private AtomicReference<String> mUserId;
    private AtomicReference<String> mGemsData;
    private boolean mIsDebug;
    private final boolean mShouldSendImpressionData;
    private boolean mIsLoadedIgnoreFrequencyCapping;
    private GluEventBus mEventBus;
    private boolean mShouldIgnoreGlobalFrequencyCapping;

    public EAMaxManagerProxy(String adType, Callable<Activity> activityProvider, Map<String, String> adUnitIds, Map<String, Object> adsFrequencyData, String separator, Map<String, Object> rewards, boolean shouldSendImpressionData, boolean isLoadedIgnoreFrequencyCapping, boolean shouldIgnoreGlobalFrequencyCapping, boolean isDebug, GluEventBus bus) {
        super(adType, activityProvider, adUnitIds, adsFrequencyData, isDebug);
        mAdType = adType;
        mSeparator = separator;
        mRewards = new ConcurrentHashMap<>();
        if (rewards != null) {
            synchronized (mRewards) {
                mRewards.putAll(rewards);
            }
        }
        mUserId = new AtomicReference<>();
        mGemsData = new AtomicReference<>();
        mShouldSendImpressionData = shouldSendImpressionData;
        mIsLoadedIgnoreFrequencyCapping = isLoadedIgnoreFrequencyCapping;
        mShouldIgnoreGlobalFrequencyCapping = shouldIgnoreGlobalFrequencyCapping;
        mEventBus = bus;
    }

    /**
     * Used when there is no separator or reward config. Both stay null and
     * shouldIgnoreGlobalFrequencyCapping stays false, and createManager hands these values to a
     * rewarded manager as they are.
     */
    public EAMaxManagerProxy(String adType, Callable<Activity> activityProvider, Map<String, String> adUnitIds, Map<String, Object> adsFrequencyData, boolean shouldSendImpressionData, boolean isLoadedIgnoreFrequencyCapping, boolean isDebug, GluEventBus bus) {
        super(adType, activityProvider, adUnitIds, adsFrequencyData, isDebug);
        mAdType = adType;
        mSeparator = null;
        mRewards = null;
        mUserId = new AtomicReference<>();
        mGemsData = new AtomicReference<>();
        mShouldSendImpressionData = shouldSendImpressionData;
        mIsLoadedIgnoreFrequencyCapping = isLoadedIgnoreFrequencyCapping;
        mEventBus = bus;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean isLoaded(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> options) {
        return false;
    }

    @Override
    public void load(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> options) {
        // A load asked for during startup fails at once with "loadFinished" and an error instead
        // of being queued. A non-null options map also gets "network"="max" added by
        // sendPlacementEvent.
        sendPlacementEvent(placement, "loadFinished", new IllegalArgumentException("SDK is initializing."), options);
    }

    @Override
    public Reward getReward(@NonNull String adType, @NonNull String placement) {
        return null;
    }

    @Override
    public void show(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> options) {
        // Show is refused the same way, reported as "showFinished" with the initializing error.
        sendPlacementEvent(placement, "showFinished", new IllegalArgumentException("SDK is initializing."), options);
    }

    /**
     * Only "rewardedInterstitial" and "interstitial" get a real manager. Any other type gets
     * DummyAdvertising, which is not subscribed to the event bus. Both real managers take this
     * proxy as parent, so the listener set before startup keeps receiving their events.
     */
    public IAdvertising createManager(AppLovinSdk sdk) {
        switch (adType()) {
            case "rewardedInterstitial":
                final EAMaxRVManager rvManager = new EAMaxRVManager(sdk, this, mSeparator, mRewards, mShouldSendImpressionData, mIsLoadedIgnoreFrequencyCapping, mShouldIgnoreGlobalFrequencyCapping);
                // Each stored value is replayed if it was set: the user id first, then the gems
                // data.
                String userId = mUserId.get();
                if (userId != null) {
                    rvManager.setUserIdentifier(userId, null);
                }
                String gemsData = mGemsData.get();
                if (gemsData != null) {
                    rvManager.internal_setGemsData(gemsData, null);
                }
                if (mEventBus != null) {
                    rvManager.subscribe(mEventBus);
                }
                return rvManager;
            case "interstitial":
                final EAMaxInterstitialManager ivManager = new EAMaxInterstitialManager(sdk, this, mShouldSendImpressionData, mIsLoadedIgnoreFrequencyCapping);
                if (mEventBus != null) {
                    ivManager.subscribe(mEventBus);
                }
                return ivManager;
            default:
                return new DummyAdvertising();
        }
    }

    /**
     * Session and frequency updates are dropped while the proxy is in use; unlike the base, they
     * never reach the shared frequency controller.
     */
    @Override
    public void internal_onNewSession() {
    }

    @Override
    public void internal_updateAdsFrequency(@NonNull Map<String, Object> data) {
    }

    @Override
    public void internal_updateRewardList(@NonNull Map<String, Object> data) {
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus status) {
    }

    @Override
    public void discard(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> options) {

    }

    @Override
    public void onAdvertisementClick(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> options) {
    }

    @Override
    public void onAdvertisementImpression(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> options) {
    }

    /**
     * Only stored; createManager passes it to a rewarded manager after the user id.
     */
    @Override
    public void internal_setGemsData(@Nullable String gemsData, @Nullable Map<String, Object> options) {
        mGemsData.set(gemsData);
    }

    @Override
    public void setCustomProperties(@Nullable Map<String, Object> customProperties) {

    }

    @Override
    public void setUserIdentifier(@Nullable String userId, @Nullable Map<String, Object> options) {
        mUserId.set(userId);
    }

    @Override
    public String adType() {
        return mAdType;
    }
}
