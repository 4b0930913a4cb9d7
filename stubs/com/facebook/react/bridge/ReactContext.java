// Stand-in for React Native (its bridge needs a JavaScript engine and native libraries): only what this app calls.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A running React Native instance as native code sees it. A context made from another one (a
 * ThemedReactContext) shares its modules, listeners and current activity.
 */
public class ReactContext extends ContextWrapper {
    private final ReactContext mShared;
    private final List<NativeModule> mNativeModules = new CopyOnWriteArrayList<>();
    private final List<JavaScriptModule> mJSListeners = new CopyOnWriteArrayList<>();
    private Activity mCurrentActivity;
    private HandlerThread mNativeModulesThread;

    public ReactContext(Context base) {
        this(base, null);
    }

    protected ReactContext(Context base, ReactContext shared) {
        super(base);
        mShared = shared != null ? shared : this;
    }

    /** The modules the packages made; the instance manager fills this list. */
    public List<NativeModule> getNativeModules() {
        return mShared.mNativeModules;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : getNativeModules()) {
            if (moduleClass.isInstance(module)) return moduleClass.cast(module);
        }
        return null;
    }

    /** The module JavaScript knows by this name. */
    public NativeModule getNativeModule(String name) {
        for (NativeModule module : getNativeModules()) {
            if (module.getName().equals(name)) return module;
        }
        return null;
    }

    /**
     * Stands in for the JavaScript side: the listener gets every call made on the JavaScript
     * module interfaces it implements (for example RCTDeviceEventEmitter.emit).
     */
    public void addJSEventListener(JavaScriptModule listener) {
        mShared.mJSListeners.add(listener);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
        return moduleInterface.cast(Proxy.newProxyInstance(moduleInterface.getClassLoader(),
                new Class<?>[]{moduleInterface}, (proxy, method, args) -> {
                    for (JavaScriptModule listener : mShared.mJSListeners) {
                        if (moduleInterface.isInstance(listener)) method.invoke(listener, args);
                    }
                    return null;
                }));
    }

    public Activity getCurrentActivity() {
        return mShared.mCurrentActivity;
    }

    /** The native modules queue: a thread of its own, as with the bridge. */
    public CatalystInstance getCatalystInstance() {
        return () -> () -> runnable -> {
            synchronized (mShared) {
                if (mShared.mNativeModulesThread == null) {
                    mShared.mNativeModulesThread = new HandlerThread("mqt_native_modules");
                    mShared.mNativeModulesThread.start();
                }
            }
            new Handler(mShared.mNativeModulesThread.getLooper()).post(runnable);
        };
    }

    public void onHostResume(Activity activity) {
        mShared.mCurrentActivity = activity;
        for (NativeModule module : getNativeModules()) {
            if (module instanceof LifecycleEventListener) ((LifecycleEventListener) module).onHostResume();
        }
    }

    public void onHostPause() {
        for (NativeModule module : getNativeModules()) {
            if (module instanceof LifecycleEventListener) ((LifecycleEventListener) module).onHostPause();
        }
    }

    public void onHostDestroy() {
        mShared.mCurrentActivity = null;
        for (NativeModule module : getNativeModules()) {
            if (module instanceof LifecycleEventListener) ((LifecycleEventListener) module).onHostDestroy();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (NativeModule module : getNativeModules()) {
            if (module instanceof ActivityEventListener) {
                ((ActivityEventListener) module).onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    public void destroy() {
        onHostDestroy();
        if (mShared.mNativeModulesThread != null) mShared.mNativeModulesThread.quitSafely();
    }
}
