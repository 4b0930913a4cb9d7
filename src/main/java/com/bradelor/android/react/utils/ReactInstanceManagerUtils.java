/*
 * Builds and keeps a single React Native instance manager for the app. init sets up a builder with
 * the native packages and the bundled JS asset, switches to a downloaded bundle file when its
 * version is newer than the bundled one outside test-flight builds, then builds the manager and
 * starts creating its context in the background. Activity resume and pause are forwarded to the
 * manager while the current activity is tracked for permission-aware callers. The emitter and
 * native-module helpers read the current React context and return null until that context exists.
 */
package com.bradelor.android.react.utils;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.BV.LinearGradient.LinearGradientPackage;
import com.actionsheet.ActionSheetPackage;
import com.bitgo.randombytes.RandomBytesPackage;
import com.bradelor.android.activity.RootActivity;
import com.bradelor.android.generated.BasePackageList;
import com.bradelor.android.react.MyMainReactPackage;
import com.bradelor.android.react.MyReactPackage;
import com.bradelor.android.react.activity.RNBaseActivity;
import com.bradelor.android.utils.LogUtils;
import com.dooboolab.RNIap.RNIapPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.github.taltenix.rncharts.MPAndroidChartPackage;
import com.imagepicker.ImagePickerPackage;
import com.oblador.vectoricons.VectorIconsPackage;
import com.reactcommunity.rndatetimepicker.RNDateTimePickerPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;

import io.sentry.react.RNSentryPackage;

import java.util.Collections;
import java.util.List;

import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.adapters.react.ReactModuleRegistryProvider;

public class ReactInstanceManagerUtils {
    /**
     * Created eagerly; every caller shares this one manager holder.
     */
    private static ReactInstanceManagerUtils instance = new ReactInstanceManagerUtils();

    private ReactInstanceManager mInstanceManager;
    /**
     * Created once per holder and reused by every init call, so the module registry outlives
     * rebuilt managers.
     */
    private final ReactModuleRegistryProvider mModuleRegistryProvider = new ReactModuleRegistryProvider(
            new BasePackageList().getPackageList(),
            Collections.emptyList());
    private ReactInstanceManagerBuilder mReactInstanceManagerBuilder;
    private PermissionAwareActivity mCurrentActivity;

    public static ReactInstanceManagerUtils getInstance() {
        return instance;
    }

    /**
     * Calling init again tears down the previous manager and builds a fresh one, which reloads the
     * JS bundle.
     */
    public void init(RootActivity activity) {
        if (null != mReactInstanceManagerBuilder) {
            clearReactInstanceManager();
        }
        // Cleared so getInstanceManager below builds from the new builder and not a previous
        // manager.
        mInstanceManager = null;
        List<ReactPackage> unimodules = Collections.singletonList(
                new ModuleRegistryAdapter(mModuleRegistryProvider)
        );

        mReactInstanceManagerBuilder = ReactInstanceManager.builder()
                .setApplication(activity.getApplication())
                .setBundleAssetName("android.main.jsbundle")
                .setJSMainModulePath("index")
                .addPackage(new ActionSheetPackage())
                .addPackage(new AsyncStoragePackage())
                .addPackage(new RNDateTimePickerPackage())
                .addPackage(new ImagePickerPackage())
                .addPackage(new LinearGradientPackage())
                .addPackage(new MPAndroidChartPackage())
                .addPackage(new NetInfoPackage())
                .addPackage(new RandomBytesPackage())
                .addPackage(new RNCWebViewPackage())
                .addPackage(new RNIapPackage())
                .addPackage(new RNSentryPackage())
                .addPackage(new VectorIconsPackage())
                .addPackage(new MyMainReactPackage())
                .addPackage(new MyReactPackage())
                .addPackage(new SafeAreaContextPackage())

                .addPackages(unimodules)
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED);

        // The loaded version defaults to the bundled one and is replaced only when a file loader
        // is actually chosen.
        String initRNVersion = ReactNativeSource.getInstance().getInitRNVersion();
        ReactNativeSource.getInstance().setLoadedRNVersion(initRNVersion);

