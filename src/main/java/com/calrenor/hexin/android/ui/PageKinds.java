package com.calrenor.hexin.android.ui;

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

    /**
     * Returns the layout resource of a page kind, or 0 when the kind has none (TabPageFactory then
     * builds no page).
     */
    public static int kindOf(int index) {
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
            default:
                return 0;
        }
    }
}
