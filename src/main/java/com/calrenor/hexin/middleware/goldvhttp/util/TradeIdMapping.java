/*
 * Turns a numeric trade request id into a request description built from annotations read by
 * reflection. Each request constant carries a RequestMethod naming a method, the field names of
 * its send and receive parameters, a response type and an optional list field. Each parameter
 * constant carries a RequestIdMapping or ResultIdMapping with its key and display name.
 * getRequestMethodName finds the constant's field name in METHOD_REQUEST_MAP, reads that field's
 * RequestMethod, and has parseSendRcvParams resolve the named parameter fields into IdMappingBean
 * lists for a NetBeanInfo. hasPageId checks the same map, which the static block fills during
 * class initialisation.
 */
package com.calrenor.hexin.middleware.goldvhttp.util;

import android.text.TextUtils;
import android.util.SparseArray;

import com.calrenor.hexin.middleware.goldvhttp.AllaLiaRequestInfo;
import com.calrenor.hexin.middleware.goldvhttp.NetBeanInfo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 交易相关字段映射
 */
public final class TradeIdMapping {

    /**
     * Keyed by request id, valued by the name of the constant that holds that id, so reflection
     * can find the annotated field; ids missing here are refused by both getRequestMethodName and
     * hasPageId.
     */
    private static final SparseArray<String> METHOD_REQUEST_MAP = new SparseArray<>();

    //注解形式映射
    @RequestMethod(methodName = "reqLogin", requestArgs = {"KEY_ACCOUNT", "KEY_PWD", "KEY_LOCATION"}, receiveArgs = {"KEY_CUST_NAME", "KEY_BANK_NO", "KEY_MOBILE",
            "KEY_BANK_SUB_ACCT", "KEY_IS_TD_OPEN", "KEY_ACCOUNT_NO"}, responseType = 1)
    public static final int REQUEST_LOGIN = 22300; // 登录

    /**
     * In this class every responseType 2 entry also sets listFieldName, while every responseType 1
     * entry leaves it at its empty default.
     */
    @RequestMethod(listFieldName = "query_value", methodName = "reqQueryDeferPosition", receiveArgs = {"KEY_PRO_CODE", "KEY_LONG_AMT",
            "KEY_SHORT_AMT", "KEY_CAN_USE_LONG", "KEY_CAN_USE_SHORT", "KEY_LONG_OPEN_PRICE", "KEY_SHORT_OPEN_PRICE",
            "KEY_LONG_POSI_PRICE", "KEY_SHORT_POSI_PRICE"}, responseType = 2)
    public static final int REQUEST_QUERY_CHICANG = 22309; // 查询持仓

    /**
     * With no requestArgs, the default empty array makes parseSendRcvParams return an empty list
     * rather than null.
     */
    @RequestMethod(methodName = "reqTodayFunds", receiveArgs = {"KEY_CURR_CAN_USE", "KEY_CURR_BAL", "KEY_CURR_CAN_GET",
            "KEY_POSI_MARGIN"}, responseType = 1)
    public static final int REQEUST_TODAY_FUNDS = 22315; // 获取当日资金指标

    /**
     * requestArgs and receiveArgs hold field names, not ids; a misspelt name is only caught at
     * runtime, when parseSendRcvParams logs NoSuchFieldException and drops it.
     */
    @RequestMethod(methodName = "reqCalcTradeRate", requestArgs = {"KEY_PRO_CODE_Q", "KEY_CANUSE_FUNDS_Q", "KEY_REDUCEPRICE_Q"},
            receiveArgs = {"KEY_OPEN_MORE_HAND", "KEY_OPEN_EMPTY_HAND", "KEY_MARGINRATIO_MORE", "KEY_MARGINRATIO_EMPTY",
                    "KEY_EXCHUNIT", "KEY_MEASURE_UNIT"}, responseType = 1)
    public static final int REQUEST_CALC_TRADE_RATE = 22317; // 获取交易最大数量

    /**
     * A lone string is legal Java for an array-typed annotation member and gives a one-element
     * receiveArgs.
     */
    @RequestMethod(methodName = "reqQueryRisk", receiveArgs = "KEY_DEBT_CALL", responseType = 1)
    public static final int REQUEST_PURSE_STATUS = 22322; // 资金状态

    /**
     * KEY_LOCAL_ORDER_NO is received here and KEY_ORDER_NO is sent by reqCancelOrder; both hold
     * 34567 but are resolved by field name, so their keys stay distinct.
     */
    @RequestMethod(methodName = "reqDeclarationOrder", receiveArgs = "KEY_LOCAL_ORDER_NO", requestArgs = {"KEY_ORDER_TYPE",
            "KEY_PROD_CODE", "KEY_ENTR_PRICE", "KEY_ENTR_AMOUNT"}, responseType = 1)
    public static final int REQUEST_ORDER = 22302; // 发送报单

