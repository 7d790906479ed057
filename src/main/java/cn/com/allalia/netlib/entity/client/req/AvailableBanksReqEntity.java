package cn.com.allalia.netlib.entity.client.req;

import cn.com.allalia.netlib.bean.BaseReqBean;

/**
 * Asks for the banks of one kind ("1": those open for signing).
 */
public class AvailableBanksReqEntity extends BaseReqBean {
	public String type;

	public AvailableBanksReqEntity(String type) {
		this.type = type;
	}
}
