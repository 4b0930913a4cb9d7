// Stand-in for the Lorlevik ad network SDK (jp.lorlevik.fluctsdk, not served here): only the members the checked-in
// jp.lorlevik.mediation.gma code calls.
// No ad is ever served: loadAd ends with onFailedToLoad(NO_ADS) on the main thread, and show() with onFailedToPlay.
package jp.lorlevik.fluctsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class LorlevikRewardedVideo {

    public interface Listener {
        void onLoaded(String groupId, String unitId);

        void onFailedToLoad(String groupId, String unitId, LorlevikErrorCode errorCode);

        void onFailedToPlay(String groupId, String unitId, LorlevikErrorCode errorCode);

        void onOpened(String groupId, String unitId);

        void onStarted(String groupId, String unitId);

        void onShouldReward(String groupId, String unitId);

        void onClosed(String groupId, String unitId);
    }

    private final String groupId;
    private final String unitId;
    private Listener listener;

    private LorlevikRewardedVideo(String groupId, String unitId) {
        this.groupId = groupId;
        this.unitId = unitId;
    }

    public static LorlevikRewardedVideo getInstance(String groupId, String unitId, Activity activity,
            LorlevikRewardedVideoSettings settings) {
        return new LorlevikRewardedVideo(groupId, unitId);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAd(LorlevikAdRequestTargeting targeting) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onFailedToLoad(groupId, unitId, LorlevikErrorCode.NO_ADS);
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
        if (listener != null) {
            listener.onFailedToPlay(groupId, unitId, LorlevikErrorCode.NOT_READY);
        }
    }
}
