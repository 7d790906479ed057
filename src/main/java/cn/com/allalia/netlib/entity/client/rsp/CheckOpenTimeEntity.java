/*
 * Plain response model with a time description and a yes/no flag.
 */
package cn.com.allalia.netlib.entity.client.rsp;

public class CheckOpenTimeEntity {

  public String time_desc;
  public String yes_no;
}
