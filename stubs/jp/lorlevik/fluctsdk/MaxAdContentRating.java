// Stand-in for the Lorlevik ad network SDK (jp.lorlevik.fluctsdk, not served here): only the members the checked-in
// jp.lorlevik.mediation.gma code calls.
package jp.lorlevik.fluctsdk;

public enum MaxAdContentRating {
    LESS_THAN_THIRTEEN,
    LESS_THAN_FIFTEEN,
    FOR_EVERYONE
}
