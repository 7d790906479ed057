/*
 * Re-logs in the latest trading account automatically and drives the main-thread UI around that.
 * reLoginFromServer and tryReLogin start a login through WeituoLoginManager2 when the latest
 * account has a ticket or a complete fingerprint binding. Each started attempt is counted, and
 * once the count passes three the session is cleared instead. Otherwise they post message 9, which
 * opens page 11602 with the server response. The main-looper handler turns message codes into
 * progress dialogs, dismissals and page jumps; WeituoLoginManager2 also posts codes 3 and 7 here
 * on failure. Results come back through loginRequestListener, which restarts the current
 * controller or falls back to the page jump.
 */
package com.calrenor.hexin.android.weituo.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.ui.page.BaseController;
import com.calrenor.hexin.android.ui.page.BaseMenuPage;
import com.calrenor.hexin.android.weituo.helper.WeituoCallback;
import com.calrenor.hexin.android.weituo.component.HXProgressDialogWithCloseBtn;
import com.calrenor.hexin.android.weituo.fingerprint.BindingWTInfo;
import com.calrenor.hexin.android.weituo.fingerprint.FingerprintBindingStore;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.Hexin;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ResponseData;

public class ReLoginManager {

    /**
     * Created lazily on first getInstance call.
     */
    private static ReLoginManager instance = null;
    /**
     * Set by doReLogin from isShowDialog; only while it is true does a successful login restart
     * the current page's controller.
     */
    private boolean b_isRedo = false;
    /**
     * Counts logins started by doReLogin. tryReLogin refuses once the count exceeds three, and
     * only resetLoginCount sets it back to zero.
     */
    private AtomicInteger loginCount = new AtomicInteger(0);
    /**
     * Default callback for logins that tryReLogin starts.
     */
    private WeituoCallback loginRequestListener = new WeituoCallback() {
        @Override
        public void onCallback(ResponseData resultResponsds, BindRequest loginRequest) {
        }

        @Override
        public void onAccountResult(String account, String yybdm, String bjtoken, BindRequest loginRequest) {
            if (ReLoginManager.this.b_isRedo) {
                ReLoginManager.this.closeDialogAfterLogin();
            }
        }

        @Override
        public void onAccountFailed(String account, String yybdm, String bjtoken, BindRequest loginRequest) {
            // On failure, while login is still enabled, falls back to the page jump with no
            // response data.
            if (ReLoginManager.this.isLogin()) {
                ReLoginManager.this.sendReFreshMessage(null);
            }
        }
    };
    private Dialog loadingDialog;
    /**
     * Runs on the main looper so that login callbacks on other threads can post dialog and page
     * work. Codes: 1 shows a cancellable dialog with the text in obj; 2 and 4 dismiss the dialog;
     * 3 and 7 show a failure text that closes itself; 6 shows a re-login prompt; 9 and 10 open
     * page 11602.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PageStatistics.ignoreArgs(new Object[]{"jiaoyi.qiehuanzhanghao"});
                    ReLoginManager.this.showLoginDialog((String) msg.obj, false, true);
                    return;
                case 2:
                    if (ReLoginManager.this.loadingDialog != null && ReLoginManager.this.loadingDialog.isShowing()) {
                        ReLoginManager.this.loadingDialog.dismiss();
                        return;
                    }
                    return;
                case 3:
                    ReLoginManager.this.showLoginDialog(MiddlewareProxy.getCurrentActivity().getString(R.string.lj_weituo_login_failed), true, false);
                    return;
                case 4:
                    // Code 4 is the one showLoginDialog schedules after 2000 ms and that the
                    // dialog's close button removes.
                    if (ReLoginManager.this.loadingDialog != null && ReLoginManager.this.loadingDialog.isShowing()) {
                        ReLoginManager.this.loadingDialog.dismiss();
                        return;
                    }
                    return;
                case 6:
                    // Codes 6 and 7 are dropped unless login is enabled when they are handled, not
                    // when they were sent.
                    if (ReLoginManager.this.isLogin()) {
                        ReLoginManager.this.showLoginDialog(MiddlewareProxy.getCurrentActivity().getString(R.string.lj_weituo_relogin), false, false);
                        return;
                    }
                    return;
                case 7:
                    if (ReLoginManager.this.isLogin()) {
                        ReLoginManager.this.showLoginDialog(MiddlewareProxy.getCurrentActivity().getString(R.string.lj_weituo_relogin_failed), true, false);
                        return;
                    }
                    return;
                case 9:
                    // obj may be null, as loginRequestListener sends it; the page then opens
                    // without a payload.
                    ResponseData resultResponsds = null;
                    if (msg.obj != null) {
                        resultResponsds = (ResponseData) msg.obj;
                    }
                    PageRequest edp = new PageRequest(1, 11602);
                    edp.setAutoRefresh(false);
                    if (resultResponsds != null) {
                        edp.setPayload(new ResultRequest(0, resultResponsds));
                    }
                    MiddlewareProxy.executorAction(edp);
                    return;
                case 10:
                    // Code 10 opens the page only when a latest account exists.
                    if (WeituoAccountManager.getInstance().getLatestAccount() != null) {
                        MiddlewareProxy.executorAction(new PageRequest(1, 11602));
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    private ReLoginManager() {
    }

    public static ReLoginManager getInstance() {
        if (instance == null) {
            instance = new ReLoginManager();
        }
        return instance;
    }

    /**
     * Pending lists are cleared first. With no latest account, or one that has neither a ticket
     * nor a binding with both bindId and bindToken, it goes straight to the page jump with data.
     * Otherwise it calls tryReLogin in dialog mode, and a false return, from an exceeded count or
     * an empty branch param, also leads to the page jump; the empty-param case additionally posts
     * message 6.
     */
    public void reLoginFromServer(ResponseData data) {
        Logger.log("login", "reLoginFromServer");
        if (MiddlewareProxy.getmRuntimeDataManager() != null) {
            MiddlewareProxy.getmRuntimeDataManager().clearPendingLists();
        }
        WeituoAccount account = WeituoAccountManager.getInstance().getLatestAccount();
        Logger.log("login", "reLoginFromServer lastLoginAccount:" + (account == null));
        BindingWTInfo bindingWTInfo = FingerprintBindingStore.getInstance().findBinding(account);
        if (account == null || (TextUtils.isEmpty(account.getTicket()) && (bindingWTInfo == null || TextUtils.isEmpty(bindingWTInfo.bindId) || TextUtils.isEmpty(bindingWTInfo.bindToken)))) {
            sendReFreshMessage(data);
        } else if (!tryReLogin(true, true)) {
            sendReFreshMessage(data);
        }
    }

