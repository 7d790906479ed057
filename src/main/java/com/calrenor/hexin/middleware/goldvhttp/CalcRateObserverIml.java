/*
 * Turns netlib rate-calculation observer callbacks into calls to
 * AllaLiaCommunicationManager.handleRCVClient. Each call passes the NetBeanInfo given at
 * construction, so the reply reaches that request's receiver. On success the data object is passed
 * through unchanged. Server and network failures become text responses with their own tip ids. The
 * no-argument constructor only records the generic type argument and leaves netBeanInfo null.
 */
package com.calrenor.hexin.middleware.goldvhttp;

import cn.com.allalia.netlib.exception.ServerException;
import cn.com.allalia.netlib.exception.SessionException;
import cn.com.allalia.netlib.function.observer.CalcRateObserver;

import com.calrenor.hexin.util.Logger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Bridges netlib callbacks into AllaLiaCommunicationManager.handleRCVClient. Each outcome becomes a
 * response object, and failures become a CommonTextResponse with a tip id.
 */
public class CalcRateObserverIml<T> extends CalcRateObserver<T> {

    private static final String TAG = CalcRateObserverIml.class.getSimpleName();

    private NetBeanInfo netBeanInfo;

    private Class<?> childCls;

    public CalcRateObserverIml() {
        attach();
    }

    public CalcRateObserverIml(NetBeanInfo netBeanInfo) {
        this.netBeanInfo = netBeanInfo;
    }

    private void attach() {
        // 获取 T 的类型
        Type type = this.getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type[] typeArguments = ((ParameterizedType) type).getActualTypeArguments();
            if (typeArguments != null
                    && typeArguments.length == 1
                    && typeArguments[0] instanceof Class) {
                childCls = (Class<?>) typeArguments[0];
            }
        }
    }

    @Override
    public void loadSucceeded(T data) {
        // Null data is dropped, so the receiver gets no reply for an empty success.
        if (data != null) {
            Logger.log(TAG, "receiveSucess: " + data.toString());
            // 处理返回值
            AllaLiaCommunicationManager.getInstance().handleRCVClient(data, netBeanInfo);
        }
    }

    @Override
    public void loadFailed(ServerException serverException) {
        // 处理返回值
        AllaLiaCommunicationManager.getInstance()
                .handleRCVClient(new CommonTextResponse(serverException.getMessage(), serverException.getCode(), -3000), netBeanInfo);
    }

    @Override
    public void loadError(Throwable e) {
        if (e instanceof SessionException) {
            SessionException sE = (SessionException) e;
            // A SessionException with code SE0001 is answered with tip id 4000 and the exception's
            // own message and code.
            if ("SE0001".equals(sE.getCode())) {
                // 处理返回值
                AllaLiaCommunicationManager.getInstance().handleRCVClient(new CommonTextResponse(
                        sE.getMessage(), sE.getCode(), 4000), netBeanInfo);
                return;
            }
        } else {
            // 处理返回值
            AllaLiaCommunicationManager.getInstance()
                    .handleRCVClient(new CommonTextResponse("网络错误！", -3002), netBeanInfo);
        }
    }

    public Class<?> getChildCls() {
        return childCls;
    }
}
