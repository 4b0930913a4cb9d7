/*
 * Opens an email app chooser filled in with a recipient, subject and body for JavaScript: a
 * plain-text ACTION_SEND intent is wrapped by the easy_feedback chooser helper. Nothing goes back
 * to JavaScript; invalid input and launch failures are only logged.
 */
package com.bradelor.android.react.bridge;

import android.content.Intent;
import android.text.TextUtils;

import com.bradelor.android.R;
import com.bradelor.android.utils.LogUtils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.webianks.easy_feedback.components.Utils;

@ReactModule(name = "Mail")
public class RCTMailModule extends ReactContextBaseJavaModule {

    public RCTMailModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void send(String subject, String to, String content) {
        // A null or empty subject or recipient ends the call before any intent is built, while
        // content may be empty.
        if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(to)) {
            LogUtils.info("", String.format("send(%s) to(%s)", subject, to), null);
            return;
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        // EXTRA_EMAIL takes an array, so the single address is wrapped in one; a comma-separated
        // string would stay one entry.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        try {
            ReactApplicationContext reactContext = getReactApplicationContext();
            if (reactContext != null) {
                // Any exception from building or starting the chooser, such as no app handling it,
                // is caught and logged with a tag made from the module name.
                reactContext.startActivity(Utils.createEmailOnlyChooserIntent(reactContext,
                        intent, reactContext.getString(R.string.coinjinja_action_send)));
            }
        } catch (Exception e) {
            LogUtils.error("ReactNative" + getName(), e.getLocalizedMessage(), e);
        }
    }

    @Override
    public String getName() {
        return "Mail";
    }

}
