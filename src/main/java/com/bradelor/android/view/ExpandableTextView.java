/*
 * Extends the library's expandable text view so its collapsed state can be read and set. The flag
 * is a private field in the superclass, so isCollapsed and setCollapsed reach it through
 * reflection. initExpandableText uses this to reset the view to collapsed, two-line text before
 * showing new content.
 */
package com.bradelor.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Field;

/**
 * <pre>
 * show two lines while content is long
 * </pre>
 */
public class ExpandableTextView extends com.ms.square.android.expandabletextview.ExpandableTextView {

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isExpandable() {
        // Expandability is judged only by whether the inherited toggle button is shown.
        return mButton.getVisibility() == View.VISIBLE;
    }

    public boolean isCollapsed() {
        boolean value = false;
        try {
            // get mCollapsed
            Field field = com.ms.square.android.expandabletextview.ExpandableTextView.class
                    .getDeclaredField("mCollapsed");
            field.setAccessible(true);
            // Any reflection failure leaves value at false, so callers see "not collapsed" when
            // the field cannot be read.
            value = (boolean) field.get(this);
        } catch (Exception e) {
        }
        return value;
    }

    public void setCollapsed(boolean collapsed) {
        try {
            // set mCollapsed
            Field field = com.ms.square.android.expandabletextview.ExpandableTextView.class
                    .getDeclaredField("mCollapsed");
            field.setAccessible(true);
            // Failures are swallowed, which leaves the state unchanged.
            field.set(this, collapsed);
        } catch (Exception e) {
        }
    }

    public void initExpandableText(String content) {
        setCollapsed(true);
        setText(content);
        // Caps the inherited inner text view at two lines after the new text is set.
        mTv.setMaxLines(2);
    }

}
