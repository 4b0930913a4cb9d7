/*
 * Forwards JavaScript's fullfill calls (a uuid, success flag and data string) and its onReady
 * signal straight to the ExchangeUtils singleton, keeping no state of its own.
 */
package com.bradelor.android.react.bridge;

import com.bradelor.android.utils.ExchangeUtils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = RCTVioletModule.TAG)
public class RCTVioletModule extends ReactContextBaseJavaModule {

    static final String TAG = "Violet";

    public RCTVioletModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void fullfill(String uuid, boolean success, String data) {
        // Arguments are passed through unchanged, so the uuid must match what ExchangeUtils
        // expects.
        ExchangeUtils.getInstance().fullfill(uuid, success, data);
    }

    @ReactMethod
    public void onReady(){
        ExchangeUtils.getInstance().onReady();
    }

}
