/*
 * Paged request for funds transfer flow records.
 */
package cn.com.allalia.netlib.entity.trade.req;

import cn.com.allalia.netlib.bean.BaseTradeReqBean;

public class FundsTransferFlowReqEntity extends BaseTradeReqBean {

  public FundsTransferFlowReqEntity(String paginal_num, String days, String start_date, String end_date, int queryType, String curr_page, String access_way) {
    this.paginal_num = paginal_num;
    this.query_type = String.valueOf(queryType);
    // A queryType of 2 sends an explicit start_date and end_date range; any other value sends days
    // instead and leaves the range null. For example, queryType 1 with days "7" sets only days.
    if (queryType == 2) {
      this.start_date = start_date;
      this.end_date = end_date;
    } else {
      this.days = days;
    }
    this.curr_page = curr_page;
    this.access_way = access_way;
  }

  private String paginal_num;
  private String curr_page;
  private String query_type;
  private String days;
  private String access_way;
  private String start_date;
  private String end_date;
}
