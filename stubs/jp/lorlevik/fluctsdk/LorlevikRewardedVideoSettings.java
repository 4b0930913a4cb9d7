// Stand-in for the Lorlevik ad network SDK (jp.lorlevik.fluctsdk, not served here): only the members the checked-in
// jp.lorlevik.mediation.gma code calls.
package jp.lorlevik.fluctsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class LorlevikRewardedVideoSettings implements Parcelable {

    private final boolean testMode;

    private LorlevikRewardedVideoSettings(boolean testMode) {
        this.testMode = testMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(testMode ? 1 : 0);
    }

    public static final Creator<LorlevikRewardedVideoSettings> CREATOR = new Creator<LorlevikRewardedVideoSettings>() {
        @Override
        public LorlevikRewardedVideoSettings createFromParcel(Parcel in) {
            return new LorlevikRewardedVideoSettings(in.readInt() == 1);
        }

        @Override
        public LorlevikRewardedVideoSettings[] newArray(int size) {
            return new LorlevikRewardedVideoSettings[size];
        }
    };

    public static class Builder {
        private boolean testMode;

        public Builder testMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public LorlevikRewardedVideoSettings build() {
            return new LorlevikRewardedVideoSettings(testMode);
        }
    }
}
