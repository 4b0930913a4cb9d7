/*
 * Native view behind the depth chart: only the ThemedReactContext constructor inflates
 * layout_react_depth_chart and finds its progress bar, so the plain Context constructor gives a
 * view with no children and mProgressBar left null.
 */
package com.bradelor.android.react.charts;

import android.content.Context;
import android.widget.ProgressBar;

import com.bradelor.android.R;
import com.bradelor.android.react.view.RNBaseView;
import com.facebook.react.uimanager.ThemedReactContext;

public class ReactDepthChart extends RNBaseView {

    private ProgressBar mProgressBar;


    public ReactDepthChart(Context context) {
        super(context);
    }

    public ReactDepthChart(ThemedReactContext context) {
        this((Context) context);
        init(context);
    }

    protected void init(ThemedReactContext context) {
        inflate(context, R.layout.layout_react_depth_chart, this);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    void showDepthChart() {
    }

}
