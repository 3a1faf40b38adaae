// Stand-in for the AppLovin SDK's AppLovinSdkSettings: logging flag and extra parameters.
package com.applovin.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppLovinSdkSettings {
    private final Map<String, String> mExtraParameters = new ConcurrentHashMap<>();
    private volatile boolean mVerboseLogging;

    public void setVerboseLogging(boolean verboseLogging) {
        mVerboseLogging = verboseLogging;
    }

    /** "test_mode_network" names the network that serves the next ads. A null value removes the key. */
    public void setExtraParameter(String key, String value) {
        if (value == null) {
            mExtraParameters.remove(key);
        } else {
            mExtraParameters.put(key, value);
        }
    }

    public Map<String, String> getExtraParameters() {
        return mExtraParameters;
    }
}
