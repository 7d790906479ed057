/*
 * Drives a trade login through the AllaLia SDK. Depending on the status in the reply, it either
 * finishes the login at once or first checks the opening time and opens a real account before
 * finishing. login makes sure the SDK is initialised; loginWeituoReal2 stores the account, client
 * and login type in inherited fields and sends the request; receive then routes the text reply, a
 * table reply or anything else. Login data is kept in the runtime data manager as a
 * LoginAccountInfo that saveLoginInfo replaces on each text reply, while bank names fill the
 * static AllaLiaTradeUtil.BANK_LIST, which every handler shares. Success from any path is passed
 * on as a synthesized 3135 frame that carries the reply's frame, instance and page ids.
 */
package com.calrenor.hexin.android.weituo.account;

import android.app.Dialog;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.com.allalia.netlib.app.AllaLia;
import cn.com.allalia.netlib.entity.client.rsp.CheckOpenTimeEntity;
import cn.com.allalia.netlib.entity.client.rsp.PreOpen2realOpenEntity;
import cn.com.allalia.netlib.exception.ServerException;
import cn.com.allalia.netlib.function.ClientRequestManager;
import cn.com.allalia.netlib.function.observer.HttpObserver;
import cn.com.allalia.netlib.function.observer.InitCallback;
import cn.com.allalia.netlib.function.observer.PreOpenObserver;

import com.calrenor.hexin.android.view.ToastHelper;
import com.calrenor.hexin.android.weituo.component.DialogFactory;
import com.calrenor.hexin.android.weituo.fingerprint.BindingWTInfo;
import com.calrenor.hexin.android.weituo.fingerprint.FingerprintManager;
import com.calrenor.hexin.exception.QueueFullException;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.MiddlewareTasks;
import com.calrenor.hexin.middleware.TcpInstanceRegistry;
import com.calrenor.hexin.middleware.goldvhttp.processor.TextDataProcessor;
import com.calrenor.hexin.middleware.goldvhttp.util.AllaLiaTradeUtil;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import unnamed.BaseStruct;
import unnamed.TextStruct;

/**
 * Logs in through the AllaLia SDK with request 22300 and loads the shared bank list with request
 * 22390. Both replies come back to receive().
 */
public class AllaLiaLoginHandler extends BaseAccountHandler {

    /** 指纹登录 */
    private static final int LOGIN_TYPE_FINGERPRINT = 3;

    @Override
    public void receive(BaseStruct bs) {
        onResponseReceived();
        resetState();
        if (bs instanceof TextStruct) {
            TextStruct ts = (TextStruct) bs;
            // saveLoginInfo must run before applyLoginResult. It installs a fresh LoginAccountInfo
            // with status 0, and applyLoginResult then writes the reply's status into that object;
            // in the other order the status would land on the old object and be lost.
            saveLoginInfo(ts);
            applyLoginResult(ts);
            LoginAccountInfo mLoginAccountInfo = MiddlewareProxy.getmRuntimeDataManager().getLoginAccountInfo();
            if (mLoginAccountInfo == null) {
                return;
            }
            // Status 1 finishes the login at once and status 2 defers to the open-time check. Any
            // other status, including 0 when 35016 was missing or not an integer, ends here with
            // no success or failure call.
            if (mLoginAccountInfo.status == 1) {
                handleLoginSuccess(createRequestFrame(bs));
            } else if (mLoginAccountInfo.status == 2) {
                checkOpenTime(bs);
            }
        } else if (bs instanceof StuffTableStruct) {
            // A table reply is the bank list; once it is loaded this handler unregisters itself
            // from TcpInstanceRegistry.
            loadBankList((StuffTableStruct) bs);
            TcpInstanceRegistry.removeInstance(this);
        } else {
            // Anything that is neither a text nor a table reply counts as failure, and the stored
            // login info is cleared so later reads see null.
            handleLoginFailed(bs);
            MiddlewareProxy.getmRuntimeDataManager().setLoginAccountInfo((LoginAccountInfo) null);
        }
    }

    /**
     * The SDK answers asynchronously. A yes_no of "1" opens the real account, and "0" with a
     * non-empty description shows the opening-time notice. Any other answer, or a null entity,
     * does nothing further.
     */
    private void checkOpenTime(final BaseStruct bs) {
        ClientRequestManager.getInstance().reqCheckOpenTime(new HttpObserver() {
            @Override
            public void loadSucceeded(Object result) {
                handleCheckOpenTime((CheckOpenTimeEntity) result);
            }

            public void handleCheckOpenTime(CheckOpenTimeEntity checkOpenTimeEntity) {
                if (checkOpenTimeEntity == null) {
                    return;
                }
                String yes_or_no = checkOpenTimeEntity.yes_no;
                String time_desc = checkOpenTimeEntity.time_desc;
                if ("1".equals(yes_or_no)) {
                    AllaLiaLoginHandler.this.openRealAccount(bs);
                } else if ("0".equals(yes_or_no) && !TextUtils.isEmpty(time_desc)) {
                    AllaLiaLoginHandler.this.showOpenAcctTips(time_desc, bs);
                }
            }
        });
    }

