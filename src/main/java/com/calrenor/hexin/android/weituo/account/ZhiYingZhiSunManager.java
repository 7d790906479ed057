/*
 * Runs a singleton client for conditional take-profit and stop-loss instructions: it logs in and
 * lists an account's instructions, and its static helpers build request JSON, parse responses and
 * format values. Login first makes sure the DES key exchange has finished, then takes the latest
 * trading account and either posts the stored ticket or fetches a password before posting. The
 * request components decode each GBK response, parse it with parseResponse and post a Message to a
 * main-looper Handler. That Handler calls the stored callbacks. A successful login stores the
 * returned user token, and later instruction queries send that token.
 */
package com.calrenor.hexin.android.weituo.account;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.calrenor.hexin.android.component.firstpage.ServerTimeManager;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.weituo.ExchangeDesKeyManager;
import com.calrenor.hexin.android.weituo.model.ConditionOrder;
import com.calrenor.hexin.android.weituo.model.PositionListModel;
import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.DateFormatUtils;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BinaryResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

/**
 * Implements ExchangeListener so login can continue once a pending DES key exchange reports back
 * through onExchangeResult.
 */
public class ZhiYingZhiSunManager implements ExchangeDesKeyManager.ExchangeListener {
    private static ZhiYingZhiSunManager instance;
    /**
     * Cleared by notifyLogin after one call, so each login call gets at most one result; a second
     * login before the first finishes replaces the earlier callback.
     */
    private LoginCallback loginCallback;
    private ActionCallback actionCallback;
    /**
     * Unlike the login and action callbacks, this one is not cleared after delivery, so each later
     * list response goes to the most recently registered callback.
     */
    private InstructionListCallback instructionListCallback;
    /**
     * Holds the usertoken from the last successful login response; queryInstructionsByDate sends
     * it as the usertoken of each query.
     */
    private String accountId;
    /**
     * These values equal the what codes the handler switches on: 1 for login, 2 for action and 3
     * for the instruction list.
     */
    private final int msgLogin = 1;
    private final int msgCheck = 2;
    private final int msgQuery = 3;

    /**
     * Built on the main Looper, so the callbacks run on the main thread even when a response
     * arrives elsewhere. A null obj, which parseResponse returns for empty or unparseable text,
     * fails every instanceof check, and then no callback is called.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj instanceof QueryResult) {
                        QueryResult result = (QueryResult) msg.obj;
                        if (result.code == QueryResult.SUCCESS_CODE) {
                            // Must run before notifyLogin so a callback that queries instructions
                            // right away already sends the new token.
                            ZhiYingZhiSunManager.getInstance().setAccountId(result.userToken);
                            ZhiYingZhiSunManager.this.notifyLogin(true);
                            return;
                        }
                        Activity activity = MiddlewareProxy.getCurrentActivity();
                        if (activity != null) {
                            String errorTip = activity.getResources().getString(R.string.lj_zhiyingzhisun_login_fail);
                            // The server message, trimmed, is shown in preference to the generic
                            // failure string; the toast is skipped when no activity is current,
                            // but the false result is still delivered.
                            ToastUtils.show(activity, !TextUtils.isEmpty(result.message) ? result.message.trim() : errorTip);
                        }
                        ZhiYingZhiSunManager.this.notifyLogin(false);
                        return;
                    }
                    return;
                case 2:
                    if (msg.obj instanceof QueryResult) {
                        QueryResult result = (QueryResult) msg.obj;
                        if (result.code == QueryResult.SUCCESS_CODE) {
                            ZhiYingZhiSunManager.this.notifyAction(true);
                            return;
                        } else {
                            ZhiYingZhiSunManager.this.notifyAction(false);
                            return;
                        }
                    }
                    return;
                case 3:
                    if (msg.obj instanceof QueryResult) {
                        QueryResult result3 = (QueryResult) msg.obj;
                        if (result3.code == QueryResult.SUCCESS_CODE) {
                            // Never null here, because QueryResult starts with an empty list and
                            // parseResponse only replaces it with a filled one.
                            ArrayList<ConditionOrder> source = result3.instructions;
                            ArrayList<ConditionOrder> dst = new ArrayList<>();
                            for (int i = 0; i < source.size(); i++) {
                                ConditionOrder conditionOrder = source.get(i);
                                // Orders whose isInvalid reports true are dropped. If three are
                                // parsed and one is invalid, the callback gets a new list of two,
                                // and the parsed list is left unchanged.
                                if (!conditionOrder.isInvalid()) {
                                    dst.add(conditionOrder);
                                }
                            }
                            ZhiYingZhiSunManager.this.notifyList(dst);
                            return;
                        }
                        // Any non-zero code, including the -1 that parseResponse uses when code is
                        // missing, is delivered as a null list, not an empty one.
                        ZhiYingZhiSunManager.this.notifyList(null);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    private ZhiYingZhiSunManager() {
    }

    /**
     * The method lock and the inner block lock on the same class object, so the lazy creation runs
     * at most once.
     */
    public static synchronized ZhiYingZhiSunManager getInstance() {
        ZhiYingZhiSunManager zhiYingZhiSunManager;
        synchronized (ZhiYingZhiSunManager.class) {
            if (instance == null) {
                instance = new ZhiYingZhiSunManager();
            }
            zhiYingZhiSunManager = instance;
        }
        return zhiYingZhiSunManager;
    }

