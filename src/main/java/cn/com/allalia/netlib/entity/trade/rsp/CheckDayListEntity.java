/*
 * Holds one day's settlement statement as two lists of string records: account balances and
 * liabilities, and the day's fund movements. Values arrive as strings and stay unparsed. The one
 * exception is getOtherFee, which parses a chosen set of movement fields with NumberParser, adds
 * them as doubles and hands the sum to PriceFormat for display. The class keeps no state beyond
 * these public fields, so no call order is needed.
 */
package cn.com.allalia.netlib.entity.trade.rsp;

import cn.com.allalia.netlib.bean.BaseRspBean;
import cn.com.allalia.netlib.util.NumberParser;
import cn.com.allalia.netlib.util.PriceFormat;

import java.io.Serializable;
import java.util.List;

public class CheckDayListEntity extends BaseRspBean {

    /**
     * Balance and liability records; the class never sets it, so it stays null unless the
     * deserializer fills it.
     */
    public List<AcctSettleFundBean> AcctSettleFund;
    /**
     * Fund movement records; getOtherFee only works on entries of this list, so the list must be
     * filled before it is called.
     */
    public List<AcctSettleFundDetailBean> AcctSettleFundDetail;

    /**
     * Serializable, so any field added here must itself be serializable; every current field is a
     * String.
     */
    public static class AcctSettleFundBean implements Serializable {
        // 一、资产
        public String curr_bal;//客户权益（交易所）
        public String curr_can_use;//可用资金（交易所）
        public String margin;//当前总持仓保证金
        public String long_froz;//当日开多冻结
        public String stor_fare_froz;//当日应收仓储服务费
        // 二、负债
        public String base_margin;//历史持仓保证金
        public String take_margin;//托管保证金
        public String reserve;//预留保证金
        public String deli_margin;//交收配对保证金
        public String deli_prepare;//交收预扣款
        public String last_margin;//上交易日保证金额
        public String last_bal;//上交易日客户权益
        public String last_stor_fare_froz;//上交易日应收仓储费
        public String last_take_margin;//上交易日托管保证金
    }

    /**
     * Only getOtherFee reads these fields; everything else is passed through unchanged.
     */
    public static class AcctSettleFundDetailBean implements Serializable {
        // 一、当日发生明细
        public String in_bal;// 入金
        public String out_bal;// 出金
        public String impawn_fare;// 质押融资
        public String deli_fare;// 交收融券资金占用费
        public String lend_fare;// 融券资金占用费
        public String breach_fee;//违约金额
        public String item_agio;// 品种买卖优惠
        public String trans_fee;//期转库优惠金额
        public String ag_amerce;//交收违约金（客户）
        public String storage_fee;//仓储服务费
        public String etf_fee;// ETF申购赎回费
        public String ag_late_fare;// 逾期交收违约金（客户）
        public String over_due_fee;// 提货逾期费
        public String variety_agio;//品种结算优惠金额
        public String brand_agio;//品牌优惠
        // 二、客户权益变动
        public String incr_inte;//浮动盈亏
        public String cash_balance;//货物的资金收益
        public String buy_bal;//买入额
        public String sell_bal;//卖出额
        public String diff_bal;//品种交收盈亏
        public String exch_fare;//交易手续费
        public String defer_fee;//递延费
        public String fifo_fee;//fifo确认费
        // 三、期结差
        public String surplus;//期结差

        /**
         * Parses and adds seventeen fields: the thirteen from impawn_fare to brand_agio, plus
         * diff_bal, fifo_fee, incr_inte and cash_balance. It leaves out in_bal, out_bal, buy_bal,
         * sell_bal, exch_fare, defer_fee and surplus. The sum is a double, so binary rounding can
         * creep in before formatting. For example, if impawn_fare is "1.5", storage_fee is "-0.25"
         * and the rest parse to zero, the value passed to PriceFormat is 1.25.
         */
        public String getOtherFee() {
            return PriceFormat.formatTwoDecimals(
                    NumberParser.parseDouble(impawn_fare)
                    + NumberParser.parseDouble(deli_fare)
                    + NumberParser.parseDouble(lend_fare)
                    + NumberParser.parseDouble(breach_fee)
                    + NumberParser.parseDouble(item_agio)
                    + NumberParser.parseDouble(trans_fee)
                    + NumberParser.parseDouble(ag_amerce)
                    + NumberParser.parseDouble(storage_fee)
                    + NumberParser.parseDouble(etf_fee)
                    + NumberParser.parseDouble(ag_late_fare)
                    + NumberParser.parseDouble(over_due_fee)
                    + NumberParser.parseDouble(variety_agio)
                    + NumberParser.parseDouble(brand_agio)
                    + NumberParser.parseDouble(diff_bal)
                    + NumberParser.parseDouble(fifo_fee)
                    + NumberParser.parseDouble(incr_inte)
                    + NumberParser.parseDouble(cash_balance)
            );
        }

    }

}
