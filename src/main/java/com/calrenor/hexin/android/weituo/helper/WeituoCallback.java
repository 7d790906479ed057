/*
 * Callback contract for trade-account login and binding, with one method for a raw response and
 * two for account-level success or failure, each given the bind request involved.
 */
package com.calrenor.hexin.android.weituo.helper;

import com.calrenor.hexin.android.weituo.account.BindRequest;

import unnamed.ResponseData;

public interface WeituoCallback {
	void onCallback(ResponseData response, BindRequest account);
	
	void onAccountResult(String responseMsg, String reqPrarm, String branchId, BindRequest account);
	
	void onAccountFailed(String reqPrarm, String branchId, String branchName, BindRequest account);
}
