/*
 * Routes links between native code and JavaScript. Universal links and newsflash ids that arrive
 * before JavaScript calls onReady are parked in URLRouter's buffers. onReady sets the ready flag,
 * sends and clears anything buffered, and posts setting and login-presentation notifications.
 * After that, handleUniversalLink and handleNewsflashShare send their events right away through
 * the device event emitter.
 */
package com.bradelor.android.react.bridge;

import android.os.Bundle;
import android.text.TextUtils;

import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.utils.AppUpdater;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.URLRouter;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

@ReactModule(name = RCTViewOpenerModule.TAG)
public class RCTViewOpenerModule extends ReactContextBaseJavaModule {

    static final String TAG = "ReactViewOpener";

    /**
     * Becomes true on the first onReady and is never reset in this class, and it decides between
     * emitting an event and buffering it.
     */
    private boolean mIsReady = false;

    public RCTViewOpenerModule(ReactApplicationContext context) { super(context); }

    @Override
    public String getName() { return TAG; }

    @ReactMethod
    public void openViaURLScheme(String link) {
        URLRouter.getInstance().routeUrl(link);
    }

    @ReactMethod
    public void onReady() {
        // The flag is set before the buffers are flushed, so a link that arrives during the flush
        // is emitted directly instead of being buffered again.
        mIsReady = true;

        String linkBuffer = URLRouter.getInstance().getLinkBuffer();
        if (!TextUtils.isEmpty(linkBuffer)) {
            sendUniversalLinkEvent(linkBuffer);
            // The buffer is cleared even if no emitter was available to send the event, so a
            // second onReady does not resend the link.
            URLRouter.getInstance().setLinkBuffer(null);
        }

        String newsflashIdBuffer = URLRouter.getInstance().getNewsflashIdBuffer();
        if (!TextUtils.isEmpty(newsflashIdBuffer)) {
            sendNewsflashShareEvent(newsflashIdBuffer);
            URLRouter.getInstance().setNewsflashIdBuffer(null);
        }

        // The settings-updated notification is sent on every onReady, with its payload carrying
        // "delay" set to "1".
        Map<String, String> payload = new HashMap<>();
        payload.put("delay", "1");
        NotificationManager.sendNotification(
                getReactApplicationContext(),
                "react_setting_updated",
                payload
        );
        ReactApplicationContext context = getReactApplicationContext();
        // The UserLogin presentation is requested only when AppUpdater reports the "installed"
        // state, and it carries the first_present_user_login flag.
        if ("installed".equals(AppUpdater.getInstance().getAppVersionState(context))) {
            Bundle presentBundle = new Bundle();
            presentBundle.putBoolean("first_present_user_login", true);
            NotificationManager.sendNotification(
                    context,
                    "react_present",
                    "UserLogin",
                    presentBundle,
                    0
            );
        }
    }

    /**
     * Called from native code: before onReady the link only goes to URLRouter's buffer, and the
     * flush in onReady sends it later.
     */
    public void handleUniversalLink(String link) {
        if (mIsReady) {
            sendUniversalLinkEvent(link);
        } else {
            URLRouter.getInstance().setLinkBuffer(link);
        }
    }

    public void handleNewsflashShare(String newsflashId) {
        if (mIsReady) {
            sendNewsflashShareEvent(newsflashId);
        } else {
            URLRouter.getInstance().setNewsflashIdBuffer(newsflashId);
        }
    }

    private void sendUniversalLinkEvent(String link) {
        // The emitter is looked up on every send with a null context, and nothing is emitted while
        // it is unavailable.
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = ReactInstanceManagerUtils.getInstance().getRCTDeviceEventEmitter(null);
        if (emitter != null) {
            LogUtils.debug("bridge_emit", "emit('didReceieveUniversalLink')", null);
            // The event name must match the JavaScript listener's string exactly, spelling
            // included.
            emitter.emit("didReceieveUniversalLink", link);
        }
    }

    private void sendNewsflashShareEvent(String newsflashId) {
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = ReactInstanceManagerUtils.getInstance().getRCTDeviceEventEmitter(null);
        if (emitter != null) {
            LogUtils.debug("bridge_emit", "emit('didReceieveShareNewsflash')", null);
            emitter.emit("didReceieveShareNewsflash", newsflashId);
        }
    }

    /**
     * Lets native callers check whether JavaScript has signalled readiness.
     */
    public boolean isReady() {
        return mIsReady;
    }

}
