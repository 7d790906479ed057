/*
 * Response model with private sub-account number, name and settlement bank name fields and no
 * accessors.
 */
package cn.com.allalia.netlib.entity.client.rsp;

import android.support.annotation.Keep;

import cn.com.allalia.netlib.bean.BaseRspBean;

@Keep
public class SubAccountEntity extends BaseRspBean {

  private String sub_acct_no;
  private String sub_acct_name;
  private String sette_bank_name;

}
