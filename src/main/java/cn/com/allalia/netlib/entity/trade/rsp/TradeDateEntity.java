/*
 * Response carrying only exch_date, kept as an unparsed string.
 */
package cn.com.allalia.netlib.entity.trade.rsp;

import cn.com.allalia.netlib.bean.BaseRspBean;

public class TradeDateEntity extends BaseRspBean {

    public String exch_date;

}
