/*
 * Gives JavaScript the app's remote configuration as a map: it asks ReactNativeSource to fetch the
 * configuration and resolves the promise when the fetch completes.
 */
package com.bradelor.android.react.bridge;

import com.bradelor.android.react.utils.ReactNativeSource;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = "ReactRemoteConfig")
public class RCTRemoteConfigModule extends ReactContextBaseJavaModule {


    public RCTRemoteConfigModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void get(Promise promise) {
        ReactNativeSource.getInstance().fetchRemoteConfig(task -> {
            // A null or failed task still resolves, with an empty map instead of a rejection, so
            // JavaScript has to treat missing keys as defaults.
            if (task == null || !task.isSuccessful()) {
                promise.resolve(new WritableNativeMap());
            } else {
                promise.resolve(ReactNativeSource.getInstance().resolveRemoteConfig());
            }
        });
    }


    @Override
    public String getName() {
        return "ReactRemoteConfig";
    }

}
