// Stand-in for the Tapjoy SDK's Tapjoy: connects with an SDK key and hands out placements.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Hashtable;

public class Tapjoy {
    private static final TJPrivacyPolicy sPrivacyPolicy = new TJPrivacyPolicy();
    private static volatile boolean sConnected;
    private static volatile boolean sDebugEnabled;
    private static volatile Activity sActivity;

    /**
     * Gives a fixed string here, not the SDK's real version.
     */
    public static String getVersion() {
        return "stand-in";
    }

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return sPrivacyPolicy;
    }

    /** Connects on the main thread: a non-empty SDK key connects, an empty one fails. */
    public static void connect(Context context, final String sdkKey, Hashtable<String, ?> flags, final TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sConnected = !TextUtils.isEmpty(sdkKey);
                if (sConnected) {
                    listener.onConnectSuccess();
                } else {
                    listener.onConnectFailure();
                }
            }
        });
    }

    public static boolean isConnected() {
        return sConnected;
    }

    /**
     * Only stores the flag here; the Tapjoy SDK turns on its debug logging.
     */
    public static void setDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static void startSession() {
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }
}
