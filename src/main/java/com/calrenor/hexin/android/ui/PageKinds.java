package com.calrenor.hexin.android.ui;

import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.plat.android.R;

/**
 * Page kind -> page layout. A page node's index (PageNode.getIndex) names its kind; the layout's
 * root view is the component the page shows. The kinds are the "index" values of
 * src/main/pages/pages.txt.
 */
public class PageKinds {
    /** 交易入口（未开户）: UnOpenAccount */
    public static final int UNOPEN_ACCOUNT = 1;
    /** 交易登录: WeituoLogin */
    public static final int WEITUO_LOGIN = 2;
    /** 浏览器: CommonBrowserLayout */
    public static final int BROWSER = 3;
    /** 交易帐号列表: WeituoLoginAccountListPage */
    public static final int ACCOUNT_LIST = 4;
    /** 交易框架（下单、撤单、成交、资金）: WeiTuoActionbarFrame with WtTabBar and WtTabContent */
    public static final int WEITUO_FRAME = 5;
    /** 交易下单: Transaction */
    public static final int TRANSACTION = 6;
    /** 撤单 (交易页的标签页 11607): WeiTuoCheDanColumnDragableTable */
    public static final int CHEDAN = 7;
    /** 当日成交 (交易页的标签页 11608): WeiTuoChengJiaoColumnDragableTable */
    public static final int CHENGJIAO = 8;
    /** 我的资产: MyCapitalZone */
    public static final int MY_CAPITAL = 9;
    /** 费用说明: FeeDetail */
    public static final int FEE_DETAIL = 11;
    /** 交易查询框架（历史成交、历史委托）: WeiTuoActionbarFrame with WtTabBar menu 3996 and WtTabContent */
    public static final int QUERY_FRAME = 12;
    /** 历史成交 (交易查询的标签页 11610): HistoryChengJiao */
    public static final int HISTORY_CHENGJIAO = 13;
    /** 历史委托 (交易查询的标签页 11611): HistoryWeituo */
    public static final int HISTORY_WEITUO = 14;
    /** 资金流水: WeiTuoTransferMoneyPage */
    public static final int TRANSFER_MONEY_FLOW = 15;
    /** 近三日资金流水: WeituoTransferMoneyFlowThreeDay */
    public static final int TRANSFER_MONEY_FLOW_THREEDAY = 16;
    /** 转账明细: WeiTuoTransferResultPage */
    public static final int TRANSFER_RESULT = 17;
    /** 近三日转账明细: WeituoTransferResultThreeDay */
    public static final int TRANSFER_RESULT_THREEDAY = 18;
    /** 银证转账 (转入 11621 / 转出 11622 的导航页): ButtonBar under WeituoBankToStockTopSJR */
    public static final int TRANSFER_HUB = 20;
    /** 银行转入证券 (8888): WeituoBankToStockLayoutSJR */
    public static final int BANK_TO_STOCK_SJR = 21;
    /** 证券转出银行 (8888): WeituoStockToBankLayoutSJR */
    public static final int STOCK_TO_BANK_SJR = 22;
    /** 银证转账 of a bank-tied account (8889/8890/8891): ButtonBar under WeituoBankToStockTop */
    public static final int TRANSFER_HUB_BANK = 50;
    /** 银行转入 of a bank-tied account: WeiTuoBankToStockLayout */
    public static final int BANK_TO_STOCK = 51;
    /** 转出银行 of a bank-tied account: WeiTuoStockToBankLayout */
    public static final int STOCK_TO_BANK = 52;
    /** 银行卡 (充值 11627 / 提现 11628 的导航页 11629): ButtonBar */
    public static final int TRANSFER_CARD_HUB = 53;
    /** 充值: WeiTuoMoneyToBankCardLayout */
    public static final int MONEY_TO_BANK_CARD = 54;
    /** 提现: WeiTuoBankCardToMoney */
    public static final int BANK_CARD_TO_MONEY = 55;
    /** 交易管理: TradeSetting */
    public static final int TRADE_SETTING = 30;
    /** 交易信息: TradeInfoSetting */
    public static final int TRADE_INFO_SETTING = 31;
    /** 修改登录密码: ChangeTradePwd */
    public static final int CHANGE_TRADE_PWD = 32;
    /** 修改资金密码: ChangeCapitalPwd */
    public static final int CHANGE_CAPITAL_PWD = 33;
    /** 隐藏功能: HexinHideFunctionLayout */
    public static final int HIDE_FUNCTION = 34;
    /** 止盈止损设置: ZhiYingZhiSunSetting */
    public static final int ZYZS_SETTING = 60;
    /** 止盈止损 (未触发 4303 / 已触发 4304): ZhiYingZhiSunFrame with WtTabBar menu 4305 and WtTabContent */
    public static final int ZYZS_FRAME = 61;
    /** 未触发: ZhiYingZhiSunWeiChuFa */
    public static final int ZYZS_WEICHUFA = 62;
    /** 已触发: ZhiYingZhiSunYiChuFa */
    public static final int ZYZS_YICHUFA = 63;
    /** 选择持仓: ZhiYingZhiSunSelect */
    public static final int ZYZS_SELECT = 64;
    /** 指纹登录开通: FingerBindingPage */
    public static final int FINGER_BINDING = 80;
    /** 指纹登录开通（输入交易密码）: FingerBindingPwdInputPage */
    public static final int FINGER_BINDING_PWD_INPUT = 81;

