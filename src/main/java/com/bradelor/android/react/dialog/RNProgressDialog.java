/*
 * Creates a dialog that uses a fixed theme style and a fixed layout resource, so the dialog can be
 * shown as soon as it is constructed.
 */
package com.bradelor.android.react.dialog;

import android.app.Dialog;
import android.content.Context;

import com.bradelor.android.R;

/**
 * RN模块加载对话框
 */
public class RNProgressDialog extends Dialog {

    /**
     * The theme goes to the superclass and the content view is set before the constructor returns.
     */
    public RNProgressDialog(Context context) {
        super(context, R.style.Theme_CMProgressDialog);
        setContentView(R.layout.layout_react_progress_dialog);
    }
}