    /**
     * Returns null rather than an empty list for null or empty input. Accounts without a number
     * are left out, so the result can be shorter than the input.
     */
    public List<SwitchAccountDialog.SwitchAccountItem> convertAccounts(List<WeituoAccount> accounts) {
        if (accounts == null || accounts.size() == 0) {
            return null;
        }
        List<SwitchAccountDialog.SwitchAccountItem> switchAccountList = new ArrayList();
        for (int i = 0; i < accounts.size(); i++) {
            SwitchAccountDialog.SwitchAccountItem account = findAccountItem(accounts.get(i));
            if (account != null) {
                switchAccountList.add(account);
            }
        }
        return switchAccountList;
    }

    /**
     * The item names differ from the account getters: brokerId takes getBranchId, brokerName
     * getToken, and branchId getBranchName.
     */
    public SwitchAccountDialog.SwitchAccountItem findAccountItem(WeituoAccount weituoAccount) {
        if (weituoAccount == null || TextUtils.isEmpty(weituoAccount.getAccount())) {
            return null;
        }
        SwitchAccountDialog.SwitchAccountItem switchAccountItem = new SwitchAccountDialog.SwitchAccountItem();
        switchAccountItem.brokerId = weituoAccount.getBranchId();
        switchAccountItem.brokerName = weituoAccount.getToken();
        switchAccountItem.accountType = weituoAccount.getAccountType();
        switchAccountItem.accountNo = weituoAccount.getAccount();
        switchAccountItem.branchId = weituoAccount.getBranchName();
        switchAccountItem.lastLoginTime = weituoAccount.getLoginTime();
        return switchAccountItem;
    }

