/*
 * Trade request for a given exchange date; the constructor always fills alm_ds_list with the same
 * two dataset names.
 */
package cn.com.allalia.netlib.entity.trade.req;

import cn.com.allalia.netlib.bean.BaseTradeReqBean;

public class CheckDayReqEntity extends BaseTradeReqBean {

  public CheckDayReqEntity(String exch_date) {
    this.exch_date = exch_date;
    this.alm_ds_list = new String[]{"AcctSettleFund", "AcctSettleFundDetail"};
  }

  /**
   * alm_ds_list : ["AcctSettleFund","AcctSettleFundDetail"]
   */

  public String exch_date;
  public String[] alm_ds_list;
}
