// Stand-in for the Alipay SDK's result-code enum com.alipay.sdk.app.q.
package com.alipay.sdk.app;

public enum q {
    SUCCEEDED(9000, "处理成功"),
    FAILED(4000, "系统繁忙，请稍后再试"),
    CANCELED(6001, "用户取消"),
    NETWORK_ERROR(6002, "网络连接异常");

    private final int code;
    private final String memo;

    q(int code, String memo) {
        this.code = code;
        this.memo = memo;
    }

    public int a() { return code; }

    public String b() { return memo; }

    /** The value with this code, FAILED when none matches. */
    public static q a(int code) {
        for (q v : values()) {
            if (v.code == code) return v;
        }
        return FAILED;
    }
}
