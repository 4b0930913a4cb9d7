/*
 * Starts a React component from the launch extras, defaulting to the UserMessage module when no
 * component is given. onCreate calls startReactApplication with mExtras only when the inherited
 * mOverlayPermission flag is set.
 */
package com.bradelor.android.react.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.bradelor.android.react.utils.ReactNativeSource;

public class RNUserMessageActivity extends RNUserBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mOverlayPermission) {
            startReactApplication(mExtras);
        }
    }

    @Override
    protected void startReactApplication(Bundle data) {
        if (data == null) {
            close();
            return;
        }
        setActivityOption(data);
        String token = ReactNativeSource.getInstance().getToken();
        // Without a component key, UserMessage starts only if a token exists, with props holding
        // just that token. Example: no component and an empty token lead to close(). A present but
        // empty component also closes, with no fallback.
        if (!data.containsKey("component")) {
            if (!TextUtils.isEmpty(token)) {
                setCustomKey("UserMessage", true);
                startReactApplication("UserMessage", getTokenBundle());
                return;
            }
        } else {
            String component = data.getString("component");
            Bundle bundle = data.getBundle("data");
            if (!TextUtils.isEmpty(component)) {
                startReactApplication(component, bundle);
                return;
            }
        }
        close();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
