/*
 * Transfer-in request built from an amount and a plain password, with access_way fixed to "1".
 */
package cn.com.allalia.netlib.entity.trade.req;

import android.support.annotation.Keep;

import cn.com.allalia.netlib.bean.BaseTradeReqBean;
import cn.com.allalia.netlib.util.CryptoUtils;

@Keep
public class FundsTransferInReqEntity extends BaseTradeReqBean {

  public FundsTransferInReqEntity(String exch_bal, String password) {
    this.exch_bal = exch_bal;
    // Only the lowercased md5Mid16 digest is kept; the plain password is not stored.
    this.fund_pwd = CryptoUtils.md5Mid16(password).toLowerCase();
  }

  private String exch_bal;

  /**
   * value = 1
   */
  private String access_way = "1";

  private String fund_pwd;
}
