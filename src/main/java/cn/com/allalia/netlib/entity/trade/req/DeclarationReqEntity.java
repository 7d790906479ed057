/*
 * Spot order request with client serial number, product code, market id, bs, exchange type, amount
 * and price, all sent as strings.
 */
package cn.com.allalia.netlib.entity.trade.req;

import android.support.annotation.Keep;

import cn.com.allalia.netlib.bean.BaseTradeReqBean;

/**
 * 黄金现货请求实体类
 */

@Keep
public class DeclarationReqEntity extends BaseTradeReqBean {

  public String client_serial_no;
  public String prod_code;
  public String b_market_id;
  public String bs;
  public String exch_type;
  public String entr_amount;
  public String entr_price;
}
