// Stand-in for React Native (its bridge needs a JavaScript engine and native libraries): only what this app calls.
package com.facebook.react.bridge;

/** Where the JavaScript bundle would be read from; no JavaScript engine runs here. */
public class JSBundleLoader {
    private final String mFileName;

    private JSBundleLoader(String fileName) {
        mFileName = fileName;
    }

    public static JSBundleLoader createFileLoader(String fileName) {
        return new JSBundleLoader(fileName);
    }

    public String getFileName() {
        return mFileName;
    }
}
