// Stand-in for the BidStack in-game ads SDK: started with an API key, it fills ad slots on the main thread.
package com.bidstack.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class BidStack {
    public interface AdListener {
        void onAdLoaded(String slot);

        void onAdFailed(String slot, String reason);

        void onAdShown(String slot);

        void onAdFinished(String slot);
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final Set<String> sFilledSlots = ConcurrentHashMap.newKeySet();
    private static volatile boolean sInitialized;
    private static volatile boolean sDebug;
    private static volatile boolean sConsent = true;

    private BidStack() {
    }

    public static void init(Context context, String apiKey, boolean debug) {
        sInitialized = !TextUtils.isEmpty(apiKey);
        sDebug = debug;
    }

    public static void setConsent(boolean consent) {
        sConsent = consent;
    }

    public static boolean isAdReady(String slot) {
        return sFilledSlots.contains(slot);
    }

    public static void loadAd(final String slot, final AdListener listener) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!sInitialized) {
                    listener.onAdFailed(slot, "BidStack is not initialized");
                    return;
                }
                sFilledSlots.add(slot);
                listener.onAdLoaded(slot);
            }
        });
    }

    /** Shows the slot's ad in the game until it has been seen; an empty slot shows nothing. */
    public static void showAd(final String slot, final AdListener listener) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sFilledSlots.remove(slot)) {
                    listener.onAdShown(slot);
                    listener.onAdFinished(slot);
                }
            }
        });
    }
}
