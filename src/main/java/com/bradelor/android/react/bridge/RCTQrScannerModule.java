/*
 * Opens a QR scanner on the current React host activity and settles a JavaScript promise with the
 * result. popup passes the options map and a callback to prepareToScan on either an RNBaseActivity
 * or a RootActivity. The mScanned flag makes the callback act only once per popup, so repeated
 * scanner results cannot resolve or reject the same promise twice.
 */
package com.bradelor.android.react.bridge;

import com.bradelor.android.activity.RootActivity;
import com.bradelor.android.react.activity.RNBaseActivity;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.PermissionAwareActivity;

@ReactModule(name = "ReactQrScanner")
public class RCTQrScannerModule extends ReactContextBaseJavaModule {

    /**
     * Set to false at the start of each popup and to true by the first callback. It is one field
     * shared by both activity branches and by all calls.
     */
    private boolean mScanned;

    public RCTQrScannerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }


    @ReactMethod
    public void popup(ReadableMap data, Promise promise) {
        ReactInstanceManagerUtils instanceManagerUtils = ReactInstanceManagerUtils.getInstance();
        PermissionAwareActivity permissionAwareActivity = instanceManagerUtils.getCurrentActivity();
        if (permissionAwareActivity instanceof RNBaseActivity) {
            RNBaseActivity activity = (RNBaseActivity) permissionAwareActivity;
            mScanned = false;
            activity.prepareToScan(data, (scanned, message) -> {
                if (mScanned) return;
                mScanned = true;
                // A successful scan resolves with the scanned text; anything else rejects with
                // code CANCEL and message "Cancelled".
                if (scanned) {
                    promise.resolve(message);
                } else {
                    promise.reject("CANCEL", "Cancelled");
                }
            });
        } else if (permissionAwareActivity instanceof RootActivity) {
            RootActivity activity = (RootActivity) permissionAwareActivity;
            mScanned = false;
            activity.prepareToScan(data, (scanned, message) -> {
                if (mScanned) return;
                mScanned = true;
                if (scanned) {
                    promise.resolve(message);
                } else {
                    promise.reject("CANCEL", "Cancelled");
                }
            });
        }
    }

    @Override
    public String getName() {
        return "ReactQrScanner";
    }

    /**
     * Two-argument callback that matches the lambdas given to prepareToScan: a success flag and
     * the scanned text.
     */
    public interface QrScannerResultListener{
        void scannerResult(boolean scanned, String object);
    }

}