    public interface LoginCallback {
        void onLoginResult(boolean success);
    }

    /**
     * The callback is stored before any network work starts, because both the direct path and the
     * exchange path end in notifyLogin.
     */
    public void login(LoginCallback callback) {
        this.loginCallback = callback;
        ExchangeDesKeyManager manager = ExchangeDesKeyManager.getInstance();
        if (manager.isDesKeyExchanged()) {
            loginWithCurrentAccount();
        } else {
            // Registers this object before requesting the exchange, so the result can reach
            // onExchangeResult.
            manager.setListener(this);
            manager.requestExchange();
        }
    }

    public interface InstructionListCallback {
        void onInstructionList(ArrayList<ConditionOrder> list);
    }

    public interface ActionCallback {
        void onActionResult(boolean success);
    }

    /**
     * Clearing the callback after the call stops a later or repeated response from reporting to a
     * caller twice.
     */
    private void notifyLogin(boolean success) {
        if (this.loginCallback != null) {
            this.loginCallback.onLoginResult(success);
            this.loginCallback = null;
        }
    }

    /**
     * With no latest account nothing is requested, and the stored login callback is not called. An
     * empty branch id falls back to the session's qsId, and stays empty when there is no session.
     */
    private void loginWithCurrentAccount() {
        WeituoAccount account = WeituoAccountManager.getInstance().getLatestAccount();
        if (account != null) {
            String branchId = account.getBranchId();
            if (TextUtils.isEmpty(branchId)) {
                AccountGroup session = account.getSession();
                if (session != null) {
                    branchId = session.qsId;
                }
            }
            startLogin("login", account.getAccount(), account.getTicket(), branchId);
        }
    }

    // Without a stored password, fetch the login password first
    private void startLogin(String action, String account, String password, String qsId) {
        if (TextUtils.isEmpty(password)) {
            new PasswordFetchRequest(action, account, qsId).request();
        } else {
            postLogin(action, account, password, qsId);
        }
    }

    private void postLogin(String action, String account, String password, String qsId) {
        // The body is three CRLF-separated lines naming the host, the JSON payload as Url, and the
        // post flag; InstructionRequest uses the same layout with a different host.
        String body = "Host=quant_account\r\nUrl=" + buildLoginJson(action, account, password, qsId) + "\r\nflag=post";
        new LoginRequest(body).request();
    }

