// Stand-in for the ironSource SDK's RewardedVideoManualListener: rewarded videos loaded on request.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface RewardedVideoManualListener extends RewardedVideoListener {
    void onRewardedVideoAdReady();

    void onRewardedVideoAdLoadFailed(IronSourceError error);
}
