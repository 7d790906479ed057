/*
 * Callbacks to show or hide a login component view for an account and login type, and to report
 * that the component was removed.
 */
package com.calrenor.hexin.android.weituo.account;

interface LoginComponentCallback {
	void showLoginComponentView(WeituoAccount account,int loginType);
	void hideLoginComponentView();
	void onWeituoLoginComponentRemove();
}
