package jp.lorlevik.mediation.gma.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import jp.lorlevik.fluctsdk.Lorlevik;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoSettings;
import jp.lorlevik.fluctsdk.LorlevikVideoInterstitialSettings;
import jp.lorlevik.fluctsdk.MaxAdContentRating;
import jp.lorlevik.fluctsdk.MediationOption;

/**
 * LorlevikMediationUtils provides helper method for setting up and configuring the AdMob Mediation SDK.
 */
public class LorlevikMediationUtils {

    /**
     * Key in the mediation extras for a LorlevikAdRequestTargeting.
     */
    public static final String TARGETING_KEY = "targeting";
    /**
     * Key in the mediation extras for a settings Parcelable.
     */
    public static final String SETTINGS_KEY = "settings";
    public static final String SEPARATOR = ",";

    /**
     * Maps Lorlevik's error codes to AdMob AdRequest's error codes.
     *
     * @return The corresponding AdMob AdRequest's error code.
     */
    public static int classifyErrorCode(LorlevikErrorCode adViewErrorCode) {
        // A null error code throws NullPointerException here, because the switch is on an enum.
        switch (adViewErrorCode) {
            case NOT_READY:
            case WRONG_CONFIGURATION:
            case BAD_REQUEST:
            case INVALID_APP:
            case ADVERTISING_ID_UNAVAILABLE:
            case EXPIRED:
            case UNSUPPORTED_OPERATION:
            case NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY:
            case BROWSER_NOT_FOUND:
                return AdRequest.ERROR_CODE_INVALID_REQUEST;
            case NO_ADS:
                return AdRequest.ERROR_CODE_NO_FILL;
            case LOAD_FAILED:
            case NOT_CONNECTED_TO_INTERNET:
            case CONNECTION_TIMEOUT:
            case NETWORK_ERROR:
                return AdRequest.ERROR_CODE_NETWORK_ERROR;
            case VIDEO_PLAY_FAILED:
            case ILLEGAL_STATE:
            case UNKNOWN:
            case SERVER_ERROR:
            case WEBVIEW_CRASHED:
            case UNEXPECTED_WEBVIEW_RELEASE:
                return AdRequest.ERROR_CODE_INTERNAL_ERROR;
            default:
                // A code not listed above throws instead of falling back to a default AdMob code.
                throw new UnsupportedOperationException("Unknown errorCode detected: " + adViewErrorCode.getCode());
        }
    }

