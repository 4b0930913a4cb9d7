// Stand-in for the Google Mobile Ads SDK mediation API (play-services-ads, not served here): only the members the
// checked-in jp.lorlevik.mediation.gma code and its adapter call.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationRewardedAdConfiguration {

    private final Context context;
    private final Bundle serverParameters;
    private final Bundle mediationExtras;
    private final boolean isTestRequest;
    private final int taggedForChildDirectedTreatment;
    private final int taggedForUnderAgeTreatment;
    private final String maxAdContentRating;

    public MediationRewardedAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras,
            boolean isTestRequest, int taggedForChildDirectedTreatment, int taggedForUnderAgeTreatment,
            String maxAdContentRating) {
        this.context = context;
        this.serverParameters = serverParameters;
        this.mediationExtras = mediationExtras;
        this.isTestRequest = isTestRequest;
        this.taggedForChildDirectedTreatment = taggedForChildDirectedTreatment;
        this.taggedForUnderAgeTreatment = taggedForUnderAgeTreatment;
        this.maxAdContentRating = maxAdContentRating;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }

    public Bundle getMediationExtras() {
        return mediationExtras;
    }

    public boolean isTestRequest() {
        return isTestRequest;
    }

    public int taggedForChildDirectedTreatment() {
        return taggedForChildDirectedTreatment;
    }

    public int taggedForUnderAgeTreatment() {
        return taggedForUnderAgeTreatment;
    }

    public String getMaxAdContentRating() {
        return maxAdContentRating;
    }
}
