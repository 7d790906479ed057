/*
 * Response holding transfer-time text and amount limits as strings; @Keep keeps its field names
 * intact under shrinking.
 */
package cn.com.allalia.netlib.entity.trade.rsp;

import android.support.annotation.Keep;

import cn.com.allalia.netlib.bean.BaseRspBean;

@Keep
public class TransferTimeAndQuotaEntity extends BaseRspBean {

    /**
     * 出入金时间限制说明
     */
    public String time_info;
    /**
     * 出入金限制金额，为０时不限额
     */
    public String limit_info;
    /**
     * 最大入金金额
     */
    public String max_bal;

}
