// Stand-in for the Anzu in-game ads SDK: started with an app key, it fills named ad channels on the main thread.
package com.anzu.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Anzu {
    public interface AdListener {
        void onAdLoaded(String channel);

        void onAdFailed(String channel, String reason);

        void onAdShown(String channel);

        void onAdFinished(String channel);
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final Set<String> sFilledChannels = ConcurrentHashMap.newKeySet();
    private static volatile boolean sInitialized;
    private static volatile boolean sLogging;
    private static volatile boolean sGdprConsent = true;

    private Anzu() {
    }

    public static void initialize(Context context, String appKey, boolean logging) {
        sInitialized = !TextUtils.isEmpty(appKey);
        sLogging = logging;
    }

    public static void setGdprConsent(boolean consent) {
        sGdprConsent = consent;
    }

    public static boolean isAdReady(String channel) {
        return sFilledChannels.contains(channel);
    }

    public static void loadAd(final String channel, final AdListener listener) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!sInitialized) {
                    listener.onAdFailed(channel, "Anzu is not initialized");
                    return;
                }
                sFilledChannels.add(channel);
                listener.onAdLoaded(channel);
            }
        });
    }

    /** Shows the channel's ad in the game until it has been seen; an empty channel shows nothing. */
    public static void showAd(final String channel, final AdListener listener) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sFilledChannels.remove(channel)) {
                    listener.onAdShown(channel);
                    listener.onAdFinished(channel);
                }
            }
        });
    }
}
