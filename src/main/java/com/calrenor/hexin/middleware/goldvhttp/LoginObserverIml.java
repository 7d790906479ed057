/*
 * Bridges the network library's login callbacks to AllaLiaCommunicationManager: a successful bean,
 * or a CommonTextResponse built from a failure, goes to handleRCVClient together with the
 * NetBeanInfo given at construction. The two constructors fill different fields. An instance built
 * with a NetBeanInfo has no childCls, and one built without it forwards a null NetBeanInfo. Each
 * failure callback runs the superclass handler first, then logs and forwards.
 */
package com.calrenor.hexin.middleware.goldvhttp;

import android.util.Log;

import cn.com.allalia.netlib.exception.ServerException;
import cn.com.allalia.netlib.function.LoginObserver;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Forwards each outcome of a login call, with the same NetBeanInfo, to AllaLiaCommunicationManager.
 * Failures arrive as CommonTextResponse with tip ids -3000, -3001 or -3002.
 */
public class LoginObserverIml<T> extends LoginObserver<T> {
    private static final String TAG = LoginObserverIml.class.getSimpleName();
    private NetBeanInfo netBeanInfo;
    private Class<?> childCls;

    /**
     * Leaves netBeanInfo null, so every result this instance forwards carries a null NetBeanInfo.
     */
    public LoginObserverIml() {
        attach();
    }

    /**
     * Skips attach(), so getChildCls() returns null for instances built here.
     */
    public LoginObserverIml(NetBeanInfo netBeanInfo) {
        this.netBeanInfo = netBeanInfo;
    }

    /**
     * Reads T from the generic superclass of the runtime class. For a plain new
     * LoginObserverIml<Foo>() that superclass is LoginObserver<T>, whose argument is a type
     * variable, so childCls stays null. Only a subclass that fixes T, such as new
     * LoginObserverIml<Foo>() {}, yields Foo.class.
     */
    private void attach() {
        Type type = getClass().getGenericSuperclass();
        // 检查是否已知泛型参数类型
        if (type instanceof ParameterizedType) {
            Type[] params = ((ParameterizedType) type).getActualTypeArguments();
            if (params != null && params.length == 1) {
                Type classO = params[0];
                if (classO instanceof Class<?>) {
                    childCls = (Class<?>) classO;
                }
            }
        }
    }

    @Override
    public void loadSucceeded(T bean) {
        if (bean != null) {
            Log.i(TAG, "receiveSucess: " + bean.toString());
            AllaLiaCommunicationManager.getInstance().handleRCVClient(bean, netBeanInfo);
        }
    }

    @Override
    public void loadFailed(ServerException e) {
        super.loadFailed(e);
        Log.i(TAG, "loadFailed: " + e.toString());
        AllaLiaCommunicationManager.getInstance().handleRCVClient(new CommonTextResponse(e.getMessage(), e.getCode(), -3000),
                netBeanInfo);
    }

    @Override
    public void loadSessionException(String code) {
        super.loadSessionException(code);
        Log.i(TAG, "loadSessionException: " + code);
        AllaLiaCommunicationManager.getInstance().handleRCVClient(new CommonTextResponse(code, -3001),
                netBeanInfo);
    }

    @Override
    public void loadError(Throwable e) {
        super.loadError(e);
        Log.i(TAG, "loadError: " + e.getMessage());
        AllaLiaCommunicationManager.getInstance().handleRCVClient(new CommonTextResponse("网络错误！", -3002), netBeanInfo);
    }

    public Class<?> getChildCls() {
        return childCls;
    }
}
