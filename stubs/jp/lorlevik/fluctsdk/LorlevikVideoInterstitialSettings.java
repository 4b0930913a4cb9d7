// Stand-in for the Lorlevik ad network SDK (jp.lorlevik.fluctsdk, not served here): only the members the checked-in
// jp.lorlevik.mediation.gma code calls.
package jp.lorlevik.fluctsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class LorlevikVideoInterstitialSettings implements Parcelable {

    private LorlevikVideoInterstitialSettings() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<LorlevikVideoInterstitialSettings> CREATOR =
            new Creator<LorlevikVideoInterstitialSettings>() {
                @Override
                public LorlevikVideoInterstitialSettings createFromParcel(Parcel in) {
                    return new LorlevikVideoInterstitialSettings();
                }

                @Override
                public LorlevikVideoInterstitialSettings[] newArray(int size) {
                    return new LorlevikVideoInterstitialSettings[size];
                }
            };

    public static class Builder {
        public LorlevikVideoInterstitialSettings build() {
            return new LorlevikVideoInterstitialSettings();
        }
    }
}
