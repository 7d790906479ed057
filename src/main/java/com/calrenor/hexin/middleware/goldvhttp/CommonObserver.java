/*
 * Bridges netlib's general HTTP observer to AllaLiaCommunicationManager.handleRCVClient,
 * forwarding each result with the stored NetBeanInfo. loadFailed, loadSessionException and
 * loadError first call the HttpObserver handler, then log, then forward a text response. Each
 * failure path carries its own tip id so the receiver can tell them apart: -3000 for server, -3001
 * for session, -3002 for other errors, and 4000 for session code SE0001.
 */
package com.calrenor.hexin.middleware.goldvhttp;

import android.util.Log;

import cn.com.allalia.netlib.exception.ServerException;
import cn.com.allalia.netlib.exception.SessionException;
import cn.com.allalia.netlib.function.observer.HttpObserver;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class CommonObserver<T> extends HttpObserver<T> {

    private static final String TAG = CommonObserver.class.getSimpleName();

    private NetBeanInfo netBeanInfo;

    private Class<?> childCls;

    public CommonObserver() {
        attach();
    }

    public CommonObserver(NetBeanInfo netBeanInfo) {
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
        // Success with null data sends nothing to the receiver.
        if (data != null) {
            Log.i(TAG, "receiveSucess:");
            // 处理返回值
            AllaLiaCommunicationManager.getInstance().handleRCVClient(data, netBeanInfo);
        }
    }

    @Override
    public void loadFailed(ServerException serverException) {
        super.loadFailed(serverException);
        Log.i(TAG, "loadFailed: " + serverException.toString());
        // 处理返回值
        AllaLiaCommunicationManager.getInstance()
                .handleRCVClient(new CommonTextResponse(serverException.getMessage(), serverException.getCode(), -3000), netBeanInfo);
    }

    @Override
    public void loadSessionException(String msg) {
        super.loadSessionException(msg);
        Log.i(TAG, "loadSessionException: " + msg);
        // 处理返回值
        AllaLiaCommunicationManager.getInstance().handleRCVClient(new CommonTextResponse(msg, -3001), netBeanInfo);
    }

    @Override
    public void loadError(Throwable e) {
        super.loadError(e);
        Log.i(TAG, "loadError: " + e.getMessage());
        // 处理返回值
        AllaLiaCommunicationManager.getInstance()
                .handleRCVClient(new CommonTextResponse("网络错误！", -3002), netBeanInfo);
    }

    @Override
    public void onError(Throwable e) {
        // SE0001 is answered here and returns before super.onError, so the superclass never sees
        // that exception. Any other error, session or not, goes on to the HttpObserver handler.
        if (e instanceof SessionException) {
            SessionException sE = (SessionException) e;
            if ("SE0001".equals(sE.getCode())) {
                // 处理返回值
                AllaLiaCommunicationManager.getInstance().handleRCVClient(new CommonTextResponse(sE.getMessage(), sE.getCode(), 4000), netBeanInfo);
                return;
            }
        }
        super.onError(e);
        Log.i(TAG, "onError: " + e.getMessage());
    }

    public Class<?> getChildCls() {
        return childCls;
    }
}