    /**
     * Matches with matchesLogin on accountNo, accountType and brokerId; the first match wins.
     * Returns null when nothing matches or there are no visible accounts.
     */
    public WeituoAccount findAccount(SwitchAccountDialog.SwitchAccountItem item) {
        List<WeituoAccount> accounts = WeituoAccountManager.getInstance().getVisibleAccounts();
        if (accounts != null && accounts.size() > 0) {
            for (WeituoAccount account : accounts) {
                if (account.matchesLogin(item.accountNo, item.accountType, item.brokerId)) {
                    return account;
                }
            }
        }
        return null;
    }

    /**
     * Posts code 9. The handler casts obj to ResponseData, so data may be null.
     */
    public void sendReFreshMessage(ResponseData data) {
        Message msg = this.handler.obtainMessage();
        msg.obj = data;
        msg.what = 9;
        this.handler.sendMessage(msg);
    }

    /**
     * Shows nothing unless a UI manager exists and the Hexin activity state is 6. A dialog that is
     * still showing is dismissed first, because loadingDialog holds only one. With isShowOk,
     * message 4 dismisses the dialog after 2000 ms. The close button removes that message,
     * dismisses the dialog and resets WeituoLoginManager2, which cancels every running login task
     * and drops its callback.
     */
    private void showLoginDialog(String msg, boolean isShowOk, boolean isAllowCancel) {
        if (MiddlewareProxy.getUiManager() != null) {
            Hexin hexinHandle = MiddlewareProxy.getHexin();
            if (hexinHandle != null && hexinHandle.getActivityState() == 6) {
                if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                    this.loadingDialog.dismiss();
                }
                final HXProgressDialogWithCloseBtn dialogView = (HXProgressDialogWithCloseBtn) LayoutInflater.from(MiddlewareProxy.getCurrentActivity()).inflate(R.layout.lj_dialog_view_with_close, null);
                dialogView.setDialogContent(msg, isAllowCancel);
                this.loadingDialog = HXProgressDialogWithCloseBtn.createDialog(dialogView);
                this.loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialogView.hideDialogView();
                    }
                });
                this.loadingDialog.show();
                dialogView.showWaitingView(new HXProgressDialogWithCloseBtn.CloseListener() {
                    @Override
                    public void onClose() {
                        PageStatistics.ignoreArgs(new Object[]{"jiaoyi.qiehuanzhanghao.quxiao"});
                        ReLoginManager.this.loadingDialog.dismiss();
                        ReLoginManager.this.handler.removeMessages(4);
                        WeituoLoginManager2.getInstance().reset();
                    }
                });
                if (isShowOk) {
                    this.handler.sendEmptyMessageDelayed(4, 2000);
                }
            }
        }
    }

    // After more than three attempts the session is cleared and no further re-login is tried.
    public boolean tryReLogin(boolean sendMsgWhenFail, boolean isShowDialog) {
        // The count is read twice. At 4 the session is cleared and false is returned without
        // calling doReLogin; at 3 doReLogin still runs and may raise the count to 4.
        if (getLoginCount() > 3) {
            WeituoAccountManager.getInstance().clearSession();
        }
        return getLoginCount() <= 3 && doReLogin(sendMsgWhenFail, isShowDialog, this.loginRequestListener, -1);
    }

    /**
     * Returns true once a branch param is built for the latest account's session. It then starts a
     * ticket login with request id 1 or, when there is no ticket, a fingerprint login with id 3,
     * counting one attempt. Returns false when there is no account, no credential or an empty
     * branch param; only the last case posts message 6, and only when sendMsgWhenFail is set.
     */
    public boolean doReLogin(boolean sendMsgWhenFail, boolean isShowDialog, WeituoCallback loginListener, int loginWay) {
        // Set before any check, so even an attempt that returns false changes how
        // loginRequestListener reacts to later results.
        this.b_isRedo = isShowDialog;
        WeituoAccount account = WeituoAccountManager.getInstance().getLatestAccount();
        if (account != null) {
            BindingWTInfo bindingWTInfo = FingerprintBindingStore.getInstance().findBinding(account);
            if (!TextUtils.isEmpty(account.getTicket()) || (bindingWTInfo != null && !TextUtils.isEmpty(bindingWTInfo.bindId) && !TextUtils.isEmpty(bindingWTInfo.bindToken))) {
                String accountFlag = BindRequest.buildBranchParam(account.getSession());
                if (!TextUtils.isEmpty(accountFlag)) {
                    // The account's own type is used here, and the ticket is passed even when it
                    // is empty; bindId and bindToken are filled in below for the fingerprint path.
                    BindRequest bindReq = new BindRequest(account.getAccount(), account.getTicket(), null, "0", account.getAccountType(), null, accountFlag, "1");
                    if (!TextUtils.isEmpty(account.getTicket())) {
                        this.loginCount.incrementAndGet();
                        WeituoLoginManager2.getInstance().loginWeiTuo(loginListener, bindReq, 1, account.getSession());
                    } else if (bindingWTInfo != null) {
                        this.loginCount.incrementAndGet();
                        bindReq.bindId = bindingWTInfo.bindId;
                        bindReq.bindToken = bindingWTInfo.bindToken;
                        WeituoLoginManager2.getInstance().loginWeiTuo(loginListener, bindReq, 3, account.getSession());
                    }
                    return true;
                } else if (sendMsgWhenFail) {
                    this.handler.sendEmptyMessage(6);
                }
            }
        }
        return false;
    }

    public void resetLoginCount() {
        this.loginCount.set(0);
    }

    public int getLoginCount() {
        return this.loginCount.get();
    }

    /**
     * Starts a login for a chosen account, with request id 2 for a ticket or 3 for a binding. A
     * failure under id 2 makes WeituoLoginManager2 post message 3 and call tryReLogin. Without a
     * session, the group is looked up by the account's branch name and branch id, which hold wtId
     * and qsId. Unlike doReLogin, the count is untouched, the account type is fixed to "1", and an
     * empty branch param starts nothing.
     */
    public void loginWithAccount(WeituoAccount weituoAccount, WeituoCallback loginCallback) {
        if (weituoAccount != null) {
            AccountGroup session = weituoAccount.getSession();
            if (session == null) {
                session = WeituoAccountManager.getInstance().getSyncManager().findYyb(weituoAccount.getBranchName(), weituoAccount.getBranchId());
            }
            String accountFlag = BindRequest.buildBranchParam(session);
            BindingWTInfo bindingWTInfo = FingerprintBindingStore.getInstance().findBinding(weituoAccount);
            if (!TextUtils.isEmpty(accountFlag)) {
                BindRequest bindReq = new BindRequest(weituoAccount.getAccount(), weituoAccount.getTicket(), "", "0", "1", "", accountFlag, "1");
                if (!TextUtils.isEmpty(weituoAccount.getTicket())) {
                    WeituoLoginManager2.getInstance().loginWeiTuo(loginCallback, bindReq, 2, session);
                } else if (bindingWTInfo != null) {
                    bindReq.bindId = bindingWTInfo.bindId;
                    bindReq.bindToken = bindingWTInfo.bindToken;
                    WeituoLoginManager2.getInstance().loginWeiTuo(loginCallback, bindReq, 3, session);
                }
            }
        }
    }

    /**
     * Does nothing unless login is enabled. Otherwise it posts pause then start to the UI handler,
     * so the current controller reloads on the UI thread after a re-login.
     */
    private void closeDialogAfterLogin() {
        if (isLogin()) {
            BaseMenuPage uiManager = MiddlewareProxy.getUiManager();
            if (uiManager != null) {
                final BaseController controller = uiManager.getPresenter();
                if (uiManager.getUiHandler() != null && controller != null) {
                    uiManager.getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            controller.pause();
                            controller.start();
                        }
                    });
                }
            }
        }
    }

    private boolean isLogin() {
        return WeituoAccountManager.getInstance().isLoginEnabled();
    }
}
