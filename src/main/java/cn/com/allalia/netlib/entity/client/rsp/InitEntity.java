/*
 * Response model adding an app URL and terminal type to the base response fields.
 */
package cn.com.allalia.netlib.entity.client.rsp;

import cn.com.allalia.netlib.bean.BaseRspBean;

public class InitEntity extends BaseRspBean {

  public String app_url;
  public String term_type;
}
