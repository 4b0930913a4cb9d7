// Stand-in for Facebook Login (com.facebook.android:facebook-login is served, but signs in only through Facebook's app/server): only the members this app calls.
package com.facebook;

public final class AccessToken {

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
