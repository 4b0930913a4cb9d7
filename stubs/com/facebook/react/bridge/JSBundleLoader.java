// Stand-in for React Native (its bridge needs a JavaScript engine and native libraries): only what this app calls.
package com.facebook.react.bridge;

/** Where the JavaScript bundle would be read from; no JavaScript engine runs here. */
public class JSBundleLoader {

    private JSBundleLoader() {
    }

    public static JSBundleLoader createFileLoader(String fileName) {
        return new JSBundleLoader();
    }
}
