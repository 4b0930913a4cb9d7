/*
 * Gives every screen the same setup and teardown. onCreate applies the dark-mode theme, sets the
 * layout from layoutResourceId and adds a toast view at the bottom of the content. It then
 * registers a local receiver for "app-notification" broadcasts and a handler for connectivity
 * changes, and onDestroy removes both. Subclasses override empty hooks such as setScannerResult,
 * onCredentialsOK, onCredentialsNG and setNetWorkError, which the base class calls from
 * onActivityResult, the credential flow and the connectivity handler. mActive is true only between
 * onResume and onPause, and it decides which broadcast events are acted on.
 */
package com.bradelor.android.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.dialog.NetworkErrorDialog;
import com.bradelor.android.react.bridge.BaseRCTModule;
import com.bradelor.android.react.utils.ReactInstanceManagerUtils;
import com.bradelor.android.utils.AlerterUtils;
import com.bradelor.android.utils.BiometricUtils;
import com.bradelor.android.utils.FirebaseUtils;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.SocialLoginUtils;
import com.bradelor.android.utils.SystemUIBarUtils;
import com.bradelor.android.utils.ToastUtils;
import com.bradelor.android.utils.URLRouter;
import com.facebook.react.ReactInstanceManager;
import com.google.android.gms.vision.barcode.Barcode;
import com.joan.pruebas.NetworkConnectivityListener;

import java.util.List;

public class BaseActivity extends AppCompatActivity {
    /**
     * onActivityResult routes results by these request codes. Any code that matches none of them
     * goes to the React instance manager, so these values must stay distinct from the codes other
     * callers use.
     */
    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 10000;
    static final int SCAN_REQUEST_CODE = 110;
    static final int FILE_PICKER_REQUEST_CODE = 114;
    static final int CREATE_DOCUMENT_REQUEST_CODE = 115;
    /**
     * Each listener is set before its picker is launched. onActivityResult calls it once and then
     * clears it, so a later result that arrives without a new listener is dropped.
     */
    BaseRCTModule.CreateDocumentListener mCreateDocumentListener;
    BaseRCTModule.FilePickerListener mFilePickerListener;
    /**
     * Reset to false in onCreate, and set to true only when a screen other than RootActivity
     * reports a non-empty screen name to Firebase.
     */
    protected boolean mNeedPopup;
    protected static final int REQUEST_CODE_APP_UPDATE = 2020;
    protected static final String APP_UPDATE_TAG = "GOOGLE_UPDATE";

    private ProgressDialog mProgressDialog;
    private View mToastView;

