// Stand-in for the ironSource SDK's Placement: the placement an ad was shown for.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String mPlacementName;

    public Placement(String placementName) {
        mPlacementName = placementName;
    }

    public String getPlacementName() {
        return mPlacementName;
    }
}
