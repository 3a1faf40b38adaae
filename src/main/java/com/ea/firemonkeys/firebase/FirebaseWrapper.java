package com.ea.firemonkeys.firebase;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

// Wrapper around FireBase SDK to be consumed by the native app
public class FirebaseWrapper
{
    public static final String TAG = "FirebaseWrapper" ;

    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Must run before EnableAnalytics, which uses mFirebaseAnalytics that only this method sets.
     */
    public static void Init(Activity activity)
    {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // Analytics start off; only EnableAnalytics(true) turns them on.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
    }

    public static void EnableAnalytics(boolean enable)
    {
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(enable);
    }

    public static void Shutdown()
    {

    }

}
