/*
 * Response carrying one local_order_no string; @Keep protects it from shrinking.
 */
package cn.com.allalia.netlib.entity.trade.rsp;

import android.support.annotation.Keep;

import cn.com.allalia.netlib.bean.BaseRspBean;

@Keep
public class DeclarationEntity extends BaseRspBean {

    public String local_order_no;

}
