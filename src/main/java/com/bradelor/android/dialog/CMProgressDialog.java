/*
 * Shows the dialog_progress layout as a Dialog styled with Theme_CMProgressDialog, with no other
 * behaviour.
 */
package com.bradelor.android.dialog;

import android.app.Dialog;
import android.content.Context;

import com.bradelor.android.R;

/**
 * CMProgressDialog
 *
 */
public class CMProgressDialog extends Dialog {

    public CMProgressDialog(Context context) {
        super(context, R.style.Theme_CMProgressDialog);
        setContentView(R.layout.dialog_progress);
    }
}
