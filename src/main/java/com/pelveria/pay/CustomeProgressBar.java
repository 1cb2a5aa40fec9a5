/*
 * Wraps a non-cancelable Dialog holding a bare ProgressBar. Show and dismiss first check
 * isShowing, so repeated calls in either direction change nothing.
 */
package com.pelveria.pay;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class CustomeProgressBar {
    private final Dialog dialog;

    public CustomeProgressBar(Context context) {
        dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
    }

    public void mShowDialog() {
        if (!dialog.isShowing()) dialog.show();
    }

    public void mDismissDialog() {
        if (dialog.isShowing()) dialog.dismiss();
    }
}
