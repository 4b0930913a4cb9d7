/*
 * Exposes one React Native method that passes a candlestick update, made of an identifier and a
 * JSON string, straight to the shared ExchangeUtils singleton; no parsing or checking happens
 * here.
 */
package com.bradelor.android.react.bridge;

import com.bradelor.android.utils.ExchangeUtils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = "ReactCandlestick")
public class RCTCandlestickModule extends ReactContextBaseJavaModule {

    public RCTCandlestickModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void updateCandlestick(String uuid, String jsonString) {
        ExchangeUtils.getInstance().updateCandlestick(uuid, jsonString);
    }

    @Override
    public String getName() {
        // Must match the ReactModule annotation name, because JavaScript looks the module up by
        // this string.
        return "ReactCandlestick";
    }

}
