// Stand-in for the AppLovin MAX SDK's MaxInterstitialAd.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd extends MaxFullscreenAd {
    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        super(adUnitId, sdk, MaxAdFormat.INTERSTITIAL);
    }

    public void showAd(String placement) {
        showAd(placement, null);
    }

    @Override
    void onAdCompleted(MaxAd ad, String customData) {
    }
}
