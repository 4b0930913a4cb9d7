/*
 * Shows the dialog_network_error layout under Theme_NoActionBar as a Dialog that neither back
 * press nor outside taps can cancel.
 */
package com.bradelor.android.dialog;

import android.app.Dialog;
import android.content.Context;

import com.bradelor.android.R;

/**
 * NetworkErrorDialog
 *
 */
public class NetworkErrorDialog extends Dialog {

    public NetworkErrorDialog(Context context) {
        super(context, R.style.Theme_NoActionBar);

        setCancelable(false);
        setContentView(R.layout.dialog_network_error);
    }
}
