/*
 * Controls a native progress dialog and toast messages from JavaScript on the current React host
 * screen. Each method finds the activity through ReactInstanceManagerUtils, with the module's
 * current activity as the argument. It acts only if the activity is an RNBaseActivity or a
 * RootActivity, the two hosts that offer showRNProgressDialog and dismissRNProgressDialog. Any
 * other activity type, or none, turns the call into a silent no-op. showInfo and showError do the
 * same thing: both dismiss the dialog and show a long toast.
 */
package com.bradelor.android.react.bridge;

import android.app.Activity;
import android.widget.Toast;

import com.bradelor.android.activity.RootActivity;
import com.bradelor.android.react.activity.RNBaseActivity;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.PermissionAwareActivity;

@ReactModule(name = "ReactProgressHUD")
public class RCTProgressHUDModule extends ReactContextBaseJavaModule {

    public RCTProgressHUDModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void show() {
        ReactInstanceManagerUtils instanceManagerUtils = ReactInstanceManagerUtils.getInstance();
        final Activity activity = instanceManagerUtils.getCurrentReactActivity(getCurrentActivity());
        // The instanceof checks also catch a null result, so nothing runs when no activity is
        // found. Dialog calls are posted with runOnUiThread because bridge methods run on the
        // native modules thread, not the UI thread.
        if (activity instanceof RNBaseActivity) {
            activity.runOnUiThread(() -> ((RNBaseActivity)activity).showRNProgressDialog());
        } else if (activity instanceof RootActivity){
            activity.runOnUiThread(() -> ((RootActivity)activity).showRNProgressDialog());
        }
    }

    @ReactMethod
    public void dismiss() {
        ReactInstanceManagerUtils instanceManagerUtils = ReactInstanceManagerUtils.getInstance();
        final Activity activity = instanceManagerUtils.getCurrentReactActivity(getCurrentActivity());
        if (activity instanceof RNBaseActivity) {
            activity.runOnUiThread(() -> ((RNBaseActivity)activity).dismissRNProgressDialog());
        } else if (activity instanceof RootActivity){
            activity.runOnUiThread(() -> ((RootActivity)activity).dismissRNProgressDialog());
        }
    }


    @ReactMethod
    public void showInfo(String message) {

        ReactInstanceManagerUtils instanceManagerUtils = ReactInstanceManagerUtils.getInstance();
        final Activity activity = instanceManagerUtils.getCurrentReactActivity(getCurrentActivity());

        if (activity instanceof RNBaseActivity) {
            // Closing the progress dialog here as well means JavaScript needs no separate dismiss
            // call after reporting an operation's outcome.
            activity.runOnUiThread(() -> ((RNBaseActivity)activity).dismissRNProgressDialog());

            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        } else if (activity instanceof RootActivity){
            activity.runOnUiThread(() -> ((RootActivity)activity).dismissRNProgressDialog());

            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    @ReactMethod
    public void showError(String message) {
        ReactInstanceManagerUtils instanceManagerUtils = ReactInstanceManagerUtils.getInstance();
        final Activity activity = instanceManagerUtils.getCurrentReactActivity(getCurrentActivity());
        // Behaves the same as showInfo, so error and info messages look alike on screen.
        if (activity instanceof RNBaseActivity) {
            activity.runOnUiThread(() -> ((RNBaseActivity)activity).dismissRNProgressDialog());

            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        } else if (activity instanceof RootActivity){

            activity.runOnUiThread(() -> ((RootActivity)activity).dismissRNProgressDialog());

            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    @SuppressWarnings("unused")
    private RNBaseActivity getRNBaseActivity() {
        ReactInstanceManagerUtils instanceManagerUtils = ReactInstanceManagerUtils.getInstance();
        PermissionAwareActivity permissionAwareActivity = instanceManagerUtils.getCurrentActivity();
        if (permissionAwareActivity instanceof RNBaseActivity) {
            return (RNBaseActivity) permissionAwareActivity;
        }
        return null;
    }


    @Override
    public String getName() {
        return "ReactProgressHUD";
    }

}