    /**
     * This receive list names both KEY_KECHE_NUM_R and KEY_UNMATCH_AMT_R, which share the value
     * 3000, so the parsed list holds two beans with id 3000 but keys normal_key and unmatch_amt.
     */
    @RequestMethod(listFieldName = "query_value", methodName = "reqQueryDelegationTodayFlow", requestArgs = {"KEY_CURR_PAGE",
            "KEY_PAGINAL_NUM"}, receiveArgs = {"KEY_PRO_CODE", "KEY_ENTR_STAT_R", "KEY_KECHE_NUM_R", "KEY_ENTR_PRICE_R",
            "KEY_EXCH_TYPE_R", "KEY_LOCAL_ORDER_NO_R", "KEY_ENTR_TIME_R", "KEY_ENTR_AMT_R", "KEY_ENTR_DATE_R",
            "KEY_CANCEL_TIME_R", "KEY_KECHE_STATUS_R", "KEY_ORDER_NO_R", "KEY_UNMATCH_AMT_R"},
            responseType = 2)
    public static final int REQEUST_CHEDAN_LIST = 22306; // 获取撤单列表

    /**
     * No receiveArgs, so the NetBeanInfo gets an empty receive list.
     */
    @RequestMethod(methodName = "reqCancelOrder", requestArgs = "KEY_ORDER_NO",
            responseType = 1)
    public static final int REQEUST_CHEDAN_CONFIRM = 22304; // 确认撤单

    /**
     * The trailing comma after the last name is allowed in an array initializer and adds no empty
     * element.
     */
    @RequestMethod(listFieldName = "query_value", methodName = "reqQueryMatchTodayFlow", requestArgs = {"KEY_CURR_PAGE",
            "KEY_PAGINAL_NUM"}, receiveArgs = {"KEY_PRO_CODE", "KEY_EXCH_TYPE_R", "KEY_MATCH_AMOUNT",
            "KEY_MATCH_PRICE", "KEY_LOCAL_ORDER_NO_R", "KEY_EXCH_TIME", "KEY_EXCH_DATE",},
            responseType = 2)
    public static final int REQEUST_CHENGJIAO = 22307; // 获取成交列表

    /**
     * Shares its receive fields with reqQueryMatchTodayFlow but lists KEY_EXCH_DATE before
     * KEY_EXCH_TIME; parseSendRcvParams keeps array order in its output.
     */
    @RequestMethod(listFieldName = "query_value", methodName = "reqQueryMatchFlow", requestArgs = {"KEY_QUERY_TYPE", "KEY_CURR_PAGE",
            "KEY_PAGINAL_NUM", "KEY_DAYS", "KEY_START_DATE", "KEY_END_DATE"},
            receiveArgs = {"KEY_PRO_CODE", "KEY_EXCH_TYPE_R", "KEY_MATCH_AMOUNT",
                    "KEY_MATCH_PRICE", "KEY_LOCAL_ORDER_NO_R", "KEY_EXCH_DATE", "KEY_EXCH_TIME"},
            responseType = 2)
    public static final int REQEUST_HISTORY_CHENGJIAO = 22321; // 获取历史成交

    /**
     * Uses KEY_ENTR_AMOUNT_R and KEY_E_EXCH_TIME where reqQueryDelegationTodayFlow uses
     * KEY_ENTR_AMT_R and KEY_ENTR_TIME_R; each pair shares an id but differs in key.
     */
    @RequestMethod(listFieldName = "query_value", methodName = "reqQueryDelegationFlow", requestArgs = {"KEY_QUERY_TYPE", "KEY_CURR_PAGE",
            "KEY_PAGINAL_NUM", "KEY_DAYS", "KEY_START_DATE", "KEY_END_DATE"}, receiveArgs = {"KEY_PRO_CODE", "KEY_EXCH_TYPE_R",
            "KEY_ENTR_AMOUNT_R", "KEY_ENTR_STAT_R", "KEY_ENTR_PRICE_R", "KEY_LOCAL_ORDER_NO_R", "KEY_E_EXCH_TIME", "KEY_ENTR_DATE_R"},
            responseType = 2)
    public static final int REQUEST_HISTORY_WEITUO = 22320; // 获取历史委托

    /**
     * Shares KEY_OLD_PWD and KEY_NEW_PWD with reqModifyFundsPassword; only the id and method name
     * differ.
     */
    @RequestMethod(methodName = "reqModifyLoginPassword", requestArgs = {"KEY_OLD_PWD", "KEY_NEW_PWD"}, responseType = 1)
    public static final int REQUEST_CHANGE_PWD = 22318; // 修改登录密码

