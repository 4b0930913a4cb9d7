// Stand-in for React Native (its bridge needs a JavaScript engine and native libraries): only what this app calls.
package com.facebook.react.modules.network;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

import java.util.List;

import okhttp3.OkHttpClient;

/** JavaScript's fetch: requests go out through the client with the given network interceptors. */
@ReactModule(name = "Networking")
public class NetworkingModule extends ReactContextBaseJavaModule {
    private final OkHttpClient mClient;

    NetworkingModule(ReactApplicationContext context, String defaultUserAgent, OkHttpClient client,
                     List<NetworkInterceptorCreator> networkInterceptorCreators) {
        super(context);
        OkHttpClient.Builder builder = client.newBuilder();
        for (NetworkInterceptorCreator creator : networkInterceptorCreators) {
            builder.addNetworkInterceptor(creator.create());
        }
        mClient = builder.build();
    }

    @Override
    public String getName() {
        return "Networking";
    }

    public OkHttpClient getClient() {
        return mClient;
    }
}
