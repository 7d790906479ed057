/*
 * Open-empty order on market "02" with side "s" and offset_flag "0"; unlike the close requests, it
 * declares no cov_type. Product, price and amount come from the arguments, and the serial number
 * comes from DateUtils.
 */
package cn.com.allalia.netlib.entity.trade.req;

import android.support.annotation.Keep;

import cn.com.allalia.netlib.app.OrderType;
import cn.com.allalia.netlib.util.DateUtils;

@Keep
public class DeclarationOpenEmptyEntity extends DeclarationReqEntity {

	//开平标志
	public String offset_flag;
	

	public DeclarationOpenEmptyEntity(String ins_code, String entr_price,
                                      String entr_amount) {
		this.prod_code=ins_code;
		this.entr_price=entr_price;
		this.entr_amount=entr_amount;
		
		exch_type= OrderType.OPEN_EMPTY.code;
		
		client_serial_no=DateUtils.getSerialNo(true);
		b_market_id="02";
		
		bs="s";
		offset_flag="0";//开平标志
	}
	
}
