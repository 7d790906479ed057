/*
 * Callback that delivers a single boolean result to its caller.
 */
package com.calrenor.hexin.android.component;

public interface BoolCallback {
    void onResult(boolean result);
}
