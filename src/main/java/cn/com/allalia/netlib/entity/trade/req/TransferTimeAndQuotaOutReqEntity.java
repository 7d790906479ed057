package cn.com.allalia.netlib.entity.trade.req;

import android.support.annotation.Keep;

import cn.com.allalia.netlib.bean.BaseTradeReqBean;

/**
 * 获取转金时间与额度
 */

@Keep
public class TransferTimeAndQuotaOutReqEntity extends BaseTradeReqBean {

}
