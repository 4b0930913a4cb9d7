/*
 * Bridges Facebook, Twitter and LINE sign-in to a React Native Promise through one shared
 * singleton. Each login method stores the caller's promise in mPromise and starts the SDK flow.
 * SDK results come back through onActivityResult, which the host activity must forward. Every
 * outcome, whether success, cancel, error or a thrown exception, goes through loginResult.
 * loginResult settles the stored promise once and then clears it. Only one promise is held at a
 * time, so starting a second login before the first settles replaces the pending promise.
 */
package com.bradelor.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableNativeMap;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Arrays;

public class SocialLoginUtils {

    /**
     * These keys name the fields of the map a promise resolves with. Only the Twitter result
     * carries the token secret.
     */
    private final static String KEY_OAUTH_TOKEN = "oauth_token";
    private final static String KEY_OAUTH_TOKEN_SECRET = "oauth_token_secret";
    private final static String KEY_OAUTH_UID = "oauth_uid";

    /**
     * Created eagerly. The SDK clients and callbacks kept in its fields are reused across login
     * calls.
     */
    private static SocialLoginUtils instance = new SocialLoginUtils();

    public static SocialLoginUtils getInstance() {
        return instance;
    }

    /**
     * facebook login
     */
    private CallbackManager mCallbackManager;
    /**
     * twitter Login
     */
    private TwitterAuthClient mTwitterAuthClient;
    /**
     * Line Login
     */
    private LineAuthCallback mLineAuthCallback;

    private static final int REQUEST_CODE_FACEBOOK = 116;
    /**
     * loginWithLine starts its intent with this code, and onActivityResult only routes results
     * with this code to the LINE callback.
     */
    private static final int REQUEST_CODE_LINE = 117;
    private static final int REQUEST_CODE_TWITTER = 118;

    /**
     * Holds the promise to settle. loginResult nulls it after use, so a later callback for the
     * same attempt does nothing to the promise.
     */
    private Promise mPromise;

