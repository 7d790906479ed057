/*
 * Trade request carrying only the number of the order to cancel.
 */
package cn.com.allalia.netlib.entity.trade.req;

import cn.com.allalia.netlib.bean.BaseTradeReqBean;

public class CancelOrderReqEntity extends BaseTradeReqBean {

  public CancelOrderReqEntity(String order_no) {
    this.order_no = order_no;
  }

  public String order_no;
}
