// Stand-in for the Google Mobile Ads SDK mediation API (play-services-ads, not served here): only the members the
// checked-in jp.lorlevik.mediation.gma code and its adapter call.
package com.google.android.gms.ads.mediation;

public final class VersionInfo {

    public final int major;
    public final int minor;
    public final int micro;

    public VersionInfo(int major, int minor, int micro) {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }
}
