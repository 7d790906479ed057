/*
 * Request for today's flow records, carrying only curr_page and paginal_num for paging.
 */
package cn.com.allalia.netlib.entity.trade.req;

import cn.com.allalia.netlib.bean.BaseTradeReqBean;

public class QueryFlowTodayReqEntity extends BaseTradeReqBean {

  public QueryFlowTodayReqEntity(String curr_page, String paginal_num) {
    this.paginal_num = paginal_num;
    this.curr_page = curr_page;
  }

  private String paginal_num;
  private String curr_page;
}
