/*
 * Dialog whose only content is an indeterminate ProgressBar; createDialog builds it as cancelable,
 * so Back dismisses it, but does not show it, which is left to the caller.
 */
package com.alnetix.bbsr.bband.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog createDialog(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(true);
        return dialog;
    }
}
