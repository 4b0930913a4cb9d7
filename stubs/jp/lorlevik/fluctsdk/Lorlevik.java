// Stand-in for the Lorlevik ad network SDK (jp.lorlevik.fluctsdk, not served here): only the members the checked-in
// jp.lorlevik.mediation.gma code calls.
package jp.lorlevik.fluctsdk;

public class Lorlevik {

    public static volatile MediationOption mediationOption;

    public static void setMediationOption(MediationOption option) {
        mediationOption = option;
    }
}
