package com.ea.firemonkeys.crashlytics;

import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

// Wrapper around FireBase Crashlytics to be consumed by the native app
public class CrashlyticsWrapper
{
    public static final String TAG = "CrashlyticsWrapper" ;

    public static void Init()
    {
        // Collection is switched on at every Init, so it never stays off across launches through
        // this wrapper.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    public static void SendLog(String aStr)
    {
        FirebaseCrashlytics.getInstance().log(aStr);
    }

    public static void SetKey(String key , String value)
    {
        FirebaseCrashlytics.getInstance().setCustomKey(key , value);
    }

    // Wrapper around Firebase FirebaseCrashlytics.getInstance().setUserId method
    public static void SetUserIdentifier(String identifier)
    {
        FirebaseCrashlytics.getInstance().setUserId(identifier);
    }

    public static boolean isAtLeastAPI(int apiLevel)
    {
        // e.g. on an API 30 device, isAtLeastAPI(30) returns true and isAtLeastAPI(31) returns
        // false.
        return android.os.Build.VERSION.SDK_INT >= apiLevel;
    }
}
