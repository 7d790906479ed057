/*
 * Lazily created singleton that starts LoginTask runs for a BindingCallback and forwards binding
 * results to that callback. Both notify methods are synchronized and call the outcome method
 * before handleReceiveData; a null callback drops the notice.
 */
package com.calrenor.hexin.android.weituo.account;

import unnamed.BaseStruct;

public class BindingManager {


    public interface BindingCallback {
        void onWeituoBindingSuccess(String account, String password, TradeAccount tradeAccount);

        void onWeituoBindingFaild(BaseStruct bs, String account, String password, TradeAccount tradeAccount);

        void handleReceiveData(BaseStruct bs, TradeAccount account);
    }

    private BindingManager() {

    }

    private static BindingManager mBindingManager;

    public static synchronized BindingManager getInstance() {
        if (mBindingManager == null) {
            mBindingManager = new BindingManager();
        }

        return mBindingManager;
    }

    /**
     * A null task is ignored.
     */
    public void finishTask(LoginTask wbt) {
        if (wbt != null) {
            wbt.finish();
        }
    }

    /**
     * The task is started before it is returned, so the caller receives one that has already been
     * started with the given callback.
     */
    public LoginTask createTask(BindingCallback callback, TradeAccount account, AccountItem accountItem, int login_type) {
        LoginTask task = new LoginTask();
        task.start(account, login_type, accountItem, callback);
        return task;
    }


    public synchronized void notifyBindingSuccess(BaseStruct data, String accountNo, String name, TradeAccount account, BindingCallback callback) {
        if (callback != null) {
            callback.onWeituoBindingSuccess(accountNo, name, account);
            callback.handleReceiveData(data, account);
        }
    }

    public synchronized void notifyBindingFailed(BaseStruct data, String accountNo, String name, TradeAccount account, BindingCallback callback) {
        if (callback != null) {
            callback.onWeituoBindingFaild(data, accountNo, name, account);
            callback.handleReceiveData(data, account);
        }
    }

}
