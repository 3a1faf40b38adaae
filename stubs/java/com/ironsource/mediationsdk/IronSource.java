// Stand-in for the ironSource mediation SDK's IronSource: no ad network behind it. Once started
// with an app key, a load makes one ad of the unit ready and tells its listener; a show opens the
// ad, reports an impression to the impression listeners, (for a rewarded video) rewards, and
// closes it. Callbacks come on the caller's thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IronSource {
    private static final String TAG = "IronSource";
    private static final List<ImpressionDataListener> sImpressionListeners = new CopyOnWriteArrayList<>();
    private static volatile String sAppKey;
    private static volatile boolean sResumed;
    private static volatile InterstitialListener sInterstitialListener;
    private static volatile RewardedVideoManualListener sRewardedListener;
    // Auction id of the ad that is ready, null when none is.
    private static volatile String sInterstitialAd;
    private static volatile String sRewardedAd;

    private IronSource() {
    }

    public static void init(Context context, String appKey, InitializationListener listener) {
        if (TextUtils.isEmpty(appKey)) {
            Log.e(TAG, "init failed: no app key");
            return;
        }
        sAppKey = appKey;
        sResumed = true;
        Log.i(TAG, "init appKey=" + appKey);
        if (listener != null) {
            listener.onInitializationComplete();
        }
    }

    public static void setConsent(boolean consent) {
        Log.i(TAG, "consent=" + consent);
    }

    public static void setMetaData(String key, String value) {
        Log.i(TAG, "metaData " + key + "=" + value);
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        sImpressionListeners.add(listener);
    }

    public static void removeImpressionDataListener(ImpressionDataListener listener) {
        sImpressionListeners.remove(listener);
    }

    public static void onResume(Activity activity) {
        sResumed = true;
    }

    public static void onPause(Activity activity) {
        sResumed = false;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static boolean isInterstitialReady() {
        return sInterstitialAd != null;
    }

    public static boolean isInterstitialPlacementCapped(String placementName) {
        // No placement caps are delivered to this stand-in.
        return false;
    }

    public static void loadInterstitial() {
        InterstitialListener listener = sInterstitialListener;
        IronSourceError error = loadError();
        if (error == null) {
            sInterstitialAd = UUID.randomUUID().toString();
        }
        if (listener != null) {
            if (error == null) {
                listener.onInterstitialAdReady();
            } else {
                listener.onInterstitialAdLoadFailed(error);
            }
        }
    }

    public static void showInterstitial(String placementName) {
        InterstitialListener listener = sInterstitialListener;
        String ad = sInterstitialAd;
        IronSourceError error = showError(ad);
        if (error != null) {
            if (listener != null) {
                listener.onInterstitialAdShowFailed(error);
            }
            return;
        }
        sInterstitialAd = null;
        if (listener != null) {
            listener.onInterstitialAdOpened();
            listener.onInterstitialAdShowSucceeded();
        }
        reportImpression("interstitial", placementName, ad);
        if (listener != null) {
            listener.onInterstitialAdClosed();
        }
    }

    public static void setManualLoadRewardedVideo(RewardedVideoManualListener listener) {
        sRewardedListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return sRewardedAd != null;
    }

    public static boolean isRewardedVideoPlacementCapped(String placementName) {
        // No placement caps are delivered to this stand-in.
        return false;
    }

    public static void loadRewardedVideo() {
        RewardedVideoManualListener listener = sRewardedListener;
        IronSourceError error = loadError();
        if (error == null) {
            sRewardedAd = UUID.randomUUID().toString();
        }
        if (listener != null) {
            if (error == null) {
                listener.onRewardedVideoAvailabilityChanged(true);
                listener.onRewardedVideoAdReady();
            } else {
                listener.onRewardedVideoAdLoadFailed(error);
            }
        }
    }

    public static void showRewardedVideo(String placementName) {
        RewardedVideoManualListener listener = sRewardedListener;
        String ad = sRewardedAd;
        IronSourceError error = showError(ad);
        if (error != null) {
            if (listener != null) {
                listener.onRewardedVideoAdShowFailed(error);
            }
            return;
        }
        sRewardedAd = null;
        Placement placement = new Placement(placementName);
        if (listener != null) {
            listener.onRewardedVideoAvailabilityChanged(false);
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdStarted();
        }
        reportImpression("rewarded_video", placementName, ad);
        if (listener != null) {
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(placement);
            listener.onRewardedVideoAdClosed();
        }
    }

    private static IronSourceError loadError() {
        return sAppKey == null ? new IronSourceError(508, "init() has not been called") : null;
    }

    private static IronSourceError showError(String ad) {
        if (ad == null) {
            return new IronSourceError(509, "No ads to show");
        }
        return sResumed ? null : new IronSourceError(520, "No activity in the foreground");
    }

    private static void reportImpression(String adUnit, String placementName, String auctionId) {
        JSONObject data = new JSONObject();
        try {
            data.put("adUnit", adUnit);
            data.put("placement", placementName);
            data.put("auctionId", auctionId);
            data.put("adNetwork", "ironsource");
            data.put("instanceName", "ironSource");
            data.put("instanceId", "0");
            // Nothing bids for the ads of this stand-in, so they earn nothing.
            data.put("revenue", 0.0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ImpressionData impression = new ImpressionData(data);
        for (ImpressionDataListener listener : sImpressionListeners) {
            listener.onImpressionSuccess(impression);
        }
    }
}
