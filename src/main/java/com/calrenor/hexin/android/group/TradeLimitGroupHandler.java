/*
 * Handles a pushed JSON payload that names an account and qsid. If the payload names the logged-in
 * account under the same qsid, trading is turned off in TradeLimitManager and its dialog is shown.
 * Separately, the pair is stored as true under trade_limit_<qsid>_<account>, unless
 * TradeLimitManager already reports it as limited.
 */
package com.calrenor.hexin.android.group;

import android.text.TextUtils;

import com.calrenor.hexin.android.weituo.TradeLimitManager;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.storage.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeLimitGroupHandler implements GroupHandler {

    @Override
    public void onReceiveGroup2(String data) {
        handleTradeLimit(data);
    }

    /**
     * 存储用户是否可以交易
     */
    private void handleTradeLimit(String jsonIntro) {

        if (TextUtils.isEmpty(jsonIntro)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonIntro);
            String user = jsonObject.optString("account");
            String qsid = jsonObject.optString("qsid");
            String loginUser = MiddlewareProxy.getCurrentAccount();
            String loginQsid = MiddlewareProxy.getLastLoginAccountQsId();

            // With no login, or a push for a different account or qsid, only the stored flag below
            // is written.
            if (!TextUtils.isEmpty(loginUser) && !TextUtils.isEmpty(loginQsid)) {
                if (TextUtils.equals(loginUser, user) && TextUtils.equals(loginQsid, qsid)) {
                    //通过网关的数据来判断用户是否被禁止交易
                    TradeLimitManager.getInstance().setTradeAllowed(false);
                    //弹出禁止交易的弹窗
                    TradeLimitManager.getInstance().showTradeLimitDialog();
                }
            }

            //过滤掉已经被禁止交易的账号
            if (!TradeLimitManager.isTradeLimited(user, qsid)) {
                // For account A1 and qsid 55, the key is trade_limit_55_A1.
                String tradeLimitKey = "trade_limit_" + qsid + "_" + user;
                Logger.debug("TradeLimitGroupHandler", "saveBooleanSPValue account: " + user + ",qsid:" + qsid);
                PreferenceStore.putBoolean("sp_name_trade_limit_flag", tradeLimitKey, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
