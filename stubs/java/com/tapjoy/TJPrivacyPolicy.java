// Stand-in for the Tapjoy SDK's TJPrivacyPolicy: keeps the privacy flags Tapjoy serves under.
package com.tapjoy;

public class TJPrivacyPolicy {
    private volatile boolean mSubjectToGDPR;
    private volatile String mUserConsent;
    private volatile String mUSPrivacy;
    private volatile boolean mBelowConsentAge;

    public void setSubjectToGDPR(boolean subjectToGDPR) {
        mSubjectToGDPR = subjectToGDPR;
    }

    public void setUserConsent(String userConsent) {
        mUserConsent = userConsent;
    }

    public String getUserConsent() {
        return mUserConsent;
    }

    public void setUSPrivacy(String usPrivacy) {
        mUSPrivacy = usPrivacy;
    }

    public String getUSPrivacy() {
        return mUSPrivacy;
    }

    public void setBelowConsentAge(boolean belowConsentAge) {
        mBelowConsentAge = belowConsentAge;
    }

    public boolean getBelowConsentAge() {
        return mBelowConsentAge;
    }
}
