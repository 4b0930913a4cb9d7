package com.bradelor.android.react.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.ReactContext;

/**
 * Base of the native views shown by React Native.
 */
public class RNBaseView extends RelativeLayout {

    public RNBaseView(Context context) {
        super(context);
    }

    public ReactContext getReactContext() {
        return (ReactContext) getContext();
    }

    /**
     * React Native lays its views out itself and ignores their layout requests, so a view whose
     * content changed measures and lays itself out at once, keeping its current bounds. Before it
     * is attached (while being built) there is nothing to lay out yet.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        if (isAttachedToWindow()) {
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    }
}
