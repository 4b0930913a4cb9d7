/*
 * Builds a transparent AlertDialog that shows a guide image and a confirm button, both chosen by
 * the preferred language; the button dismisses it. The constructor does all setup. On Android N
 * and later it styles the system bars by the DARK_MODE setting, while below N it sizes a spacer
 * view to the platform status bar height (on N and later the spacer is set to zero). Image and
 * button drawables are looked up by name and fall back to English assets when none match.
 * showGuideDialog shows the dialog only when it is not already visible.
 */
package com.bradelor.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.utils.StringUtils;
import com.bradelor.android.utils.SystemUIBarUtils;

/**
 * NativeGuideDialog
 *
 */
public class NativeGuideDialog {

    private Context mContext;

    private AlertDialog mAlertDialog;

    public NativeGuideDialog(Context context) {
        mContext = context;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AppCompat_Transparent);

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.dialog_native_guide, null);
        builder.setView(dialogView);

        mAlertDialog = builder.create();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Window dialogWindow = mAlertDialog.getWindow();
            modifyUIBar(dialogWindow);
        }

        // Always runs; on N and later it leaves statusBarHeight at 0 and collapses the spacer.
        modifyStatusBarHeight(dialogView);

        View guideImage = dialogView.findViewById(R.id.image_layout);
        guideImage.setBackgroundResource(calcGuideImageResId());

        View confirmButton = dialogView.findViewById(R.id.confirm_button);
        confirmButton.setBackgroundResource(calcGuideButtonResId());
        confirmButton.setOnClickListener(v -> mAlertDialog.dismiss());
    }

    private void modifyStatusBarHeight(View view) {
        int statusBarHeight = 0;
        // Only below N is the platform status_bar_height dimen looked up; a missing identifier or
        // any exception leaves the height at 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                int identifier = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");

                if (identifier > 0) {
                    statusBarHeight = mContext.getResources().getDimensionPixelSize(identifier);
                }
            } catch (Exception ignore) {
            }
        }

        View statusBarLayout = view.findViewById(R.id.status_bar_layout);
        // The cast requires the spacer's parent layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusBarLayout.getLayoutParams();
        params.height = statusBarHeight;
        statusBarLayout.setLayoutParams(params);
    }

    private void modifyUIBar(Window window) {
        try {
            // Everything in this block is best effort: any exception, including from the settings
            // lookup, is swallowed and the bars stay as they were.
            int modeSetting = CoinResource.getInstance().getOthersSettingByKey("DARK_MODE");

            if (window != null) {
                int jinjaMaskColor = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_mask_color);

                // Transparent UI Bar
                int sdkResult = (modeSetting == 1) ?
                        SystemUIBarUtils.UIBarDarkMode(window) :
                        SystemUIBarUtils.UIBarLightMode(window);
                // Bar and navigation colours are applied only when the mode call returns a
                // positive result.
                if (sdkResult > 0) {
                    int barColor = CoinResource.getInstance().getColorByCurrentTheme(R.attr.transparent_black);
                    int navigationColor = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_bg_float);
                    SystemUIBarUtils.setUIBarColor(window, barColor, navigationColor, jinjaMaskColor);
                }
            }
        } catch (Exception ignore) {
        }
    }

    private int calcGuideImageResId() {
        // For a tag such as "ja" this looks up img_bubble_ja; getIdentifier returns 0 when no
        // drawable has that name, and the English popup image is used.
        String languageTag = StringUtils.preferredLanguageTag().toLowerCase();
        String imageResName = "img_bubble_" + languageTag;
        int resId = mContext.getResources().getIdentifier(imageResName, "drawable", mContext.getPackageName());
        return resId <= 0 ? R.drawable.bg_guide_popup_en : resId;
    }

    private int calcGuideButtonResId() {
        // Same name-based lookup as the image, with btn_confirm_en as the fallback.
        String languageTag = StringUtils.preferredLanguageTag().toLowerCase();
        String imageResName = "btn_confirm_" + languageTag;
        int resId = mContext.getResources().getIdentifier(imageResName, "drawable", mContext.getPackageName());
        return resId <= 0 ? R.drawable.btn_confirm_en : resId;
    }

    public void showGuideDialog() {
        // Skips the call while the dialog is already showing, so repeat calls do not show it
        // again.
        if (mAlertDialog != null && !mAlertDialog.isShowing()) {
            mAlertDialog.setCancelable(true);
            mAlertDialog.show();
        }
    }
}
