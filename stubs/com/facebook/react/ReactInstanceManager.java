// Stand-in for React Native (its bridge needs a JavaScript engine and native libraries): only what this app calls.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/** Owns one React context: the packages' native modules and view managers, and the host activity. */
public class ReactInstanceManager {
    /**
     * Builds one context from the packages when asked and forwards host lifecycle and activity
     * results to it; unlike React Native, lifecycle calls made before the context exists are not
     * remembered.
     */
    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private Activity mCurrentActivity;
    /**
     * Fixed at build time from the initial lifecycle state; unlike React Native, it never follows
     * later pauses, so a context created after onHostPause is still resumed.
     */
    private final boolean mResumed;
    private boolean mStartedCreatingContext;
    private ReactContext mCurrentReactContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages, Activity currentActivity,
                         boolean resumed) {
        mApplication = application;
        mPackages = packages;
        mCurrentActivity = currentActivity;
        mResumed = resumed;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public boolean hasStartedCreatingInitialContext() {
        return mStartedCreatingContext;
    }

    /** Without a JavaScript engine the context is ready at once: packages make their modules now. */
    public void createReactContextInBackground() {
        mStartedCreatingContext = true;
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        List<ViewManager> viewManagers = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            context.getNativeModules().addAll(reactPackage.createNativeModules(context));
            viewManagers.addAll(reactPackage.createViewManagers(context));
        }
        context.getNativeModules().add(new UIManagerModule(context, viewManagers));
        mCurrentReactContext = context;
        if (mResumed && mCurrentActivity != null) {
            context.onHostResume(mCurrentActivity);
        }
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mCurrentActivity = activity;
        if (mCurrentReactContext != null) mCurrentReactContext.onHostResume(activity);
    }

    public void onHostPause(Activity activity) {
        if (mCurrentReactContext != null) mCurrentReactContext.onHostPause();
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
            if (mCurrentReactContext != null) mCurrentReactContext.onHostDestroy();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mCurrentReactContext != null) mCurrentReactContext.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void destroy() {
        if (mCurrentReactContext != null) mCurrentReactContext.destroy();
        mCurrentReactContext = null;
        mStartedCreatingContext = false;
    }
}