    @RequestMethod(methodName = "reqModifyFundsPassword", requestArgs = {"KEY_OLD_PWD", "KEY_NEW_PWD"}, responseType = 1)
    public static final int REQUEST_CHANGE_ZIJIN_PWD = 22319; // 修改资金密码

    /**
     * Its list field is bank_info_list, the only entry here not using query_value.
     */
    @RequestMethod(listFieldName = "bank_info_list", methodName = "reqAvailableBanks", requestArgs = "KEY_REQ_ALL_BANKS",
            receiveArgs = {"KEY_BANK_DESC", "KEY_BANK_NO"}, responseType = 2)
    public static final int REQUEST_BANK_LIST = 22390; // 返回银行列表

    /**
     * Attribute order in an annotation does not matter; responseType may come before receiveArgs.
     */
    @RequestMethod(methodName = "reqSubAccountInfo", responseType = 1,
            receiveArgs = {"KEY_SUB_ACCT_NO", "KEY_SUB_ACCT_NAME", "KEY_SETTE_BANK_NAME"})
    public static final int REQUEST_SUB_BANK_INFO = 22391; // 返回银行子账户信息

    /**
     * Identical arguments to reqFundsTransferOut; the two differ only by id and method name.
     */
    @RequestMethod(methodName = "reqFundsTransferIn", requestArgs = {"KEY_TRANSFER_AMOUNT", "KEY_FUND_PWD"}, responseType = 1,
            receiveArgs = {"KEY_SERIAL_NO"})
    public static final int TRANSFER_IN_REQUEST = 22310; // 入金请求

    @RequestMethod(methodName = "reqFundsTransferOut", requestArgs = {"KEY_TRANSFER_AMOUNT", "KEY_FUND_PWD"}, responseType = 1,
            receiveArgs = {"KEY_SERIAL_NO"})
    public static final int TRANSFER_OUT_REQUEST = 22312; // 出金请求

    /**
     * The same four date and paging request fields (plus KEY_QUERY_TYPE and KEY_CURR_PAGE) recur
     * across the history queries.
     */
    @RequestMethod(listFieldName = "query_value", methodName = "reqQueryHistoryFund", requestArgs = {"KEY_QUERY_TYPE", "KEY_CURR_PAGE",
            "KEY_PAGINAL_NUM", "KEY_DAYS", "KEY_START_DATE", "KEY_END_DATE"}, responseType = 2,
            receiveArgs = {"KEY_EXCH_DATE", "KEY_MARK_SURPLUS", "KEY_DEFER_FEE", "KEY_REAL_MARGIN"})
    public static final int HISTORY_FUND_QUERY = 22308; // 历史资金流水查询

    /**
     * Adds KEY_ACCESS_WAY_Q to the request and KEY_ACCESS_WAY_R to the receive list, two fields
     * with different ids and keys.
     */
    @RequestMethod(listFieldName = "query_value", methodName = "reqFundsTransferFlow", requestArgs = {"KEY_QUERY_TYPE", "KEY_CURR_PAGE",
            "KEY_PAGINAL_NUM", "KEY_ACCESS_WAY_Q", "KEY_DAYS", "KEY_START_DATE", "KEY_END_DATE"}, responseType = 2,
            receiveArgs = {"KEY_O_DATE", "KEY_ACCESS_WAY_R", "KEY_EXCH_BAL", "KEY_IN_ACCOUNT_FLAG"})
    public static final int FUNDS_TRANSFER_QUERY = 22314; // 当日/历史转账资金查询

    /**
     * KEY_EXCH_DATE is a ResultIdMapping field, so it resolves with key exch_date.
     */
    @RequestMethod(methodName = "reqTradeDate", responseType = 1, receiveArgs = "KEY_EXCH_DATE")
    public static final int EXCH_DATE_QUERY = 22392; // 获取最新交易日期


