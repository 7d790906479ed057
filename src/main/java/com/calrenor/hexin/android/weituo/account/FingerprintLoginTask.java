/*
 * The fingerprint login variant of WeituoLoginClient2. dispatchLogin fills in the user name and
 * swaps in the binding token before the base login runs. receive stops both timers, then decides
 * success or failure. onLoginFailed turns notice 3054 into a password-changed message and locks
 * fingerprint login before the base failure handling.
 */
package com.calrenor.hexin.android.weituo.account;

import android.text.TextUtils;

import com.calrenor.hexin.android.weituo.fingerprint.FingerprintBindingStore;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.goldvhttp.processor.TextDataProcessor;
import com.calrenor.hexin.plat.android.R;

import unnamed.BinaryResponse;
import unnamed.MessageResponse;
import unnamed.ResponseData;

public class FingerprintLoginTask extends WeituoLoginClient2 {

	/**
	 * 指纹登录: the binding token is sent in place of the trade password.
	 */
	@Override
	protected void dispatchLogin(BindRequest param, int type, AccountGroup account) {
		// A null param is passed to the base unchanged.
		if (param != null) {
			if (TextUtils.isEmpty(param.userName)) {
				param.userName = param.account;
			}
			// With no binding token, the password already in the request is sent.
			if (!TextUtils.isEmpty(param.bindToken)) {
				param.password = param.bindToken;
			}
		}
		super.dispatchLogin(param, type, account);
	}

	@Override
	public void receive(ResponseData bs) {

		// Both timers are stopped on any reply, whatever its kind.
		cancelTimeoutTask();
		stopLoginTimer();

		if(bs instanceof BinaryResponse) {
			final BinaryResponse bst = (BinaryResponse) bs;
			// Only data type 1 is judged here: it succeeds only when the ack is valid and
			// onLoginSuccess returns true. Other binary types fall through to failure.
			if (1 == bst.getDataType()) {
				if(bst != null && bst.getData() != null && this.isLoginAckValid(bst)) {
					if(!this.onLoginSuccess(bs))
					{
						onLoginFailed(bs);
					}

				} else {
					onLoginFailed(bs);
				}

				return;
			}
		}

		if(bs instanceof MessageResponse){
			int functionId = ((MessageResponse) bs).getId();
			// 3135 counts as success on its own; 3054 and every other id fall through to
			// onLoginFailed.
			if (functionId == 3135){
				this.onLoginSuccess(bs);
				return;
			}else if (functionId == 3054){
				if (loginParam != null) {
					// Removes the stored binding that matches the current user and this request's
					// zjzh, date and userId fields.
					FingerprintBindingStore.getInstance().removeBindingByFields(MiddlewareProxy.getUserId(), loginParam.zjzh, loginParam.date, loginParam.userId);
				}
			}
		}

		onLoginFailed(bs);
				
	}

	/**
	 * Notice 3054 gets the password-changed text as content and locks fingerprint login
	 * before the base handling.
	 */
	@Override
	protected void onLoginFailed(ResponseData bs) {
		String msgRemark = MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_finger_pwd_change);
		MessageResponse ns = null;
		if (bs != null && bs instanceof MessageResponse) {
			ns = (MessageResponse) bs;
			if (ns.getId() == 3054) {
				// The reply is replaced by a text message with the same id, whose content is the
				// password-changed string.
				ns = (MessageResponse) TextDataProcessor.stuffTextData("", msgRemark, 3054);
				FingerprintBindingStore.getInstance().setFingerprintLocked(true);
			}
		}

		// Every MessageResponse goes to the base as ns, replaced or not; only other reply types
		// pass through unchanged.
		if (ns != null) {
			super.onLoginFailed(ns);
		} else {
			super.onLoginFailed(bs);
		}
	}

}
