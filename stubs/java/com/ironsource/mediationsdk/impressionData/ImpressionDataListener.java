// Stand-in for the ironSource SDK's ImpressionDataListener: told of each impression shown.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData data);
}