    private void openRealAccount(final BaseStruct bs) {
        ClientRequestManager.getInstance().reqPreOpen2realOpen(new PreOpenObserver() {
            @Override
            public void loadSucceeded(Object result) {
                handlePreOpen((PreOpen2realOpenEntity) result);
            }

            public void handlePreOpen(PreOpen2realOpenEntity preOpen2realOpenEntity) {

                // Only an integer is_td_open equal to 1 continues; a null entity, a non-integer or
                // any other number stops without reporting anything.
                if (preOpen2realOpenEntity != null && HexinUtils.isInteger(preOpen2realOpenEntity.is_td_open)) {
                    String isTdOpen = preOpen2realOpenEntity.is_td_open;
                    // 1为开户成功
                    if (Integer.parseInt(isTdOpen) == 1) {
                        // 获取开户返回的资金账号
                        if (!TextUtils.isEmpty(preOpen2realOpenEntity.acct_no)) {
                            // tradeAccount was stored by loginWeituoReal2; a non-empty account
                            // number returned by the opening replaces the one given at login.
                            if (null != tradeAccount) {
                                tradeAccount.accountNo = preOpen2realOpenEntity.acct_no;
                            }
                        }
                        LoginAccountInfo mLoginAccountInfo = MiddlewareProxy.getmRuntimeDataManager().getLoginAccountInfo();
                        if (mLoginAccountInfo == null) {
                            return;
                        }
                        // 判断是否二级账户
                        if (HexinUtils.isInteger(preOpen2realOpenEntity.has_bank_sub_acct)) {
                            // Reached only for an integer value: "1" sets the sub-account flag and
                            // any other integer, such as "0", clears it. A non-integer keeps the
                            // flag taken from the login reply.
                            if ("1".equals(preOpen2realOpenEntity.has_bank_sub_acct)) {
                                mLoginAccountInfo.setBankSubAcct(true);
                            } else {
                                mLoginAccountInfo.setBankSubAcct(false);
                            }
                        }

                        // Uses the same synthesized 3135 frame as the status-1 path, so both paths
                        // end in the same success handling.
                        AllaLiaLoginHandler.this.handleLoginSuccess(AllaLiaLoginHandler.this.createRequestFrame(bs));
                    }
                }
            }

            @Override
            public void loadFailed(ServerException serverException) {
                if(serverException!=null && !TextUtils.isEmpty(serverException.getMessage())){
                    // Shows the server's message for 2000 ms; a failure with no message shows
                    // nothing.
                    ToastHelper.show(MiddlewareProxy.getCurrentActivity(), (serverException).getMessage(), 2000);
                }
            }

        });
    }

