// Stand-in for Alerter (com.tapadoo:alerter, not served here): only the members this app calls.
// An in-app banner laid over the top of the activity's content, removed after its duration.
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class Alerter {

    private static WeakReference<Alert> sShowing = new WeakReference<>(null);

    private final Activity activity;
    private final Alert alert;
    private long duration = 3000;

    private Alerter(Activity activity) {
        this.activity = activity;
        this.alert = new Alert(activity);
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setTitle(String title) {
        alert.title.setText(title);
        alert.title.setVisibility(View.VISIBLE);
        return this;
    }

    public Alerter setText(String text) {
        alert.text.setText(text);
        return this;
    }

    public Alerter setBackgroundColorInt(int color) {
        alert.setBackgroundColor(color);
        return this;
    }

    public Alerter setIcon(int iconId) {
        alert.icon.setImageResource(iconId);
        alert.icon.setVisibility(View.VISIBLE);
        return this;
    }

    public Alerter enableSwipeToDismiss() {
        alert.swipeToDismiss = true;
        return this;
    }

    public Alerter enableIconPulse(boolean pulse) {
        alert.iconPulse = pulse;
        return this;
    }

    public Alerter enableClickAnimation(boolean enabled) {
        Drawable foreground = null;
        if (enabled) {
            TypedValue value = new TypedValue();
            activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            foreground = activity.getDrawable(value.resourceId);
        }
        alert.setForeground(foreground);
        return this;
    }

    public Alerter setDuration(long milliseconds) {
        duration = milliseconds;
        return this;
    }

    public Alerter setOnClickListener(View.OnClickListener listener) {
        alert.setOnClickListener(listener);
        return this;
    }

    public Alert show() {
        hide();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The banner goes into the decor view at once, and remove later takes it out at once: this
        // stub never plays an animation, unlike Alerter, which slides the banner in and out with
        // its enter and exit animations.
        decor.addView(alert, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        sShowing = new WeakReference<>(alert);
        alert.postDelayed(() -> remove(alert), duration);
        return alert;
    }

    public static boolean isShowing() {
        Alert alert = sShowing.get();
        return alert != null && alert.getParent() != null;
    }

    public static void hide() {
        Alert alert = sShowing.get();
        if (alert != null) {
            remove(alert);
        }
    }

    static void remove(Alert alert) {
        if (alert.getParent() instanceof ViewGroup) {
            ((ViewGroup) alert.getParent()).removeView(alert);
        }
    }
}