    /**
     * To verify whether the context is an Activity instance. In case it is, return this Activity.
     *
     * @param context The context that is passed in the {@code loadAd} method of a Custom Event.
     * @return The context as an Activity.
     * @throws IllegalArgumentException if the context is not an Activity.
     */
    public static Activity toActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else {
            throw new IllegalArgumentException("Passed context is not Activity.");
        }
    }

    /**
     * To verify the contents of the string passed from the Server parameter. In case it is correct, the string is separated.
     * Point of description, 0 is the GroupID and 1 is the UnitID.
     *
     * @param parameters The string itself which is acquired from the Server parameter.
     * @return String array for result of splitting the parameter with a comma.
     */
    public static String[] splitParameters(final String parameters) {
        // split drops trailing empty strings. "g," gives ["g"] and fails on UnitId, ",u" fails on
        // GroupId, and "" fails on GroupId. A null argument throws NullPointerException.
        final String[] ids = parameters.split(SEPARATOR);
        if (ids.length < 1 || ids[0].isEmpty()) {
            throw new IllegalArgumentException("GroupId is not contained.");
        }
        if (ids.length < 2 || ids[1].isEmpty()) {
            throw new IllegalArgumentException("UnitId is not contained.");
        }
        return ids;
    }

    public static LorlevikRewardedVideoSettings createRewardedVideoSettings(MediationRewardedAdConfiguration adConfiguration) {

        final Bundle mediationExtras = adConfiguration.getMediationExtras();
        // The loader must be set before getParcelable, or the Lorlevik settings class cannot be
        // unmarshalled.
        mediationExtras.setClassLoader(LorlevikRewardedVideoSettings.class.getClassLoader());
        LorlevikRewardedVideoSettings settings;
        // Extras without the key, or with a different type, fall back to default settings. Those
        // defaults take test mode from the request.
        if (mediationExtras.getParcelable(SETTINGS_KEY) instanceof LorlevikRewardedVideoSettings) {
            settings = mediationExtras.getParcelable(SETTINGS_KEY);
        } else {
            settings = new LorlevikRewardedVideoSettings.Builder()
                    .testMode(adConfiguration.isTestRequest())
                    .build();
        }
        return settings;
    }

    public static LorlevikVideoInterstitialSettings createVideoInterstitialSettings(Bundle bundle) {

        // A null bundle, or one without matching settings, yields default settings.
        if (bundle != null) {
            bundle.setClassLoader(LorlevikVideoInterstitialSettings.class.getClassLoader());
            if (bundle.getParcelable(SETTINGS_KEY) instanceof LorlevikVideoInterstitialSettings) {
                return bundle.getParcelable(SETTINGS_KEY);
            }
        }
        return new LorlevikVideoInterstitialSettings.Builder().build();
    }

    public static LorlevikAdRequestTargeting createTargeting(MediationRewardedAdConfiguration adConfiguration) {

        final LorlevikAdRequestTargeting targeting = targetingFromBundle(adConfiguration.getMediationExtras());
        // These two flags always come from the request configuration and override any values in
        // the extras' targeting.
        targeting.setIsChildDirectedTreatmentRequired(
                isChildDirected(adConfiguration));
        targeting.setIsUnderAgeOfConsent(isUnderAgeOfConsent(adConfiguration));

        // A null rating leaves the targeting's rating untouched. An unrecognized string passes
        // null to the setter.
        if (adConfiguration.getMaxAdContentRating() != null) {
            MaxAdContentRating adContentRating = toMaxAdContentRating(adConfiguration.getMaxAdContentRating());
            targeting.setMaxAdContentRating(adContentRating);
        }

        return targeting;
    }

    public static boolean isChildDirected(MediationRewardedAdConfiguration configuration) {
        // Only 1 counts as child-directed. Any other value, including unspecified, gives false.
        int child = configuration.taggedForChildDirectedTreatment();
        return child == 1;
    }

    public static boolean isUnderAgeOfConsent(MediationRewardedAdConfiguration configuration) {
        int age = configuration.taggedForUnderAgeTreatment();
        return age == 1;
    }

    public static LorlevikAdRequestTargeting targetingFromBundle(Bundle bundle) {
        LorlevikAdRequestTargeting targeting;
        // A missing bundle, a missing key or a different type yields a new empty targeting.
        if (bundle != null) {
            bundle.setClassLoader(LorlevikAdRequestTargeting.class.getClassLoader());
        }
        if (bundle != null && bundle.getParcelable(TARGETING_KEY) instanceof LorlevikAdRequestTargeting) {
            targeting = bundle.getParcelable(TARGETING_KEY);
        } else {
            targeting = new LorlevikAdRequestTargeting();
        }

        return targeting;
    }

    public static void registerMediationOption() {
        // The version reported to Lorlevik is the Google Mobile Ads SDK version string.
        final String adapterVersion = MobileAds.getVersionString();
        final MediationOption mediationOption = new MediationOption(MediationOption.MediationPlatform.GOOGLE_MOBILE_ADS, adapterVersion);
        Lorlevik.setMediationOption(mediationOption);
    }

    /**
     * Get MaxAdContentRating from Google's constants.
     */
    public static MaxAdContentRating toMaxAdContentRating(String rating) {
        // A null rating throws NullPointerException here. G and PG share a bucket, and unknown
        // strings return null.
        switch (rating) {
            case "G":
            case "PG":
                return MaxAdContentRating.LESS_THAN_THIRTEEN;
            case "T":
                return MaxAdContentRating.LESS_THAN_FIFTEEN;
            case "MA":
                return MaxAdContentRating.FOR_EVERYONE;
            default:
                return null;
        }
    }

    /**
     * Get LorlevikAdRequestTargeting.LorlevikGender from Google's constants.
     */
    public static LorlevikAdRequestTargeting.LorlevikGender toGender(int gender) {
        // Only 0, 1 and 2 are mapped. Any other value returns null.
        switch (gender) {
            case 0:
                return LorlevikAdRequestTargeting.LorlevikGender.UNKNOWN;
            case 1:
                return LorlevikAdRequestTargeting.LorlevikGender.MALE;
            case 2:
                return LorlevikAdRequestTargeting.LorlevikGender.FEMALE;
            default:
                return null;
        }
    }

}
