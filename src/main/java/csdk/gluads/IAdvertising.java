/*
 * Calls about one ad take an ad type, a placement and optional extras. The internal_ methods carry
 * state in from the rest of the SDK: privacy status, session starts, frequency caps, reward lists
 * and cross-promotion data.
 */
package csdk.gluads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * The ads API the game calls. Calls that name an ad type go to that type's handler; results come
 * back as placement events to the listener given to setAdvertisingListener.
 */
public interface IAdvertising {
    void destroy();

    boolean isLoaded(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extras);

    /**
     * The outcome arrives as a loadFinished event, which can come before load returns when the ad
     * is already ready.
     */
    void load(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extras);

    void discard(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extras);

    /**
     * In NativeAdManager a successful show sends showStarted, then showFinished; an ad that isn't
     * ready gets a failed showStarted.
     */
    void show(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extras);

    Reward getReward(@NonNull String adType, @NonNull String placement);

    void setUserIdentifier(@Nullable String customIdentifier, @Nullable Map<String, Object> extras);

    void setCustomProperties(@Nullable Map<String, Object> customProperties);

    /**
     * In NativeAdManager, null stops events from reaching any listener.
     */
    void setAdvertisingListener(@Nullable IAdvertisingListener listener);

    void onResume();

    void onPause();

    void onAdvertisementImpression(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extras);

    void onAdvertisementClick(@NonNull String adType, @NonNull String placement, @Nullable Map<String, Object> extras);

    void internal_updatePrivacyStatus(PrivacyStatus status);

    void internal_setGemsData(@Nullable String data, @Nullable Map<String, Object> extras);

    void internal_onNewSession();

    void internal_updateAdsFrequency(@NonNull Map<String, Object> frequencies);

    void internal_updateRewardList(@NonNull Map<String, Object> rewards);

    void internal_updateCrossPromotion(@NonNull String type, @NonNull Map<String, Object> jsonData, @Nullable Map<String, Object> extras);
}