    static {
        // Every constant annotated with RequestMethod above is registered here by its exact field
        // name; a name that does not match a declared field makes getDeclaredField throw, and the
        // request resolves to null.
        METHOD_REQUEST_MAP.put(REQUEST_QUERY_CHICANG, "REQUEST_QUERY_CHICANG");
        METHOD_REQUEST_MAP.put(REQEUST_TODAY_FUNDS, "REQEUST_TODAY_FUNDS");
        METHOD_REQUEST_MAP.put(REQUEST_LOGIN, "REQUEST_LOGIN");
        METHOD_REQUEST_MAP.put(REQUEST_CALC_TRADE_RATE, "REQUEST_CALC_TRADE_RATE");
        METHOD_REQUEST_MAP.put(REQUEST_PURSE_STATUS, "REQUEST_PURSE_STATUS");
        METHOD_REQUEST_MAP.put(REQUEST_ORDER, "REQUEST_ORDER");
        METHOD_REQUEST_MAP.put(REQEUST_CHEDAN_LIST, "REQEUST_CHEDAN_LIST");
        METHOD_REQUEST_MAP.put(REQEUST_CHEDAN_CONFIRM, "REQEUST_CHEDAN_CONFIRM");
        METHOD_REQUEST_MAP.put(REQEUST_CHENGJIAO, "REQEUST_CHENGJIAO");
        METHOD_REQUEST_MAP.put(REQEUST_HISTORY_CHENGJIAO, "REQEUST_HISTORY_CHENGJIAO");
        METHOD_REQUEST_MAP.put(REQUEST_HISTORY_WEITUO, "REQUEST_HISTORY_WEITUO");
        METHOD_REQUEST_MAP.put(REQUEST_CHANGE_PWD, "REQUEST_CHANGE_PWD");
        METHOD_REQUEST_MAP.put(REQUEST_CHANGE_ZIJIN_PWD, "REQUEST_CHANGE_ZIJIN_PWD");
        METHOD_REQUEST_MAP.put(REQUEST_BANK_LIST, "REQUEST_BANK_LIST");
        METHOD_REQUEST_MAP.put(REQUEST_SUB_BANK_INFO, "REQUEST_SUB_BANK_INFO");
        METHOD_REQUEST_MAP.put(TRANSFER_IN_REQUEST, "TRANSFER_IN_REQUEST");
        METHOD_REQUEST_MAP.put(TRANSFER_OUT_REQUEST, "TRANSFER_OUT_REQUEST");
        METHOD_REQUEST_MAP.put(HISTORY_FUND_QUERY, "HISTORY_FUND_QUERY");
        METHOD_REQUEST_MAP.put(FUNDS_TRANSFER_QUERY, "FUNDS_TRANSFER_QUERY");
        METHOD_REQUEST_MAP.put(EXCH_DATE_QUERY, "EXCH_DATE_QUERY");
    }

