// Stand-in for MPAndroidChart (not served here): only the members this app calls.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * A tap highlights the entry nearest to it, and a second tap on the same entry clears it. With
 * dragging enabled, a drag moves the highlight along the entries.
 */
public class ChartTouchListener implements View.OnTouchListener {
    private final Chart mChart;
    private Highlight mLastHighlighted;
    private float mDownX;
    private boolean mDragging;

    public ChartTouchListener(Chart chart) {
        mChart = chart;
    }

    public void setLastHighlighted(Highlight high) {
        mLastHighlighted = high;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && mChart.isDragEnabled()
                        && Math.abs(event.getX() - mDownX) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                    mDragging = true;
                }
                if (mDragging) {
                    Highlight h = mChart.getHighlightByTouchPoint(event.getX(), event.getY());
                    if (h != null && !h.equalTo(mLastHighlighted)) {
                        highlight(h);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    Highlight h = mChart.getHighlightByTouchPoint(event.getX(), event.getY());
                    highlight(h == null || h.equalTo(mLastHighlighted) ? null : h);
                }
                break;
        }
        return true;
    }

    private void highlight(Highlight h) {
        mLastHighlighted = h;
        mChart.highlightValue(h, true);
    }
}
