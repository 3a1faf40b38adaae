// Stand-in for the ironSource Ad Quality SDK's IronSourceAdQuality: no server behind it; it
// starts with an app key and logs each revenue report it is sent once started.
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;
import android.util.Log;

public class IronSourceAdQuality {
    private static final String TAG = "IronSourceAdQuality";
    private static final IronSourceAdQuality sInstance = new IronSourceAdQuality();
    private volatile String mAppKey;

    public static IronSourceAdQuality getInstance() {
        return sInstance;
    }

    public void initialize(Context context, String appKey) {
        mAppKey = appKey;
    }

    public void sendCustomMediationRevenue(ISAdQualityCustomMediationRevenue revenue) {
        if (mAppKey == null) {
            Log.w(TAG, "not initialized, dropped " + revenue);
        } else {
            Log.i(TAG, "revenue " + revenue);
        }
    }
}
