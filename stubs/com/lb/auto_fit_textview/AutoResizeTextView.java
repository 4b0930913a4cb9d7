// Stand-in for AutoResizeTextView (AndroidDeveloperLB AutoFitTextView, not served here): only the members
// this app calls. A TextView whose text shrinks from its text size (the maximum) down to the minimum size
// until it fits the view's width, height and maxLines.
package com.lb.auto_fit_textview;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {

    private float minTextSize;
    private float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
    }

    /** In pixels. */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        adjustTextSize();
    }

    /** The largest size the text may take, in pixels. */
    @Override
    public void setTextSize(float size) {
        maxTextSize = size;
        adjustTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        adjustTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        adjustTextSize();
    }

    private void adjustTextSize() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (maxTextSize <= 0) {
            return;
        }
        float size = maxTextSize;
        if (width > 0 && height > 0) {
            float low = Math.min(minTextSize, maxTextSize);
            // Binary search for the largest size that fits, to half a pixel.
            while (size - low > 0.5f && !fits(size, width, height)) {
                float middle = (low + size) / 2;
                if (fits(middle, width, height)) {
                    low = middle;
                } else {
                    size = middle;
                }
            }
            if (!fits(size, width, height)) {
                size = low;
            }
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(float size, int width, int height) {
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        CharSequence text = getText();
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
        int maxLines = getMaxLines();
        return (maxLines <= 0 || layout.getLineCount() <= maxLines) && layout.getHeight() <= height;
    }
}
