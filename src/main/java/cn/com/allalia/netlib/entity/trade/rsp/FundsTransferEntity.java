/*
 * Response carrying only a serial_no string on top of BaseRspBean.
 */
package cn.com.allalia.netlib.entity.trade.rsp;

import cn.com.allalia.netlib.bean.BaseRspBean;

public class FundsTransferEntity extends BaseRspBean {

    public String serial_no;

}
