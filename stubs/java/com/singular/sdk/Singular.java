// Stand-in for the Singular SDK (an attribution service that can't be had here): logs what it is
// given, and at init resolves a link that the launch intent carries (its data as the deeplink, its
// "passthrough" query parameter if any, never deferred) and hands it to the link handler.
package com.singular.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

public class Singular
{
    private static final String TAG = "Singular";

    public static void init(Context context, SingularConfig config)
    {
        Log.i(TAG, "init " + config.apiKey);
        Uri link = config.linkIntent == null ? null : config.linkIntent.getData();
        if (link != null && config.linkHandler != null)
        {
            String passthrough = link.isHierarchical() ? link.getQueryParameter("passthrough") : null;
            config.linkHandler.onResolved(new SingularLinkParams(link.toString(), passthrough, false));
        }
    }

    public static void trackingOptIn() { Log.i(TAG, "trackingOptIn"); }

    public static void resumeAllTracking() { Log.i(TAG, "resumeAllTracking"); }

    public static void stopAllTracking() { Log.i(TAG, "stopAllTracking"); }

    public static void setCustomUserId(String customId) { Log.i(TAG, "setCustomUserId " + customId); }

    public static void limitDataSharing(boolean shouldLimit) { Log.i(TAG, "limitDataSharing " + shouldLimit); }

    /**
     * Events are only logged here, unlike the Singular SDK, which sends them to its servers.
     */
    public static void event(String name) { Log.i(TAG, "event " + name); }

    public static void eventJSON(String name, JSONObject attributes) { Log.i(TAG, "eventJSON " + name + " " + attributes); }

    public static void revenue(String productId, double revenue) { Log.i(TAG, "revenue " + productId + " " + revenue); }
}
