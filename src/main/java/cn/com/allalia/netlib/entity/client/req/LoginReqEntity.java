/*
 * Login request body with two constructors that differ only in where the location comes from:
 * DeviceUtils, or a string the caller supplies. Both route the username by its length and hash the
 * password. Both read the device id, app id and check code when the object is built.
 */
package cn.com.allalia.netlib.entity.client.req;

import android.support.annotation.Keep;

import cn.com.allalia.netlib.bean.BaseReqBean;
import cn.com.allalia.netlib.utils.DeviceUtils;
import cn.com.allalia.netlib.function.SessionManager;
import cn.com.allalia.netlib.util.CryptoUtils;

@Keep
public class LoginReqEntity extends BaseReqBean {
	private String mobile = "";
	private String acct_no = "";// 唯一账号

	private String busi_type;// 1资金账号登录

	private String password;

	private String cert_type;
	private String cert_num;
	private String token_key;

	private String encry_type ;//加密标志

	private String location ;//当前位置

	private String device_id; //设备唯一码

	private String appid;
	private String secret;


	public LoginReqEntity(String username, String pwd){
		// An 11-character username goes to mobile, and a 10-character one goes to acct_no with
		// busi_type "1". Any other length leaves mobile and acct_no as empty strings and busi_type
		// null. A null username throws NullPointerException here.
		if(username.length() == 11){
			this.mobile = username;
		}else if(username.length() == 10){
			this.acct_no = username;
			busi_type = "1";
		}

		this.password = CryptoUtils.md5Hex(pwd).toLowerCase().toLowerCase();
		encry_type = "1" ;

		location = DeviceUtils.getLocation();

		device_id =DeviceUtils.getDeviceId();

		appid = SessionManager.getInstance().getAppId();
		secret = SessionManager.getInstance().getCheckCode();
	}


	public LoginReqEntity(String username, String pwd, String gps_location){
		if(username.length() == 11){
			this.mobile = username;
		}else if(username.length() == 10){
			this.acct_no = username;
			busi_type = "1";
		}

		this.password = CryptoUtils.md5Hex(pwd).toLowerCase().toLowerCase();
		encry_type = "1" ;

		location = gps_location;

		device_id =DeviceUtils.getDeviceId();

		appid = SessionManager.getInstance().getAppId();
		secret = SessionManager.getInstance().getCheckCode();
	}
}
