// Stand-in for Firebase Instance ID (legacy firebase-iid, not served here): only the members this app calls.
// There is no server to issue a token, so getToken() is null until one is handed out with handOutToken,
// which then starts the app's FirebaseInstanceIdService so that its onTokenRefresh runs.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    public void handOutToken(Context context, String newToken) {
        token = newToken;
        context.startService(new Intent(FirebaseInstanceIdService.ACTION_TOKEN_REFRESH)
                .setPackage(context.getPackageName()));
    }
}