    // 请求与返回字段映射
    @RequestIdMapping(key = "accessWay", name = "\u65b9\u5411")
    public static final int KEY_ACCESS_WAY_Q = 35014;
    /**
     * Fields ending in _Q carry RequestIdMapping and fields ending in _R carry ResultIdMapping;
     * parseSendRcvParams accepts either kind in either argument list.
     */
    @ResultIdMapping(key = "access_way", name = "\u8f6c\u8d26\u7c7b\u578b")
    public static final int KEY_ACCESS_WAY_R = 3658;
    @RequestIdMapping(key = "account", name = "\u8d26\u53f7")
    public static final int KEY_ACCOUNT = 34561;
    @ResultIdMapping(key = "acct_no", name = "\u9ec4\u91d1\u7f16\u7801")
    public static final int KEY_ACCOUNT_NO = 35017;
    @ResultIdMapping(key = "bank_desc", name = "\u94f6\u884c\u540d\u79f0")
    public static final int KEY_BANK_DESC = 2281;
    @ResultIdMapping(key = "bank_no", name = "\u94f6\u884c\u53f7")
    public static final int KEY_BANK_NO = 35002;
    @ResultIdMapping(key = "has_bank_sub_acct", name = "\u662f\u5426\u6709\u94f6\u884c\u5b50\u8d26\u6237")
    public static final int KEY_BANK_SUB_ACCT = 35003;
    @ResultIdMapping(key = "cancel_time", name = "\u64a4\u5355\u65f6\u95f4")
    public static final int KEY_CANCEL_TIME_R = 4091;
    @RequestIdMapping(key = "canUseFunds", name = "\u53ef\u7528\u8d44\u91d1")
    public static final int KEY_CANUSE_FUNDS_Q = 34577;
    @ResultIdMapping(key = "can_use_long", name = "\u53ef\u7528\u591a\u4ed3")
    public static final int KEY_CAN_USE_LONG = 40670;
    @ResultIdMapping(key = "can_use_short", name = "\u53ef\u7528\u7a7a\u4ed3")
    public static final int KEY_CAN_USE_SHORT = 40671;
    @ResultIdMapping(key = "curr_bal", name = "\u6743\u76ca")
    public static final int KEY_CURR_BAL = 2262;
    @ResultIdMapping(key = "curr_can_get", name = "\u53ef\u63d0\u4f59\u989d")
    public static final int KEY_CURR_CAN_GET = 2272;
    @ResultIdMapping(key = "curr_can_use", name = "\u53ef\u7528")
    public static final int KEY_CURR_CAN_USE = 2263;
    @RequestIdMapping(key = "curr_page", name = "\u5f53\u524d\u9875\u7801")
    public static final int KEY_CURR_PAGE = 35005;
    @ResultIdMapping(key = "cust_name", name = "\u5ba2\u6237\u540d\u79f0")
    public static final int KEY_CUST_NAME = 35001;
    @RequestIdMapping(key = "days", name = "\u5929\u6570")
    public static final int KEY_DAYS = 35008;
    @ResultIdMapping(key = "debt_call", name = "\u8ffd\u4fdd\u91d1\u989d")
    public static final int KEY_DEBT_CALL = 2273;
    @ResultIdMapping(key = "defer_fee", name = "TD\u9012\u5ef6\u671f\u8d39")
    public static final int KEY_DEFER_FEE = 4041;
    @RequestIdMapping(key = "endDate", name = "\u7ed3\u675f\u65e5\u671f")
    public static final int KEY_END_DATE = 34575;
    @RequestIdMapping(key = "entrAmount", name = "\u59d4\u6258\u624b\u6570")
    public static final int KEY_ENTR_AMOUNT = 34566;
    @ResultIdMapping(key = "entr_amount", name = "\u59d4\u6258\u624b\u6570")
    public static final int KEY_ENTR_AMOUNT_R = 2111;
    /**
     * Holds 2111 like KEY_ENTR_AMOUNT_R but with key entr_amt; lookups go by field name, so equal
     * values never collide.
     */
    @ResultIdMapping(key = "entr_amt", name = "\u59d4\u6258\u624b\u6570")
    public static final int KEY_ENTR_AMT_R = 2111;
    @ResultIdMapping(key = "entr_date", name = "\u59d4\u6258\u65e5\u671f")
    public static final int KEY_ENTR_DATE_R = 2139;
    @RequestIdMapping(key = "entrPrice", name = "\u59d4\u6258\u4ef7\u683c")
    public static final int KEY_ENTR_PRICE = 34565;
    @ResultIdMapping(key = "entr_price", name = "\u59d4\u6258\u4ef7\u683c")
    public static final int KEY_ENTR_PRICE_R = 2110;
    @ResultIdMapping(key = "entr_stat", name = "\u59d4\u6258\u72b6\u6001")
    public static final int KEY_ENTR_STAT_R = 4059;
    @ResultIdMapping(key = "entr_time", name = "\u59d4\u6258\u65f6\u95f4")
    public static final int KEY_ENTR_TIME_R = 2140;
    @ResultIdMapping(key = "exchUnit", name = "\u4ea4\u6613\u5355\u4f4d")
    public static final int KEY_EXCHUNIT = 2271;
    @ResultIdMapping(key = "exch_bal", name = "\u8f6c\u8d26\u91d1\u989d")
    public static final int KEY_EXCH_BAL = 3659;
    @ResultIdMapping(key = "exch_date", name = "\u6210\u4ea4\u65e5\u671f")
    public static final int KEY_EXCH_DATE = 2141;
    @ResultIdMapping(key = "exch_time", name = "\u6210\u4ea4\u65f6\u95f4")
    public static final int KEY_EXCH_TIME = 2142;
    @ResultIdMapping(key = "exch_type", name = "\u4ea4\u6613\u7c7b\u578b")
    public static final int KEY_EXCH_TYPE_R = 4056;
    /**
     * Shares 2140 with KEY_ENTR_TIME_R but maps to key e_exch_time.
     */
    @ResultIdMapping(key = "e_exch_time", name = "\u59d4\u6258\u65f6\u95f4")
    public static final int KEY_E_EXCH_TIME = 2140;
    @RequestIdMapping(key = "fundPwd", name = "\u8d44\u91d1\u5bc6\u7801")
    public static final int KEY_FUND_PWD = 34562;
    @ResultIdMapping(key = "in_account_flag", name = "\u8f6c\u8d26\u72b6\u6001")
    public static final int KEY_IN_ACCOUNT_FLAG = 4020;
    @ResultIdMapping(key = "is_td_open", name = "\u9884\u5f00\u6237\u72b6\u6001")
    public static final int KEY_IS_TD_OPEN = 35016;
    /**
     * KEY_KECHE_NUM_R and KEY_KECHE_STATUS_R both map to key normal_key, with ids 3000 and 3001.
     */
    @ResultIdMapping(key = "normal_key", name = "\u53ef\u64a4\u59d4\u6258")
    public static final int KEY_KECHE_NUM_R = 3000;
    @ResultIdMapping(key = "normal_key", name = "\u53ef\u64a4\u72b6\u6001")
    public static final int KEY_KECHE_STATUS_R = 3001;
    @ResultIdMapping(key = "local_order_no", name = "\u62a5\u5355\u53f7")
    public static final int KEY_LOCAL_ORDER_NO = 34567;
    /**
     * Different from KEY_LOCAL_ORDER_NO above: same key local_order_no but id 4062 instead of
     * 34567.
     */
    @ResultIdMapping(key = "local_order_no", name = "\u672c\u5730\u62a5\u5355\u53f7")
    public static final int KEY_LOCAL_ORDER_NO_R = 4062;
    @RequestIdMapping(key = "location", name = "\u4f4d\u7f6e")
    public static final int KEY_LOCATION = 35000;
    @ResultIdMapping(key = "long_amt", name = "\u591a\u5934\u6301\u4ed3")
    public static final int KEY_LONG_AMT = 40650;
    @ResultIdMapping(key = "long_open_price", name = "\u591a\u5934\u5f00\u4ed3\u5747\u4ef7")
    public static final int KEY_LONG_OPEN_PRICE = 40680;
    @ResultIdMapping(key = "long_posi_price", name = "\u591a\u5934\u6301\u4ed3\u5747\u4ef7")
    public static final int KEY_LONG_POSI_PRICE = 40850;
    @ResultIdMapping(key = "marginRatioEmpty", name = "\u7a7a\u4ed3\u4fdd\u8bc1\u91d1\u6bd4\u4f8b")
    public static final int KEY_MARGINRATIO_EMPTY = 22691;
    @ResultIdMapping(key = "marginRatioMore", name = "\u591a\u4ed3\u4fdd\u8bc1\u91d1\u6bd4\u4f8b")
    public static final int KEY_MARGINRATIO_MORE = 22690;
    @ResultIdMapping(key = "mark_surplus", name = "\u5f53\u65e5\u76c8\u4e8f")
    public static final int KEY_MARK_SURPLUS = 4045;
    @ResultIdMapping(key = "match_amount", name = "\u6210\u4ea4\u624b\u6570")
    public static final int KEY_MATCH_AMOUNT = 2128;
    @ResultIdMapping(key = "match_price", name = "\u6210\u4ea4\u4ef7\u683c")
    public static final int KEY_MATCH_PRICE = 2129;
    @ResultIdMapping(key = "measureUnit", name = "\u8ba1\u91cf\u5355\u4f4d")
    public static final int KEY_MEASURE_UNIT = 2270;
    @ResultIdMapping(key = "mobile", name = "\u624b\u673a\u53f7\u7801")
    public static final int KEY_MOBILE = 35015;
    @RequestIdMapping(key = "newPwd", name = "\u65b0\u5bc6\u7801")
    public static final int KEY_NEW_PWD = 34572;
    @RequestIdMapping(key = "oldPwd", name = "\u8001\u5bc6\u7801")
    public static final int KEY_OLD_PWD = 34571;
    @ResultIdMapping(key = "openEmptyHand", name = "\u53ef\u7a7a\u591a\u624b\u6570")
    public static final int KEY_OPEN_EMPTY_HAND = 22681;
    @ResultIdMapping(key = "openMoreHand", name = "\u53ef\u5f00\u591a\u624b\u6570")
    public static final int KEY_OPEN_MORE_HAND = 22680;
    @RequestIdMapping(key = "orderNo", name = "\u62a5\u5355\u53f7")
    public static final int KEY_ORDER_NO = 34567;
    @ResultIdMapping(key = "order_no", name = "\u62a5\u5355\u53f7")
    public static final int KEY_ORDER_NO_R = 2945;
    @RequestIdMapping(key = "orderType", name = "\u62a5\u5355\u7c7b\u578b")
    public static final int KEY_ORDER_TYPE = 34564;
    /**
     * Shares 2141 with KEY_EXCH_DATE but maps to key o_date.
     */
    @ResultIdMapping(key = "o_date", name = "\u51fa\u5165\u91d1\u65f6\u95f4")
    public static final int KEY_O_DATE = 2141;
    @RequestIdMapping(key = "paginal_num", name = "\u6bcf\u9875\u8bb0\u5f55\u6570")
    public static final int KEY_PAGINAL_NUM = 35006;
    @ResultIdMapping(key = "posi_margin", name = "\u6301\u4ed3\u4fdd\u8bc1\u91d1")
    public static final int KEY_POSI_MARGIN = 2284;
    @RequestIdMapping(key = "prodCode", name = "\u5408\u7ea6\u4ee3\u7801")
    public static final int KEY_PROD_CODE = 34563;
    @ResultIdMapping(key = "prod_code", name = "\u5408\u7ea6\u4ee3\u7801")
    public static final int KEY_PRO_CODE = 2102;
    @RequestIdMapping(key = "proCode", name = "\u5408\u7ea6\u4ee3\u7801")
    public static final int KEY_PRO_CODE_Q = 34563;
    /**
     * Holds 34562, the same id as KEY_FUND_PWD, with key pwd instead of fundPwd.
     */
    @RequestIdMapping(key = "pwd", name = "\u5bc6\u7801")
    public static final int KEY_PWD = 34562;
    @RequestIdMapping(key = "queryType", name = "\u67e5\u8be2\u7c7b\u578b")
    public static final int KEY_QUERY_TYPE = 35007;
    /**
     * Its key is real_exch_fare; the key, not the field name, goes into the IdMappingBean.
     */
    @ResultIdMapping(key = "real_exch_fare", name = "\u4ea4\u6613\u8d39\u7528")
    public static final int KEY_REAL_MARGIN = 4040;
    /**
     * Holds 34565, the same id as KEY_ENTR_PRICE, with key reducePrice.
     */
    @RequestIdMapping(key = "reducePrice", name = "\u4ef7\u683c")
    public static final int KEY_REDUCEPRICE_Q = 34565;
    @RequestIdMapping(key = "reqAllBanks", name = "\u8bf7\u6c42\u5217\u8868\u7c7b\u578b")
    public static final int KEY_REQ_ALL_BANKS = 35009;
    @ResultIdMapping(key = "serial_no", name = "\u6d41\u6c34\u53f7")
    public static final int KEY_SERIAL_NO = 35013;
    @ResultIdMapping(key = "sette_bank_name", name = "\u6e05\u7b97\u884c\u540d\u79f0")
    public static final int KEY_SETTE_BANK_NAME = 35012;
    @ResultIdMapping(key = "short_amt", name = "\u7a7a\u5934\u6301\u4ed3")
    public static final int KEY_SHORT_AMT = 40651;
    @ResultIdMapping(key = "short_open_price", name = "\u7a7a\u5934\u5f00\u4ed3\u5747\u4ef7")
    public static final int KEY_SHORT_OPEN_PRICE = 40681;
    @ResultIdMapping(key = "short_posi_price", name = "\u7a7a\u5934\u6301\u4ed3\u5747\u4ef7")
    public static final int KEY_SHORT_POSI_PRICE = 40851;
    @RequestIdMapping(key = "startDate", name = "\u5f00\u59cb\u65e5\u671f")
    public static final int KEY_START_DATE = 34574;
    @ResultIdMapping(key = "sub_acct_name", name = "\u8d26\u53f7\u6237\u540d")
    public static final int KEY_SUB_ACCT_NAME = 35011;
    @ResultIdMapping(key = "sub_acct_no", name = "\u8d26\u53f7")
    public static final int KEY_SUB_ACCT_NO = 35010;
    @RequestIdMapping(key = "transferAmount", name = "\u91d1\u989d")
    public static final int KEY_TRANSFER_AMOUNT = 34576;
    /**
     * Shares 3000 with KEY_KECHE_NUM_R.
     */
    @ResultIdMapping(key = "unmatch_amt", name = "\u5269\u4f59\u624b\u6570")
    public static final int KEY_UNMATCH_AMT_R = 3000;
    @RequestIdMapping(key = "yyb_id", name = "\u8425\u4e1a\u90e8ID")
    public static final int KEY_YYB_ID = 35004;

