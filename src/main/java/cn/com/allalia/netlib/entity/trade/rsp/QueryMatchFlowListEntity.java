/*
 * Paged trade-match history. Each query_value entry is one matched fill, with price, amount, fare,
 * margin and identifiers kept as strings. Paging values are likewise strings, so convert them
 * before comparing page numbers.
 */
package cn.com.allalia.netlib.entity.trade.rsp;

import cn.com.allalia.netlib.bean.BaseRspBean;

import java.io.Serializable;
import java.util.List;

public class QueryMatchFlowListEntity extends BaseRspBean {

    public String curr_page;
    public String page_count;
    /**
     * Fills link back to orders through local_order_no, which the order list entities also carry.
     */
    public List<QueryMatchFlowEntity> query_value;

    public class QueryMatchFlowEntity implements Serializable{
        public String exch_date;
        public String exch_time;
        public String prod_code;
        public String bs;
        public String offset_flag;
        public String match_price;
        public String margin;
        public String deli_flag;
        public String exch_bal;
        public String match_no;
        public String exch_fare;
        public String order;
        public String exch_type;//买卖标志
        public String match_amount;
        public String local_order_no;
        public String term_type;
        public String market_id;
    }

}
