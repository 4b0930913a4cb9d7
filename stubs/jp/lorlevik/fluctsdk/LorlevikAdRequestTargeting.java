// Stand-in for the Lorlevik ad network SDK (jp.lorlevik.fluctsdk, not served here): only the members the checked-in
// jp.lorlevik.mediation.gma code calls.
package jp.lorlevik.fluctsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class LorlevikAdRequestTargeting implements Parcelable {

    public enum LorlevikGender {
        UNKNOWN,
        MALE,
        FEMALE
    }

    private boolean childDirectedTreatmentRequired;
    private boolean underAgeOfConsent;
    private MaxAdContentRating maxAdContentRating;

    public LorlevikAdRequestTargeting() {
    }

    public void setIsChildDirectedTreatmentRequired(boolean required) {
        childDirectedTreatmentRequired = required;
    }

    public void setIsUnderAgeOfConsent(boolean underAge) {
        underAgeOfConsent = underAge;
    }

    public void setMaxAdContentRating(MaxAdContentRating rating) {
        maxAdContentRating = rating;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(childDirectedTreatmentRequired ? 1 : 0);
        dest.writeInt(underAgeOfConsent ? 1 : 0);
        dest.writeString(maxAdContentRating == null ? null : maxAdContentRating.name());
    }

    public static final Creator<LorlevikAdRequestTargeting> CREATOR = new Creator<LorlevikAdRequestTargeting>() {
        @Override
        public LorlevikAdRequestTargeting createFromParcel(Parcel in) {
            LorlevikAdRequestTargeting targeting = new LorlevikAdRequestTargeting();
            targeting.childDirectedTreatmentRequired = in.readInt() == 1;
            targeting.underAgeOfConsent = in.readInt() == 1;
            String rating = in.readString();
            targeting.maxAdContentRating = rating == null ? null : MaxAdContentRating.valueOf(rating);
            return targeting;
        }

        @Override
        public LorlevikAdRequestTargeting[] newArray(int size) {
            return new LorlevikAdRequestTargeting[size];
        }
    };
}
