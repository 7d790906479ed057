/*
 * A singleton that creates login clients for fingerprint binding and passes binding results to a
 * BindingCallback. Each result goes first to the success or failure callback and then to
 * handleReceiveData, with the same response and request.
 */
package com.calrenor.hexin.android.weituo.account;

import unnamed.ResponseData;

public class WeituoBindingManager {
    private static WeituoBindingManager instance = null;


    private WeituoBindingManager() {
    }


    /**
     * Created lazily. The method is synchronized on the class, so concurrent first calls get one
     * instance.
     */
    public synchronized static WeituoBindingManager getInstance() {
        if (instance == null) {
            instance = new WeituoBindingManager();
        }
        return instance;
    }


    /**
     * 创建登录组件
     */
    public WeituoLoginClient createLoginComponent(BindingCallback callback, BindRequest bindRequest, AccountGroup account, int loginType) {
        WeituoLoginClient client = new WeituoLoginClient();
        // bindFingerprint receives the request, login type, account and callback before the client
        // is returned, so the caller gets a client that is already bound.
        client.bindFingerprint(bindRequest, loginType, account, callback);
        return client;
    }

    public void disposeLoginView(WeituoLoginClient loginView) {
        if (loginView != null) {
            loginView.resetState();
        }
    }

    /**
     * Synchronized on the singleton, so success and failure notifications never run at the same
     * time. A null callback drops the result.
     */
    public synchronized void notifyBindingSuccess(ResponseData msg, String broker, String account, BindRequest request, BindingCallback callback) {
        if (callback != null) {
            callback.onWeituoBindingSuccess(broker, account, request);
            callback.handleReceiveData(msg, request);
        }
    }

    public synchronized void notifyBindingFailed(ResponseData msg, String broker, String account, BindRequest request, BindingCallback callback) {
        if (callback != null) {
            callback.onWeituoBindingFaild(msg, broker, account, request);
            callback.handleReceiveData(msg, request);
        }
    }

    public interface BindingCallback {
        void onWeituoBindingSuccess(String broker, String account, BindRequest request);

        void onWeituoBindingFaild(ResponseData msg, String broker, String account, BindRequest request);

        void handleReceiveData(ResponseData data, BindRequest request);
    }
}
