// Stand-in for React Native (its bridge needs a JavaScript engine and native libraries): only what this app calls.
package com.facebook.react.modules.network;

import okhttp3.Interceptor;

public interface NetworkInterceptorCreator {
    Interceptor create();
}
