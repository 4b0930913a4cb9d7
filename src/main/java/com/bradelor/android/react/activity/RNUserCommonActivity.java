/*
 * Starts the React component named by the launch extras. When the inherited mOverlayPermission
 * flag is set, onCreate passes mExtras to startReactApplication, which records the activity
 * options, then starts the "component" string with the nested "data" bundle as props.
 */
package com.bradelor.android.react.activity;

import android.os.Bundle;
import android.text.TextUtils;

public class RNUserCommonActivity extends RNUserBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mOverlayPermission) {
            startReactApplication(mExtras);
        }
    }

    @Override
    protected void startReactApplication(Bundle data) {
        // Null extras, or a missing or empty component, close the activity instead of leaving an
        // empty root view.
        if (data == null) {
            close();
            return;
        }
        setActivityOption(data);
        if (data.containsKey("component")) {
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
