/*
 * Runs trade logins as tasks and routes their outcome. loginWeiTuo picks a task type from the
 * branch id and request id, adds it to loginTasks and keeps the caller's callback, replacing any
 * earlier one. On success the account is stored, every task is cancelled, and the callback is
 * cleared and then called. A failure is reported only when the failing task is the last one left,
 * and request ids 1 and 2 then post ReLoginManager messages. Registered LoginListeners hear of
 * account changes, and onLoginStart fires on each failure.
 */
package com.calrenor.hexin.android.weituo.account;

import com.calrenor.hexin.android.weituo.BankTradeManager;
import com.calrenor.hexin.android.weituo.ExchangeDesKeyManager;
import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.android.weituo.helper.WeituoCallback;
import com.calrenor.hexin.app.RuntimeDataManager;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.storage.PreferenceStore;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ResponseData;

public class WeituoLoginManager2 {

    private static WeituoLoginManager2 instance;

    /**
     * Account number of the last successful login, passed to listeners as the old account on the
     * next success; null until then.
     */
    private String lastAccountKey;
    /**
     * Tasks started by loginWeiTuo; changes to the list are made while holding its lock.
     */
    private ArrayList<WeituoLoginClient2> loginTasks = new ArrayList();
    /**
     * Only one callback is kept. Each loginWeiTuo call overwrites it, so an earlier caller is not
     * told about the outcome once a later login has started.
     */
    private WeituoCallback loginCallback = null;
    private ArrayList<LoginListener> listeners = new ArrayList();

    public interface LoginListener {
        void onAccountChanged(String oldAccount, String newAccount);

        void onLoginStart();
    }

    private WeituoLoginManager2() {
    }

    public static synchronized WeituoLoginManager2 getInstance() {
        WeituoLoginManager2 weituoLoginManager2;
        synchronized (WeituoLoginManager2.class) {
            if (instance == null) {
                instance = new WeituoLoginManager2();
            }
            weituoLoginManager2 = instance;
        }
        return weituoLoginManager2;
    }

