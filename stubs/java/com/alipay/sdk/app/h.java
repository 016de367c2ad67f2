// Stand-in for the Alipay SDK's com.alipay.sdk.app.h: closes the H5AuthActivity that owns the
// given web-view client (found through the client's enclosing-instance field).
package com.alipay.sdk.app;

import java.lang.reflect.Field;

public class h implements Runnable {
    private final Object client;

    public h(Object client) {
        this.client = client;
    }

    @Override
    public void run() {
        H5AuthActivity owner = findOwner();
        if (owner != null) owner.finish();
    }

    private H5AuthActivity findOwner() {
        if (client instanceof H5AuthActivity) return (H5AuthActivity) client;
        if (client == null) return null;
        for (Class<?> k = client.getClass(); k != null; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (H5AuthActivity.class.isAssignableFrom(f.getType())) {
                    try {
                        f.setAccessible(true);
                        return (H5AuthActivity) f.get(client);
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }
}
