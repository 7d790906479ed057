/*
 * A client request with no fields beyond those of BaseClientReqBean.
 */
package cn.com.allalia.netlib.entity.client.req;

import cn.com.allalia.netlib.bean.BaseClientReqBean;

public class SubAccountReqEntity extends BaseClientReqBean {
}
