/*
 * Opens the TokenWallet React screen for a user who has a token, or any component named in the
 * launch extras.
 */
package com.bradelor.android.react.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.bradelor.android.react.utils.ReactNativeSource;

public class RNTokenWalletActivity extends RNUserBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(mOverlayPermission) {
            startReactApplication(mExtras);
        }
    }

    @Override
    protected void startReactApplication(Bundle config) {
        // Null extras close the activity before any option is applied.
        if (config == null) {
            close();
            return;
        }

        setActivityOption(config);

        String mToken = ReactNativeSource.getInstance().getToken();

        // With no component key, the default screen needs a non-empty token; without one the
        // activity closes.
        if (!config.containsKey("component")) {
            if (!TextUtils.isEmpty(mToken)) {
                setCustomKey("TokenWallet", true);
                startReactApplication("TokenWallet", getTokenBundle());
            } else {
                close();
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
