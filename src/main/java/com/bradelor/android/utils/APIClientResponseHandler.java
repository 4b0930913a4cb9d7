/*
 * Callback whose methods do nothing by default, so callers override only what they need.
 */
package com.bradelor.android.utils;

public class APIClientResponseHandler {

    public void onSuccess(int statusCode, String response) {
    }

    public void onFailure(Throwable error, String response) {
    }
}
