/*
 * Inflates a progress layout for React Native and tints its indeterminate spinner with the theme's
 * cyan text color.
 */
package com.bradelor.android.react.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;

import com.bradelor.android.R;
import com.bradelor.android.utils.ResourcesUtils;
import com.facebook.react.uimanager.ThemedReactContext;

public class RNLoadingView extends RNBaseView {
  public RNLoadingView(Context context) {
    super(context);
  }

  RNLoadingView(final ThemedReactContext context) {
    this((Context) context);
    inflate(context, R.layout.layout_react_progress_dialog, this);
    ProgressBar mProgressBar = findViewById(R.id.progress);
    int color = ResourcesUtils.getColorByTheme(context.getTheme(), R.attr.coin_jinja_text_cyan);
    // MULTIPLY multiplies the color with the drawable's own pixels, so the drawable's transparent
    // areas stay transparent.
    mProgressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
  }
}
