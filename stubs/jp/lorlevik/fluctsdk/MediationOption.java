// Stand-in for the Lorlevik ad network SDK (jp.lorlevik.fluctsdk, not served here): only the members the checked-in
// jp.lorlevik.mediation.gma code calls.
package jp.lorlevik.fluctsdk;

public class MediationOption {

    public enum MediationPlatform {
        GOOGLE_MOBILE_ADS
    }

    public final MediationPlatform platform;
    public final String adapterVersion;

    public MediationOption(MediationPlatform platform, String adapterVersion) {
        this.platform = platform;
        this.adapterVersion = adapterVersion;
    }
}
