/*
 * Callback with one no-argument method, invoked to react to a refresh.
 */
package com.melritia.pulltorefresh;

public interface OnRefreshListener {
    public void onRefresh();
}
