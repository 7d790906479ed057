/*
 * Response model carrying a list of bank entries; each entry holds a bank number, preset to a
 * fixed default, and a description.
 */
package cn.com.allalia.netlib.entity.client.rsp;

import cn.com.allalia.netlib.bean.BaseRspBean;

import java.io.Serializable;
import java.util.List;

public class AvailableBankListEntity extends BaseRspBean {

  public static class BankInfoEntity implements Serializable {
    /**
     * bank_no : 015
     */

    public String bank_no = "015";
    public String bank_desc;
  }

  public List<BankInfoEntity> bank_info_list;
}
