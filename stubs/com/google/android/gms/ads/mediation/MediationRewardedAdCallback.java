// Stand-in for the Google Mobile Ads SDK mediation API (play-services-ads, not served here): only the members the
// checked-in jp.lorlevik.mediation.gma code and its adapter call.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback {
    void onAdOpened();

    void onAdClosed();

    void onAdFailedToShow(String error);

    void onVideoStart();

    void onUserEarnedReward(RewardItem rewardItem);
}
