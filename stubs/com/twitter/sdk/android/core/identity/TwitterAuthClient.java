// Stand-in for Twitter Kit (com.twitter.sdk.android.core, not served here): only the members this app calls.
// There is no Twitter app or server here: authorize ends as an authorization the user cancels, delivered to the
// activity's onActivityResult; onActivityResult then reports it through the callback's failure, as Twitter Kit
// reports a cancel.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.lang.reflect.Method;

public class TwitterAuthClient {

    public static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        deliverCancel(activity, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        Callback<TwitterSession> pending = callback;
        callback = null;
        pending.failure(new TwitterException("Authorization failed, request was canceled."));
    }

    /**
     * Hands RESULT_CANCELED for requestCode to the activity's onActivityResult on the main thread, as the
     * framework does when the user closes the screen the real SDK opens.
     */
    private static void deliverCancel(Activity activity, int requestCode) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                        int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, requestCode, Activity.RESULT_CANCELED, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
