// Stand-in for the BidMachine SDK's BidMachine, only so that GluAdsFactory compiles: nothing starts it.
package io.bidmachine;

import android.content.Context;

public class BidMachine {
    public static void setTestMode(boolean testMode) {
    }

    public static void setLoggingEnabled(boolean enabled) {
    }

    /**
     * Does nothing here, unlike the BidMachine SDK, which starts up with this seller id.
     */
    public static void initialize(Context context, String sellerId) {
    }

    public static void setSubjectToGDPR(Boolean subjectToGDPR) {
    }

    public static void setConsentConfig(boolean hasConsent, String consentString) {
    }

    public static void setUSPrivacyString(String usPrivacyString) {
    }

    public static void setCoppa(Boolean coppa) {
    }
}
