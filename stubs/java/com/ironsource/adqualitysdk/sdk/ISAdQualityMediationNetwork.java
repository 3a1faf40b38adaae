// Stand-in for the ironSource Ad Quality SDK's ISAdQualityMediationNetwork: who mediated the ad.
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityMediationNetwork {
    SELF_MEDIATED
}
