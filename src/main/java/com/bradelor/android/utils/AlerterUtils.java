/*
 * Shows an in-app banner built from a push intent's message and optional title, doing nothing when
 * the intent or message is missing. Tapping the banner forwards all the intent's extras as an
 * open_push_data notification and then hides the banner. Before the banner is shown, the library's
 * internal alert view is restyled with the theme text color, fixed sizes and line limits.
 */
package com.bradelor.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.bradelor.android.R;
import com.bradelor.android.manager.NotificationManager;
import com.tapadoo.alerter.Alert;
import com.tapadoo.alerter.Alerter;

import java.lang.reflect.Field;

public class AlerterUtils {

    public static void showAlerter(Activity activity, Intent intent) {
        if (intent == null) {
            return;
        }

        String text = intent.getStringExtra("message");
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String title = intent.getStringExtra("title");

        Alerter alerter = Alerter.create(activity)
                .setText(text)
                .setBackgroundColorInt(ResourcesUtils.getColorByTheme(activity.getTheme(), R.attr.coin_jinja_brand_dim))
                .setIcon(R.drawable.ic_notification)
                .enableSwipeToDismiss()
                .enableIconPulse(false)
                .enableClickAnimation(false)
                .setDuration(6000)
                .setOnClickListener((clickedView) -> {
                    // With no extras the tap does nothing, and the banner stays until swiped or
                    // timed out after 6000 ms.
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        NotificationManager.sendNotification(activity, "open_push_data", MapUtils.convertExtras(intent.getExtras()));

                        if (Alerter.isShowing()) {
                            Alerter.hide();
                        }
                    }
                });
        if (!TextUtils.isEmpty(title)) {
            alerter = alerter.setTitle(title);
        }

        // Must run before show, since it changes the views of the Alert that the Alerter already
        // holds.
        modifyAlertLayout(activity, alerter);

        alerter.show();

    }

    /**
     * Any failure, such as the field being absent, is logged and the banner keeps the library's
     * default styling.
     */
    private static void modifyAlertLayout(Activity activity, Alerter alerter) {
        try {
            int textOnColor = ResourcesUtils.getColorByTheme(activity.getTheme(), R.attr.coin_jinja_text_on_color);

            // the Alert view is not exposed by Alerter, so read it via reflection
            Field fieldAlert = Alerter.class.getDeclaredField("alert");
            fieldAlert.setAccessible(true);
            Alert alert = (Alert) fieldAlert.get(alerter);
            if (alert != null) {
                AppCompatTextView tvTitle = alert.findViewById(R.id.tvTitle);
                if (tvTitle != null) {
                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.coin_jinja_alerter_title_size));
                    // The title is limited to one line and the text to two, both cut with an
                    // ellipsis at the end.
                    tvTitle.setMaxLines(1);
                    tvTitle.setTextColor(textOnColor);
                    tvTitle.setEllipsize(TextUtils.TruncateAt.END);
                }

                AppCompatTextView tvText = alert.findViewById(R.id.tvText);
                if (tvText != null) {
                    tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.coin_jinja_alerter_text_size));
                    tvText.setMaxLines(2);
                    tvText.setTextColor(textOnColor);
                    tvText.setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        } catch (Exception e) {
            LogUtils.error("ALERTER", e.getLocalizedMessage(), e);
        }

    }
}
