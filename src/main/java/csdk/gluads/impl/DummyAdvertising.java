/*
 * A no-op IAdvertising that keeps no state: every void call returns at once, isLoaded is always
 * false and getReward always null. Callers get "nothing available" answers without needing a null
 * check on the ads object.
 */
package csdk.gluads.impl;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;

import java.util.Map;

/**
 * Ads that are turned off: every call does nothing, nothing is ever loaded.
 */
public class DummyAdvertising implements IAdvertising {
    @Override
    public void destroy() {
    }

    @Override
    public boolean isLoaded(String adType, String placement, Map<String, Object> extras) {
        // Always false, so a caller that checks isLoaded before show never shows.
        return false;
    }

    @Override
    public void load(String adType, String placement, Map<String, Object> extras) {
    }

    @Override
    public void discard(String adType, String placement, Map<String, Object> extras) {
    }

    @Override
    public void show(String adType, String placement, Map<String, Object> extras) {
    }

    @Override
    public Reward getReward(String adType, String placement) {
        // Null, the same answer AdvertisingImpl gives when no handler matches.
        return null;
    }

    @Override
    public void setUserIdentifier(String customIdentifier, Map<String, Object> extras) {
    }

    @Override
    public void setCustomProperties(Map<String, Object> customProperties) {
    }

    @Override
    public void setAdvertisingListener(IAdvertisingListener listener) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onAdvertisementImpression(String adType, String placement, Map<String, Object> extras) {
    }

    @Override
    public void onAdvertisementClick(String adType, String placement, Map<String, Object> extras) {
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus status) {
    }

    @Override
    public void internal_setGemsData(String data, Map<String, Object> extras) {
    }

    @Override
    public void internal_onNewSession() {
    }

    @Override
    public void internal_updateAdsFrequency(Map<String, Object> frequencies) {
    }

    @Override
    public void internal_updateRewardList(Map<String, Object> rewards) {
    }

    @Override
    public void internal_updateCrossPromotion(String type, Map<String, Object> jsonData, Map<String, Object> extras) {
    }
}
