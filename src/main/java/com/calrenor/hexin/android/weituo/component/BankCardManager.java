/*
 * Keeps the bank-card state of the latest logged-in trading account and passes results on to
 * listeners. refresh builds a CardComponent subtype chosen by the account's branch id and then
 * asks for its card binding. The answer arrives through componentCallback, which fills the
 * component and notifies BankInfoListeners, or reports an error. Cash and holding figures are
 * fetched by MoneyRequest subclasses, whose replies go through moneyReceiver to the list that
 * matches the request type. release unregisters every request and drops all listener lists, which
 * later add calls recreate lazily.
 */
package com.calrenor.hexin.android.weituo.component;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.calrenor.hexin.android.resource.ResourceHelper;
import com.calrenor.hexin.android.weituo.BankTradeManager;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.exception.QueueFullException;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.DESCrypt;
import com.calrenor.hexin.util.HexinUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import unnamed.PageComponent;
import unnamed.ResponseData;
import unnamed.TextResponse;

/**
 * 银行卡资金账户信息管理，包括请求绑定信息和可用资金信息
 */
public class BankCardManager {

    private static final String TAG = "b";
    /**
     * Stays null until refresh finds a logged-in account with a known branch id; while it is null,
     * the masked getters return null and the is* checks return false.
     */
    private CardComponent currentComponent;
    private AvailableMoneyRequest cashRequest;

    private QueryBankRequest queryRequest;

    /**
     * The listener lists are created on first add and set back to null by release.
     */
    private List<BankInfoListener> bankInfoListeners;

    private List<CashAvailableListener> availableListeners;

    private List<HoldingAvailableListener> holdingListeners;

    public String getTransferDescriptionUrl() {
        // Returns null unless a component exists and its branch id has an entry in
        // BankTradeManager.tradeIdMap; the mapped value fills the format slot of the URL resource.
        if (currentComponent != null && BankTradeManager.tradeIdMap.containsKey(currentComponent.branchId)) {
            return String.format(ResourceHelper.getString(R.string.lj_bank_transfer_description_url), BankTradeManager.tradeIdMap.get(currentComponent.branchId));
        }
        return null;
    }

    public String getMaskedAccount() {
        String account = null;

        if (currentComponent == null) {
            return null;
        }
        // StatusTextItem keeps the account as its text and AccountComponent as its electronic
        // account; a TableDisplayMode gives none, so null is returned.
        if (currentComponent instanceof StatusTextItem) {
            account = ((StatusTextItem) currentComponent).getText();
        } else if (currentComponent instanceof AccountComponent) {
            account = ((AccountComponent) currentComponent).getElectronicAccount();
        }

        if (TextUtils.isEmpty(account)) {
            return null;
        }
        // Values shorter than 8 characters are returned as they are; longer ones keep only the
        // last four, e.g. 1234567890 gives ***7890.
        if (account.length() < 8) {
            return account;
        }

        return "***" + account.substring(account.length() - 4);
    }

    public String getMaskedDebitCard() {
        String account = null;
        if (currentComponent == null) {
            return null;
        }
        // Only AccountComponent carries a debit card, so other types give null; masking follows
        // the same 8-character rule as getMaskedAccount.
        if (!(currentComponent instanceof AccountComponent)) {
            return null;
        }
        account = ((AccountComponent) currentComponent).getDebitCard();

        if (TextUtils.isEmpty(account)) {
            return null;
        }
        if (account.length() < 8) {
            return account;
        }

        return "***" + account.substring(account.length() - 4);
    }

    public CardComponent getCurrentComponent() {
        return currentComponent;
    }

    public interface CashAvailableListener extends Availability {
        void receiveAvailabaleMoney(ResponseData return_data);
    }

    public interface HoldingAvailableListener extends Availability {
        void receiveAvailabaleMoney(ResponseData holding_data);
    }

    /**
     * There is no duplicate check here, unlike the holding and bank-info lists, so a listener
     * added twice receives each cash reply twice.
     */
    public void addAvailableListener(CashAvailableListener listener) {
        if (availableListeners == null) {
            availableListeners = new ArrayList<>(2);
        }
        availableListeners.add(listener);
    }

    public void removeAvailableListener(CashAvailableListener listener) {
        if (availableListeners != null) {
            availableListeners.remove(listener);
        }
    }

