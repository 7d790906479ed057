/*
 * Init request body: the constructor copies the app id and check code held by the SessionManager
 * singleton, and sets version to the string "103".
 */
package cn.com.allalia.netlib.entity.client.req;

import cn.com.allalia.netlib.bean.BaseReqBean;
import cn.com.allalia.netlib.function.SessionManager;

public class InitReqEntity extends BaseReqBean {
	public String appid;
	public String secret;
	public String version;

	public InitReqEntity() {
		this.appid = SessionManager.getInstance().getAppId();
		this.secret = SessionManager.getInstance().getCheckCode();
		this.version = String.valueOf(103);
	}
}
