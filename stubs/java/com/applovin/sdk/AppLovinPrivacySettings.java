// Stand-in for the AppLovin SDK's AppLovinPrivacySettings: keeps the flags the ads are served under.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static volatile boolean sHasUserConsent;
    private static volatile boolean sDoNotSell;
    private static volatile boolean sIsAgeRestrictedUser;

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        sHasUserConsent = hasUserConsent;
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        sDoNotSell = doNotSell;
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        sIsAgeRestrictedUser = isAgeRestrictedUser;
    }
}
