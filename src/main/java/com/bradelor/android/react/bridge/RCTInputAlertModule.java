/*
 * Lets JavaScript show a native text prompt with a title, confirm and cancel labels and prefilled
 * text, handing the promise to ReactNativeUtils.showAndroidPrompt, which settles it.
 */
package com.bradelor.android.react.bridge;

import android.app.Activity;

import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.react.utils.ReactNativeUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = "InputAlert")
public class RCTInputAlertModule extends ReactContextBaseJavaModule {

    public RCTInputAlertModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void show(String title, String confirm, String cancel, String prefill, Promise promise) {
        ReactInstanceManagerUtils instanceManagerUtils = ReactInstanceManagerUtils.getInstance();
        Activity activity = instanceManagerUtils.getCurrentReactActivity(null);
        // If the lookup finds no React activity, the promise is rejected with code INV_ACT instead
        // of being left pending.
        if (activity != null) {
            ReactNativeUtils.showAndroidPrompt(title, confirm, cancel, prefill, promise, activity);
        } else {
            promise.reject("INV_ACT", "Cannot find react activity");
        }
    }

    @Override
    public String getName() {
        return "InputAlert";
    }

}
