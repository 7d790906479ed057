package cn.com.allalia.netlib.entity.trade.rsp;

import cn.com.allalia.netlib.bean.BaseRspBean;

import java.io.Serializable;
import java.util.List;

public class QueryDelegationFlowTodayListEntity extends BaseRspBean {

    public List<QueryDelegationFlowTodayEntity> query_value;

    /**
     * Today's orders; codes and amounts stay as the server's strings.
     */
    public static class QueryDelegationFlowTodayEntity implements Serializable{
        public String local_order_no;//本地委托单号
        public String entr_date;//委托日期
        public String entr_time;//委托时间
        public String cancel_time;//最后撤单时间
        public String exch_type;//买卖标志
        // 可用值:1 => 买, 2 => 卖
        public String order_no;//委托编号
        public String entr_amt;//委托数量
        public String unmatch_amt;//撤单未成交数量
        public String entr_price;//委托价格--当为０时为市价单
        public String entr_stat;//委托单状态
        // 可用值:0 => 已提交, 1,未审核, -1 => 委托失败, 2 => 排队中, 3 => 已成交, 4 => 已撤单, 5 => 部分配对未成交
        public String prod_code;//品种编号
        public String offset_flag;//开平标志
    }

}
