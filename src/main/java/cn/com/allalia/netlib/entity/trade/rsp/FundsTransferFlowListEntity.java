/*
 * Paged response: curr_page and page_count arrive alongside query_value, a list of transfer
 * records. Their amounts, dates and flags all stay strings for the caller to parse.
 */
package cn.com.allalia.netlib.entity.trade.rsp;

import cn.com.allalia.netlib.bean.BaseRspBean;

import java.io.Serializable;
import java.util.List;

public class FundsTransferFlowListEntity extends BaseRspBean {

    public String curr_page;
    public String page_count;
    public List<FundsTransferFlowEntity> query_value;

    /**
     * Every field is a String; bk_rsp_code and bk_rsp_msg are stored as received and are not
     * checked here.
     */
    public static class FundsTransferFlowEntity implements Serializable {
        public String serial_no;
        public String exch_date;
        public String o_date;
        public String exch_bal;
        //发送进出标志 0-转入，1-转出
        public String in_account_flag;
        public String access_way;//转账途径 0-用户自划，1-银证转账
        public String bk_rsp_code;
        public String bk_rsp_msg;
    }

}
