/*
 * Callbacks for a refresh's start, its progress as a float percentage, and its end.
 */
package com.melritia.pulltorefresh;

public interface PtrHandler {
    void onRefreshBegin();
    void onPercent(float percent);
    void onRefreshEnd();
}
