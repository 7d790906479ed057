/*
 * Close-empty order on market "02" with side "b", and with offset_flag and cov_type both "1". The
 * inherited fields take the arguments, the CLOSE_EMPTY code and a new serial number from
 * DateUtils.
 */
package cn.com.allalia.netlib.entity.trade.req;

import android.support.annotation.Keep;

import cn.com.allalia.netlib.app.OrderType;
import cn.com.allalia.netlib.util.DateUtils;

@Keep
public class DeclarationCloseEmptyEntity extends DeclarationReqEntity {

	//开平标志
	public String offset_flag;

	//套保标志
	public String cov_type;
	

	public DeclarationCloseEmptyEntity(String ins_code, String entr_price,
                                       String entr_amount){
		this.prod_code=ins_code;
		this.entr_price=entr_price;
		this.entr_amount=entr_amount;
			
		exch_type= OrderType.CLOSE_EMPTY.code;
		
		client_serial_no=DateUtils.getSerialNo(true);
		b_market_id="02";
			
		bs="b";
		offset_flag="1";//开平标志
		cov_type="1";//套保标志
	}



}
