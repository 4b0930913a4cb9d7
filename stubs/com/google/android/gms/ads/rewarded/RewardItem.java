// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): only the members the mediation
// adapter stand-in calls.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {

    /** The reward when the ad network names none: no type, amount 1. */
    RewardItem DEFAULT_REWARD = new RewardItem() {
        @Override
        public String getType() {
            return "";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    };

    String getType();

    int getAmount();
}
