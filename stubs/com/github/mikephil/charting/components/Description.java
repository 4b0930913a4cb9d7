// Stand-in for MPAndroidChart (not served here): only the members this app calls.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String mText = "";

    public Description() {
        setTextSize(8f);
    }

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