    /**
     * Calendar field 5 is DAY_OF_MONTH, so the range runs from nine days before today through
     * today, both formatted with DateFormatUtils.DATE_FORMAT. The add rolls across month ends, so
     * a day early in a month gives a start date in the previous month.
     */
    public void queryInstructions(InstructionListCallback callback) {
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(5, -9);
        String endDate = DateFormatUtils.DATE_FORMAT.format(now);
        String startDate = DateFormatUtils.DATE_FORMAT.format(calendar.getTime());
        queryInstructionsByDate(callback, startDate, endDate);
    }

    /**
     * Resolves the branch id like loginWithCurrentAccount. Without a latest account it still sends
     * the query, with account and branch id set to empty strings.
     */
    public void queryInstructionsByDate(InstructionListCallback callback, String startDate, String endDate) {
        String account;
        String branchId;
        WeituoAccount weituoAccount = WeituoAccountManager.getInstance().getLatestAccount();
        if (weituoAccount != null) {
            String _branchId = weituoAccount.getBranchId();
            if (TextUtils.isEmpty(_branchId)) {
                AccountGroup session = weituoAccount.getSession();
                if (session != null) {
                    _branchId = session.qsId;
                }
            }
            branchId = _branchId;
            account = weituoAccount.getAccount();
        } else {
            account = "";
            branchId = "";
        }
        requestInstructions(callback, "query", account, getInstance().getAccountId(), startDate, endDate, branchId);
    }

    /**
     * Replaces any earlier list callback before the request is sent; the reply arrives through the
     * handler as message 3.
     */
    public void requestInstructions(InstructionListCallback callback, String action, String account, String ticket, String startDate, String endDate, String branchId) {
        this.instructionListCallback = callback;
        String body = "Host=quant_instruction\r\nUrl=" + buildQueryJson(action, account, ticket, startDate, endDate, branchId) + "\r\nflag=post";
        InstructionRequest request = new InstructionRequest();
        request.setBody(body);
        request.request();
    }

    @Override
    public void onExchangeResult(boolean success) {
        // A failed exchange ends the attempt, and the pending login callback gets false.
        if (success) {
            loginWithCurrentAccount();
        } else {
            notifyLogin(false);
        }
    }

    public String getAccountId() {
        return this.accountId;
    }

    public void setAccountId(String str) {
        this.accountId = str;
    }

