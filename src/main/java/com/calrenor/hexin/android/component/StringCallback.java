/*
 * Callback that hands a single string message to its receiver.
 */
package com.calrenor.hexin.android.component;

public interface StringCallback {
    void onMessage(String content);
}
