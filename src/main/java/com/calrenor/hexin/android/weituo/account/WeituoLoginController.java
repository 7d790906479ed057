/*
 * Runs a trading login over the middleware. startLogin makes sure the AllaLia SDK is initialised,
 * dispatchLogin sends the login request under an InstanceRegistry id and starts a timeout, and
 * receive handles the reply. A login reply stores a fresh LoginInfo in the runtime data manager
 * and takes a step from the reply. Step 1 completes the login at once. Step 2 first checks the
 * account-opening time and queries the real custody account over HTTP before completing. The same
 * class also requests the bank list and fills AllaLiaTradeUtil.BANK_LIST from the reply.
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

import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.weituo.component.DialogFactory;
import com.calrenor.hexin.android.weituo.fingerprint.BindingWTInfo;
import com.calrenor.hexin.android.weituo.fingerprint.FingerprintBindingStore;
import com.calrenor.hexin.exception.QueueFullException;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.ThreadPoster;
import com.calrenor.hexin.middleware.goldvhttp.processor.TextDataProcessor;
import com.calrenor.hexin.middleware.goldvhttp.util.AllaLiaTradeUtil;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import unnamed.ParsedResponse;
import unnamed.ResponseData;

public class WeituoLoginController extends WeituoLoginClient2 {

    /**
     * 登录返回
     *
     * @param resposeData
     */
    @Override
    public void receive(ResponseData resposeData) {
        // Any reply, whether it succeeds or not, stops the timeout and login timers first.
        cancelTimeoutTask();
        stopLoginTimer();
        ResponseData loginResponse;

        if (resposeData instanceof ParsedResponse) {
            ParsedResponse data = (ParsedResponse) resposeData;//ParsedResponse 是登录返回
            // saveLoginInfo must run before applyLoginExtras. It replaces the LoginInfo that
            // applyLoginExtras then writes the step into, and the step checked below is read from
            // that same object.
            saveLoginInfo(data);
            //从登录接口同时获取当前用户是否是开户用户以及真实账号
            applyLoginExtras(data);
            LoginInfo loginInfo = MiddlewareProxy.getmRuntimeDataManager().getLoginInfo();
            if (loginInfo == null) return;

            // A step other than 1 or 2 leaves the login neither completed nor failed here.
            // Example: the default 0, which remains when field 35016 is not an integer.
            if(loginInfo.step == 1){
                loginResponse = createResponse(resposeData);
                onLoginSuccess(loginResponse);
            }else if(loginInfo.step == 2){
                //查询开户时间
                checkOpenTime(resposeData);
            }

        } else if (resposeData instanceof StuffTableStruct) {
            // A StuffTableStruct is the bank-list reply to reportLoginPage; after the list is
            // filled, this instance is removed from InstanceRegistry.
            updateBankList((StuffTableStruct) resposeData);
            InstanceRegistry.removeInstance(this);
        } else {
            // Any reply that is neither a login result nor a bank list counts as a failed login.
            onLoginFailed(resposeData);
            //登录失败， 清除登录控制参数
            MiddlewareProxy.getmRuntimeDataManager().setLoginInfo(null);
        }
    }

    /**
     * 检查开户时间
     */
    private void checkOpenTime(final ResponseData resData){
        // yes_no "1" goes on to openRealAccount. "0" shows the time description in a dialog and
        // does not complete the login. Any other value, or a null entity, does nothing.
        ClientRequestManager.getInstance().reqCheckOpenTime(new HttpObserver(){
            @Override
            public void loadSucceeded(Object obj) {
                handleCheckOpenTime((CheckOpenTimeEntity) obj);
            }

            public void handleCheckOpenTime(CheckOpenTimeEntity timeEntity){
                if(timeEntity == null) return;
                if("1".equals(timeEntity.yes_no)){
                    openRealAccount(resData);
                }else if("0".equals(timeEntity.yes_no)){
                    //提示不在开户时时间
                    if(!TextUtils.isEmpty(timeEntity.time_desc)){
                        showOpenAccountTips(timeEntity.time_desc, resData);
                    }
                }
            }
        });
    }

    /**
     * 查询真实托管账号
     */
    private void openRealAccount(final ResponseData resposeData){
        // The login completes only when is_td_open is the integer 1; in that case a non-empty
        // acct_no replaces the account in loginParam before onLoginSuccess. has_bank_sub_acct
        // updates LoginInfo only when it is an integer: "1" sets true, and any other integer such
        // as "2" sets false. A non-integer keeps the value that saveLoginInfo stored.
        ClientRequestManager.getInstance().reqPreOpen2realOpen(new PreOpenObserver(){
            @Override
            public void loadSucceeded(Object obj) {
                handlePreOpen((PreOpen2realOpenEntity)obj);
            }

            public void handlePreOpen(PreOpen2realOpenEntity preOpen2realOpenEntity){

                if(preOpen2realOpenEntity == null) {
                    return;
                }

                String is_td_open = preOpen2realOpenEntity.is_td_open;
                if(HexinUtils.isInteger(is_td_open) && Integer.parseInt(is_td_open)==1 ){
                    //接口成功&&托管已开户

                    //替换真实托管帐号
                    if(!TextUtils.isEmpty(preOpen2realOpenEntity.acct_no) && loginParam != null){
                        loginParam.account = preOpen2realOpenEntity.acct_no;
                    }

                    LoginInfo loginInfo = MiddlewareProxy.getmRuntimeDataManager().getLoginInfo();
                    if(loginInfo == null) return;

                    //是否有银行二级帐号
                    if(HexinUtils.isInteger(preOpen2realOpenEntity.has_bank_sub_acct)){
                        if("1".equals(preOpen2realOpenEntity.has_bank_sub_acct)){
                            loginInfo.setHasBankSubAccount(true);
                        }else{
                            loginInfo.setHasBankSubAccount(false);
                        }
                    }

                    // resposeData is the original login reply passed down from receive through
                    // checkOpenTime, so the built response keeps that reply's frame, instance and
                    // page ids.
                    ResponseData loginResponse = createResponse(resposeData);
                    onLoginSuccess(loginResponse);
                }
            }

            @Override
            public void loadFailed(ServerException exception) {
                // A server error shows a toast with duration 2000 only when it carries a message;
                // the login is neither completed nor failed.
                if(exception != null && !TextUtils.isEmpty(exception.getMessage())){
                    ToastUtils.showWithDuration(MiddlewareProxy.getCurrentActivity(),exception.getMessage(), 2000);
                }
            }
        });
    }

    /***
     * 开户时间提示
     */
    public void showOpenAccountTips(String tips, final ResponseData resData){
        if(TextUtils.isEmpty(tips)) {
            return;
        }
        // The prompt text is a fixed notice string followed by the server's time description. Its
        // only button just dismisses the dialog.
        final Dialog tipsDialog=DialogFactory.createPromptDialog(MiddlewareProxy.getCurrentActivity(),
                MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_revise_notice),
                MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_td_open_acct_tips) + tips,
                MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_i_know));

        Button bn = (Button) tipsDialog.findViewById(R.id.ok_btn);
        bn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(tipsDialog != null){
                    tipsDialog.dismiss();
                }
            }});

        tipsDialog.show();
    }

    /**
     * Field 35016 becomes LoginInfo.step when it is an integer, and field 35017 replaces the
     * account in loginParam when it is numerical. Other values leave both untouched, so the step
     * stays at its default of 0.
     */
    private void applyLoginExtras(ParsedResponse parsedResponse) {
        if (parsedResponse == null) return;
        String is_td_open = parsedResponse.getValue(35016);
        //初始化RuntimeDataManager中的登录控制属性
        LoginInfo loginInfo = MiddlewareProxy.getmRuntimeDataManager().getLoginInfo();
        if (HexinUtils.isInteger(is_td_open) && loginInfo != null) {
            loginInfo.setStep(Integer.parseInt(is_td_open));
        }
        String acct_no = parsedResponse.getValue(35017);
        if (HexinUtils.isNumerical(acct_no) && loginParam != null) {
            loginParam.account = acct_no;
        }
    }


    /**
     * Replaces BANK_LIST with pairs matched by index: the keys come from field 35002 and the
     * values from field 2281. If either column is missing, the old list stays.
     */
    private void updateBankList(StuffTableStruct resposeData) {
        if (resposeData == null) return;
        String[] bankNames = resposeData.getData(2281);
        String[] bankNo = resposeData.getData(35002);
        if (bankNo != null && bankNames != null) {
            if (!AllaLiaTradeUtil.BANK_LIST.isEmpty()) {
                AllaLiaTradeUtil.BANK_LIST.clear();
            }
            for (int i = 0; i < bankNames.length; i++) {
                AllaLiaTradeUtil.BANK_LIST.put(bankNo[i], bankNames[i]);
            }
        }
    }

    /**
     * 请求银行列表
     */
    public void reportLoginPage() {
        // Not requested again while BANK_LIST has entries.
        if (AllaLiaTradeUtil.BANK_LIST.size() == 0) {
            String ctrlcount = "2"; //表示请求的个数
            // The request carries the id from getRequestType; the reply is handled in the
            // StuffTableStruct branch of receive.
            MiddlewareProxy.request(11601, 22390, getRequestType(), "ctrlcount=" + ctrlcount + "\r\nctrlid_0=" + 35009 + "\r\nctrlvalue_0=true\r\n" + "ctrlid_1=" + 35004 + "\r\nctrlvalue_1=8888");
        }
    }

    /**
     * Registers this object in InstanceRegistry and returns its id, which is passed as the
     * request's type argument. A full registry queue leaves the id at -1.
     */
    protected int getRequestType() {
        int instanceId = -1;
        try {
            instanceId = InstanceRegistry.createInstanceId(this);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
        return instanceId;
    }

    /**
     * A new controller is registered for this request alone. It removes itself from
     * InstanceRegistry once the bank-list reply arrives.
     */
    public static void startBankListRequest() {
        WeituoLoginController component = new WeituoLoginController();
        component.reportLoginPage();
    }


    /**
     * 保存当前用户登录信息
     *
     * @param resposeData
     */
    private void saveLoginInfo(ParsedResponse resposeData) {
        // Field 35003 equal to "1" sets hasBankSubAccount; any other value, including null, sets
        // false. The new LoginInfo replaces any earlier one, so step starts again at 0.
        if (resposeData == null) return;
        String showBankAccountSize = resposeData.getValue(35003);
        String bankAccount = resposeData.getValue(35001);
        String bankName = resposeData.getValue(35002);
        String bankNum = resposeData.getValue(35015);
        boolean hasBankSubAccount = "1".equals(showBankAccountSize);
        MiddlewareProxy.getmRuntimeDataManager().setLoginInfo(new LoginInfo(bankAccount, bankName, bankNum, hasBankSubAccount));
    }

    /**
     * Builds the success payload (text data with id 3135) and copies the frame, instance and page
     * ids from the reply, so it carries the same ids as the reply. A reply that is not a
     * ParsedResponse gives null.
     */
    private ResponseData createResponse(ResponseData resposeData) {
        if (resposeData instanceof ParsedResponse) {
            ResponseData loginResponse = TextDataProcessor.stuffTextData(null, null, 3135);
            loginResponse.setFrameId(resposeData.getFrameId());
            loginResponse.setInstanceId(resposeData.getInstanceId());
            loginResponse.setPageId(resposeData.getPageId());
            return loginResponse;
        }
        return null;
    }

    @Override
    public void request() {
        //此处无需要处理的逻辑
        super.request();
    }

    @Override
    public void startLogin(final BindRequest bindRequest, final int loginType, final AccountGroup loginAccount) {
        // If the SDK is not initialised yet, a retry runs first. When the retry succeeds, the bank
        // list is requested and the login goes ahead. On failure or error only a toast is shown,
        // posted through ThreadPoster.
        if(AllaLia.getInstance().getIsInitSucceed()){
            startLoginWithPermission(bindRequest, loginType, loginAccount);
        }else{
            AllaLia.getInstance().retryInit(new InitCallback(){
                @Override
                public void initSucceeded() {
                    //sdk初始化成功时，单独执行一次获取银行列表
                    WeituoLoginController.startBankListRequest();
                    startLoginWithPermission(bindRequest, loginType, loginAccount);
                }

                @Override
                public void initFailed(ServerException e) {
                    ThreadPoster.post(new Runnable(){
                        @Override
                        public void run() {
                            ToastUtils.showToast(MiddlewareProxy.getCurrentActivity(),MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_allalia_sdk_init_failed), 2000,4);
                        }
                    });
                }

                @Override
                public void initError(Throwable e) {
                    ThreadPoster.post(new Runnable(){
                        @Override
                        public void run() {
                            ToastUtils.showToast(MiddlewareProxy.getCurrentActivity(),MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_allalia_sdk_init_failed), 2000,4);
                        }
                    });
                }
            });
        }

    }

    @Override
    protected void startLoginWithPermission(final BindRequest bindRequest, final int loginType,
                                            final AccountGroup loginAccount) {
        // Both API-level branches call dispatchLogin directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            dispatchLogin(bindRequest, loginType, loginAccount);
        } else {
            dispatchLogin(bindRequest, loginType, loginAccount);
        }
    }

    @Override
    protected void dispatchLogin(BindRequest bindRequest, int loginType, AccountGroup loginAccount) {
        Logger.d("wt_login_", "loginWeituoReal()");
        // These fields are set before the request is built for two reasons. buildLoginRequest
        // reads loginType to choose the password source. Later, openRealAccount and onLoginFailed
        // read loginParam and loginType.
        this.loginType = loginType;
        this.loginParam = bindRequest;
        this.loginAccount = loginAccount;

        MiddlewareProxy.request(
                11601,
                22300,
                getRequestType(),
                buildLoginRequest(bindRequest)
        );

        // The timeout starts after the request is sent, and receive cancels it on any reply.
        this.startTimeoutTimer();
    }

    private String buildLoginRequest(BindRequest bindRequest) {
        if (bindRequest == null) return null;

        String mbankStr = bindRequest.password;

        // Login type 3 takes the password stored for bindToken from BindingWTInfo instead of the
        // typed password.
        if (loginType == 3) {
            mbankStr = BindingWTInfo.getPassword(bindRequest.bindToken);
        }


        // Four control pairs: 34561 carries the account, 34562 the password, 35000 an empty value
        // and 35004 the fixed 8888, which the bank-list request also sends.
        String request = String.format(
                "ctrlcount=4\r\nctrlid_0=34561\r\nctrlvalue_0=%1$s\r\nctrlid_1=34562\r\nctrlvalue_1=%2$s\r\nctrlid_2=35000\r\nctrlvalue_2=%3$s\r\nctrlid_3=35004\r\nctrlvalue_3=%4$s",
                bindRequest.account,// 交易账户
                mbankStr,// 账户密码
                "",
                "8888"//默认传8888
        );

        return request;
    }

    @Override
    protected void onLoginFailed(ResponseData resposeData) {
        // For login type 3, the server's failure reply is replaced by a local text message (id
        // 3054), and the fingerprint binding is locked before the superclass handles the failure.
        if (loginType == 3) {
            resposeData = TextDataProcessor.stuffTextData(
                    "",
                    MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_finger_pwd_change),
                    3054
            );
            FingerprintBindingStore.getInstance().setFingerprintLocked(true);
        }
        super.onLoginFailed(resposeData);
    }

    @Override
    protected boolean onLoginSuccess(ResponseData resposeData) {
        return super.onLoginSuccess(resposeData);
    }

    /**
     * Login details kept in the runtime data manager for the current login. step decides how
     * receive branches, and subAccountCount or hasBankSubAccount decide hasSubAccount.
     */
    public static class LoginInfo {

        private String tradeAccount;//交易账户
        private String bankName;
        private String bankNo;
        private int subAccountCount;//银行二级账户个数
        private boolean hasBankSubAccount;//是否有银行二级账户
        private String preferredAccount;
        private int step = 0;


        public LoginInfo(String tradeAccount, String bankName, String bankNo, boolean hasBankSubAccount) {
            this.tradeAccount = tradeAccount;
            this.bankName = bankName;
            this.bankNo = bankNo;
            this.hasBankSubAccount = hasBankSubAccount;
        }

        //获取显示的账户字符串
        public String getDisplayAccount() {
            // preferredAccount wins when it is not empty; otherwise bankName is returned, which
            // can be null.
            if(!TextUtils.isEmpty(preferredAccount)){
                return preferredAccount;
            }
            return bankName;
        }

        public boolean hasSubAccount() {
            // Any positive subAccountCount counts as having a sub-account, whatever the flag says.
            if (subAccountCount > 0) return true;
            return hasBankSubAccount;
        }

        public void setHasBankSubAccount(boolean hasBankSubAccount) {
            this.hasBankSubAccount = hasBankSubAccount;
        }

        public void setStep(int step) {
            this.step = step;
        }
    }
}
