/*
 * Registers the slider with React Native under the name PercentSeekSlider. It builds each instance
 * through the themed-context constructor and routes the percent, highlightColor and
 * placeholderColor props onto it. The two events the slider emits are exported as bubbling events,
 * each under a JavaScript handler of the same name.
 */
package com.bradelor.android.react.view;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class RNPercentSeekSliderManager extends SimpleViewManager<RNPercentSeekSlider> {

    private static final int COMMAND_SET_MEDIA = 1;

    @Override
    public RNPercentSeekSlider createViewInstance(ThemedReactContext reactContext) {
        return new RNPercentSeekSlider(reactContext);
    }

    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.of(
                "onChange",
                MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onChange")),
                "onEndInteraction",
                MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onEndInteraction"))
        );
    }

    @ReactProp(name = "percent")
    public void setPercent(final RNPercentSeekSlider view, double percent) {
        if (view != null) {
            view.setPercent(percent);
        }
    }

    @ReactProp(name = "highlightColor", customType = "Color")
    public void setHighlightColor(final RNPercentSeekSlider view, Integer highlightColor) {
        // A null color, such as from a removed prop, is skipped, so the view keeps the last color
        // it received.
        if (view != null && highlightColor != null) {
            view.setHighlightColor(highlightColor);
        }
    }

    @ReactProp(name = "placeholderColor", customType = "Color")
    public void setPlaceholderColor(final RNPercentSeekSlider view, Integer placeholderColor) {
        if (view != null && placeholderColor != null) {
            view.setPlaceholderColor(placeholderColor);
        }
    }

    @Override
    public String getName() {
        return "PercentSeekSlider";
    }
}