    /**
     * Compares by identity and resets the matching task before dropping it from the list.
     */
    public void removeTask(WeituoLoginClient2 client) {
        if (this.loginTasks != null && this.loginTasks.size() > 0) {
            synchronized (this.loginTasks) {
                Iterator<WeituoLoginClient2> it = this.loginTasks.iterator();
                while (it.hasNext()) {
                    WeituoLoginClient2 client2 = it.next();
                    if (client2 == client) {
                        client2.reset();
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Resets each task and empties the list.
     */
    public void cancelAllTasks() {
        if (this.loginTasks != null && this.loginTasks.size() > 0) {
            synchronized (this.loginTasks) {
                Iterator<WeituoLoginClient2> it = this.loginTasks.iterator();
                while (it.hasNext()) {
                    it.next().reset();
                    it.remove();
                }
            }
        }
    }

    /**
     * Branch id "8888" selects WeituoLoginController whatever the request id. Otherwise request id
     * 3 selects FingerprintLoginTask and any other id the base WeituoLoginClient2.
     */
    public void loginWeiTuo(WeituoCallback refreshCallback, BindRequest loginRequest, int requsetId, AccountGroup currentAccountGroup) {
        Logger.debug("wt_login_", "WeituoLoginManager loginWeiTuo");
        synchronized (this.loginTasks) {
            WeituoLoginClient2 loginClient = "8888".equals(loginRequest.branchId) ? new WeituoLoginController() : requsetId == 3 ? new FingerprintLoginTask() : new WeituoLoginClient2();
            this.loginTasks.add(loginClient);
            loginClient.startLogin(loginRequest, requsetId, currentAccountGroup);
            this.loginCallback = refreshCallback;
        }
    }

    /**
     * After this, a later onLoginSuccess or onLoginFailed finds no callback to call.
     */
    public synchronized void reset() {
        cancelAllTasks();
        this.loginCallback = null;
    }

    /**
     * Does nothing when loginRequest is null. Listeners must see the previous lastAccountKey, so
     * they are told before it is overwritten below. Other tasks are cancelled before the callback
     * runs, and the callback is cleared, so a later success or failure finds no callback. The
     * callback runs last: on the main thread it opens the trade frame at once, which asks for the
     * saved account, and leaving the login page resets this manager.
     */
    public synchronized void onLoginSuccess(ResponseData resultResponsds, String gdzhs, String zjzh, String yybName, BindRequest loginRequest, int requestid, AccountGroup currentAccountGroup) {
        if (loginRequest != null) {
            markProtocolRead(loginRequest.account);
            notifyAccountChanged(this.lastAccountKey, loginRequest.account);
            cancelAllTasks();
            WeituoCallback callback = this.loginCallback;
            this.loginCallback = null;
            this.lastAccountKey = loginRequest.account;
            saveAccount(gdzhs, zjzh, yybName, loginRequest, currentAccountGroup);
            // The bank component of the account before is dropped; the bank refresh that loads this
            // account's is skipped whenever GoldContractUtils.isAccountType("8888") holds.
            BankTradeManager.getInstance().getTradeComponent().clearCurrentComponent();
            if (!GoldContractUtils.isAccountType("8888")) {
                BankTradeManager.getInstance().refresh();
            }
            RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
            if (runtimeDataManager != null) {
                runtimeDataManager.setLocked(true);
            }
            // Runtime data is locked and the key exchange is requested before the callback runs.
            ExchangeDesKeyManager.getInstance().requestExchange();
            if (callback != null) {
                // onCallback runs before onAccountResult; ReLoginManager's own listener acts only
                // on the second.
                callback.onCallback(resultResponsds, loginRequest);
                callback.onAccountResult(gdzhs, zjzh, yybName, loginRequest);
            }
        }
    }

    /**
     * Stores true under "<app user id>_<account>_status", for example "u1_123_status", and writes
     * only when the flag is not yet set.
     */
    private void markProtocolRead(String userId) {
        String readProtocol = MiddlewareProxy.getUserId() + "_" + userId + "_status";
        if (!PreferenceStore.getBoolean("sp_name_read_protocol_status", readProtocol, false)) {
            PreferenceStore.putBoolean("sp_name_read_protocol_status", readProtocol, true);
        }
    }

    /**
     * Only the last remaining task reports. While more than one task is listed, the failing one is
     * simply removed, so with two tasks the first failure removes its task and the second reports.
     * When it reports, onAccountFailed comes before onCallback and the callback is cleared.
     * Request id 2 then posts message 3 and retries, id 1 posts message 7, and other ids post
     * nothing.
     */
    public synchronized void onLoginFailed(WeituoLoginClient2 client, ResponseData resultResponsds, String gdzhs, String zjzh, String yybName, BindRequest loginRequest, int requestid) {
        notifyLoginStart();
        if (this.loginTasks == null || this.loginTasks.size() <= 1) {
            cancelAllTasks();
            if (this.loginCallback != null) {
                this.loginCallback.onAccountFailed(gdzhs, zjzh, yybName, loginRequest);
                this.loginCallback.onCallback(resultResponsds, loginRequest);
            }
            this.loginCallback = null;
            if (requestid == 2) {
                ReLoginManager.getInstance().handler.sendEmptyMessage(3);
                // The retry runs with isShowDialog false, so its success will not restart the
                // current controller.
                ReLoginManager.getInstance().tryReLogin(false, false);
            } else if (requestid == 1) {
                ReLoginManager.getInstance().handler.sendEmptyMessage(7);
            }
        } else {
            removeTask(client);
        }
    }

    /**
     * Looks up the group with gdzhs and zjzh in the wtId and qsId positions findYyb takes
     * elsewhere, falling back to currentAccountGroup; nothing is saved when neither exists. A
     * stored account matching number, type and branch id is updated in place, otherwise a new one
     * is made. It is stamped with the group's fields as AccountGroup.addAccount does, given a
     * fresh login time, added to the account manager and registered with the host.
     */
    protected void saveAccount(String gdzhs, String zjzh, String yybName, BindRequest loginRequest, AccountGroup currentAccountGroup) {
        AccountGroup accountGroup = WeituoAccountManager.getInstance().getSyncManager().findYyb(gdzhs, zjzh);
        if (accountGroup == null && currentAccountGroup != null) {
            accountGroup = currentAccountGroup;
        }
        if (accountGroup != null) {
            WeituoAccount weituoAccount = WeituoAccountManager.getInstance().findAccount(loginRequest.account, loginRequest.accountType, loginRequest.branchId);
            if (weituoAccount == null) {
                weituoAccount = new WeituoAccount();
            }
            if (weituoAccount == null) {
                return;
            }
            weituoAccount.setAccount(loginRequest.account);
            weituoAccount.setAccountType(loginRequest.accountType);
            weituoAccount.setTicket(loginRequest.ticket);
            weituoAccount.setBranchId(accountGroup.qsId);
            weituoAccount.setBranchName(accountGroup.wtId);
            weituoAccount.setToken(accountGroup.yybName);
            weituoAccount.setLoginName(accountGroup.sessionKey);
            weituoAccount.refreshLoginTime();
            weituoAccount.setSession(accountGroup);
            WeituoAccountManager.getInstance().addAccount(weituoAccount);
            MiddlewareProxy.registerAccountToHost(weituoAccount);
        }
    }

    /**
     * Calls listeners in list order on the caller's thread.
     */
    public void notifyAccountChanged(String oldAccount, String newAccount) {
        if (this.listeners != null) {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((LoginListener) it.next()).onAccountChanged(oldAccount, newAccount);
            }
        }
    }

    public void notifyLoginStart() {
        if (this.listeners != null) {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((LoginListener) it.next()).onLoginStart();
            }
        }
    }
}
