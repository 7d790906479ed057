/*
 * Login response model: base response fields plus session, customer and account fields, and a
 * nested module holding two account beans of identical shape. syncData copies the session and
 * customer fields into a new GoldAccountBean and, when a td module is present, hands that module
 * over and pulls its bank and account numbers back into this object. setEmpty blanks the
 * session-related fields in place and keeps the object itself for reuse.
 */
package cn.com.allalia.netlib.entity.client.rsp;

import android.support.annotation.Keep;

import cn.com.allalia.netlib.bean.BaseRspBean;
import cn.com.allalia.netlib.bean.GoldAccountBean;

import java.io.Serializable;

@Keep
public class LoginEntity extends BaseRspBean {

  public LoginEntity() {
  }

  public String uid;
  public String session_id;
  public String branch_id;
  public String mobile;
  public String cust_name;
  public String is_proxy_bank;
  public String cert_status;
  public String bank_no;
  public String acct_no;
  public String session_valid;
  public String term_type;
  public ModuleBean module;
  public String has_bank_sub_acct;
  public String is_td_open;

  @Keep
  public static class ModuleBean implements Serializable {

    public ModuleBean() {
    }

    public TdBean td;

    public DtBean dt;

    @Keep
    public static class TdBean implements Serializable {

      public TdBean() {
      }

      @Keep
      public TdBean(String acct_no, String bank_no, String account_no, String bank_name) {
        this.acct_no = acct_no;
        this.bank_no = bank_no;
        this.account_no = account_no;
        this.bank_name = bank_name;
      }

      public String bank_no;
      public String bank_name;
      public String acct_no;
      public String account_no;
    }

    @Keep
    public static class DtBean implements Serializable {

      public DtBean() {
      }

      @Keep
      public DtBean(String acct_no, String bank_no, String account_no, String bank_name) {
        this.acct_no = acct_no;
        this.bank_no = bank_no;
        this.account_no = account_no;
        this.bank_name = bank_name;
      }

      public String bank_no;
      public String bank_name;
      public String acct_no;
      public String account_no;
    }
  }

  /**
   * 吧json中的数据同步进模型中数据可以替换
   */
  public GoldAccountBean syncData() {
    GoldAccountBean goldAccountBean = new GoldAccountBean();
    // cert_status and acct_no are not copied into the bean.
    goldAccountBean.uid = uid;
    goldAccountBean.session_id = session_id;
    goldAccountBean.branch_id = branch_id;
    goldAccountBean.mobile = mobile;
    goldAccountBean.cust_name = cust_name;
    goldAccountBean.is_proxy_bank = is_proxy_bank;
    goldAccountBean.session_valid = session_valid;
    goldAccountBean.bank_no = bank_no;
    goldAccountBean.term_type = term_type;
    goldAccountBean.has_bank_sub_acct = has_bank_sub_acct;
    goldAccountBean.is_td_open = is_td_open;

    // The td bank_no and acct_no overwrite this object's own fields only after bank_no was already
    // copied, so the returned bean keeps the top-level bank_no while this object now holds the td
    // one.
    if (module != null && module.td != null) {
      goldAccountBean.setTd(module.td);
      bank_no = module.td.bank_no;
      acct_no = module.td.acct_no;
    }
    return goldAccountBean;
  }

  /**
   * 登陆事件：保留手机号、客户名与开户状态；其他的置空
   */
  public void setEmpty() {
    // mobile, cust_name, bank_no, acct_no and the remaining flags are left as they are, while
    // module is dropped entirely.
    uid = "";
    is_proxy_bank = "";
    session_id = "";
    module = null;
    branch_id = "";
    cert_status = "";
    term_type = "";
  }
}
