/*
 * Paged order-history response. curr_page and page_count sit beside query_value, and each order's
 * amounts, prices, status and flags stay raw strings. The status and cancel codes are not
 * interpreted anywhere in this class.
 */
package cn.com.allalia.netlib.entity.trade.rsp;

import cn.com.allalia.netlib.bean.BaseRspBean;

import java.io.Serializable;
import java.util.List;

public class QueryDelegationFlowListEntity extends BaseRspBean {

    public String curr_page;//当前页
    public String page_count;//总记录数
    /**
     * Nothing initialises this field, so it is null unless deserialization sets it; guard before
     * iterating.
     */
    public List<QueryDelegationFlowEntity> query_value;

    public class QueryDelegationFlowEntity implements Serializable {
        public String local_order_no;//本地订单号
        public String order_no;//委托单号
        public String entr_stat;//委托状态
        public String entr_date;//委托日期
        public String exch_type;//买卖标志
        public String prod_code;//品种编号
        public String entr_amount;//委托数量
        public String remain_amount;//撤消未成交
        public String entr_price;//委托价格
        public String cancel_flag;//可否撤消
        public String e_exch_time;//最后成交时间
        public String c_exch_time;//最后撤消时间
    }

}
