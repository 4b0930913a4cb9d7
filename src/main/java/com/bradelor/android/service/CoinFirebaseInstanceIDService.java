package com.bradelor.android.service;

import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.utils.StringUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class CoinFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Firebase calls this when the instance ID token changes. The new token is forwarded so the
     * server registration stays current.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        FirebaseInstanceId refreshedToken = FirebaseInstanceId.getInstance();
        if (refreshedToken != null) {
            // The token is passed on as returned, even if it is null.
            String token = refreshedToken.getToken();

            // Stored for the later push-config posts, which read it back with fcmToken(ctx, "").
            StringUtils.fcmToken(getApplicationContext(), token);
            // Send the Instance ID token to the app server.
            NotificationManager.sendRegistrationToServer(getApplicationContext(), token, null);
        }
    }
}
