package cn.com.allalia.netlib.entity.trade.rsp;

import android.support.annotation.Keep;

import cn.com.allalia.netlib.bean.BaseRspBean;

@Keep
public class TodayFundsEntity extends BaseRspBean {

    public String in_bal;//入金
    public String out_bal;//出金
    public String curr_bal;//客户权益
    public String curr_can_use;//可用金额
    public String curr_can_get;//可提金额
    public String real_buy;//实际买入额
    public String real_sell;//实际卖出额
    public String exch_fare;//交易费
    public String posi_margin;//持仓保证金
    public String exch_froz_bal;//买入冻结保证金/委托保证金
    public String froz_bal;//交收冻结资金
}
