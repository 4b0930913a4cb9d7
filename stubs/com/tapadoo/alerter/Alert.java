// Stand-in for Alerter's Alert view (com.tapadoo:alerter, not served here): only the members this app calls.
// The banner view: icon, title (R.id.tvTitle) and text (R.id.tvText) on a coloured background.
package com.tapadoo.alerter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.bradelor.android.R;

/**
 * Builds the banner's views in code (an icon, a title and a text in one padded row), whereas
 * Alerter inflates them from its layout file.
 */
public class Alert extends FrameLayout {

    final ImageView icon;
    final AppCompatTextView title;
    final AppCompatTextView text;
    boolean swipeToDismiss;
    boolean iconPulse = true;
    private float downX;
    private ObjectAnimator pulse;

    public Alert(Activity activity) {
        super(activity);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        icon = new ImageView(activity);
        icon.setVisibility(GONE);
        row.addView(icon, new LinearLayout.LayoutParams(pad * 2, pad * 2));
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        title = new AppCompatTextView(activity);
        title.setId(R.id.tvTitle);
        title.setVisibility(GONE);
        text = new AppCompatTextView(activity);
        text.setId(R.id.tvText);
        texts.addView(title);
        texts.addView(text);
        row.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setClickable(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (iconPulse && icon.getVisibility() == VISIBLE) {
            pulse = ObjectAnimator.ofFloat(icon, View.ALPHA, 1f, 0.4f);
            pulse.setDuration(600);
            pulse.setRepeatMode(ValueAnimator.REVERSE);
            pulse.setRepeatCount(ValueAnimator.INFINITE);
            pulse.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (pulse != null) {
            pulse.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Alerter animates a swiped alert away. Here the view snaps back on release, and is removed at
     * once when dragged past a third of its width.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeToDismiss) {
            float dx = event.getRawX() - downX;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    setTranslationX(dx);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setTranslationX(0);
                    if (Math.abs(dx) > getWidth() / 3f) {
                        Alerter.remove(this);
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(event);
    }
}
