/*
 * Registers the price row with React Native as CoinPriceBasicView, building each view from the
 * themed context and passing the productCode prop through.
 */
package com.bradelor.android.react.view;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class RNCoinPriceBasicViewManager extends SimpleViewManager<RNCoinPriceBasicView> {

  @Override
  public RNCoinPriceBasicView createViewInstance(@NonNull final ThemedReactContext reactContext) {
    return new RNCoinPriceBasicView(reactContext);
  }

  @ReactProp(name = "productCode")
  public void setProductCode(RNCoinPriceBasicView chart, @Nullable String productCode) {
    // Null or empty codes return early, so the view keeps its earlier code and its polling is left
    // running.
    if (TextUtils.isEmpty(productCode)) return;
    chart.setProductCode(productCode);
  }

  @NonNull
  @Override
  public String getName() {
    return "CoinPriceBasicView";
  }
}
