/*
 * Handles the reply to a fingerprint login. A BinaryStruct with status 1 succeeds only when it has
 * data, passes checkLoginData, and handleLoginSuccess returns true; a 3135 notice also counts as
 * success. Every other reply fails. A 3054 notice first tells FingerprintManager that the password
 * changed for this user and trade account, then clears the fingerprint login state.
 */
package com.calrenor.hexin.android.weituo.account;

import com.calrenor.hexin.android.weituo.fingerprint.FingerprintLoginState;
import com.calrenor.hexin.android.weituo.fingerprint.FingerprintManager;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;

import unnamed.BaseStruct;
import unnamed.BinaryStruct;
import unnamed.NoticeStruct;

public class FingerprintAccountHandler extends BaseAccountHandler {

	@Override
	public void receive(BaseStruct bs) {

		onResponseReceived();
		resetState();

		if(bs instanceof BinaryStruct) {
			final BinaryStruct bst = (BinaryStruct) bs;
			// A BinaryStruct with any other status falls through and ends in handleLoginFailed.
			if (1 == bst.getStatus()) {
				if(bst != null && bst.getData() != null && this.checkLoginData(bst)) {
					if(!this.handleLoginSuccess(bs))
					{
						handleLoginFailed(bs);
					}

				} else {
					handleLoginFailed(bs);
				}

				return;
			}
		}

		if(bs instanceof NoticeStruct){
			int functionId = ((NoticeStruct) bs).getId();
			if (functionId == 3135){
				this.handleLoginSuccess(bs);
				return;
			}else if (functionId == 3054){
				FingerprintManager.getInstance().onPasswordChanged(MiddlewareProxy.getUserId(), tradeAccount.accountNo, tradeAccount.tradeAccountId, tradeAccount.serverKey);
				FingerprintLoginState.getInstance().clear();
			}
		}

		handleLoginFailed(bs);
				
	}

	@Override
	protected void handleLoginFailed(BaseStruct bs) {
		String msgRemark = MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_finger_pwd_change);
		NoticeStruct ns = null;
		// Only a 3054 notice is rewritten: its content becomes the localized password-changed
		// text, and the password-changed flag is set before the base handler runs.
		if (bs != null && bs instanceof NoticeStruct) {
			ns = (NoticeStruct) bs;
			if (ns.getId() == 3054) {
				ns.setContent(msgRemark);
				FingerprintManager.getInstance().setPasswordChanged(true);
			}
		}

		if (ns != null) {
			super.handleLoginFailed(ns);
		} else {
			super.handleLoginFailed(bs);
		}
	}

}
