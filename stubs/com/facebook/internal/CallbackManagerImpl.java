// Stand-in for Facebook Login (com.facebook.android:facebook-login is served, but signs in only through Facebook's app/server): only the members this app calls.
// Keeps the callback registered for each request code. No login can succeed here, so a result for a
// registered code always ends in that callback's onCancel.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    public static final int LOGIN_REQUEST_CODE = 0xface;

    private final Map<Integer, FacebookCallback<?>> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, FacebookCallback<?> callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<?> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onCancel();
        return true;
    }
}
