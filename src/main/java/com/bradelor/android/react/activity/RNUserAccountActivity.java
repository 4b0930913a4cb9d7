/*
 * Opens the user profile React screen when a token exists, or the phone-number login otherwise, or
 * a component named in the launch extras. Null extras close the activity, and setActivityOption is
 * applied before any screen is chosen.
 */
package com.bradelor.android.react.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.bradelor.android.react.utils.ReactNativeSource;

public class RNUserAccountActivity extends RNUserBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mOverlayPermission) {
            startReactApplication(mExtras);
        }
    }

    @Override
    protected void startReactApplication(Bundle config) {
        if (config == null) {
            close();
            return;
        }

        setActivityOption(config);

        String mToken = ReactNativeSource.getInstance().getToken();

        // Without a component key, the presence of a non-empty token decides between profile and
        // login.
        if (!config.containsKey("component")) {
            if (!TextUtils.isEmpty(mToken)) {
                // Failures from setCustomKey are swallowed so they cannot stop the screen from
                // starting.
                try {
                    setCustomKey("UserProfile", true);
                } catch (Exception e) {
                    // ignore
                }
                startReactApplication("UserProfile", getTokenBundle());
            } else {
                try {
                    setCustomKey("UserLoginPhoneNumber", false);
                } catch (Exception e) {
                    // ignore
                }
                // Login props start from the device id Bundle and carry next, which is null when
                // absent, plus nextMode only when the extras contain it.
                Bundle mBundle = getDeviceIdBundle();
                mBundle.putString("next", config.getString("next"));
                if (config.containsKey("nextMode")) {
                    mBundle.putString("nextMode", config.getString("nextMode"));
                }
                startReactApplication("UserLoginPhoneNumber", mBundle);
            }
            return;
        }

        String component = config.getString("component");
        Bundle data = config.getBundle("data");

        // A named component starts with the nested data Bundle whatever the token state; a null or
        // empty name closes.
        if (!TextUtils.isEmpty(component)) {
            startReactApplication(component, data);
        } else {
            close();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
