package cn.com.allalia.netlib.entity.client.req;

import cn.com.allalia.netlib.bean.BaseReqBean;

/**
 * Asks for every bank.
 */
public class AllBanksReqEntity extends BaseReqBean {
}