    /**
     * SOURCE retention drops this marker after compilation, so reflection cannot see it, unlike
     * the three RUNTIME annotations below.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.PARAMETER})
    public @interface RepsonseType {
    }

    /**
     * Same as RepsonseType: a member-less marker with SOURCE retention, invisible at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.PARAMETER})
    public @interface ResponseErrorType {
    }

    /**
     * 获取请求信息,从注解中读取
     */
    public static NetBeanInfo getRequestMethodName(int requestId, AllaLiaRequestInfo requestInfo) {
        // SparseArray.get returns null for an unknown id, and TextUtils.isEmpty treats null and ""
        // alike, so both give a null result.
        String fieldName = METHOD_REQUEST_MAP.get(requestId);
        if (TextUtils.isEmpty(fieldName)) {
            return null;
        }

        // Stays null if the field lacks RequestMethod or the lookup throws, so callers must handle
        // null even for a registered id.
        NetBeanInfo netBeanInfo = null;

        try {
            // getDeclaredField finds only fields declared directly on TradeIdMapping, which is
            // where all the constants live.
            Field field = TradeIdMapping.class.getDeclaredField(fieldName);
            // Called on each reflected field before its annotation or value is read;
            // parseSendRcvParams does the same.
            AllaLiaTradeUtil.setAccessiblePass(field);
            if (field.isAnnotationPresent(RequestMethod.class)) {
                RequestMethod annotation = field.getAnnotation(RequestMethod.class);
                if (annotation != null) {
                    // Example: 22300 maps to REQUEST_LOGIN, giving methodName reqLogin, three send
                    // beans, six receive beans, responseType 1 and listFieldName "".
                    netBeanInfo = new NetBeanInfo(requestInfo, requestId, annotation.methodName(), parseSendRcvParams(annotation.requestArgs()),
                            parseSendRcvParams(annotation.receiveArgs()), annotation.responseType(), annotation.listFieldName());
                }
            }
        } catch (NoSuchFieldException e) {
            // A missing field is only logged; execution falls through to return null.
            e.printStackTrace();
        }

        return netBeanInfo;
    }

