package com.bradelor.android.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.network.NetWorkingUtils;

import java.util.Collections;
import java.util.List;

/**
 * The app's core package: JavaScript's networking module goes through the app's client, so its
 * requests carry the app's user agent.
 */
public class MyMainReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(NetWorkingUtils.customNetworkingModule(reactContext));
    }
}
