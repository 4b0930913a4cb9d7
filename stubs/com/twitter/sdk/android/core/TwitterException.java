// Stand-in for Twitter Kit (com.twitter.sdk.android.core, not served here): only the members this app calls.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
