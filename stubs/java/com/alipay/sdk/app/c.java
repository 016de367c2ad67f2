// Stand-in for the Alipay SDK's download listener com.alipay.sdk.app.c: opens a download url in a viewer, as b does.
package com.alipay.sdk.app;

public class c extends b {

    public c(H5AuthActivity activity) {
        super(activity);
    }
}
