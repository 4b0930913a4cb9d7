// Stand-in for the Lorlevik ad network SDK (jp.lorlevik.fluctsdk, not served here): only the members the checked-in
// jp.lorlevik.mediation.gma code calls.
package jp.lorlevik.fluctsdk;

public enum LorlevikErrorCode {
    NOT_READY,
    WRONG_CONFIGURATION,
    BAD_REQUEST,
    INVALID_APP,
    ADVERTISING_ID_UNAVAILABLE,
    EXPIRED,
    UNSUPPORTED_OPERATION,
    NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY,
    BROWSER_NOT_FOUND,
    NO_ADS,
    LOAD_FAILED,
    NOT_CONNECTED_TO_INTERNET,
    CONNECTION_TIMEOUT,
    NETWORK_ERROR,
    VIDEO_PLAY_FAILED,
    ILLEGAL_STATE,
    UNKNOWN,
    SERVER_ERROR,
    WEBVIEW_CRASHED,
    UNEXPECTED_WEBVIEW_RELEASE;

    public int getCode() {
        return ordinal();
    }
}
