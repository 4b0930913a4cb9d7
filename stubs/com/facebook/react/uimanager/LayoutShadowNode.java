// Stand-in for React Native (its bridge needs a JavaScript engine and native libraries): only what this app calls.
package com.facebook.react.uimanager;

import com.facebook.yoga.YogaMeasureFunction;

/** The layout node of a view. No layout engine runs here, so nothing measures or lays it out. */
public class LayoutShadowNode {
    public void setMeasureFunction(YogaMeasureFunction measureFunction) {
    }

    public ThemedReactContext getThemedContext() {
        return null;
    }

    public void dirty() {
    }
}
