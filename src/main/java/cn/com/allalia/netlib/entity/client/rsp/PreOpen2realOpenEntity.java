/*
 * Response model with account numbers and open and sub-account status flags.
 */
package cn.com.allalia.netlib.entity.client.rsp;

public class PreOpen2realOpenEntity {

  public String acct_no;
  public String bank_no;
  public String account_no;
  public String is_td_open;
  public String has_bank_sub_acct;
}
