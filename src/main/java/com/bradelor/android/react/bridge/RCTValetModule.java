/*
 * Exposes token, area-code, trade-secret, wallet-secret and biometric PIN storage to JavaScript as
 * a React Native module, mostly by forwarding to the ReactNativeSource, APIClient,
 * PortfolioResource and BiometricUtils singletons. Reading a PIN checks biometric availability and
 * a FragmentActivity, moves to the UI thread, and runs a biometric prompt. Each prompt registers a
 * random key in mPromiseMap, and every prompt outcome goes through resolvePinResult. That method
 * resolves the promise only while the key is still present, so each prompt resolves its promise at
 * most once. PIN results are maps whose "type" is "success", "cancelled" or "itemNotFound", with
 * "value" added only on success.
 */
package com.bradelor.android.react.bridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import com.bradelor.android.datasource.PortfolioResource;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.react.utils.ReactNativeSource;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.BiometricUtils;
import com.bradelor.android.utils.LogUtils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import java.util.HashMap;
import java.util.UUID;

@ReactModule(name = RCTValetModule.TAG)
public class RCTValetModule extends ReactContextBaseJavaModule {

    /**
     * Serves as both the annotation name and the getName result, so JavaScript looks the module up
     * by this string.
     */
    static final String TAG = "ReactValet";

    /**
     * Keys are per-prompt UUIDs whose presence means that prompt's promise is still pending; only
     * key presence is checked, and the stored value is never read.
     */
    private HashMap<String, String> mPromiseMap = new HashMap<>();

    public RCTValetModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void saveAreaCode(String areaCode) {
        ReactNativeSource.getInstance().setAreaCode(areaCode);
    }

    @ReactMethod
    public void saveToken(String token) {
        // The token goes to APIClient for native requests and to ReactNativeSource so that
        // fetchToken returns the same value later.
        APIClient.setJWTToken(token);
        ReactNativeSource.getInstance().setToken(token);
    }

    @ReactMethod
    public void fetchToken(Promise promise) {
        promise.resolve(ReactNativeSource.getInstance().getToken());
    }

    @ReactMethod
    public void clearToken() {
        // Clearing the token also resets the area code, and both are stored as null.
        ReactNativeSource.getInstance().setAreaCode(null);
        ReactNativeSource.getInstance().setToken(null);
        APIClient.setJWTToken(null);
    }

    @ReactMethod
    public void saveTradeSecret(String sid, String secret) {
        ReactNativeSource.getInstance().setTradeSecret(sid, secret);
    }

    @ReactMethod
    public void getTradeSecret(String sid, Callback callback) {
        // Unlike the other getters this one replies through a Callback, so JavaScript receives the
        // secret as the first callback argument.
        callback.invoke(ReactNativeSource.getInstance().getTradeSecret(sid));
    }

    @ReactMethod
    public void saveWalletSecret(String uid, String secret) {
        ReactNativeSource.getInstance().setWalletSecret(uid, secret);
    }

    @ReactMethod
    public void getWalletSecret(String uid, Promise promise) {
        promise.resolve(ReactNativeSource.getInstance().getWalletSecret(uid));
    }

    @ReactMethod
    public void clearWalletSecret(String uid, Promise promise) {
        // Clearing is done by storing null for the uid, and the promise is then resolved with
        // null.
        ReactNativeSource.getInstance().setWalletSecret(uid, null);
        promise.resolve(null);
    }

    /**
     * Both failure paths reject with the same code and message, so JavaScript cannot tell missing
     * biometrics apart from a failed save.
     */
    @ReactMethod
    public void savePin(String uid, String pin, Promise promise) {
        if (!BiometricUtils.getInstance().canAuthenticate(getReactApplicationContext())){
            promise.reject("INVALID_STATE", "SecureEnclave is unavailable");
            return;
        }
        if (PortfolioResource.getInstance().savePin(uid, pin)) {
            promise.resolve(null);
        } else {
            promise.reject("INVALID_STATE", "SecureEnclave is unavailable");
        }
    }

