// Stand-in for Firebase Crashlytics (an analytics service that can't be had here): logs what it is given.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics
{
    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics s_instance;

    public static FirebaseCrashlytics getInstance()
    {
        return s_instance == null ? s_instance = new FirebaseCrashlytics() : s_instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled)
    {
        Log.i(TAG, "setCrashlyticsCollectionEnabled " + enabled);
    }

    public void log(String message)
    {
        Log.i(TAG, "log " + message);
    }

    public void setCustomKey(String key, String value)
    {
        Log.i(TAG, "setCustomKey " + key + "=" + value);
    }

    public void setUserId(String identifier)
    {
        Log.i(TAG, "setUserId " + identifier);
    }
}
