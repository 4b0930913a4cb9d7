// Stand-in for SegmentedButtonGroup (addisonElliott SegmentedButton, not served here): only the members
// this app calls. A row of SegmentedButton children (from XML), one selected, with a position listener.
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SegmentedButtonGroup extends LinearLayout {

    public interface OnPositionChangedListener {
        void onPositionChanged(int position);
    }

    private final List<SegmentedButton> buttons = new ArrayList<>();
    private OnPositionChangedListener listener;
    private int position;
    private int selectedBackground = 0xFF888888;

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof SegmentedButton) {
            SegmentedButton button = (SegmentedButton) child;
            buttons.add(button);
            button.setOnClickListener(v -> setPosition(buttons.indexOf(button), true));
            update();
        }
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    /** Selects the button at position and tells the listener when the position changed; animate is not used. */
    public void setPosition(int position, boolean animate) {
        if (position < 0 || position >= buttons.size() || position == this.position) {
            return;
        }
        this.position = position;
        update();
        if (listener != null) {
            listener.onPositionChanged(position);
        }
    }

    public void setSelectedBackground(int color) {
        selectedBackground = color;
        update();
    }

    private void update() {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setChecked(i == position, selectedBackground);
        }
    }
}
