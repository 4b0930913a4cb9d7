/*
 * Holds a boolean result with a callback message and an error message, all set by the constructor.
 */
package com.bradelor.android.react.datasource;

public class ImportResult {
    public boolean result;
    public String callbackMessage;
    public String errorMessage;
    public ImportResult(boolean result, String callbackMessage, String errorMessage) {
        this.result = result;
        this.callbackMessage = callbackMessage;
        this.errorMessage = errorMessage;
    }
}
