/*
 * Forwards chat room events from JavaScript to native code as notifications named
 * "chat_room_message" through NotificationManager, putting each call's arguments into a small
 * string map.
 */
package com.bradelor.android.react.bridge;

import com.bradelor.android.manager.NotificationManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import java.util.HashMap;
import java.util.Map;

@ReactModule(name = "ReactChatRoom")
public class RCTChatRoomModule extends ReactContextBaseJavaModule {

    public RCTChatRoomModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void connUpdated(String status) {
        // The status string from JavaScript is passed on unchanged under the "status" key.
        Map<String, String> msg = new HashMap<>();
        msg.put("status", status);

        NotificationManager.sendNotification(getReactApplicationContext(), "chat_room_message", msg);
    }

    @ReactMethod
    public void lastMsgUpdated(String msg) {
        Map<String, String> notiParams = new HashMap<>();
        // The fixed "message_updated" status lets receivers tell this event from connUpdated
        // events, which use the same notification name, unless connUpdated is given that same
        // string.
        notiParams.put("status", "message_updated");
        notiParams.put("value", msg);

        NotificationManager.sendNotification(getReactApplicationContext(), "chat_room_message", notiParams);
    }

    @Override
    public String getName() {
        return "ReactChatRoom";
    }
}
