// Stand-in for Twitter Kit (com.twitter.sdk.android.core, not served here): only the members this app calls.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
