package com.bradelor.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Window;

import androidx.annotation.AttrRes;

import com.bradelor.android.R;
import com.bradelor.android.activity.RootActivity;
import com.bradelor.android.datasource.CoinResource;

/**
 * Themed AlertDialog helpers. The background comes from a theme attribute of the current (dark or
 * light) app theme.
 */
public class DialogUtils {

    /**
     * An empty message leaves the dialog without a message area.
     */
    public static void setupDialog(AlertDialog.Builder builder, String title, String message) {
        builder.setTitle(title);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
    }

    public static void showDialog(AlertDialog.Builder builder, @AttrRes int bgAttr) {
        AlertDialog dialog = builder.create();
        dialog.show();
        updateDialogBgColor(dialog, bgAttr);
    }

    /**
     * Must run after show(), when the dialog window exists.
     */
    public static void updateDialogBgColor(AlertDialog dialog, @AttrRes int bgAttr) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(CoinResource.getInstance().getColorByCurrentTheme(bgAttr)));
        }
    }

    /**
     * Offers to restart so that the downloaded JavaScript bundle loads: the task is cleared and
     * RootActivity, which builds the React Native instance, starts again. With cancelable the
     * user may also put it off.
     */
    public static void showRestartDialog(Activity activity, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        setupDialog(builder, activity.getString(R.string.coinjinja_update_restart_title),
                activity.getString(R.string.coinjinja_update_restart_message));
        builder.setPositiveButton(R.string.coinjinja_update_restart_ok, (dialog, which) -> {
            Intent intent = new Intent(activity, RootActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        });
        if (cancelable) {
            builder.setNegativeButton(R.string.coinjinja_cancel, null);
        }
        builder.setCancelable(cancelable);
        activity.runOnUiThread(() -> showDialog(builder, R.attr.coin_jinja_bg_float));
    }
}
