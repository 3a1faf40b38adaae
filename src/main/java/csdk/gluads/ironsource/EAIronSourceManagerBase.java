/*
 * Shared base for the ironSource ad managers. It implements the advertising interface with no-op
 * defaults, which subclasses override for their ad type, and it owns the state they share. The
 * constructor copies the placement-to-ironSource mapping, creates the frequency controller, and
 * registers an impression listener with the SDK and a lifecycle listener on the application;
 * destroy undoes both and resets the advertising listener. Events reach the game through
 * sendPlacementEvent, which tags them with the mediation network. The impression listener turns
 * each SDK impression for this manager's ad unit into a showStarted event, a revenue report and,
 * when enabled, an ad-quality revenue record.
 */
package csdk.gluads.ironsource;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;
import com.ironsource.adqualitysdk.sdk.ISAdQualityCustomMediationRevenue;
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;

import csdk.gluads.FrequencyController;
import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.impl.NullAdvertisingListener;
import csdk.gluads.max.EAPlacementListener;
import csdk.gluads.util.Common;
import csdk.gluads.util.JsonUtil;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class EAIronSourceManagerBase implements IAdvertising
{
    public final YLogger mLog = YLoggerFactory.getLogger(getClass());

    /**
     * Never holds null, because setAdvertisingListener and destroy substitute
     * NullAdvertisingListener, so listener() can be used without a check.
     */
    private final AtomicReference<IAdvertisingListener> mListener;
    private final AtomicReference<FrequencyController> mFrequencyController;
    private final Map<String, String> mPlacementToAdUnitId;
    private EAIronSourceImpressionListener mImpressionDataListener;
    private final LifecycleListener mLCListener;
    private final Application mApplication;

    public EAIronSourceManagerBase(Callable<Activity> activityCallable,
                                   Map<String, String> placementToAdUnitId,
                                   Map<String, Object> frequencies,
                                   boolean sendImpressionData,
                                   boolean mAdQualityEnabled)
    {
        Activity activity = Common.<Activity>call(activityCallable);
        mListener = new AtomicReference<>(NullAdvertisingListener.INSTANCE);
        // adType() is called during construction, before any subclass field is set, so an override
        // must return its value without relying on its own fields.
        mFrequencyController = new AtomicReference<>(new FrequencyController(adType(), activity.getApplicationContext(), frequencies));
        mPlacementToAdUnitId = new ConcurrentHashMap<>();
        // Entries are copied, so later changes to the caller's map don't affect lookups. A null
        // map leaves the mapping empty, and getAdUnitId then falls back to the placement.
        if (placementToAdUnitId != null) {
            synchronized (mPlacementToAdUnitId) {
                mPlacementToAdUnitId.putAll(placementToAdUnitId);
            }
        }

        // Sets the ad-unit name an impression must carry for this manager to handle it:
        // interstitial stays interstitial, and rewardedInterstitial becomes rewarded_video.
        String adUnitAccept = "";
        if(adType().equals("interstitial"))
            adUnitAccept = "interstitial";
        else if(adType().equals("rewardedInterstitial"))
            adUnitAccept = "rewarded_video";

        mImpressionDataListener = new EAIronSourceImpressionListener(sendImpressionData, adUnitAccept, mAdQualityEnabled);
        IronSource.addImpressionDataListener(mImpressionDataListener);

        mLCListener = new LifecycleListener();
        mApplication = activity.getApplication();
        // Registered on the application, so pause and resume of every activity reach
        // LifecycleListener, not only those of the activity used here.
        mApplication.registerActivityLifecycleCallbacks(mLCListener);
    }

    @Override
    public void destroy()
    {
        // Events sent after destroy go to NullAdvertisingListener instead of the game's listener.
        mListener.set(NullAdvertisingListener.INSTANCE);
        if (mImpressionDataListener != null) {
            IronSource.removeImpressionDataListener(mImpressionDataListener);
            mImpressionDataListener = null;
        }
        mApplication.unregisterActivityLifecycleCallbacks(mLCListener);
    }

    public String adType()
    {
        return null;
    }

    @Override
    public boolean isLoaded(@NonNull String adType,
                            @NonNull String placement,
                            @Nullable Map<String, Object> extras)
    {
        return false;
    }

    @Override
    public void load(@NonNull String adType,
                     @NonNull String placement,
                     @Nullable Map<String, Object> extras)
    {
    }

    @Override
    public void discard(@NonNull String adType,
                     @NonNull String placement,
                     @Nullable Map<String, Object> extras)
    {
    }

    @Override
    public void show(@NonNull String adType,
                     @NonNull String placement,
                     @Nullable Map<String, Object> extras)
    {
    }

    @Override
    public Reward getReward(@NonNull String adType,
                            @NonNull String placement)
    {
        return null;
    }

    @Override
    public void setUserIdentifier(@Nullable String customIdentifier,
                                  @Nullable Map<String, Object> extras)
    {
    }

    @Override
    public void setCustomProperties(@Nullable Map<String, Object> customProperties)
    {
    }

    @Override
    public void setAdvertisingListener(@Nullable IAdvertisingListener listener)
    {
        mListener.set((listener == null) ? NullAdvertisingListener.INSTANCE : listener);
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onAdvertisementImpression(@NonNull String adType,
                                          @NonNull String placement,
                                          @Nullable Map<String, Object> extras)
    {
    }

    @Override
    public void onAdvertisementClick(@NonNull String adType,
                                     @NonNull String placement,
                                     @Nullable Map<String, Object> extras)
    {
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus status)
    {
    }

    @Override
    public void internal_setGemsData(@Nullable String data,
                                     @Nullable Map<String, Object> extras)
    {
    }

    @Override
    public void internal_onNewSession()
    {
        frequencyController().onNewSession();
    }

    @Override
    public void internal_updateAdsFrequency(@NonNull Map<String, Object> frequencies)
    {
        frequencyController().update(frequencies);
    }

    @Override
    public void internal_updateRewardList(@NonNull Map<String, Object> rewards)
    {
    }

    @Override
    public void internal_updateCrossPromotion(@NonNull String type,
                                              @NonNull Map<String, Object> jsonData,
                                              @Nullable Map<String, Object> extras)
    {
    }

    /**
     * The ironSource placement mapped to the game's placement, else the "*" entry, else the
     * game's placement itself.
     */
    public String getAdUnitId(String placement)
    {
        String adUnitId = mPlacementToAdUnitId.get(placement);
        // TextUtils.isEmpty treats a missing entry and an empty one alike. Example: with a mapping
        // of only "*" to "Default", "level_end" becomes "Default"; with an empty mapping it stays
        // "level_end".
        if (TextUtils.isEmpty(adUnitId)) {
            adUnitId = mPlacementToAdUnitId.get("*");
        }
        return TextUtils.isEmpty(adUnitId) ? placement : adUnitId;
    }

    public FrequencyController frequencyController()
    {
        return mFrequencyController.get();
    }

    public IAdvertisingListener listener()
    {
        return mListener.get();
    }

    public void sendPlacementEvent(String placement, String sideType, Throwable error, Map<String, Object> extras)
    {
        // Failures are logged at error level with the throwable, and successes at debug level with
        // the caller's extras.
        if(error != null)
            mLog.e(adType() + "." + sideType, "n", placement, "l", "ironSource", "error", error);
        else
            mLog.d(adType() + "." + sideType, "n", placement, "l", "ironSource", "extra", extras);
        // mediationNetwork is put first, so a caller extra with the same key replaces it.
        Map<String, Object> eventExtras = Common.createMap();
        eventExtras.put("mediationNetwork", "ironSource");
        if (extras != null) {
            eventExtras.putAll(extras);
        }
        listener().onPlacementEvent(new PlacementEvent(adType(), placement, sideType, error, eventExtras));
    }

    /**
     * Impression data carries no game placement, so impressions are reported under the placement
     * recorded here.
     */
    public void setShowingPlacement(String showingPlacement)
    {
        mImpressionDataListener.setShowingPlacement(showingPlacement);
    }

    /**
     * Forwards activity pause and resume to the SDK. Activities whose class name starts with
     * com.ironsource.sdk are skipped.
     */
    public class LifecycleListener implements Application.ActivityLifecycleCallbacks
    {
        /**
         * Private, so only the enclosing manager creates it.
         */
        private LifecycleListener()
        {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity)
        {
            if(!activity.getClass().getName().startsWith("com.ironsource.sdk"))
                IronSource.onPause(activity);
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity)
        {
            if(!activity.getClass().getName().startsWith("com.ironsource.sdk"))
                IronSource.onResume(activity);
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState)
        {
        }

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState)
        {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity)
        {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity)
        {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity)
        {
        }
    }

    /**
     * Receives SDK impressions for every ad unit and keeps only those matching mAdUnitAccept,
     * reporting them under showingPlacement().
     */
    public class EAIronSourceImpressionListener extends EAPlacementListener implements ImpressionDataListener
    {
        public final boolean mSendImpressionData;
        public final String mAdUnitAccept;
        public final boolean mAdQualityEnabled;

        public EAIronSourceImpressionListener(boolean sendImpressionData, String adUnitAccept, boolean adQualityEnabled)
        {
            mAdQualityEnabled = adQualityEnabled;
            mSendImpressionData = sendImpressionData;
            mAdUnitAccept = adUnitAccept;
            // The ad-quality type is rewarded video for rewardedInterstitial and interstitial for
            // every other type.
            mAdType = TextUtils.equals(adType(), "rewardedInterstitial")
                    ? ISAdQualityAdType.REWARDED_VIDEO : ISAdQualityAdType.INTERSTITIAL;
        }

        private void sendImpressionInternal(ImpressionData data)
        {
            // With impression data turned off, showStarted is still sent, but with empty extras.
            // Example: a revenue of 0.012 in the data is sent as publisher_revenue 0.012.
            Map<String, Object> extras = Common.createMap();
            if(mSendImpressionData){
                extras = JsonUtil.toMap(data.getAllData());
                //
                // 上报时把 revenue 字段名改为 publisher_revenue
                //
                Double istRevenue = data.getRevenue();
                if(istRevenue != null){
                    extras.put("publisher_revenue", istRevenue);
                    extras.remove("revenue");
                }
                //
                // placement 非空时作为 adUnit 上报
                //
                if(!TextUtils.isEmpty(data.getPlacement())){
                    extras.put("adUnit", data.getPlacement());
                }
            }
            mLog.d(adType() + ".AD_IMPRESSION", "n", showingPlacement(), "l", "ironSource", "extra", extras);
            // The interstitial manager relies on this successful showStarted, because its opened
            // and show-succeeded callbacks send nothing.
            sendPlacementEvent(showingPlacement(), "showStarted", null, extras);
        }

        private void sendImpressionSingular(ImpressionData data){
            if(!mSendImpressionData)
                return;

            // Revenue is always reported in USD. The SDK's instance, auction, network, placement
            // and ad-unit fields are copied under keys prefixed with "with".
            Map<String, Object> extras = Common.createMap();
            extras.put("ad_platform", "IronSource");
            extras.put("ad_currency", "USD");
            extras.put("ad_revenue", data.getRevenue());

            extras.put("withAdUnitId", data.getInstanceId());
            extras.put("withAdUnitName", data.getInstanceName());
            extras.put("withImpressionId", data.getAuctionId());
            extras.put("withNetworkName", data.getAdNetwork());
            extras.put("withAdPlacementName", data.getPlacement());
            extras.put("withAdType", data.getAdUnit());
            sendPlacementEvent(showingPlacement(), "singularAdRevenueReport", null, extras);
        }

        private void sendImpressionToAdQuality(ImpressionData data){
            // Needs both flags. Revenue is recorded as self-mediated, using the ad type chosen in
            // the constructor.
            if(mSendImpressionData && mAdQualityEnabled){
                ISAdQualityCustomMediationRevenue.Builder impressionData = new ISAdQualityCustomMediationRevenue.Builder()
                        .setMediationNetwork(ISAdQualityMediationNetwork.SELF_MEDIATED)
                        .setAdType(mAdType)
                        .setPlacement(data.getPlacement())
                        .setRevenue(data.getRevenue());
                IronSourceAdQuality.getInstance().sendCustomMediationRevenue(impressionData.build());
            }
        }

        public final ISAdQualityAdType mAdType;
        @Override
        public void onImpressionSuccess(ImpressionData data)
        {
            // Only impressions whose ad unit equals mAdUnitAccept pass, so each manager handles
            // its own type. The three reports then run in a fixed order, with the game event
            // first.
            if(!data.getAdUnit().equals(mAdUnitAccept))
                return;
            sendImpressionInternal(data);
            sendImpressionSingular(data);
            sendImpressionToAdQuality(data);
        }
    }
}
