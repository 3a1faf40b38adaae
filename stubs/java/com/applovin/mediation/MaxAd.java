// Stand-in for the AppLovin MAX SDK's MaxAd: one served ad, its unit, network and revenue.
package com.applovin.mediation;

public class MaxAd {
    private final String mAdUnitId;
    private final MaxAdFormat mFormat;
    private final String mNetworkName;
    private volatile String mPlacement;

    public MaxAd(String adUnitId, MaxAdFormat format, String networkName) {
        mAdUnitId = adUnitId;
        mFormat = format;
        mNetworkName = networkName;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public MaxAdFormat getFormat() {
        return mFormat;
    }

    public String getNetworkName() {
        return mNetworkName;
    }

    /** No auction runs here, so no revenue is known. */
    public double getRevenue() {
        return 0;
    }

    public String getRevenuePrecision() {
        return "undefined";
    }

    public String getCreativeId() {
        return null;
    }

    public String getPlacement() {
        return mPlacement;
    }

    public void setPlacement(String placement) {
        mPlacement = placement;
    }
}