    /**
     * Resolves constant names to IdMappingBeans in array order. For reqLogin's requestArgs it
     * yields (34561, key account), (34562, key pwd), (35000, key location), each with its
     * annotation's name. Names that are not declared fields, or fields without either mapping
     * annotation, are skipped without adding an entry.
     */
    private static List<IdMappingBean> parseSendRcvParams(String[] args) {
        // Annotation arrays default to {}, so calls from getRequestMethodName never reach this
        // branch; they get an empty list instead.
        if (args == null) {
            return null;
        }
        List<IdMappingBean> list = new ArrayList<>();

        for (String arg : args) {
            // Starts null so a failed lookup can be detected after the catch, because the
            // exception is only logged.
            Field field = null;
            try {
                field = TradeIdMapping.class.getDeclaredField(arg);
                AllaLiaTradeUtil.setAccessiblePass(field);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            // Skips an unknown name instead of failing the whole request.
            if (field == null) {
                continue;
            }

            try {
                // For a static field the object argument to getInt is ignored, so passing the
                // Class value still reads the constant.
                int id = field.getInt(TradeIdMapping.class);
                // RequestIdMapping is checked first, so a field bearing both annotations would use
                // the request key and name.
                if (field.isAnnotationPresent(RequestIdMapping.class)) {
                    RequestIdMapping annotation = field.getAnnotation(RequestIdMapping.class);
                    // key() is a String[], so one field could carry several keys; every field here
                    // sets exactly one.
                    list.add(new IdMappingBean(id, annotation.name(), annotation.key()));
                } else if (field.isAnnotationPresent(ResultIdMapping.class)) {
                    ResultIdMapping annotation = field.getAnnotation(ResultIdMapping.class);
                    list.add(new IdMappingBean(id, annotation.name(), annotation.key()));
                }
            } catch (IllegalAccessException e) {
                // Only logged; the field is left out and the loop continues with the next name.
                e.printStackTrace();
            }
        }
        // May be empty, but never null on this path.
        return list;
    }

    /**
     * True exactly when METHOD_REQUEST_MAP has the id, so 22300 returns true and a parameter id
     * such as 35014 returns false.
     */
    public static boolean hasPageId(int pageId) {
        // 只要不为负数即算存在
        return METHOD_REQUEST_MAP.indexOfKey(pageId) >= 0;
    }


    /**
     * RUNTIME retention is required because getRequestMethodName reads this with getAnnotation;
     * with shorter retention every request would resolve to null.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface RequestMethod {
        /**
         * Passed unchanged to NetBeanInfo as the method name.
         */
        String methodName() default "";

        /**
         * Left at the empty default by every responseType 1 entry in this class.
         */
        String listFieldName() default "";

        /**
         * Holds names of fields in this class, each resolved by parseSendRcvParams into an
         * IdMappingBean.
         */
        String[] requestArgs() default {};

        /**
         * Resolved the same way as requestArgs; ResultIdMapping and RequestIdMapping fields are
         * both accepted.
         */
        String[] receiveArgs() default {};

        /**
         * The -1 default is never used here; each request sets 1 or 2.
         */
        int responseType() default -1;
    }

    /**
     * Must be RUNTIME so parseSendRcvParams can read key and name by reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface RequestIdMapping {
        /**
         * The default is one empty string, unlike ResultIdMapping's default of no elements.
         */
        String[] key() default {""};

        String name() default "";
    }

    /**
     * Read like RequestIdMapping; parseSendRcvParams tries it only when RequestIdMapping is
     * absent.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface ResultIdMapping {
        /**
         * Every annotated field here sets one key, so this empty default is never used.
         */
        String[] key() default {};

        String name() default "";
    }
}
