// Stand-in for the Lorlevik mediation adapter for Google Mobile Ads (jp.lorlevik.mediation.gma, not served here):
// forwards the mediator's ad events to the Google Mobile Ads callbacks; a callback not yet given is skipped.
package jp.lorlevik.mediation.gma.internal;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;

import jp.lorlevik.mediation.gma.LorlevikMediationRewardedVideoAdAdapter;

public class RewardedAdEventForwarder {

    public RewardedAdEventForwarder(LorlevikMediationRewardedVideoAdAdapter adapter) {
    }

    public void notifyLoadFailed(
            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback, String message) {
        if (callback != null) {
            callback.onFailure(message);
        }
    }

    public void notifyShowFailed(MediationRewardedAdCallback callback, String message) {
        if (callback != null) {
            callback.onAdFailedToShow(message);
        }
    }

    public void notifyOpened(MediationRewardedAdCallback callback) {
        if (callback != null) {
            callback.onAdOpened();
        }
    }

    public void notifyVideoStarted(MediationRewardedAdCallback callback) {
        if (callback != null) {
            callback.onVideoStart();
        }
    }

    public void notifyRewarded(MediationRewardedAdCallback callback) {
        if (callback != null) {
            callback.onUserEarnedReward(RewardItem.DEFAULT_REWARD);
        }
    }

    public void notifyClosed(MediationRewardedAdCallback callback) {
        if (callback != null) {
            callback.onAdClosed();
        }
    }
}
