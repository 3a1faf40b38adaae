// Stand-in for the AppLovin MAX SDK's MaxAdFormat: the full-screen formats, by label.
package com.applovin.mediation;

public class MaxAdFormat {
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER");
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");

    private final String mLabel;

    private MaxAdFormat(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }
}
