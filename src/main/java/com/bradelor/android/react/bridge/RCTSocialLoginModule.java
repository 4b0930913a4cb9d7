/*
 * Lets JavaScript start a social sign-in by name. "facebook", "twitter" or "line" is routed to the
 * matching SocialLoginUtils call, together with the current activity and the caller's promise.
 */
package com.bradelor.android.react.bridge;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.utils.SocialLoginUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.PermissionAwareActivity;

/**
 * 社交账号登录
 */
@ReactModule(name = RCTSocialLoginModule.NAME)
public class RCTSocialLoginModule extends ReactContextBaseJavaModule {

    /**
     * Module name registered with React Native.
     */
    protected static final String NAME = "ReactSocialLogin";

    public RCTSocialLoginModule(@Nullable ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * The promise is handed on only when the current activity is an Activity and the method name
     * matches exactly, and this method does not settle it on those paths. An unknown name, a null
     * name or no usable activity rejects with code "INV_ACT".
     */
    @ReactMethod
    public void login(String method, Promise promise) {
        boolean handled = false;
        PermissionAwareActivity activity = ReactInstanceManagerUtils.getInstance().getCurrentActivity();
        if (activity instanceof Activity) {
            if ("facebook".equals(method)) {
                SocialLoginUtils.getInstance().loginWithFacebook((Activity) activity, promise);
                handled = true;
            } else if ("twitter".equals(method)) {
                SocialLoginUtils.getInstance().loginWithTwitter((Activity) activity, promise);
                handled = true;
            } else if ("line".equals(method)) {
                SocialLoginUtils.getInstance().loginWithLine((Activity) activity, promise);
                handled = true;
            }
        }

        if (!handled) {
            promise.reject("INV_ACT", "Unrecognized action");
        }
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }
}
