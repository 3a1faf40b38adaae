/*
 * A delegating IAdvertising: every interface method passes its arguments unchanged to the inner
 * instance set by init. A subclass overrides only the calls it changes and relies on forwarding
 * for the rest. No method adds checks or state, so the inner instance alone decides results such
 * as isLoaded and getReward.
 */
package csdk.gluads.impl;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;

import java.util.Map;

/**
 * Wraps another IAdvertising, given by init, and hands every call on to it; subclasses change
 * the calls they need.
 */
public abstract class AdvertisingProxy implements IAdvertising {
    /**
     * Volatile, so an inner instance set by init on one thread is seen by calls on another. init
     * must come before any other call, since until then this field is null and forwarding throws
     * NullPointerException.
     */
    private volatile IAdvertising mInner;

    /**
     * Can be called again to swap the inner instance; later calls go to the new one, but a
     * listener passed earlier stays with the old one.
     */
    public void init(IAdvertising inner) {
        mInner = inner;
    }

    @Override
    public void destroy() {
        mInner.destroy();
    }

    @Override
    public boolean isLoaded(String adType, String placement, Map<String, Object> extras) {
        return mInner.isLoaded(adType, placement, extras);
    }

    @Override
    public void load(String adType, String placement, Map<String, Object> extras) {
        mInner.load(adType, placement, extras);
    }

    @Override
    public void discard(String adType, String placement, Map<String, Object> extras) {
        mInner.discard(adType, placement, extras);
    }

    @Override
    public void show(String adType, String placement, Map<String, Object> extras) {
        mInner.show(adType, placement, extras);
    }

    @Override
    public Reward getReward(String adType, String placement) {
        return mInner.getReward(adType, placement);
    }

    @Override
    public void setUserIdentifier(String customIdentifier, Map<String, Object> extras) {
        mInner.setUserIdentifier(customIdentifier, extras);
    }

    @Override
    public void setCustomProperties(Map<String, Object> customProperties) {
        mInner.setCustomProperties(customProperties);
    }

    @Override
    public void setAdvertisingListener(IAdvertisingListener listener) {
        // The listener isn't kept here, only passed on to the current inner instance.
        mInner.setAdvertisingListener(listener);
    }

    @Override
    public void onResume() {
        mInner.onResume();
    }

    @Override
    public void onPause() {
        mInner.onPause();
    }

    @Override
    public void onAdvertisementImpression(String adType, String placement, Map<String, Object> extras) {
        mInner.onAdvertisementImpression(adType, placement, extras);
    }

    @Override
    public void onAdvertisementClick(String adType, String placement, Map<String, Object> extras) {
        mInner.onAdvertisementClick(adType, placement, extras);
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus status) {
        mInner.internal_updatePrivacyStatus(status);
    }

    @Override
    public void internal_setGemsData(String data, Map<String, Object> extras) {
        mInner.internal_setGemsData(data, extras);
    }

    @Override
    public void internal_onNewSession() {
        mInner.internal_onNewSession();
    }

    @Override
    public void internal_updateAdsFrequency(Map<String, Object> frequencies) {
        mInner.internal_updateAdsFrequency(frequencies);
    }

    @Override
    public void internal_updateRewardList(Map<String, Object> rewards) {
        mInner.internal_updateRewardList(rewards);
    }

    @Override
    public void internal_updateCrossPromotion(String type, Map<String, Object> jsonData, Map<String, Object> extras) {
        mInner.internal_updateCrossPromotion(type, jsonData, extras);
    }
}
