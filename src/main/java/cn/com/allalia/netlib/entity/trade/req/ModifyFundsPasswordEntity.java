/*
 * Request to change the funds password; both the old and new passwords are stored only as md5Mid16
 * digests.
 */
package cn.com.allalia.netlib.entity.trade.req;

import cn.com.allalia.netlib.bean.BaseTradeReqBean;
import cn.com.allalia.netlib.util.CryptoUtils;

public class ModifyFundsPasswordEntity extends BaseTradeReqBean {

  public ModifyFundsPasswordEntity(String old_fund_pwd, String fund_pwd) {
    // Unlike the transfer requests, these digests are not lowercased.
    this.old_fund_pwd = CryptoUtils.md5Mid16(old_fund_pwd);
    this.fund_pwd = CryptoUtils.md5Mid16(fund_pwd);
  }

  private String old_fund_pwd;
  private String fund_pwd;
}
