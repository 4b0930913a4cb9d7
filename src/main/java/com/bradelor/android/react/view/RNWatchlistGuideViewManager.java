/*
 * Registers the watchlist guide view with React Native as WatchlistGuideView; each instance sets
 * itself up in its constructor, and the manager maps no props.
 */
package com.bradelor.android.react.view;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class RNWatchlistGuideViewManager extends SimpleViewManager<RNWatchlistGuideView> {
    @Override
    public RNWatchlistGuideView createViewInstance(ThemedReactContext reactContext) {
        return new RNWatchlistGuideView(reactContext);
    }

    @Override
    public String getName() {
        return "WatchlistGuideView";
    }
}
