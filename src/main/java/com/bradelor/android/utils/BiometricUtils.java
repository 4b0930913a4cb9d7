package com.bradelor.android.utils;

import android.content.Context;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bradelor.android.R;

/**
 * The system biometric prompt (androidx.biometric, weak biometrics). The prompt's cancel button
 * reports BiometricPrompt.ERROR_NEGATIVE_BUTTON to the callback.
 */
public class BiometricUtils {

    private static BiometricUtils instance = new BiometricUtils();

    public static BiometricUtils getInstance() {
        return instance;
    }

    /**
     * True only when the hardware is present and a biometric is enrolled.
     */
    public boolean canAuthenticate(Context context) {
        return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Must run on the main thread. The callback runs on the main thread too.
     */
    public void authenticate(FragmentActivity activity, BiometricPrompt.AuthenticationCallback callback) {
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getString(R.string.app_name))
                .setDescription(activity.getString(R.string.coinjinja_security_description))
                .setNegativeButtonText(activity.getString(R.string.coinjinja_cancel))
                .build();
        new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback).authenticate(promptInfo);
    }
}
