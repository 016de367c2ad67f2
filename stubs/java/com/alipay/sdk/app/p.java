// Stand-in for the Alipay SDK's result holder com.alipay.sdk.app.p: the last auth result
// string and helpers that format one.
package com.alipay.sdk.app;

public class p {
    /** The result, read by the caller once H5AuthActivity closes. */
    public static String a;

    /** The "user cancelled" result. */
    public static String a() {
        return a(q.CANCELED.a(), q.CANCELED.b(), "");
    }

    public static String a(int code, String memo, String result) {
        return "resultStatus={" + code + "};memo={" + (memo == null ? "" : memo)
                + "};result={" + (result == null ? "" : result) + "}";
    }

    /** The "failed" result. */
    public static String b() {
        return a(q.FAILED.a(), q.FAILED.b(), "");
    }
}