    private final NetworkConnectivityListener mConnectivityListener = new NetworkConnectivityListener();
    /**
     * onCreate registers this handler with the value 0, which matches CONNECTIVITY_MSG. Each such
     * message re-reads the listener state and shows or hides the network error dialog.
     */
    private final Handler mConnectivityHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == CONNECTIVITY_MSG) {
                updateConnectivityStatus();
            }
        }
    };
    private final int CONNECTIVITY_MSG = 0;
    private NetworkErrorDialog mNetworkErrorDialog;

    /**
     * onCreate passes the returned id straight to setContentView.
     */
    protected int layoutResourceId() {
        return 0;
    }

    /**
     * Called only from onActivityResult for SCAN_REQUEST_CODE. It receives true and the raw value
     * of the first usable barcode, or false and "" when nothing usable came back.
     */
    protected void setScannerResult(boolean success, String value) {
    }

    protected void setLoadComplete() {
    }

    protected void setNetWorkError() {
    }

    /**
     * Reached 500 ms after a biometric success, or when the device credential screen returns
     * RESULT_OK.
     */
    protected void onCredentialsOK() {
    }

    /**
     * Reached when the user cancels the biometric prompt, when there is no secure lock screen,
     * when the confirm intent is null, or when the credential screen returns anything other than
     * RESULT_OK.
     */
    protected void onCredentialsNG() {
    }

    /**
     * A non-empty name makes onCreate report the screen to Firebase, except in RootActivity.
     */
    protected String getScreenName() {
        return null;
    }

    /**
     * Dispatches on the "event" extra. The first three events are handled even while paused, so
     * screens in the background stay in step. For example, close_to_root makes every live screen
     * that receives it, other than RootActivity and WebViewActivity, call onBackPressed, which
     * unwinds back to the root.
     */
    protected void onNotificationEvent(Intent intent) {
        String event = intent.getStringExtra("event");
        if ("close_to_root".equals(event)) {
            if (!(this instanceof RootActivity) && !(this instanceof WebViewActivity)) {
                onBackPressed();
            }
        } else if ("dark_mode_modified".equals(event)) {
            // Applies the same rule as onCreate: a setting of 1 selects AppTheme, and any other
            // value selects AppTheme_Light.
            int darkMode = CoinResource.getInstance().getOthersSettingByKey("DARK_MODE");
            setTheme(darkMode == 1 ? R.style.AppTheme : R.style.AppTheme_Light);
            SystemUIBarUtils.modifyUIBar(getWindow(), darkMode, false);
        } else if ("toast_close_all".equals(event)) {
            ToastUtils.getInstance().hideToast(mToastView, false);
        }

        // the remaining events are only handled while the activity is in the foreground
        if (!mActive) {
            return;
        }

        if ("push_message".equals(event)) {
            ReactInstanceManagerUtils.getInstance().sendNotificationReceivedEvent();
            // The alert is posted with runOnUiThread, so it is shown on the UI thread whichever
            // thread delivered the event.
            runOnUiThread(() -> AlerterUtils.showAlerter(this, intent));
        } else if ("toast_show_message".equals(event)) {
            ToastUtils.getInstance().showMessage(intent);
        } else if ("toast_activate_message".equals(event)) {
            ToastUtils.getInstance().activateToast(intent);
        } else if ("toast_deactivate_message".equals(event)) {
            ToastUtils.getInstance().deactivateToast(intent);
        }

        // This check stands apart from the chain above. Only RootActivity routes the campaign
        // link, so the other screens that receive the same broadcast do not route it again.
        if ("campaign_first_launch".equals(event) && this instanceof RootActivity) {
            URLRouter.getInstance().didReceiveUrl("https://links.wallet.example/wallet/open");
        }
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNotificationEvent(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CoinResource coinResource = CoinResource.getInstance();
        int darkMode = coinResource.getOthersSettingByKey("DARK_MODE");
        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // views use it.
        setTheme(darkMode == 1 ? R.style.AppTheme : R.style.AppTheme_Light);

        super.onCreate(savedInstanceState);

        setContentView(layoutResourceId());
        if (null != getActionBar()) {
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }

        mNeedPopup = false;

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        hideProgressDialog();

        SystemUIBarUtils.modifyUIBar(getWindow(), darkMode, false);

        // Registered here rather than in onResume, so paused screens still receive broadcasts;
        // onNotificationEvent uses mActive to filter them.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("app-notification"));
        mConnectivityListener.registerHandler(mConnectivityHandler, 0);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The toast view lies over the content root, full width and anchored to the bottom.
        // ToastUtils shows and hides it on resume, pause and toast events.
        mToastView = inflater.inflate(R.layout.layout_portfolio_toast, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        ((ViewGroup)findViewById(android.R.id.content)).addView(mToastView, params);

        // RootActivity returns here, so it is never reported as a screen and mNeedPopup stays
        // false for it.
        if(this instanceof RootActivity) {
            return;
        }
        FirebaseUtils firebase = FirebaseUtils.getInstance();
        String screenName = getScreenName();
        if (null != firebase && !TextUtils.isEmpty(screenName)) {
            firebase.setCurrentScreen(this, screenName, this.getClass().getSimpleName());
            mNeedPopup = true;
        }
    }

    void requestCredentials() {
        requestCredentialsByBiometric();
    }

    /**
     * Falls back to the device lock screen when biometrics are unsupported, or when they fail with
     * an error other than the two cancel codes or the negative button. Those three codes report
     * onCredentialsNG instead.
     */
    private void requestCredentialsByBiometric(){
        boolean isSupported = BiometricUtils.getInstance().canAuthenticate(this);
        if (isSupported) {
            runOnUiThread(() -> {
                BiometricUtils.getInstance().authenticate(this, new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString){
                        if (errorCode != BiometricPrompt.ERROR_CANCELED
                                && errorCode != BiometricPrompt.ERROR_USER_CANCELED
                                && errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                            requestCredentialsByKeyguardManager();
                        } else {
                            onCredentialsNG();
                        }
                    }
                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        (new Handler(Looper.getMainLooper())).postDelayed(() -> onCredentialsOK(), 500);
                    }
                    // A single rejected attempt is ignored, and the prompt stays open for another
                    // try.
                    @Override
                    public void onAuthenticationFailed() {
                    }
                });
            });
        } else {
            requestCredentialsByKeyguardManager();
        }
    }

    final void requestCredentialsByKeyguardManager() {
        KeyguardManager km = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        // Without a secure lock screen there is nothing to confirm against, so the user gets a
        // warning toast and onCredentialsNG is called. Otherwise the outcome comes back in
        // onActivityResult under REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS.
        if (null != km && km.isKeyguardSecure()) {
            Intent i = km.createConfirmDeviceCredentialIntent(getString(R.string.coinjinja_security_description), "");
            if (null != i) {
                try {
                    this.startActivityForResult(i, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
                } catch (Exception e) {
                }
            } else {
                onCredentialsNG();
            }
        } else {
            Toast.makeText(this, getString(R.string.coinjinja_security_warning), Toast.LENGTH_LONG).show();
            onCredentialsNG();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Connectivity is watched only while the screen is in the foreground; onPause stops it.
        mActive = true;
        ToastUtils.getInstance().onActivityResumed(mToastView);
        mConnectivityListener.startListening(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ToastUtils.getInstance().onActivityPaused(mToastView);

        mActive = false;
        mConnectivityListener.stopListening();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations from onCreate, then dismisses any dialog so it does not outlive
        // the window.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        mConnectivityListener.unregisterHandler(mConnectivityHandler);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mNetworkErrorDialog != null) {
            mNetworkErrorDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Does not call super. It finishes directly with the pop animation, whereas closeActivity
        // finishes without any animation.
        hideProgressDialog();
        finish();
        overridePendingTransition(R.anim.pop_in, R.anim.pop);
    }

    void closeActivity() {
        hideProgressDialog();
        finish();
    }

    private void showProgressDialog(String message) {
        // The guards stop a second show on a dialog that is already showing, and stop the dialog
        // being shown on a finishing activity.
        if(mProgressDialog != null && !mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if(mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.dismiss();
            mProgressDialog.setMessage("");
        }
    }

    protected void loadPath(String path) {
    }

    /** The menu-titled screens call this before inflating actionbar_menu: the bar shows only their title view, inset by action_title_margin. */
    protected void setActionBarMargin() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        View bar = findViewById(androidx.appcompat.R.id.action_bar);
        if (bar instanceof androidx.appcompat.widget.Toolbar) {
            int margin = getResources().getDimensionPixelOffset(R.dimen.action_title_margin);
            ((androidx.appcompat.widget.Toolbar) bar).setContentInsetsAbsolute(margin, margin);
        }
    }

    /**
     * Returns true only when a visible dialog was actually hidden.
     */
    protected boolean hideNetworkError() {
        boolean result = false;
        if(mNetworkErrorDialog != null && mNetworkErrorDialog.isShowing()) {
            mNetworkErrorDialog.hide();
            result = true;
        }
        return result;
    }

    protected boolean mActive = false;
    private void updateConnectivityStatus() {
        // The NOT_CONNECTED state opens the error dialog, and any other state hides it.
        if(mConnectivityListener.getState() == NetworkConnectivityListener.State.NOT_CONNECTED) {
            onNetworkError();
        } else {
            hideNetworkError();
        }
    }

    public void onLoadComplete() {
        setLoadComplete();
    }

    /**
     * One dialog is created lazily and reused. setNetWorkError is still called when the dialog is
     * already showing or the activity is finishing.
     */
    public void onNetworkError() {

        if(mNetworkErrorDialog == null) {
            mNetworkErrorDialog = new NetworkErrorDialog(this);
        }

        if(!mNetworkErrorDialog.isShowing() && !isFinishing())
            mNetworkErrorDialog.show();

        setNetWorkError();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to SocialLoginUtils first and is then routed by request code.
        SocialLoginUtils.getInstance().onActivityResult(requestCode, resultCode, data);

        if (requestCode == SCAN_REQUEST_CODE) {
            if(resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                // A single "Barcode" extra is checked before the "Barcodes" list, and only the
                // first entry of the list is used. A missing or empty value falls through to
                // setScannerResult(false, "").
                if(data.getExtras().containsKey("Barcode")){
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    if(barcode != null && !TextUtils.isEmpty(barcode.rawValue)) {
                        setScannerResult(true, barcode.rawValue);
                        return;
                    }
                } else if(data.getExtras().containsKey("Barcodes")) {
                    List<Barcode> barcodes = data.getParcelableArrayListExtra("Barcodes");
                    if(barcodes != null && barcodes.size() > 0) {
                        Barcode barcode = barcodes.get(0);
                        if(barcode != null && !TextUtils.isEmpty(barcode.rawValue)) {
                            setScannerResult(true, barcode.rawValue);
                            return;
                        }
                    }
                }
            }

            setScannerResult(false, "");
        } else if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
            if (resultCode == Activity.RESULT_OK) {
                onCredentialsOK();
            } else {
                onCredentialsNG();
            }
        } else if (requestCode == REQUEST_CODE_APP_UPDATE) {
            // handle callback
            if (resultCode != Activity.RESULT_OK) {
                LogUtils.warn(APP_UPDATE_TAG, "App Update failed(cancelled)!!!", null);
            }
        } else if(requestCode == FILE_PICKER_REQUEST_CODE) {
            if(mFilePickerListener != null) {
                // RESULT_OK passes the returned URI, and any other result passes null.
                if(resultCode == Activity.RESULT_OK) {
                    Uri treeUri = data.getData();
                    mFilePickerListener.onSelectedFilePaths(treeUri);
                } else {
                    mFilePickerListener.onSelectedFilePaths(null);
                }
                mFilePickerListener = null;
            }
        } else if(requestCode == CREATE_DOCUMENT_REQUEST_CODE) {
            if(mCreateDocumentListener != null) {
                // RESULT_OK passes the result code and URI, and any other result passes 0 and
                // null.
                if(resultCode == Activity.RESULT_OK) {
                    Uri treeUri = data.getData();
                    mCreateDocumentListener.onResult(resultCode, treeUri);
                } else {
                    mCreateDocumentListener.onResult(0, null);
                }
                mCreateDocumentListener = null;
            }
        } else {
            // Request codes not claimed above are forwarded to the React instance manager when one
            // exists, so React Native modules can receive them.
            ReactInstanceManager mReactInstanceManager = ReactInstanceManagerUtils.getInstance().getInstanceManager(null);
            if(mReactInstanceManager != null) {
                mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
            }
        }
    }
}
