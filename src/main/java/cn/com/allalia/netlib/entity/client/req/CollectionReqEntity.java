/*
 * Builds one data-collection record. The constructor takes the device id and location from
 * DeviceUtils and the current time from DateUtils. It fixes machinetype to "Android" and category
 * to "sdk", and getHandType turns the numeric action type into a Chinese action name.
 */
package cn.com.allalia.netlib.entity.client.req;

import cn.com.allalia.netlib.bean.BaseClientReqBean;
import cn.com.allalia.netlib.utils.DeviceUtils;
import cn.com.allalia.netlib.util.DateUtils;

public class CollectionReqEntity extends BaseClientReqBean {
	public String resultmsg;
	
	public String deviceid;
	public String machinetype;
	public String gps;
	public String eventtime;
	
	public String category;
	public String actionname;
	
	public CollectionReqEntity(int actionType,String resultmsg) {
		this.resultmsg=resultmsg;
		
		deviceid=DeviceUtils.getDeviceId();
		machinetype="Android";
		gps=DeviceUtils.getLocation();
		eventtime= DateUtils.getCurrentDateTime();
		
		category="sdk";
		actionname=getHandType(actionType);
		
	}
	
	private String getHandType(int actionType) {
		
		// Codes 0 to 4 map to fixed names; for example, 2 gives "资金转出". Any other code leaves this
		// empty string as the action name.
		String handType = "";
		switch (actionType) {
		case 0:
			handType = "登录";
			break;
		case 1:
			handType = "资金转入";
			break;
		case 2:
			handType = "资金转出";
			break;
		case 3:
			handType = "修改登录密码";
			break;
		case 4:
			handType = "修改资金密码";
			break;
		default:
			break;
		}
		
		return handType;
	}
}
