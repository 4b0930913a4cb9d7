// Stand-in for React Native (its bridge needs a JavaScript engine and native libraries): only what this app calls.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class BaseViewManager<T extends View, C extends LayoutShadowNode> extends ViewManager<T, C> {
}
