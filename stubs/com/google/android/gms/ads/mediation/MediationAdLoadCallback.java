// Stand-in for the Google Mobile Ads SDK mediation API (play-services-ads, not served here): only the members the
// checked-in jp.lorlevik.mediation.gma code and its adapter call.
package com.google.android.gms.ads.mediation;

public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT mediationAd);

    void onFailure(String error);
}
