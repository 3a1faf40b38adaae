// Stand-in for the ironSource Ad Quality SDK's ISAdQualityAdType: the ad formats it tells apart.
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityAdType {
    INTERSTITIAL,
    REWARDED_VIDEO
}
