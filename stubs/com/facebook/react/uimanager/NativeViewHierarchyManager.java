// Stand-in for React Native (its bridge needs a JavaScript engine and native libraries): only what this app calls.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.view.View;

import com.facebook.react.bridge.ReactContext;

public class NativeViewHierarchyManager {
    private final ReactContext mContext;

    NativeViewHierarchyManager(ReactContext context) {
        mContext = context;
    }

    /** The view with this React tag (its id) in the current activity's window, or null. */
    public View resolveView(int tag) {
        Activity activity = mContext.getCurrentActivity();
        return activity == null ? null : activity.getWindow().getDecorView().findViewById(tag);
    }
}
