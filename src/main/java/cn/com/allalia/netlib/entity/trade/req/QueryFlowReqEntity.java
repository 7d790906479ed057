/*
 * Paged flow query request that uses either a date range or a day count.
 */
package cn.com.allalia.netlib.entity.trade.req;

import cn.com.allalia.netlib.bean.BaseTradeReqBean;

public class QueryFlowReqEntity extends BaseTradeReqBean {

  public QueryFlowReqEntity(int queryType, String curr_page, String paginal_num, String days, String start_date, String end_date) {
    this.paginal_num = paginal_num;
    this.query_type = String.valueOf(queryType);
    // A queryType of 2 keeps start_date and end_date and leaves days null; any other type keeps
    // only days. For example, queryType 1 with days "30" sends no dates.
    if (queryType == 2) {
      this.start_date = start_date;
      this.end_date = end_date;
    } else {
      this.days = days;
    }
    this.curr_page = curr_page;
  }

  private String paginal_num;
  private String query_type;
  private String start_date;
  private String end_date;
  private String days;
  private String curr_page;
}
