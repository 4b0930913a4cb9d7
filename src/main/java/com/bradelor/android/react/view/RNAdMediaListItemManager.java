/*
 * Exposes the native ad list item to React Native under the name AdMediaListItem, building each
 * view from the themed context and passing the adUnitId prop on to it.
 */
package com.bradelor.android.react.view;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class RNAdMediaListItemManager extends SimpleViewManager<RNAdMediaListItem> {

  @Override
  public RNAdMediaListItem createViewInstance(@NonNull final ThemedReactContext reactContext) {
    return new RNAdMediaListItem(reactContext);
  }

  @ReactProp(name = "adUnitId")
  public void setAdUnitId(RNAdMediaListItem adMediaListItem, @Nullable String unitId) {
    // Null views and null or empty ids return early, so a blank prop never starts an ad load; the
    // view itself keeps the first id it gets and ignores later ones.
    if (null == adMediaListItem || TextUtils.isEmpty(unitId)) return;
    adMediaListItem.setAdUnitId(unitId);
  }

  @NonNull
  @Override
  public String getName() {
    return "AdMediaListItem";
  }
}
