// Stand-in for the ironSource SDK's ImpressionData: the fields of one impression, held as JSON.
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

public class ImpressionData {
    private final JSONObject mData;

    public ImpressionData(JSONObject data) {
        mData = data;
    }

    public JSONObject getAllData() {
        return mData;
    }

    public Double getRevenue() {
        return mData.has("revenue") ? mData.optDouble("revenue") : null;
    }

    public String getAdUnit() {
        return mData.optString("adUnit", null);
    }

    public String getPlacement() {
        return mData.optString("placement", null);
    }

    public String getInstanceId() {
        return mData.optString("instanceId", null);
    }

    public String getInstanceName() {
        return mData.optString("instanceName", null);
    }

    public String getAuctionId() {
        return mData.optString("auctionId", null);
    }

    public String getAdNetwork() {
        return mData.optString("adNetwork", null);
    }
}
