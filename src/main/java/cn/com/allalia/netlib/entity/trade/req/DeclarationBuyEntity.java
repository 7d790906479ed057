/*
 * Spot buy order: product, price and amount come from the arguments. It sets the SPOT_BUY exchange
 * type code, a fresh serial number from DateUtils, market id "00" and side "b".
 */
package cn.com.allalia.netlib.entity.trade.req;

import android.support.annotation.Keep;

import cn.com.allalia.netlib.app.OrderType;
import cn.com.allalia.netlib.util.DateUtils;

@Keep
public class DeclarationBuyEntity extends DeclarationReqEntity {

	public DeclarationBuyEntity(String ins_code, String entr_price,
                                String entr_amount) {
		this.prod_code=ins_code;
		this.entr_price=entr_price;
		this.entr_amount=entr_amount;
		
		exch_type= OrderType.SPOT_BUY.code;
		
		client_serial_no= DateUtils.getSerialNo(true);
		b_market_id="00";
		
		bs="b";
	}



}
