// Stand-in for the AppLovin MAX SDK's MaxRewardedAd: one instance per ad unit; a watched ad rewards the user.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MaxRewardedAd extends MaxFullscreenAd {
    private static final Map<String, MaxRewardedAd> sInstances = new ConcurrentHashMap<>();

    private volatile MaxRewardedAdListener mRewardedListener;
    private volatile String mLastCustomData;

    private MaxRewardedAd(String adUnitId, AppLovinSdk sdk) {
        super(adUnitId, sdk, MaxAdFormat.REWARDED);
    }

    public static MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        MaxRewardedAd ad = sInstances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId, sdk);
            sInstances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        mRewardedListener = listener;
        super.setListener(listener);
    }

    /** The custom data goes with the reward to the publisher's server; the last one is kept. */
    @Override
    public void showAd(String placement, String customData) {
        super.showAd(placement, customData);
    }

    public String getLastCustomData() {
        return mLastCustomData;
    }

    @Override
    void onAdCompleted(MaxAd ad, String customData) {
        mLastCustomData = customData;
        mRewardedListener.onUserRewarded(ad, new MaxReward("", 0));
    }
}
