// Stand-in for SegmentedButton (addisonElliott SegmentedButton, not served here): only the members this
// app calls. One button of a SegmentedButtonGroup, with android:text and a text colour for each state.
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class SegmentedButton extends TextView {

    private int textColor;
    private int selectedTextColor;
    private boolean checked;

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        textColor = getCurrentTextColor();
        selectedTextColor = textColor;
    }

    @Override
    public void setTextColor(int color) {
        textColor = color;
        update();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        update();
    }

    void setChecked(boolean checked, int selectedBackground) {
        this.checked = checked;
        setBackgroundColor(checked ? selectedBackground : 0);
        update();
    }

    private void update() {
        super.setTextColor(checked ? selectedTextColor : textColor);
    }
}
