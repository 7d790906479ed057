package com.calrenor.hexin.android.component;

/**
 * Browser 刷新 cookie 后通知, 参数为新的 hxss
 */
public interface CookieUpdatedListener {
    void onCookieUpdated(String hxss);
}
