/*
 * Callback interface with one method that receives a single boolean flag.
 */
package com.calrenor.hexin.android.component;

/**
 * Browser 在网页内后退时通知
 */
public interface BrowserGoBackListener {
    void onGoBack(boolean goBack);
}
