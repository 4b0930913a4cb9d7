// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): only the members this app calls.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {

    public LoadAdError(int code, String message, AdError cause) {
        super(code, message, cause);
    }

    /** The answer to every request here: there is no ad to show. */
    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", null);
    }
}