    public void loginWithFacebook(Activity activity, Promise promise) {

        this.mPromise = promise;

        try {

            // The manager is created once and then reused. onActivityResult forwards every
            // activity result to it while it exists.
            if (mCallbackManager == null) {
                mCallbackManager = CallbackManager.Factory.create();
            }

            // Any exception from logging out of an existing session is swallowed, so the login
            // still proceeds.
            try {
                LoginManager.getInstance().logOut();
            } catch (Exception ignored) {
            }

            LoginManager.getInstance().registerCallback(mCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {

                            // A success without an access token is treated as a failure and
                            // rejects with NET_ERR.
                            if (loginResult.getAccessToken() != null) {

                                WritableNativeMap result = new WritableNativeMap();

                                result.putString(KEY_OAUTH_UID, loginResult.getAccessToken().getUserId());
                                result.putString(KEY_OAUTH_TOKEN, loginResult.getAccessToken().getToken());

                                // Empty code and message with a non-null map make loginResult
                                // resolve rather than reject.
                                loginResult("", "", result);

                            } else {
                                loginResult("NET_ERR", "Login failed!", null);
                            }
                        }

                        @Override
                        public void onCancel() {
                            loginResult("CANCEL", "Facebook Login Canceled by user.", null);
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            // The exception text is appended directly after "Login failed!" with
                            // no separator.
                            loginResult("NET_ERR", "Login failed!" + exception.getLocalizedMessage(), null);
                        }
                    });

            // Requests only the public_profile permission. The outcome arrives through
            // onActivityResult into mCallbackManager, which then invokes the callback registered
            // above.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));

        } catch (Exception e) {
            // A synchronous failure while setting up rejects the promise straight away.
            loginResult("NET_ERR", "Login failed!" + e.getLocalizedMessage(), null);
        }
    }

    public void loginWithTwitter(Activity activity, Promise promise) {

        this.mPromise = promise;

        try {
            if (mTwitterAuthClient == null) {
                mTwitterAuthClient = new TwitterAuthClient();
            }
            // The client is created once and reused. Its result reaches the callback only when
            // onActivityResult receives the SDK's request code.
            mTwitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> loginResult) {
                    if (loginResult != null && loginResult.data != null) {
                        TwitterSession session = loginResult.data;

                        WritableNativeMap result = new WritableNativeMap();

                        // The numeric user id is converted to a string. Both the token and its
                        // secret are returned.
                        result.putString(KEY_OAUTH_UID, String.valueOf(session.getUserId()));
                        result.putString(KEY_OAUTH_TOKEN, session.getAuthToken().token);
                        result.putString(KEY_OAUTH_TOKEN_SECRET, session.getAuthToken().secret);

                        loginResult("", "", result);

                    } else {
                        loginResult("NET_ERR", "Login failed!", null);
                    }
                }

                @Override
                public void failure(TwitterException e) {
                    loginResult("NET_ERR", "Login failed!" + e.getLocalizedMessage(), null);
                }
            });
        } catch (Exception e) {
            loginResult("NET_ERR", "Login failed!" + e.getLocalizedMessage(), null);
        }
    }

    public void loginWithLine(Activity activity, Promise promise) {

        this.mPromise = promise;

        try {
            // Builds a LINE login intent that asks only for the PROFILE scope.
            Intent loginIntent = LineLoginApi.getLoginIntent(
                    activity.getBaseContext(),
                    "YOUR_LINE_CHANNEL_ID",
                    new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(Scope.PROFILE))
                            .build());

            if (mLineAuthCallback == null) {
                // The callback is built once and reused on later logins. It does not capture the
                // promise, because it reaches the current mPromise through loginResult.
                mLineAuthCallback = (requestCode, resultCode, data) -> {
                    LineLoginResult loginResult = LineLoginApi.getLoginResultFromIntent(data);

                    // SUCCESS and CANCEL are handled explicitly. Every other response code rejects
                    // with NET_ERR plus the error data's message.
                    switch (loginResult.getResponseCode()) {
                        case SUCCESS:
                            if (loginResult.getLineCredential() != null) {

                                WritableNativeMap result = new WritableNativeMap();

                                // The user id is added only when a profile came back, while the
                                // access token is always included on success.
                                if (loginResult.getLineProfile() != null) {
                                    result.putString(KEY_OAUTH_UID, loginResult.getLineProfile().getUserId());
                                }
                                result.putString(KEY_OAUTH_TOKEN, loginResult.getLineCredential().getAccessToken().getTokenString());

                                loginResult("", "", result);

                            } else {
                                loginResult("NET_ERR", "Login failed!\"", null);
                            }
                            break;
                        case CANCEL:
                            loginResult("CANCEL", "LINE Login Canceled by user.", null);
                            break;
                        default:
                            loginResult("NET_ERR", "Login failed!" + loginResult.getErrorData().getMessage(), null);
                            break;
                    }
                };
            }
            // The activity's result must be passed to onActivityResult with this request code so
            // the LINE callback runs.
            activity.startActivityForResult(loginIntent, REQUEST_CODE_LINE);

        } catch (Exception e) {
            loginResult("NET_ERR", "Login failed!" + e.getLocalizedMessage(), null);
        }
    }

    // Forwards activity results to the LINE, Facebook and Twitter login handlers
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each handler is checked on its own. The Facebook manager gets every result whatever its
        // request code, while LINE and Twitter only get their own codes.
        if (mLineAuthCallback != null && requestCode == REQUEST_CODE_LINE) {
            mLineAuthCallback.onActivityResult(requestCode, resultCode, data);
        }
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // Twitter SDK's own auth request code
        if (mTwitterAuthClient != null && 140 == requestCode) {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A null result means failure: the promise is rejected with code and message, and a non-empty
     * message is logged first. A non-null result resolves the promise. If no promise is pending,
     * the failure is still logged but nothing is settled.
     */
    private void loginResult(String code, String message, WritableNativeMap result) {
        if (result == null && !TextUtils.isEmpty(message)) {
            //login error
            LogUtils.error("", message, null);
        }
        if (mPromise != null) {
            if (result == null) {
                mPromise.reject(code, message);
            } else {
                mPromise.resolve(result);
            }
            mPromise = null;
        }
    }

    /**
     * Its signature matches onActivityResult so forwarded results can be passed straight through.
     */
    interface LineAuthCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
