package cn.com.allalia.netlib.entity.client.req;

import cn.com.allalia.netlib.bean.BaseClientReqBean;
import cn.com.allalia.netlib.util.CryptoUtils;

/**
 * Both passwords go out in the form the login sends.
 */
public class ModifyLoginPasswordEntity extends BaseClientReqBean {
	public String old_password;
	public String password;

	public ModifyLoginPasswordEntity(String originPwd, String newPwd) {
		this.old_password = CryptoUtils.md5Hex(originPwd);
		this.password = CryptoUtils.md5Hex(newPwd);
	}
}
