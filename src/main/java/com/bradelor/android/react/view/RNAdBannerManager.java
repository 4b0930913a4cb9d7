/*
 * Exposes RNAdBanner to React Native as the "AdBanner" component and creates a new banner for each
 * instance. It passes the adUnitId prop through only when it is non-empty.
 */
package com.bradelor.android.react.view;

import android.text.TextUtils;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class RNAdBannerManager extends SimpleViewManager<RNAdBanner> {

    @Override
    public RNAdBanner createViewInstance(ThemedReactContext reactContext) {
        return new RNAdBanner(reactContext);
    }

    @ReactProp(name = "adUnitId")
    public void setAdUnitId(RNAdBanner view,
                            String adUnitId) {
        if (view != null && !TextUtils.isEmpty(adUnitId)) {
            view.setAdUnitId(adUnitId);
        }
    }

    @Override
    public String getName() { return "AdBanner"; }
}
