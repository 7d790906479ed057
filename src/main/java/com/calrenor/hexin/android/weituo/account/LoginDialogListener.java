/*
 * Notified when a login dialog is shown and when it is dismissed.
 */
package com.calrenor.hexin.android.weituo.account;

public interface LoginDialogListener {
    void onLoginDialogShow();

    void onLoginDialogDissmiss();
}
