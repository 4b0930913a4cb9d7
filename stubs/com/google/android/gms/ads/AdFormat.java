// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): only the members this app calls.
package com.google.android.gms.ads;

public enum AdFormat {
    REWARDED
}
