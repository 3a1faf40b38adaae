// Stand-in for Firebase Analytics (an analytics service that can't be had here): logs what it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics
{
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics s_instance;

    public static FirebaseAnalytics getInstance(Context context)
    {
        return s_instance == null ? s_instance = new FirebaseAnalytics() : s_instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled)
    {
        Log.i(TAG, "setAnalyticsCollectionEnabled " + enabled);
    }
}