    /**
     * Returns the layout resource of a page kind, or 0 when the kind has none (TabPageFactory then
     * builds no page).
     */
    public static int kindOf(int index) {
        // The transfer pages 11620-11622 show the bank-tied screens when the account is tied to a bank.
        if (GoldContractUtils.isSpbAccount() && index >= TRANSFER_HUB && index <= STOCK_TO_BANK_SJR) {
            index += TRANSFER_HUB_BANK - TRANSFER_HUB;
        }
        switch (index) {
            case UNOPEN_ACCOUNT:
                return R.layout.lj_page_unopen_account;
            case WEITUO_LOGIN:
                return R.layout.lj_page_weituo_login;
            case BROWSER:
                return R.layout.lj_page_browser;
            case ACCOUNT_LIST:
                return R.layout.lj_page_weituo_login_account_list;
            case WEITUO_FRAME:
                return R.layout.lj_page_weituo_frame;
            case TRANSACTION:
                return R.layout.lj_page_transaction;
            case CHEDAN:
                return R.layout.lj_page_weituo_chedan;
            case CHENGJIAO:
                return R.layout.lj_page_weituo_chengjiao;
            case MY_CAPITAL:
                return R.layout.lj_page_my_capital;
            case FEE_DETAIL:
                return R.layout.lj_page_fee_detail;
            case QUERY_FRAME:
                return R.layout.lj_page_weituo_query_frame;
            case HISTORY_CHENGJIAO:
                return R.layout.lj_page_history_chengjiao;
            case HISTORY_WEITUO:
                return R.layout.lj_page_history_weituo;
            case TRANSFER_MONEY_FLOW:
                return R.layout.lj_page_transfer_money_flow;
            case TRANSFER_MONEY_FLOW_THREEDAY:
                return R.layout.lj_page_transfer_money_flow_threeday;
            case TRANSFER_RESULT:
                return R.layout.lj_page_transfer_result;
            case TRANSFER_RESULT_THREEDAY:
                return R.layout.lj_page_transfer_result_threeday;
            case TRANSFER_HUB:
                return R.layout.lj_page_transfer_hub;
            case BANK_TO_STOCK_SJR:
                return R.layout.lj_page_bank_to_stock_sjr;
            case STOCK_TO_BANK_SJR:
                return R.layout.lj_page_stock_to_bank_sjr;
            case TRANSFER_HUB_BANK:
                return R.layout.lj_page_transfer_hub_bank;
            case BANK_TO_STOCK:
                return R.layout.lj_page_bank_to_stock;
            case STOCK_TO_BANK:
                return R.layout.lj_page_stock_to_bank;
            case TRANSFER_CARD_HUB:
                return R.layout.lj_page_transfer_card_hub;
            case MONEY_TO_BANK_CARD:
                return R.layout.lj_page_money_to_bank_card;
            case BANK_CARD_TO_MONEY:
                return R.layout.lj_page_bank_card_to_money;
            case TRADE_SETTING:
                return R.layout.lj_page_trade_setting;
            case TRADE_INFO_SETTING:
                return R.layout.lj_page_trade_info_setting;
            case CHANGE_TRADE_PWD:
                return R.layout.lj_page_change_trade_pwd;
            case CHANGE_CAPITAL_PWD:
                return R.layout.lj_page_change_capital_pwd;
            case HIDE_FUNCTION:
                return R.layout.lj_page_hide_function;
            case ZYZS_SETTING:
                return R.layout.lj_page_zhiyingzhisun_setting;
            case ZYZS_FRAME:
                return R.layout.lj_page_zhiyingzhisun_frame;
            case ZYZS_WEICHUFA:
                return R.layout.lj_page_zhiyingzhisun_weichufa;
            case ZYZS_YICHUFA:
                return R.layout.lj_page_zhiyingzhisun_yichufa;
            case ZYZS_SELECT:
                return R.layout.lj_page_zhiyingzhisun_select;
            case FINGER_BINDING:
                return R.layout.lj_page_finger_binding;
            case FINGER_BINDING_PWD_INPUT:
                return R.layout.lj_page_finger_binding_pwd_input;
            default:
                return 0;
        }
    }
}
