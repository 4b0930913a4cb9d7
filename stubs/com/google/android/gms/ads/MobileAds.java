// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): only the members this app calls.
package com.google.android.gms.ads;

public class MobileAds {

    /** The version of this stand-in, not of any real SDK. */
    public static String getVersionString() {
        return "0.0.0";
    }
}
