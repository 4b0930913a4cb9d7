// Stand-in for Facebook Login (com.facebook.android:facebook-login is served, but signs in only through Facebook's app/server): only the members this app calls.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