    public void clearAvailableListeners() {
        if (availableListeners != null) {
            availableListeners.clear();
        }
    }

    public void addHoldingListener(HoldingAvailableListener listener) {
        if (holdingListeners == null) {
            holdingListeners = new ArrayList<>(2);
        }
        // A listener already present is not added again.
        if (!holdingListeners.contains(listener)) {
            holdingListeners.add(listener);
        }
    }

    public void removeHoldingListener(HoldingAvailableListener listener) {
        if (holdingListeners != null) {
            holdingListeners.remove(listener);
        }
    }


    public void clearHoldingListeners() {
        if (holdingListeners != null) {
            holdingListeners.clear();
        }
    }

    public void addBankInfoListener(BankInfoListener listener) {
        if (bankInfoListeners == null) {
            bankInfoListeners = new ArrayList<>(2);
        }
        if (!bankInfoListeners.contains(listener)) {
            bankInfoListeners.add(listener);
        }
    }

    public void removeBankInfoListener(BankInfoListener listener) {
        if (bankInfoListeners != null) {
            bankInfoListeners.remove(listener);
        }
    }

    public void clearBankInfoListeners() {
        if (bankInfoListeners != null) {
            bankInfoListeners.clear();
        }
    }

    public boolean isMarketAccount() {
        return currentComponent instanceof AccountComponent;
    }

    public boolean isCreditAccount() {
        // Card type 2 counts as credit and 1 as debit; 0 is the value that makes
        // requestBindCardCheck query again.
        return (currentComponent instanceof AccountComponent) && (((AccountComponent) currentComponent).getCardType() == 2);
    }

    public boolean isDebitAccount() {
        return (currentComponent instanceof AccountComponent) && (((AccountComponent) currentComponent).getCardType() == 1);
    }

    public boolean isCashAccount() {
        // Mode 1 is what CardBindingRequest reports for branch 8891, through componentCallback.
        return (currentComponent instanceof TableDisplayMode) && (((TableDisplayMode) currentComponent).getMode() == 1);
    }

    public interface BankInfoListener extends Availability {
        void updateBankInfo();

        void updateError();
    }

    public interface Availability {
        boolean isAvailable();
    }

    public void clearCurrentComponent() {
        currentComponent = null;

    }

    /**
     * The old component is dropped before reloading, so a failed reload (no login or an unknown
     * branch) leaves it null and no binding request is sent.
     */
    public void refresh() {
        if (currentComponent != null) {
            clearCurrentComponent();
        }
        loadCurrentComponent();
        requestBankInfoIfBound();
    }

    private void loadCurrentComponent() {
        if (!hasLoggedInAccount()) {
            return;
        }

        WeituoAccount account = WeituoAccountManager.getInstance().getLatestAccount();
        String branchId = account.getBranchId();
        // A missing bank-name mapping falls back to an empty string rather than null.
        String branchNameValue = BankTradeManager.bankNameMap.containsKey(branchId) ? BankTradeManager.bankNameMap.get(branchId) : "";
        String token = account.getToken();
        String accountValue = account.getAccount();

        // Only branch ids 8890, 8889 and 8891 get a component; any other leaves currentComponent
        // null and setup stops.
        if (branchId.equals("8890")) {
            currentComponent = new AccountComponent();
        } else if (branchId.equals("8889")) {
            currentComponent = new StatusTextItem();
        } else if (branchId.equals("8891")) {
            currentComponent = new TableDisplayMode();
        }
        if (currentComponent == null) {
            return;
        }

        currentComponent.setBranchId(branchId);
        currentComponent.setToken(token);
        currentComponent.setBankName(branchNameValue);
        currentComponent.setAccount(accountValue);
    }

    private static boolean hasLoggedInAccount() {
        WeituoAccount account = WeituoAccountManager.getInstance().getLatestAccount();
        // An account counts as logged in only with a positive login time.
        return account != null && account.getLoginTime() > 0;
    }

    private void requestBankInfoIfBound() {
        if (currentComponent == null) {
            return;
        }
        // true forces a fresh request even if the component already holds card data.
        requestCardBinding(componentCallback, true);
    }

    public void requestBindCardCheck() {
        // false lets requestCardBinding answer from data already on the component.
        requestCardBinding(componentCallback, false);
    }


