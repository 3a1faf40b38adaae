// Stand-in for the AppLovin SDK's AppLovinSdk: one instance per process, started on the main thread.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private static AppLovinSdk sInstance;

    private final AppLovinSdkSettings mSettings = new AppLovinSdkSettings();
    private volatile boolean mInitialized;
    private volatile String mUserIdentifier;

    public interface SdkInitializationListener {
        void onSdkInitialized();
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    public AppLovinSdkSettings getSettings() {
        return mSettings;
    }

    /** Starts the SDK; the listener hears it on the main thread once it is up. */
    public void initializeSdk(final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mInitialized = true;
                listener.onSdkInitialized();
            }
        });
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public String getUserIdentifier() {
        return mUserIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        mUserIdentifier = userIdentifier;
    }
}
