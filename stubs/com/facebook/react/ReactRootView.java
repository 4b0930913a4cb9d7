// Stand-in for React Native (its bridge needs a JavaScript engine and native libraries): only what this app calls.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Where JavaScript would draw a component. Nothing is drawn here; the root view keeps what it was
 * started with and takes a root tag as its id, as JavaScript knows it.
 */
public class ReactRootView extends FrameLayout {
    private static int sNextRootTag = 1;
    private String mJSModuleName;
    private Bundle mAppProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        mJSModuleName = moduleName;
        mAppProperties = initialProperties;
        setId(sNextRootTag);
        sNextRootTag += 10;
    }

    public void unmountReactApplication() {
        mJSModuleName = null;
        mAppProperties = null;
    }

    /** New props for the running component (JavaScript would render it again with them). */
    public void setAppProperties(Bundle appProperties) {
        mAppProperties = appProperties;
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }

    public Bundle getAppProperties() {
        return mAppProperties;
    }
}