    /**
     * An empty notice returns before any dialog is built. Otherwise the body is the localized tip
     * text with the notice appended, and the ok button only dismisses the dialog.
     */
    public void showOpenAcctTips(String noticeStr, BaseStruct bs) {
        if (TextUtils.isEmpty(noticeStr)) {
            return;
        }
        Dialog openAcctDlg = (Dialog) DialogFactory.createPromptDialog(MiddlewareProxy.getCurrentActivity(), MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_revise_notice),
                MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_td_open_acct_tips) + noticeStr, MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_i_know));
        Button mOkButton = (Button) openAcctDlg.findViewById(R.id.ok_btn);
        mOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (openAcctDlg != null) {
                    openAcctDlg.dismiss();
                }
            }
        });
        openAcctDlg.show();
    }

    /**
     * 获取金账户返回的账户状态和资金账户
     *
     * @param bs
     */
    private void applyLoginResult(TextStruct bs) {
        if (bs == null) {
            return;
        }

        String mStatusCtrl = bs.getCtrlValue(35016);
        LoginAccountInfo mLoginAccountInfo = MiddlewareProxy.getmRuntimeDataManager().getLoginAccountInfo();
        // The status is parsed only when 35016 is an integer and login info exists; otherwise the
        // object keeps the status 0 it was built with.
        if (HexinUtils.isInteger(mStatusCtrl)) {
            if (mLoginAccountInfo != null) {
                mLoginAccountInfo.setStatus(Integer.parseInt(mStatusCtrl));
            }

        }

        // 金账户中的内容是资金账户。
        String account = bs.getCtrlValue(35017);
        // Only a numerical 35017 value overwrites tradeAccount's number; anything else leaves the
        // number that was used for the request.
        if (HexinUtils.isNumerical(account)) {
            if (null != tradeAccount) {
                tradeAccount.accountNo = account;
            }
        }
    }

    private void loadBankList(StuffTableStruct stuffTableStruct) {
        if (stuffTableStruct == null) {
            return;
        }
        String[] banks = stuffTableStruct.getData(2281); // 银行名称
        String[] bankCodes = stuffTableStruct.getData(35002); // 银行代码

        // Both arrays must be present. The old map is emptied first, so the list is replaced
        // rather than merged, and position i pairs bankCodes[i] as key with banks[i] as value.
        // Example: banks ["A","B"] with codes ["01","02"] gives "01"→"A" and "02"→"B".
        if (bankCodes != null && banks != null) {
            if (!AllaLiaTradeUtil.BANK_LIST.isEmpty()) {
                AllaLiaTradeUtil.BANK_LIST.clear();
            }
            for (int i = 0; i < banks.length; i++) {
                AllaLiaTradeUtil.BANK_LIST.put(bankCodes[i], banks[i]);
            }
        }

    }

    /**
     * One login's account data as read from a text reply; its status decides receive's routing.
     */
    public static class LoginAccountInfo {
        private String accountNo; // 账户编号
        private String accountName; // 账户姓名
        private String bankNo; // 银行编号
        private int priority = 0;
        private boolean hasBankSubAcct = false; // 是否存在二级账户
        private int status = 0; //状态
        private String alias;   // 账户别名

        public LoginAccountInfo(String accountNo, String accountName, String bankNo, boolean hasBankSubAcct) {
            this.accountNo = accountNo;
            this.accountName = accountName;
            this.bankNo = bankNo;
            this.hasBankSubAcct = hasBankSubAcct;
        }


        /**
         * A null or empty alias gives accountName, which may itself be null.
         */
        public String getDisplayAccount() {
            if (!TextUtils.isEmpty(alias)) {
                return alias;
            }
            return accountName;
        }

        /**
         * True when priority is above 0 or a bank sub-account exists; when both are false it
         * returns false.
         */
        public boolean needsSecondAuth() {
            if (priority > 0) {
                return true;
            }
            if (hasBankSubAcct) {
                return true;
            }
            return false;
        }

        public void setBankSubAcct(boolean hasBankSubAcct) {
            this.hasBankSubAcct = hasBankSubAcct;
        }

        public void setStatus(int mStatus){
            this.status=mStatus;
        }
    }

    /**
     * Uses a fresh handler instance, so the bank-list reply returns to that instance, which
     * unregisters itself once the table arrives.
     */
    public static void start() {
        AllaLiaLoginHandler loginHandler = new AllaLiaLoginHandler();
        loginHandler.requestBankList();
    }

    public void requestBankList() { // 获取银行列表
        // Skipped while BANK_LIST holds entries, so the list is fetched only when the map is
        // empty.
        if (AllaLiaTradeUtil.BANK_LIST.size() == 0) {
            MiddlewareProxy.request(11601, 22390, getRequestNo(), "ctrlcount=2\r\n" + "ctrlid_0=35009\r\n" + "ctrlvalue_0=true\r\n" + "ctrlid_1=35004\r\n" + "ctrlvalue_1=8888");
        }
    }

    /**
     * Returns -1 when the registry queue is full; requestBankList and loginWeituoReal2 pass the
     * value on without checking it.
     */
    protected int getRequestNo() {
        int mRequestno = -1;
        try {
            mRequestno = TcpInstanceRegistry.getOrAssignInstanceId(this);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
        return mRequestno;
    }

    private void saveLoginInfo(TextStruct bs) {
        if (bs == null) {
            return;
        }
        // 判断是否存在二级账户
        String hasSubAcctStr = bs.getCtrlValue(35003);
        //资金账户
        String mAccount = bs.getCtrlValue(35001);
        //帐号名称
        String accountName = bs.getCtrlValue(35002);
        //银行代码
        String bankNo = bs.getCtrlValue(35015);

        boolean hasSubAcct = "1".equals(hasSubAcctStr);

        LoginAccountInfo info =
                new LoginAccountInfo(mAccount, accountName, bankNo, hasSubAcct);
        MiddlewareProxy.getmRuntimeDataManager().setLoginAccountInfo(info);
    }

    private BaseStruct createRequestFrame(BaseStruct bs) {
        if (bs instanceof TextStruct) {
            // Only text replies are converted, and any other struct gives null. The new struct has
            // id 3135 and null fields, and takes its frame, instance and page ids from the reply.
            BaseStruct ts = TextDataProcessor.stuffTextData(null, null, 3135);
            ts.setFrameId(bs.getFrameId());
            ts.setInstanceId(bs.getInstanceId());
            ts.setPageId(bs.getPageId());
            return ts;
        }

        return null;
    }

    @Override
    public void request() {
        super.request();
    }

    @Override
    public void login(final TradeAccount account, final int loginType, final AccountItem client) {
        AllaLia goldInstance = AllaLia.getInstance();
        // If init already succeeded the login starts at once; otherwise retryInit runs first, and
        // the login starts only from initSucceeded.
        if (goldInstance.getIsInitSucceed()) {
            startLogin(account, loginType, client);
        } else {
            goldInstance.retryInit(new InitCallback() {

                @Override
                public void initSucceeded() {
                    // After a late init, the bank list is also requested through a separate
                    // handler before the login starts.
                    AllaLiaLoginHandler.start();
                    startLogin(account, loginType, client);
                }

                @Override
                public void initFailed(ServerException cause) {
                    // Both init failure paths show the same init-failed toast, posted through
                    // MiddlewareTasks rather than shown directly from the callback.
                    MiddlewareTasks.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.show(MiddlewareProxy.getCurrentActivity(), MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_allalia_sdk_init_failed), 2000,
                                    4);
                        }
                    });
                }

                @Override
                public void initError(Throwable throwable) {
                    MiddlewareTasks.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.show(MiddlewareProxy.getCurrentActivity(), MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_allalia_sdk_init_failed), 2000,
                                    4);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void startLogin(TradeAccount account, int loginType, AccountItem client) {
        boolean mulSupport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (mulSupport) {
            this.loginWeituoReal2(account, loginType, client);
        } else {
            this.loginWeituoReal2(account, loginType, client);
        }
    }

    @Override
    protected void loginWeituoReal2(TradeAccount account, int loginType, AccountItem client) {
        Logger.d("wt_login_", "loginWeituoReal()");

        // These fields are set before buildLoginParams because it reads loginType; receive later
        // reads tradeAccount to update the account number.
        this.loginType = loginType;
        tradeAccount = account;
        accountItem = client;
        String payload = buildLoginParams(account);//类中公用的类变量请求参数
        MiddlewareProxy.request(11601, 22300, getRequestNo(), payload); //下发请求。
        onRequestSent();
    }

    /**
     * A null account gives a null payload, which loginWeituoReal2 still passes to
     * MiddlewareProxy.request.
     */
    private String buildLoginParams(TradeAccount account) {
        if (account == null) {
            return null;
        }

        String password = account.password;
        // Login type 3 uses the password decrypted from secureToken instead of the stored
        // password.
        if (loginType == LOGIN_TYPE_FINGERPRINT) {
            password = BindingWTInfo.decryptPassword(account.secureToken);
        }

        String rsp = "ctrlcount=4\r\n"
                + "ctrlid_0=34561\r\n"
                + "ctrlvalue_0=%1$s\r\n"
                + "ctrlid_1=34562\r\n"
                + "ctrlvalue_1=%2$s\r\n"
                + "ctrlid_2=35000\r\n"
                + "ctrlvalue_2=%3$s\r\n"
                + "ctrlid_3=35004\r\n"
                + "ctrlvalue_3=%4$s";

        // The four values fill %1$s to %4$s in order: account number, password, an empty string
        // and "8888". Example: account "1001" produces the line "ctrlvalue_0=1001".
        String result = String.format(rsp, account.accountNo, password, "", "8888");
        return result;
    }

    @Override
    protected void handleLoginFailed(BaseStruct bs) {
        // In fingerprint login, every failure, whatever the reply, is replaced by a 3054 notice
        // carrying the localized password-changed text. FingerprintManager is flagged before the
        // base handler sees the notice.
        if (loginType == LOGIN_TYPE_FINGERPRINT) {
            String msgRemark = MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_finger_pwd_change);
            bs = TextDataProcessor.stuffTextData("", msgRemark, 3054);
            FingerprintManager.getInstance().setPasswordChanged(true);
        }
        super.handleLoginFailed(bs);
    }

   @Override
    protected boolean handleLoginSuccess(BaseStruct bs) {
        return super.handleLoginSuccess(bs);
    }

}
