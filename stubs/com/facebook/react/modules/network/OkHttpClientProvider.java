// Stand-in for React Native (its bridge needs a JavaScript engine and native libraries): only what this app calls.
package com.facebook.react.modules.network;

import android.content.Context;

import okhttp3.OkHttpClient;

public class OkHttpClientProvider {
    public static OkHttpClient createClient(Context context) {
        return new OkHttpClient();
    }
}
