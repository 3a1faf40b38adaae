// Stand-in for the AppLovin MAX SDK's full-screen ads: one ad unit's ad, loaded and shown on the main thread.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public abstract class MaxFullscreenAd {
    private final String mAdUnitId;
    private final AppLovinSdk mSdk;
    private final MaxAdFormat mFormat;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile MaxAdListener mListener;
    private volatile MaxAdRevenueListener mRevenueListener;
    private volatile MaxAd mLoadedAd;

    MaxFullscreenAd(String adUnitId, AppLovinSdk sdk, MaxAdFormat format) {
        mAdUnitId = adUnitId;
        mSdk = sdk;
        mFormat = format;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setListener(MaxAdListener listener) {
        mListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        mRevenueListener = listener;
    }

    public boolean isReady() {
        return mLoadedAd != null;
    }

    /** Serves an ad from the network "test_mode_network" names, else from AppLovin's own. */
    public void loadAd() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mSdk.isInitialized() || TextUtils.isEmpty(mAdUnitId)) {
                    mListener.onAdLoadFailed(mAdUnitId, new MaxError(-1, "SDK not initialized or no ad unit id"));
                    return;
                }
                String network = mSdk.getSettings().getExtraParameters().get("test_mode_network");
                mLoadedAd = new MaxAd(mAdUnitId, mFormat, network != null ? network : "APPLOVIN_NETWORK");
                mListener.onAdLoaded(mLoadedAd);
            }
        });
    }

    /** Displays the loaded ad, pays its revenue, lets the user finish it and hides it. */
    void showAd(final String placement, final String customData) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                MaxAd ad = mLoadedAd;
                mLoadedAd = null;
                if (ad == null) {
                    mListener.onAdDisplayFailed(null, new MaxError(-23, "No ad is ready"));
                    return;
                }
                ad.setPlacement(placement);
                if (mRevenueListener != null) {
                    mRevenueListener.onAdRevenuePaid(ad);
                }
                onAdCompleted(ad, customData);
                mListener.onAdHidden(ad);
            }
        });
    }

    abstract void onAdCompleted(MaxAd ad, String customData);
}
