/*
 * Paged daily fund history. Each query_value entry is one settlement date with its balances, fees
 * and fund movements, all kept as unparsed strings. No totals are derived here; callers must parse
 * each value before adding or comparing.
 */
package cn.com.allalia.netlib.entity.trade.rsp;

import cn.com.allalia.netlib.bean.BaseRspBean;

import java.io.Serializable;
import java.util.List;

public class QueryHistoryFundListEntity extends BaseRspBean {

    public String curr_page;
    public String page_count;
    public List<QueryHistoryFundEntity> query_value;

    /**
     * The fields mirror TodayFundsEntity's balance names, such as curr_bal and curr_can_use, but
     * they are scoped to exch_date.
     */
    public static class QueryHistoryFundEntity implements Serializable{
        public String exch_date;//清算日期
        public String real_buy;//真实买入
        public String real_sell;//真实卖出
        public String real_margin;//真实担保金额
        public String real_exch_fare;//平仓交易手续费
        public String defer_fee;//递延费
        public String mark_surplus;//盯市差额
        public String curr_bal;//客户权益
        public String curr_can_use;//可用资金
        public String curr_can_get;//可提资金
        public String day_long_froz;//当日开多冻结
        public String out_bal;//出金
        public String in_bal;//入金
        public String last_margin;//保证金额
    }

}
