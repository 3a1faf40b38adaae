// Stand-in for the ironSource Ad Quality SDK's ISAdQualityCustomMediationRevenue: one revenue report.
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityCustomMediationRevenue {
    private final ISAdQualityMediationNetwork mMediationNetwork;
    private final ISAdQualityAdType mAdType;
    private final String mPlacement;
    private final double mRevenue;

    private ISAdQualityCustomMediationRevenue(Builder builder) {
        mMediationNetwork = builder.mMediationNetwork;
        mAdType = builder.mAdType;
        mPlacement = builder.mPlacement;
        mRevenue = builder.mRevenue;
    }

    @Override
    public String toString() {
        return mMediationNetwork + " " + mAdType + " placement=" + mPlacement + " revenue=" + mRevenue;
    }

    public static class Builder {
        private ISAdQualityMediationNetwork mMediationNetwork;
        private ISAdQualityAdType mAdType;
        private String mPlacement;
        private double mRevenue;

        public Builder setMediationNetwork(ISAdQualityMediationNetwork mediationNetwork) {
            mMediationNetwork = mediationNetwork;
            return this;
        }

        public Builder setAdType(ISAdQualityAdType adType) {
            mAdType = adType;
            return this;
        }

        public Builder setPlacement(String placement) {
            mPlacement = placement;
            return this;
        }

        public Builder setRevenue(double revenue) {
            mRevenue = revenue;
            return this;
        }

        public ISAdQualityCustomMediationRevenue build() {
            return new ISAdQualityCustomMediationRevenue(this);
        }
    }
}
