/*
 * Connects a Lorlevik rewarded video to the Google Mobile Ads mediation callbacks. The constructor
 * registers the mediation option and builds an event forwarder. initialize checks the context and
 * stores the group and unit ids from the rewarded configurations. loadAd then builds settings and
 * targeting from the request, fetches the video for those ids and attaches the listener. The
 * listener turns Lorlevik events into calls on the stored load callback or on adCallback, which is
 * only set after onLoaded reports success, so show events rely on an earlier successful load.
 */
package jp.lorlevik.mediation.gma.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.List;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideo;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoSettings;
import jp.lorlevik.mediation.gma.LorlevikMediationRewardedVideoAdAdapter;

/**
 * For Rewarded Video.
 */
public class LorlevikRewardedVideoMediator {

    // The LorlevikRewardedVideo used to request ads.
    public LorlevikRewardedVideo rewardedVideo;

    // Group ID read from the server parameters.
    public String groupId;

    // Unit ID read from the server parameters.
    public String unitId;

    /**
     * Stored by loadAd so that the listener can later report success or failure for that load.
     */
    public MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> loadCallback;
    /**
     * Set to the value returned by loadCallback.onSuccess in onLoaded and null before that, so
     * showAd and every show-phase event use it.
     */
    public MediationRewardedAdCallback adCallback;

    public final LorlevikMediationRewardedVideoAdAdapter adapter;
    public final RewardedAdEventForwarder forwarder;

    /**
     * Every new instance registers the mediation option with Lorlevik again before storing the
     * adapter.
     */
    public LorlevikRewardedVideoMediator(LorlevikMediationRewardedVideoAdAdapter adapter) {
        LorlevikMediationUtils.registerMediationOption();
        this.adapter = adapter;
        this.forwarder = new RewardedAdEventForwarder(adapter);
    }

    public VersionInfo getVersionInfo() {
        // A fixed 8.9.4, whatever Lorlevik SDK is actually linked.
        return new VersionInfo(8, 9, 4);
    }

    public void initialize(Context context, InitializationCompleteCallback initializeCompleteCallback,
                           List<MediationConfiguration> mediationConfigurations) {
        // Non-Activity contexts fail before any server parameters are read.
        if (!(context instanceof Activity)) {
            initializeCompleteCallback.onInitializationFailed("Requires an Activity context to initialize");
            return;
        }

        // Each REWARDED configuration overwrites the ids, so the last one wins; a parameter string
        // missing either id makes splitParameters throw out of initialize.
        for (MediationConfiguration configuration : mediationConfigurations) {
            if (configuration.getFormat() == AdFormat.REWARDED) {
                loadServerParameters(configuration.getServerParameters());
            }
        }
        // Also reached when no configuration has the REWARDED format and no earlier call stored
        // ids.
        if (groupId == null || unitId == null || groupId.isEmpty() || unitId.isEmpty()) {
            initializeCompleteCallback.onInitializationFailed("Invalid parameters");
            return;
        }

        initializeCompleteCallback.onInitializationSucceeded();
    }

    public void loadAd(MediationRewardedAdConfiguration adConfiguration,
                       MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        // Stored first, but if toActivity throws IllegalArgumentException on a non-Activity
        // context, the exception reaches the caller and this callback is never used.
        this.loadCallback = callback;

        final Activity activity = LorlevikMediationUtils.toActivity(adConfiguration.getContext());
        final Bundle mediationExtras = adConfiguration.getMediationExtras();
        mediationExtras.setClassLoader(LorlevikAdRequestTargeting.class.getClassLoader());

        final LorlevikRewardedVideoSettings lorlevikRewardedVideoSettings = LorlevikMediationUtils.createRewardedVideoSettings(adConfiguration);

        // Read the parameters here when this load carries them or initialize() has not set them.
        if (groupId == null || unitId == null
                || adConfiguration.getServerParameters().getString("parameter") != null) {
            // Loads whose server parameters carry no ids reuse the ids stored earlier.
            loadServerParameters(adConfiguration.getServerParameters());
        }

        // getInstance receives whatever ids are stored at this point, which may come from
        // initialize or from this request.
        rewardedVideo = LorlevikRewardedVideo.getInstance(groupId, unitId, activity, lorlevikRewardedVideoSettings);
        // The listener is attached before loadAd so the load result reaches it.
        rewardedVideo.setListener(listener);
        LorlevikAdRequestTargeting lorlevikTargeting = LorlevikMediationUtils.createTargeting(adConfiguration);
        rewardedVideo.loadAd(lorlevikTargeting);
    }

    public void showAd() {
        // Showing requires a video that reports it is loaded; otherwise failure is reported
        // through adCallback.
        if (rewardedVideo != null && rewardedVideo.isAdLoaded()) {
            rewardedVideo.show();
        } else {
            adCallback.onAdFailedToShow("Faild to show.");
        }
    }

    /**
     * For a parameter string of "123,456", groupId becomes "123" and unitId "456"; any fields
     * after a second comma are ignored.
     */
    private void loadServerParameters(Bundle bundle) {
        final String parameters = bundle.getString("parameter");
        final String[] groupAndUnitID = LorlevikMediationUtils.splitParameters(parameters);
        groupId = groupAndUnitID[0];
        unitId = groupAndUnitID[1];
    }

    public LorlevikRewardedVideo.Listener listener = new LorlevikRewardedVideo.Listener() {

        @Override
        public void onLoaded(String groupId, String unitId) {
            if (loadCallback != null) {
                // onSuccess returns the callback that every later show-phase event is forwarded
                // to.
                adCallback = loadCallback.onSuccess(adapter);
            }
        }

        @Override
        public void onFailedToLoad(String groupId, String unitId, LorlevikErrorCode errorCode) {
            // The Lorlevik error code is dropped and only a fixed message is forwarded.
            forwarder.notifyLoadFailed(loadCallback, "Failed to load.");
        }

        @Override
        public void onFailedToPlay(String groupId, String unitId, LorlevikErrorCode errorCode) {
            // As with load failures, the Lorlevik error code is not passed on.
            forwarder.notifyShowFailed(adCallback, "Faild to show.");
        }

        @Override
        public void onOpened(String groupId, String unitId) {
            forwarder.notifyOpened(adCallback);
        }

        @Override
        public void onStarted(String groupId, String unitId) {
            forwarder.notifyVideoStarted(adCallback);
        }

        @Override
        public void onShouldReward(String groupId, String unitId) {
            // The reward is forwarded as soon as Lorlevik reports it, independently of onClosed.
            forwarder.notifyRewarded(adCallback);
        }

        @Override
        public void onClosed(String groupId, String unitId) {
            forwarder.notifyClosed(adCallback);
        }
    };

}
