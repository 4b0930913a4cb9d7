// Stand-in for the Lorlevik mediation adapter for Google Mobile Ads (jp.lorlevik.mediation.gma, not served here):
// the rewarded ad the checked-in LorlevikRewardedVideoMediator works for; each call is handed to that mediator.
package jp.lorlevik.mediation.gma;

import android.content.Context;

import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import java.util.List;

import jp.lorlevik.mediation.gma.internal.LorlevikRewardedVideoMediator;

public class LorlevikMediationRewardedVideoAdAdapter implements MediationRewardedAd {

    private final LorlevikRewardedVideoMediator mediator = new LorlevikRewardedVideoMediator(this);

    public void initialize(Context context, InitializationCompleteCallback callback,
            List<MediationConfiguration> mediationConfigurations) {
        mediator.initialize(context, callback, mediationConfigurations);
    }

    public void loadRewardedAd(MediationRewardedAdConfiguration adConfiguration,
            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        mediator.loadAd(adConfiguration, callback);
    }

    @Override
    public void showAd(Context context) {
        mediator.showAd();
    }
}
