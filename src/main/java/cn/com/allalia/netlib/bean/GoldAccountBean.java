/*
 * Serializable user account record with session, branch, identity, contact and td account fields,
 * plus a nested SubAccountEntity. Object fields default to null, except cust_name, mobile,
 * bank_no, term_type and email, which start as empty strings; sex and avatar start at 0. setTd and
 * getTd move the four td_ fields to and from a LoginEntity.ModuleBean.TdBean.
 */
package cn.com.allalia.netlib.bean;

import android.support.annotation.Keep;

import cn.com.allalia.netlib.entity.client.rsp.LoginEntity;
import cn.com.allalia.netlib.entity.client.rsp.SubAccountEntity;

import java.io.Serializable;

/**
 * 用户信息bean
 */
@Keep
public class GoldAccountBean implements Serializable {

    public String uid;
    public String sub_acct_no;
    public String sub_acct_name;
    public String dt_account_no;// 资金账号
    public String dt_bank_no;// 营业部代码
    public String dt_acct_no;// 资金子账户号
    public String dt_bank_name;// 营业部名称
    public String open_date;
    public String token;
    public String tel;
    public String nick_name;// 昵称
    public String cust_name = "";// 客户姓名
    public String cert_num;// 证件号码
    public String cert_status;// 证件状态
    public String area_code;
    public String sette_bank_name;
    public String risk_score;
    public String is_td_open;// 是否签约td
    public String mobile = "";
    public String bank_no = "";
    public String term_type = "";
    public String session_id;
    public String branch_id;// 营业部
    public String zip;
    public String address;
    public String session_valid;// session是否有效
    public String has_bank_sub_acct;// 是否开通银行资金子账户
    public String is_proxy_bank;
    public String email = "";
    public String portrait;
    public int sex;
    public int avatar;
    public String td_account_no;
    public String td_acct_no;
    public String td_bank_no;//营业部代码
    public String td_bank_name;//营业部名称
    public String tdAccount;
    public SubAccountEntity subAccountEntity;

    /**
     * Copies the four values from td into the td_ fields; a null td throws NullPointerException.
     */
    public void setTd(LoginEntity.ModuleBean.TdBean td) {
        this.td_account_no = td.account_no;
        this.td_acct_no = td.acct_no;
        this.td_bank_no = td.bank_no;
        this.td_bank_name = td.bank_name;
    }

    /**
     * Builds a new TdBean on each call, so reassigning its fields does not change this bean. The
     * arguments go in the order acct_no, bank_no, account_no, bank_name.
     */
    public LoginEntity.ModuleBean.TdBean getTd() {
        return new LoginEntity.ModuleBean.TdBean(td_acct_no, td_bank_no, td_account_no, td_bank_name);
    }
}
