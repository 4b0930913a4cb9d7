/*
 * Caps the measured height at coin_jinja_alert_dialog_max_height, so a long list placed in a
 * dialog scrolls instead of growing past the screen.
 */
package com.bradelor.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.bradelor.android.R;

/**
 * A RecyclerView never taller than the alert dialog's maximum height; longer lists scroll.
 */
public class MaxHeightRecyclerView extends RecyclerView {

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int maxHeight = getResources().getDimensionPixelSize(R.dimen.coin_jinja_alert_dialog_max_height);
        // An unspecified or larger limit becomes AT_MOST max, so a short list still wraps its
        // content; for example, EXACTLY 800px with a 600px max becomes AT_MOST 600, while smaller
        // limits pass through unchanged.
        if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED || MeasureSpec.getSize(heightSpec) > maxHeight) {
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
