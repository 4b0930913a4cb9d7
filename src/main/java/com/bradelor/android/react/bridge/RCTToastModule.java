/*
 * Forwards toast requests from JavaScript to NotificationManager as string maps. show sends a
 * parsed message, while activate and deactivate send only a domain, each under its own
 * notification name. Nothing is displayed here; the receiver of these notifications decides what
 * happens.
 */
package com.bradelor.android.react.bridge;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.utils.JSONParser;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import java.util.HashMap;
import java.util.Map;

@ReactModule(name = RCTToastModule.NAME)
public class RCTToastModule extends ReactContextBaseJavaModule {
    /**
     * Target of the JSON parse in show; lifetime and priority are boxed so they can be absent.
     */
    public class ToastPayload {
        public String type;
        public String domain;
        public String subDomain;
        public String text;
        public Integer lifetime;
        public Integer priority;
    }

    public static final String NAME = "ReactToast";

    public RCTToastModule(@Nullable ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * 显示Toast
     */
    @ReactMethod
    public void show(String payload) {
        ToastPayload payObj = (ToastPayload) JSONParser.parseCommonPayload(payload, ToastPayload.class);
        // Payloads that fail to parse or have no type are dropped silently.
        if (payObj == null || TextUtils.isEmpty(payObj.type)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("type", payObj.type);
        params.put("domain", payObj.domain);
        params.put("subDomain", payObj.subDomain);
        params.put("text", payObj.text);
        // String.valueOf turns an absent lifetime or priority into the text "null", while absent
        // string fields go in as null values.
        params.put("lifetime", String.valueOf(payObj.lifetime));
        params.put("priority", String.valueOf(payObj.priority));
        NotificationManager.sendNotification(this.getReactApplicationContext(), "toast_show_message", params);
    }

    /**
     * 激活
     */
    @ReactMethod
    public void activate(String domain) {
        // The domain is passed unchecked, including null.
        Map<String, String> params = new HashMap<>();
        params.put("domain", domain);
        NotificationManager.sendNotification(this.getReactApplicationContext(), "toast_activate_message", params);
    }

    /**
     * 非激活
     */
    @ReactMethod
    public void deactivate(String domain) {
        Map<String, String> params = new HashMap<>();
        params.put("domain", domain);
        NotificationManager.sendNotification(this.getReactApplicationContext(), "toast_deactivate_message", params);
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }
}
