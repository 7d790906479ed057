/*
 * Callbacks for showing and hiding an account's login view, and for the login component's removal.
 */
package com.calrenor.hexin.android.weituo.account;

interface LoginComponentView {
    /**
     * 唤起登录视图
     * @param accountInfo 账户基础信息
     */
    void showLoginComponentView(AccountInfo accountInfo, int flag);

    /**
     * 隐藏弹出登录视图
     */
    void hideLoginComponentView();

    /**
     * 登录组件移除
     */
    void onWeituoLoginComponentRemove();
}
