// Stand-in for React Native (its bridge needs a JavaScript engine and native libraries): only what this app calls.
package com.facebook.react.modules.network;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

import java.util.List;

import okhttp3.OkHttpClient;

/** JavaScript's fetch, which would go out through the client with the given network interceptors; no JavaScript runs here. */
@ReactModule(name = "Networking")
public class NetworkingModule extends ReactContextBaseJavaModule {

    NetworkingModule(ReactApplicationContext context, String defaultUserAgent, OkHttpClient client,
                     List<NetworkInterceptorCreator> networkInterceptorCreators) {
        super(context);
    }

    @Override
    public String getName() {
        return "Networking";
    }
}
