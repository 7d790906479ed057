/*
 * Does the same bridging as the login observer, for sub-account replies: success beans and
 * CommonTextResponse failures go to AllaLiaCommunicationManager.handleRCVClient with the stored
 * NetBeanInfo. It adds an onError override that intercepts one session error code before the
 * superclass sees it. As in the login observer, only the no-argument constructor runs attach(),
 * and only the other constructor sets netBeanInfo.
 */
package com.calrenor.hexin.middleware.goldvhttp;

import cn.com.allalia.netlib.exception.ServerException;
import cn.com.allalia.netlib.exception.SessionException;
import cn.com.allalia.netlib.function.observer.SubAccountObserver;

import com.calrenor.hexin.util.Logger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class SubAccountInfoObserverIml<T> extends SubAccountObserver<T> {
    private static final String TAG = SubAccountInfoObserverIml.class.getSimpleName();
    private NetBeanInfo netBeanInfo;
    private Class<?> childCls;

    public SubAccountInfoObserverIml() {
        attach();
    }

    public SubAccountInfoObserverIml(NetBeanInfo netBeanInfo) {
        this.netBeanInfo = netBeanInfo;
    }

    /**
     * A direct instance sees SubAccountObserver<T> as its generic superclass, whose argument is a
     * type variable, so childCls is set only for subclasses that fix T.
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
        // Null beans are dropped silently; unlike the failure callbacks, there is no fallback
        // response.
        if (bean != null) {
            Logger.log(TAG, "receiveSucess: " + bean.toString());
            AllaLiaCommunicationManager.getInstance().handleRCVClient(bean, netBeanInfo);
        }
    }

    @Override
    public void loadFailed(ServerException e) {
        super.loadFailed(e);
        AllaLiaCommunicationManager.getInstance().handleRCVClient(new CommonTextResponse(e.getMessage(), e.getCode(), -3000), netBeanInfo);
    }

    @Override
    public void loadSessionException(String code) {
        super.loadSessionException(code);
        AllaLiaCommunicationManager.getInstance().handleRCVClient(new CommonTextResponse(code, -3001), netBeanInfo);
    }

    @Override
    public void loadError(Throwable e) {
        super.loadError(e);
        AllaLiaCommunicationManager.getInstance().handleRCVClient(new CommonTextResponse("网络错误！", -3002), netBeanInfo);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof SessionException) {
            SessionException sessionException = (SessionException) e;
            if ("SE0001".equals(sessionException.getCode())) {
                AllaLiaCommunicationManager.getInstance().handleRCVClient(new CommonTextResponse(sessionException.getMessage(), sessionException.getCode(), 4000), netBeanInfo);
                return;
            }
        }
        super.onError(e);
    }

    public Class<?> getChildCls() {
        return childCls;
    }
}
