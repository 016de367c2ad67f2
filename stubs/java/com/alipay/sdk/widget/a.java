// Stand-in for the Alipay SDK's loading dialog com.alipay.sdk.widget.a: a ProgressDialog with a message.
package com.alipay.sdk.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class a {
    private final Context context;
    private final String message;
    private ProgressDialog dialog;

    public a(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    /** Shows the dialog. */
    public void a() {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(message);
            dialog.setCancelable(false);
        }
        if (!dialog.isShowing()) dialog.show();
    }

    /** Dismisses the dialog if it is showing. */
    public void b() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
