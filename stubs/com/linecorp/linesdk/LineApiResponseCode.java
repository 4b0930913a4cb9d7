// Stand-in for the LINE SDK (com.linecorp.linesdk, not served here): only the members this app calls.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL
}
