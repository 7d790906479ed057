package com.calrenor.hexin.android.weituo.account;

/**
 * Told when the user asks to switch to another trade account.
 */
public interface AccountSwitchListener {

    void onSwitchAccount();
}
