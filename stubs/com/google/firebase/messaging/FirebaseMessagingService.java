// Stand-in for Firebase Cloud Messaging's message service (not served here): an Android Service
// whose onMessageReceived the host calls with each message; only the members this app uses.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
