package com.calrenor.hexin.android.weituo.fingerprint;

/**
 * Result of a fingerprint confirm dialog: true for the ok button, false for cancel.
 */
public interface ConfirmCallback {

    void onResult(boolean isOk);
}
