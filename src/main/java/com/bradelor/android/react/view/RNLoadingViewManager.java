/*
 * Registers the themed spinner with React Native as LoadingView, building a new RNLoadingView for
 * each instance; it declares no props of its own.
 */
package com.bradelor.android.react.view;

import androidx.annotation.NonNull;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class RNLoadingViewManager extends SimpleViewManager<RNLoadingView> {

  @Override
  public RNLoadingView createViewInstance(@NonNull final ThemedReactContext reactContext) {
    return new RNLoadingView(reactContext);
  }

  @NonNull
  @Override
  public String getName() {
    return "LoadingView";
  }
}
