/*
 * Callback that reports whether authentication succeeded.
 */
package com.calrenor.hexin.middleware.auth;

/**
 * 认证接口
 */
public interface AuthListener {
    void onAuthSuccess(boolean isSuccess);
}
