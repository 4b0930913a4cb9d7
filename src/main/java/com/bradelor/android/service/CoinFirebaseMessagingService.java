package com.bradelor.android.service;

import android.content.Context;

import com.bradelor.android.BaseApplication;
import com.bradelor.android.manager.NotificationManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class CoinFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Firebase calls this for each push message. While a screen of the app is started the data
     * goes to it as push_message (the in-app banner); otherwise a system notification is posted.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Context context = getApplicationContext();
        Map<String, String> data = remoteMessage.getData();
        if (((BaseApplication) context).hasEnterForeground()) {
            NotificationManager.sendNotification(context, NotificationManager.EVENT_PUSH_MESSAGE, data);
        } else {
            NotificationManager.sendPushNotification(context, data.get("title"), data.get("message"), data);
        }
    }
}