    /**
     * Produces the nested extend string that parseResponse later reads back with these same six
     * keys. org.json's put removes a key when given null, so null arguments leave their keys out.
     * Any failure is printed and null is returned.
     */
    public static String buildExtendJson(String ty, String futuresPrice, String openPricedate, String triggePrice, String stopPrice, String positionquanlity) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("duokong", ty);
            jsonObject.put("kaiCangJunJia", futuresPrice);
            jsonObject.put("expireDateType", openPricedate);
            jsonObject.put("zhiYingJia", triggePrice);
            jsonObject.put("zhiSunJia", stopPrice);
            jsonObject.put("keYong", positionquanlity);
            String extendJsonString = jsonObject.toString();
            return extendJsonString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the query payload sent by requestInstructions; ticket is stored as usertoken, which
     * for queries is the token saved by the login response.
     */
    public static String buildQueryJson(String action, String account, String ticket, String startDate, String endDate, String branchId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", action);
            jsonObject.put("accountid", account);
            jsonObject.put("usertoken", ticket);
            jsonObject.put("startdate", startDate);
            jsonObject.put("enddate", endDate);
            jsonObject.put("qsid", branchId);
            String queryJsonString = jsonObject.toString();
            return queryJsonString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Carries only the action and the instruction id; like the other builders, it returns null
     * when building fails.
     */
    public static String buildCancelJson(String action, String instructionId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", action);
            jsonObject.put("instructionid", instructionId);
            String cancelJsonString = jsonObject.toString();
            return cancelJsonString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The login payload puts the password in plain JSON. postLogin passes either the account's
     * stored ticket or a password fetched by PasswordFetchRequest.
     */
    public static String buildLoginJson(String action, String account, String password, String branchId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", action);
            jsonObject.put("account", account);
            jsonObject.put("password", password);
            jsonObject.put("qsid", branchId);
            String loginJsonString = jsonObject.toString();
            return loginJsonString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Most arguments map to differently named keys, for example inputcode to security,
     * contractcode to market, wtfx to side, ccfx to direction and wtSl to qty. Condition goes in
     * as a nested object, while extend stays a string, which parseResponse parses a second time.
     */
    public static String buildAddInstructionJson(String action, String clientid, String account, String rticket,
                                                 String inputcode, String contractcode, String wtfx, String ccfx, String wtSl, 
                                                 String pricetype, String triggertype, String entrustmode, JSONObject jsonCondition, 
                                                 String startdate, String expiredate, String extend, String branchId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", action);
            jsonObject.put("clientid", clientid);
            jsonObject.put("accountid", account);
            jsonObject.put("usertoken", rticket);
            jsonObject.put("security", inputcode);
            jsonObject.put("market", contractcode);
            jsonObject.put("side", wtfx);
            jsonObject.put("direction", ccfx);
            jsonObject.put("qty", wtSl);
            jsonObject.put("pricetype", pricetype);
            jsonObject.put("triggertype", triggertype);
            jsonObject.put("entrustmode", entrustmode);
            jsonObject.put("condition", jsonCondition);
            jsonObject.put("startdate", startdate);
            jsonObject.put("expiredate", expiredate);
            jsonObject.put("extend", extend);
            jsonObject.put("qsid", branchId);
            String addInstrucntionJsonString = jsonObject.toString();
            return addInstrucntionJsonString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same payload as the add builder, plus instructionid and instanceid, and with the keys passed
     * under their JSON names.
     */
    public static String buildModifyInstructionJson(String action, String instructionid, String clientid, String instanceid, 
                                                    String usertoken, String security, String market, String side, String direction, 
                                                    String qty, String pricetype, String triggertype, String entrustmode, 
                                                    JSONObject condition, String startdate, String expiredate, String extend, 
                                                    String qsid) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", action);
            obj.put("instructionid", instructionid);
            obj.put("clientid", clientid);
            obj.put("instanceid", instanceid);
            obj.put("usertoken", usertoken);
            obj.put("security", security);
            obj.put("market", market);
            obj.put("side", side);
            obj.put("direction", direction);
            obj.put("qty", qty);
            obj.put("pricetype", pricetype);
            obj.put("triggertype", triggertype);
            obj.put("entrustmode", entrustmode);
            obj.put("condition", condition);
            obj.put("startdate", startdate);
            obj.put("expiredate", expiredate);
            obj.put("extend", extend);
            obj.put("qsid", qsid);
            String modifyInstructionJson = obj.toString();
            return modifyInstructionJson;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One type for login, action and list replies; fields missing from a reply keep these
     * defaults, and instructions starts as an empty list, never null.
     */
    public static class QueryResult {
        public static int SUCCESS_CODE = 0;
        public static int ERROR_CODE_4002 = 4002;
        public static int ERROR_CODE_116 = 116;
        public static int ERROR_CODE_32001 = -32001;
        public static int ERROR_CODE_32002 = -32002;
        public static int ERROR_CODE_32003 = -32003;
        public static int ERROR_CODE_32004 = -32004;
        public static int ERROR_CODE_32005 = -32005;
        public static int ERROR_CODE_32006 = -32006;
        public String message;
        public String userToken;
        public String instructionId;
        public int code;
        public ArrayList<ConditionOrder> instructions = new ArrayList<>();

        @Override
        public String toString() {
            // Includes code, message, token and instruction id, but not the instructions list.
            return "ResultModel{code=" + this.code + ", message='" + this.message + "', usertoken='" + this.userToken + "', instructionid='" + this.instructionId + "'}";
        }
    }

    /**
     * Returns null for null or empty input and for any exception, so a single malformed nested
     * instruction drops the whole reply. A missing code becomes -1, which the handler treats as
     * failure.
     */
    public static QueryResult parseResponse(String resultString) {
        Logger.trace("ZhiYingZhiSunManager", "parseResult(), length=" + (resultString == null ? 0 : resultString.length()));
        if (TextUtils.isEmpty(resultString)) {
            return null;
        }
        QueryResult result = new QueryResult();
        try {
            JSONObject jsonObject = new JSONObject(resultString);
            int _code = jsonObject.optInt("code", -1);
            result.code = _code;
            // A null fallback keeps an absent message null, which lets the handler fall back to
            // its string resource.
            result.message = jsonObject.optString("message", null);
            result.userToken = jsonObject.optString("usertoken", null);
            JSONArray jsonArrayInstructions = jsonObject.optJSONArray("instructions");
            if (jsonArrayInstructions != null) {
                ArrayList<ConditionOrder> zyzsDanList = new ArrayList<>();
                for (int i = 0; i < jsonArrayInstructions.length(); i++) {
                    // getJSONObject throws when an element is not an object; the catch below then
                    // makes the whole method return null.
                    JSONObject instruction = jsonArrayInstructions.getJSONObject(i);
                    ConditionOrder _order_defined = new ConditionOrder();
                    _order_defined.setInstructionId(instruction.optString("instructionid", null));
                    _order_defined.setStatus(instruction.optInt("status", -1));
                    _order_defined.setTriggerTime(instruction.optString("triggertime", null));
                    _order_defined.setTradeQty(instruction.optInt("qtytrade"));
                    _order_defined.setCreateTime(instruction.optString("createtime"));
                    _order_defined.setTriggerPrice(instruction.optString("triggerprice"));
                    // The instruction field holds JSON encoded as a string and must be parsed
                    // again; when it is absent, the order keeps only the outer fields such as
                    // status and trigger time.
                    String _order = instruction.optString("instruction", null);
                    if (_order != null) {
                        JSONObject jsonObject2 = new JSONObject(_order);
                        _order_defined.setClientId(jsonObject2.optString("clientid"));
                        _order_defined.setUserToken(jsonObject2.optString("usertoken"));
                        _order_defined.setSecurity(jsonObject2.optString("security"));
                        _order_defined.setSide(jsonObject2.optInt("side"));
                        _order_defined.setDirection(jsonObject2.optInt("direction"));
                        _order_defined.setQty(jsonObject2.optInt("qty"));
                        _order_defined.setExpireDate(jsonObject2.optString("expiredate"));
                        // The extend string is the one made by buildExtendJson. That builder puts
                        // expireDateType as a string, and optInt here converts a numeric string
                        // and returns 0 otherwise.
                        String extend = jsonObject2.optString("extend", null);
                        if (extend != null) {
                            Logger.debug("ZhiYingZhiSunManager", "extendJsonString=" + extend);
                            JSONObject _base1005_extend = new JSONObject(extend);
                            _order_defined.setDuoKong(_base1005_extend.optString("duokong"));
                            _order_defined.setKaiCangJunJia(_base1005_extend.optString("kaiCangJunJia"));
                            _order_defined.setExpireDateType(_base1005_extend.optInt("expireDateType"));
                            _order_defined.setZhiYingJia(_base1005_extend.optString("zhiYingJia"));
                            _order_defined.setZhiSunJia(_base1005_extend.optString("zhiSunJia"));
                            _order_defined.setKeYong(_base1005_extend.optString("keYong"));
                        }
                    }
                    zyzsDanList.add(_order_defined);
                }
                result.instructions = zyzsDanList;
                Logger.debug("ZhiYingZhiSunManager", "parseResult(), zyzsDanList=" + zyzsDanList);
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return null;
    }

    /**
     * Both sides must compare equal: the position code with the instruction's stock code, and the
     * position direction with its direction text. A null field on the instruction side therefore
     * never matches, because the position's fields were checked non-null first.
     */
    public static boolean matchesInstruction(PositionListModel position, ConditionOrder instruction) {
        if (position == null || instruction == null || position.getCode() == null || position.getDirection() == null) {
            return false;
        }
        return TextUtils.equals(position.getCode(), instruction.getStockCode()) && TextUtils.equals(position.getDirection(), instruction.getDirectionText());
    }

    /**
     * Null, empty and whitespace-only values all become "--"; other values are returned untrimmed.
     */
    public static String displayText(String value) {
        if (value == null || value.trim().equals("")) {
            return "--";
        }
        return value;
    }

    /**
     * Null items, null prices and non-numeric prices give "--". For a whole-number order the value
     * is cast to long, so "12.0" becomes "12"; otherwise it goes through HexinUtils.formatDouble
     * with 2.
     */
    public static String formatPrice(ConditionOrder item) {
        if (item == null) {
            return "--";
        }
        String priceStr = item.getPriceText();
        if (priceStr != null && HexinUtils.isNumerical(priceStr)) {
            double price = Double.parseDouble(priceStr);
            if (item.isWholeNumber()) {
                return String.valueOf((long) price);
            }
            return HexinUtils.formatDouble(price, 2);
        }
        return "--";
    }

    // True until 15:30 of the server time
    public static boolean isBeforeClose() {
        // Calendar.getInstance uses the device's default time zone, so the hour is read in that
        // zone from the server's timestamp.
        long serverTime = ServerTimeManager.getInstance(MiddlewareProxy.getCurrentActivity()).getServerTime();
        Date timestamp = new Date(serverTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(timestamp);
        // Fields 11 and 12 are HOUR_OF_DAY and MINUTE. Tracing the return: 15:29 gives true, 15:30
        // and 16:00 give false, and any hour before 15 gives true.
        int hour = calendar.get(11);
        int minute = calendar.get(12);
        return hour <= 15 && (hour != 15 || minute < 30);
    }

    // -2 when below the allowed range, -1 when above it, 0 when inside
    public static int checkDateRange(long seconds) {
        // The allowed range is 0 to 6 before the close and 1 to 7 after it. Before the close, -1
        // gives -2, 6 gives 0 and 7 gives -1; after it, 0 gives -2, 7 gives 0 and 8 gives -1.
        boolean beforeClose = isBeforeClose();
        if ((beforeClose && seconds < 0) || (!isBeforeClose() && seconds < 1)) {
            return -2;
        }
        // isBeforeClose is read again here rather than reusing beforeClose, so each check uses the
        // server time at the moment it runs.
        if ((!isBeforeClose() || seconds > 6) && (isBeforeClose() || seconds > 7)) {
            return -1;
        }
        return 0;
    }

    /**
     * Delivered through handler message 2, and cleared after one call like the login callback.
     */
    private void notifyAction(boolean success) {
        if (this.actionCallback != null) {
            this.actionCallback.onActionResult(success);
            this.actionCallback = null;
        }
    }

    /**
     * Null is passed through to the callback on failure, so callbacks must handle a null list.
     */
    private void notifyList(ArrayList<ConditionOrder> list) {
        if (this.instructionListCallback != null) {
            this.instructionListCallback.onInstructionList(list);
        }
    }

    /**
     * Only used when the account has no stored ticket; on success it continues the same login
     * through postLogin, carrying the original action, account and branch id.
     */
    private class PasswordFetchRequest implements PageComponent {
        private final String action;
        private final String account;
        private final String qsid;

        public PasswordFetchRequest(String action, String account, String qsid) {
            this.action = action;
            this.account = account;
            this.qsid = qsid;
        }

        @Override
        public void request() {
            // With an empty account nothing is sent, so receive never runs and the login callback
            // is not called.
            if (!TextUtils.isEmpty(this.account)) {
                MiddlewareProxy.request(11650, 11650, InstanceRegistry.acquireInstanceId(this), "");
            }
        }

        @Override
        public void receive(ResponseData data) {
            // Undoes the acquireInstanceId from request before the reply is handled, so each
            // request instance is handled once.
            InstanceRegistry.removeInstance(this);
            if (data instanceof BinaryResponse) {
                BinaryResponse response = (BinaryResponse) data;
                String result = null;
                try {
                    // Replies are decoded as GBK; if that fails, result stays null and the failure
                    // toast below is shown.
                    result = new String(response.getData(), "GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Logger.info("ZhiYingZhiSunManager", "getLoginPassword, received=" + (result != null));
                if (result != null) {
                    String password = null;
                    try {
                        // optString returns an empty string when Passwd is missing, and the
                        // isEmpty check treats that the same as a parse failure.
                        password = new JSONObject(result).optString("Passwd");
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(password)) {
                        ZhiYingZhiSunManager.this.postLogin(this.action, this.account, password, this.qsid);
                        return;
                    }
                }
            }
            // Every failure path (non-binary data, decode error, bad JSON or empty password) ends
            // here with a toast when an activity is current, and no login callback.
            Activity activity = MiddlewareProxy.getCurrentActivity();
            if (activity != null) {
                String tip = activity.getResources().getString(R.string.lj_finger_get_login_password_fail);
                ToastUtils.show(tip);
            }
        }
    }

    /**
     * Sends the body built by postLogin and hands the parsed reply to the handler as message 1,
     * where the token is stored and the login callback runs.
     */
    private class LoginRequest implements PageComponent {
        private String body;

        public LoginRequest(String body) {
            this.body = body;
        }

        @Override
        public void request() {
            // Uses the same request codes as InstructionRequest; the body's Host line tells the
            // two apart.
            MiddlewareProxy.request(4307, 1101, InstanceRegistry.acquireInstanceId(this), this.body);
        }

        @Override
        public void receive(ResponseData data) {
            InstanceRegistry.removeInstance(this);
            // Non-binary replies post no message, so the login callback is left waiting.
            if (data instanceof BinaryResponse) {
                BinaryResponse response = (BinaryResponse) data;
                String result = null;
                try {
                    result = new String(response.getData(), "GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Logger.info("ZhiYingZhiSunManager", "loginZhiYingZhiSun, received=" + (result != null));
                // parseResponse gets null when decoding fails and returns null; that null reaches
                // the handler, which then skips the callback.
                QueryResult parseResult = ZhiYingZhiSunManager.parseResponse(result);
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = parseResult;
                ZhiYingZhiSunManager.this.handler.sendMessage(msg);
            }
        }
    }

    /**
     * The body must be set through setBody before request, because request sends whatever body is
     * stored.
     */
    private class InstructionRequest implements PageComponent {
        private String body;

        public void setBody(String body) {
            this.body = body;
        }

        @Override
        public void request() {
            MiddlewareProxy.request(4307, 1101, InstanceRegistry.acquireInstanceId(this), this.body);
        }

        @Override
        public void receive(ResponseData data) {
            InstanceRegistry.removeInstance(this);
            if (data instanceof BinaryResponse) {
                BinaryResponse response = (BinaryResponse) data;
                String result = null;
                try {
                    result = new String(response.getData(), "GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                QueryResult parseResult = ZhiYingZhiSunManager.parseResponse(result);
                Message msg = Message.obtain();
                // Message 3 makes the handler drop invalid orders and pass the remaining list, or
                // null for a failed code, to the list callback.
                msg.what = 3;
                msg.obj = parseResult;
                ZhiYingZhiSunManager.this.handler.sendMessage(msg);
            }
        }
    }
}