        if(!ReactNativeSource.getInstance().isTestFlight()) {
            String rnv = ReactNativeSource.getInstance().getRNVersion();

            // 比較SDK 內和最後更新版本誰較新
            if (RNFileUtils.compareRnVersion(rnv, initRNVersion)) {
                String folder = ReactNativeSource.getInstance().getRNFolder();
                final String filePath = ReactNativeSource.getInstance().getRNFilePath(rnv, folder);
                // With no file path the builder keeps the bundle asset and the loaded version
                // stays at initRNVersion.
                if (!TextUtils.isEmpty(filePath)) {
                    LogUtils.info("", "use jsBundleFile(" + rnv + ")", null);
                    ReactNativeSource.getInstance().setLoadedRNVersion(rnv);
                    // A JS bundle loader set on the builder takes precedence over the bundle asset
                    // name set above.
                    mReactInstanceManagerBuilder.setJSBundleLoader(JSBundleLoader.createFileLoader(filePath));
                }
            }
        }

        // Builds the manager right away and starts loading the JS context.
        getInstanceManager(activity);
    }

    public void clearReactInstanceManager() {
        try {
            if (null != mInstanceManager) {
                mInstanceManager.destroy();
                mInstanceManager = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null before init; the manager is built only once, so a later activity only updates
     * the builder and mCurrentActivity, and the existing manager is returned.
     */
    public ReactInstanceManager getInstanceManager(RootActivity activity) {
        if(null==mReactInstanceManagerBuilder) {
            return null;
        }
        if (null != activity) {
            mReactInstanceManagerBuilder.setCurrentActivity(activity);
            mCurrentActivity = activity;
        }
        if (null == mInstanceManager) {
            mInstanceManager = mReactInstanceManagerBuilder.build();
            // Guards against starting context creation a second time on the same manager.
            if (!mInstanceManager.hasStartedCreatingInitialContext()) {
                mInstanceManager.createReactContextInBackground();
            }
        }
        return mInstanceManager;
    }

    /**
     * The emitter is fetched when this is called, so nothing is sent if the React context does not
     * exist yet; the event fires 3000 ms later with an empty map.
     */
    public void sendNotificationReceivedEvent() {
        DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventEmitter = getRCTDeviceEventEmitter(null);
        if (null != deviceEventEmitter) {
            final WritableMap params = Arguments.createMap();
            // emit after a delay
            new Handler().postDelayed(() -> {
                LogUtils.debug("bridge_emit", "emit('NotificationReceivedEvent')", null);
                deviceEventEmitter.emit("NotificationReceivedEvent", params);
            }, 3000);
        }
    }

    public void showDevOptionsDialog() {
    }

    /**
     * A null context falls back to the manager's current one, and the result is null when neither
     * exists.
     */
    public DeviceEventManagerModule.RCTDeviceEventEmitter getRCTDeviceEventEmitter(ReactContext reactContext) {
        if(null == reactContext) {
            reactContext = null!=mInstanceManager? mInstanceManager.getCurrentReactContext(): null;
        }
        return null!=reactContext? reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class): null;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeBridgeModuleClass) {
        if (null != mInstanceManager) {
            ReactContext reactContext = mInstanceManager.getCurrentReactContext();
            if (null != reactContext) {
                return reactContext.getNativeModule(nativeBridgeModuleClass);
            }
        }
        return null;
    }

    /**
     * Does nothing for a null activity or before a manager exists; otherwise records the activity,
     * then forwards the resume with no back-button handler.
     */
    public void onHostResume(RNBaseActivity activity) {
        if (null == activity) {
            return;
        }
        if (null != mInstanceManager) {
            mCurrentActivity = activity;
            try {
                mInstanceManager.onHostResume(activity, null);
            } catch (Exception e) {
            }
        }
    }

    public void onHostPause(RNBaseActivity activity) {
        if (null == activity) {
            return;
        }
        if (null != mInstanceManager) {
            // getCurrentActivity returns null from a pause until the next resume or
            // setCurrentActivity.
            mCurrentActivity = null;
            try {
                mInstanceManager.onHostPause(activity);
            } catch (Exception e) {
            }
        }
    }

    public void setCurrentActivity(PermissionAwareActivity activity) {
        mCurrentActivity = activity;
    }

    public PermissionAwareActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * A non-null argument is returned unchanged; otherwise the tracked activity is used only if it
     * is an RNBaseActivity or a RootActivity, else null.
     */
    public Activity getCurrentReactActivity(Activity activity) {
        if(null == activity) {
            PermissionAwareActivity currentActivity = getCurrentActivity();
            if(currentActivity instanceof RNBaseActivity) {
                activity = (RNBaseActivity)currentActivity;
            } else if(currentActivity instanceof RootActivity) {
                activity = (RootActivity)currentActivity;
            }
        }
        return activity;
    }

    public boolean isRootActivity() {
        return mCurrentActivity instanceof RootActivity;
    }
}