    @ReactMethod
    public void getPin(String uid, Promise promise) {
        Activity activity = ReactInstanceManagerUtils.getInstance().getCurrentReactActivity(getCurrentActivity());
        // The prompt needs a FragmentActivity, so a non-fragment activity falls back to the same
        // result as unavailable biometrics.
        if (BiometricUtils.getInstance().canAuthenticate(getReactApplicationContext()) && activity instanceof FragmentActivity) {
            // The prompt is started on the activity's UI thread, not on the thread that called the
            // bridge method.
            activity.runOnUiThread(() -> authenticate((FragmentActivity)activity, uid, promise));
        } else {
            // The fallback resolves instead of rejecting, and returns the same map shape as a
            // prompt that found no stored PIN.
            WritableNativeMap map = new WritableNativeMap();
            map.putString("type", "itemNotFound");
            promise.resolve(map);
        }
    }

    @ReactMethod
    public void clearPin(String uid, Promise promise) {
        // The stored PIN is cleared only when biometrics are available, but the promise is
        // resolved with null either way.
        if (BiometricUtils.getInstance().canAuthenticate(getReactApplicationContext())) {
            PortfolioResource.getInstance().savePin(uid, null);
        }
        promise.resolve(null);
    }

    private void authenticate(FragmentActivity activity, String uid, Promise promise){
        // A fresh key per prompt keeps overlapping getPin calls from resolving each other's
        // promises.
        String uuid = UUID.randomUUID().toString();
        if (mPromiseMap == null) {
            mPromiseMap = new HashMap<>();
        }
        mPromiseMap.put(uuid, "1");
        debugAuthenticateLog("start: " + uuid);
        BiometricUtils.getInstance().authenticate(activity, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Every prompt error, including a user cancel, is reported as "cancelled" and
                // never as a rejection.
                resolvePinResult(uuid, promise, "cancelled", null);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // The PIN is read as soon as authentication succeeds, but the result is posted to
                // the main looper after 500 ms, and a null or empty PIN becomes "itemNotFound".
                String pin = PortfolioResource.getInstance().getPin(uid);
                new Handler(Looper.getMainLooper()).postDelayed(
                    () -> {
                        if (TextUtils.isEmpty(pin)){
                            resolvePinResult(uuid, promise, "itemNotFound", null);
                        } else {
                            resolvePinResult(uuid, promise, "success", pin);
                        }
                    }, 500);
            }

            // A non-matching attempt leaves the prompt open, so the promise stays pending until a
            // later success or error.
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }
        });
    }

    private void resolvePinResult(String uuid, Promise promise, String type, String result) {
        // A missing key means this prompt already resolved. For example, if an error arrives
        // during the 500 ms success delay, "cancelled" wins and the delayed success returns here
        // without touching the promise.
        if (!mPromiseMap.containsKey(uuid)) {
            debugAuthenticateLog("return: " + uuid);
            return;
        }
        WritableNativeMap map = new WritableNativeMap();
        map.putString("type", type);
        if ("success".equals(type)) {
            map.putString("value", result);
        }
        // The key is removed before resolving, so any later callback for the same prompt is
        // dropped by the guard above.
        mPromiseMap.remove(uuid);
        debugAuthenticateLog("  end: " + uuid);
        promise.resolve(map);
    }

    private void debugAuthenticateLog(String message) {
        LogUtils.debug("authenticate_promise", message, null);
    }

    @ReactMethod
    public void isSecureEnclaveAvailable(Promise promise) {
        // Resolves the boolean from canAuthenticate, the same check that gates savePin, getPin and
        // clearPin.
        promise.resolve(BiometricUtils.getInstance().canAuthenticate(getReactApplicationContext()));
    }

    @ReactMethod
    public void walletSecretICloudSyncEnabled(Promise promise) {
        // Always resolves false.
        promise.resolve(false);
    }

    @ReactMethod
    public void toggleWalletSecretICloudSync(String uid, boolean enable, Promise promise) {
        // Ignores uid and enable and always resolves false.
        promise.resolve(false);
    }

}
