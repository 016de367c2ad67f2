// Stand-in for the Alipay SDK's com.alipay.sdk.app.d: H5AuthActivity's page-load timeout,
// which dismisses the activity's loading dialog.
package com.alipay.sdk.app;

public class d implements Runnable {
    private final H5AuthActivity activity;

    public d(H5AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.b();
        }
        activity.loadingDialog = null;
    }
}