    private void requestCardBinding(ResultCallback callback, boolean notifyAlways) {
        if (currentComponent == null || callback == null) {
            return;
        }

        // With notifyAlways false, a non-zero card type or non-empty status text counts as already
        // bound: listeners are told at once and no request goes out.
        if (!notifyAlways) {
            if (currentComponent instanceof AccountComponent) {
                int type = ((AccountComponent) currentComponent).getCardType();
                if (type != 0) {
                    notifyBankInfoUpdated();
                    return;
                }
            }

            if (currentComponent instanceof StatusTextItem) {
                String text = ((StatusTextItem) currentComponent).getText();
                if (!TextUtils.isEmpty(text)) {
                    notifyBankInfoUpdated();
                    return;
                }
            }
        }

        // One CardBindingRequest is reused; it is rebuilt only after release has set it to null.
        if (bindCardRequest == null) {
            bindCardRequest = new CardBindingRequest();
        }

        bindCardRequest.setCallback(callback);
        // The branch id decides, in CardBindingRequest.request, which way the binding is fetched.
        bindCardRequest.setAccountType(currentComponent.getBranchId());
        bindCardRequest.request();
    }

    private void notifyBankInfoUpdated() {
        if (bankInfoListeners != null && bankInfoListeners.size() > 0) {
            // A listener may open a page that removes or adds listeners: the loop goes over a copy.
            for (BankInfoListener l : new ArrayList<>(bankInfoListeners)) {
                if (l.isAvailable()) {
                    l.updateBankInfo();
                }
            }
        }
    }

    private void notifyBankError() {
        // Iterates over a copy for the same reason as notifyBankInfoUpdated.
        if (bankInfoListeners != null && bankInfoListeners.size() > 0) {
            for (BankInfoListener l : new ArrayList<>(bankInfoListeners)) {
                if (l.isAvailable()) {
                    l.updateError();
                }
            }
        }
    }

