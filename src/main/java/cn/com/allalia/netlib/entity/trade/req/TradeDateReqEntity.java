/*
 * Trade date request whose only added field, oper_flag, is fixed to "3".
 */
package cn.com.allalia.netlib.entity.trade.req;

import cn.com.allalia.netlib.bean.BaseTradeReqBean;

public class TradeDateReqEntity extends BaseTradeReqBean {

  public String oper_flag = "3";
}
