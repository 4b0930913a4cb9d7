// Stand-in for the Google Mobile Ads SDK mediation API (play-services-ads, not served here): only the members the
// checked-in jp.lorlevik.mediation.gma code and its adapter call.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationRewardedAd {
    void showAd(Context context);
}