    /**
     * Shared by both money requests; the type given at construction picks the list, 1 for cash and
     * 2 for holdings, and any other value is ignored.
     */
    private MoneyDataReceiver moneyReceiver = new MoneyDataReceiver() {

        @Override
        public void onReceive(ResponseData response, int type) {
            switch (type) {
                case 1:

                    if (availableListeners != null) {
                        // A listener whose isAvailable is false is skipped for this reply but
                        // stays registered.
                        for (CashAvailableListener listener : availableListeners) {
                            if (listener.isAvailable()) {
                                listener.receiveAvailabaleMoney(response);
                            }
                        }
                    }

                    break;
                case 2:
                    if (holdingListeners != null) {
                        for (HoldingAvailableListener listener : holdingListeners) {
                            if (listener.isAvailable()) {
                                listener.receiveAvailabaleMoney(response);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    public void requestCashAvailable() {
        if (cashRequest == null) {
            // Created once with type 1 and reused for every later call until release.
            cashRequest = new AvailableMoneyRequest(moneyReceiver, 1);
        }
        cashRequest.request();
    }

    public void requestHoldingAvailable() {
        if (queryRequest == null) {
            // Created once with type 2, so its replies go to holdingListeners.
            queryRequest = new QueryBankRequest(moneyReceiver, 2);
        }
        queryRequest.request();
    }


    private CardBindingRequest bindCardRequest;

    /**
     * Each request is unregistered first, which nulls its receiver or callback, so a reply that
     * arrives afterwards reaches no listener.
     */
    public void release() {
        if (bindCardRequest != null) {
            bindCardRequest.unregister();
            bindCardRequest = null;
        }
        if (cashRequest != null) {
            cashRequest.unregister();
            cashRequest = null;
        }
        if (queryRequest != null) {
            queryRequest.unregister();
            queryRequest = null;
        }
        clearAvailableListeners();
        clearHoldingListeners();
        clearBankInfoListeners();
        bankInfoListeners = null;
        holdingListeners = null;
        availableListeners = null;
    }

    private interface ResultCallback {
        void onSuccess(Object... value);

        void onError();
    }

    private interface MoneyDataReceiver {
        void onReceive(ResponseData data, int type);
    }

    /**
     * Base for the two money queries; it remembers the receiver and the type tag and passes both
     * to the receiver with each reply.
     */
    private static abstract class MoneyRequest implements PageComponent {

        private int requestType;
        private MoneyDataReceiver listener;

        public MoneyRequest(MoneyDataReceiver l, int type) {
            listener = l;
            requestType = type;
        }

        @Override
        public void receive(ResponseData response) {
            if (listener != null) {
                listener.onReceive(response, requestType);
            }
        }

        /**
         * Returns -1 when InstanceRegistry throws QueueFullException, and the request is still
         * sent with that id.
         */
        protected int registerRequest() {
            int instanceId = -1;
            try {
                instanceId = InstanceRegistry.createInstanceId(this);
            } catch (QueueFullException e) {
                e.printStackTrace();
            }
            return instanceId;
        }


        /**
         * Nulling the receiver makes receive do nothing even if a late reply still arrives.
         */
        public void unregister() {
            listener = null;
            InstanceRegistry.removeInstance(this);
        }

    }

    private static class QueryBankRequest extends MoneyRequest {

        public QueryBankRequest(MoneyDataReceiver listener, int type) {
            super(listener, type);
        }

        @Override
        public void request() {
            int id = MiddlewareProxy.getCurrentPageId();
            // Sent with an empty body under the id from getCurrentPageId.
            MiddlewareProxy.request(id, 22315, registerRequest(), "");
        }
    }

    private static class AvailableMoneyRequest extends MoneyRequest {

        public AvailableMoneyRequest(MoneyDataReceiver listener, int type) {
            super(listener, type);
        }

        @Override
        public void request() {
            int id = MiddlewareProxy.getCurrentPageId();
            // A credit account uses a different request that carries the electronic account; every
            // other account sends an empty body.
            if (BankTradeManager.getInstance().getTradeComponent().isCreditAccount()) {
                MiddlewareProxy.request(id, 22330, registerRequest(), buildCardParams());
            } else {
                MiddlewareProxy.request(id, 22326, registerRequest(), "");
            }
        }

        private String buildCardParams() {
            // Repeats the credit check and gives an empty body if it fails; otherwise the body
            // holds one control value, the electronic account taken from the trade component's
            // current component.
            if (BankTradeManager.getInstance().getTradeComponent() != null && BankTradeManager.getInstance().getTradeComponent().isCreditAccount()) {
                AccountComponent aComponent = (AccountComponent) BankTradeManager.getInstance().getTradeComponent().getCurrentComponent();
                String eAccount = aComponent.getElectronicAccount();
                return String.format("ctrlcount=1\r\nctrlid_0=34579\r\nctrlvalue_0=%1$s", eAccount);
            }
            return "";
        }

    }

    /**
     * Fetches the binding for the branch id set by setAccountType and reports to the callback set
     * by setCallback; request does nothing until both are set.
     */
    private static class CardBindingRequest implements PageComponent {

        private ResultCallback callback;

        private String accountType;

        private BindCardTask bindTask;

        @Override
        public void request() {
            if (accountType == null || callback == null) {
                return;
            }
            // A task that has not finished is cancelled before any new request, so an older bind
            // task is asked to stop before another may start.
            if (bindTask != null && bindTask.getStatus() != AsyncTask.Status.FINISHED) {
                bindTask.cancel(true);
            }
            // Branch 8890 asks a web service in a background task, 8889 sends a middleware request
            // answered in receive, and 8891 needs no request and reports mode 1 at once.
            if (accountType.equals("8890")) {
                startBindTask();
            } else if (accountType.equals("8889")) {
                int id = MiddlewareProxy.getCurrentPageId();
                MiddlewareProxy.request(id, 22326, registerRequest(), "", true);
            } else if (accountType.equals("8891")) {
                if (callback != null) {
                    callback.onSuccess(1);
                }
            }
        }

        @Override
        public void receive(ResponseData response) {
            // Only a TextResponse is handled; the value under id 2279 is passed as the single
            // String that componentCallback sets as StatusTextItem text.
            if (response instanceof TextResponse) {
                TextResponse frame = (TextResponse) response;
                String content = frame.getValue(2279);
                if (callback != null) {
                    callback.onSuccess(content);
                }
            }

        }

        void setCallback(ResultCallback result) {
            callback = result;
        }

        void setAccountType(String type) {
            accountType = type;
        }


        private int registerRequest() {
            int instanceId = -1;
            try {
                instanceId = InstanceRegistry.createInstanceId(this);
            } catch (QueueFullException e) {
                e.printStackTrace();
            }
            return instanceId;
        }


        /**
         * Nulling the callback stops receive and later requests from reporting, but a bind task
         * already started keeps the callback it was given.
         */
        public void unregister() {
            callback = null;
            InstanceRegistry.removeInstance(this);
        }

        private void startBindTask() {
            bindTask = new BindCardTask();
            bindTask.execute(callback);
        }

    }

    /**
     * Runs the web lookup in doInBackground, so its callback is invoked on that worker thread, not
     * the UI thread.
     */
    public static class BindCardTask extends
            AsyncTask<ResultCallback, Void, Void> {

        BindCardTask() {

        }

        @Override
        protected Void doInBackground(ResultCallback... param) {
            // Without a callback argument, the task ends without reporting.
            if (param == null || param.length == 0) {
                return null;
            }

            bindCard(param[0]);
            return null;
        }

        private void bindCard(ResultCallback callback) {
            DESCrypt crypt = new DESCrypt("CHANGEME");
            // With no logged-in account, the task returns without calling the callback at all.
            if (hasLoggedInAccount()) {
                WeituoAccount account = WeituoAccountManager.getInstance().getLatestAccount();
                try {
                    String accountValue = account.getAccount();
                    // The account number is encrypted with the DESCrypt instance and then
                    // URL-encoded into the lookup URL.
                    accountValue = crypt.encryptString(accountValue);
                    String jsonResult = HexinUtils.requestJsonString(String.format(ResourceHelper.getString(R.string.lj_bank_transfer_request_bind_cardnum_url), URLEncoder.encode(accountValue, "UTF-8")));
                    if (!TextUtils.isEmpty(jsonResult)) {
                        BankInfoJson<CardResultJson> result = new Gson().fromJson(jsonResult, new TypeToken<BankInfoJson<CardResultJson>>() {
                        }.getType());
                        // Only error code 0 with a non-null result and callback returns early; a
                        // non-zero code, an empty reply or any thrown exception falls through to
                        // onError.
                        if (result.getErrorCode() == 0) {
                            CardResultJson json = result.getResult();
                            if (json != null && callback != null) {
                                // Card type 0 is reported through onError, type 1 passes null for
                                // both numbers plus the type, and any other type passes both card
                                // numbers decrypted.
                                if(json.getCardType() == 0){
                                    if(callback != null){
                                        callback.onError();
                                    }
                                }else if(json.getCardType() == 1){
                                    callback.onSuccess(null,null,json.getCardType());
                                }else{
                                    String electronicAccount = json.getCardInfo().getElectronicAccount();
                                    String depositCard = json.getCardInfo().getDebitCard();

                                    // Empty or null values are passed through as they are instead
                                    // of being decrypted with the same DESCrypt instance.
                                    String electronicAccountResult = !TextUtils.isEmpty(electronicAccount) ? crypt.decryptString(electronicAccount) : electronicAccount;

                                    String depositCardResult = !TextUtils.isEmpty(depositCard) ? crypt.decryptString(depositCard) : depositCard;
                                    callback.onSuccess(electronicAccountResult,depositCardResult ,json.getCardType());
                                }
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onError();
                }
            }
        }
    }

    private ResultCallback componentCallback = new ResultCallback() {

        @Override
        public void onSuccess(Object... result) {
            // Results that arrive after logout are dropped without notifying anyone.
            if (!hasLoggedInAccount()) {
                return;
            }
            if (currentComponent == null || result == null || result.length == 0) {
                return;
            }
            // The shape of result depends on the request: one String from 8889, the three values
            // from BindCardTask, or one Integer from 8891.
            if (currentComponent instanceof StatusTextItem) {
                ((StatusTextItem) currentComponent).setText((String) result[0]);
            } else if (currentComponent instanceof AccountComponent && result.length >= 3) {
                AccountComponent aComponent = (AccountComponent) currentComponent;
                aComponent.setElectronicAccount((String) result[0]);
                aComponent.setDebitCard((String) result[1]);
                // A third value that is not an Integer leaves the card type unchanged.
                if (result[2] instanceof Integer) {
                    aComponent.setCardType(((Integer) result[2]).intValue());
                }
            } else if (currentComponent instanceof TableDisplayMode) {
                ((TableDisplayMode) currentComponent).setMode(((Integer) result[0]).intValue());
            }
            // Listeners are notified for every accepted result, including an AccountComponent
            // result with fewer than three values, which changes nothing.
            notifyBankInfoUpdated();
        }

        @Override
        public void onError() {
            notifyBankError();
        }
    };

}
