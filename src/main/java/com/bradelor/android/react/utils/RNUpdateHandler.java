/*
 * Exposes one callback, updateResult, which takes a boolean and has an empty body.
 */
package com.bradelor.android.react.utils;

public class RNUpdateHandler {

    public void updateResult(boolean isUpToDate) {

    }
}
