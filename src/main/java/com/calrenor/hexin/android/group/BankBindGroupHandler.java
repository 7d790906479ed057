/*
 * Handles a pushed JSON payload with an account and a timestamp. When the account matches the
 * logged-in account, the timestamp is newer than the one saved for that account, and the filter
 * for "8888" is not active, it saves the new timestamp and asks the bank controller to refresh.
 */
package com.calrenor.hexin.android.group;

import android.text.TextUtils;

import com.calrenor.hexin.android.weituo.WeituoFilter;
import com.calrenor.hexin.android.weituo.WeituoManager;
import com.calrenor.hexin.android.weituo.account.AccountInfo;
import com.calrenor.hexin.android.weituo.account.AccountManager;
import com.calrenor.hexin.util.storage.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理网关下发的银证绑定数据
 */
public class BankBindGroupHandler implements GroupHandler {

    private static final String TAG = "a";

    @Override
    public void onReceiveGroup2(String data) {
        handleBankBind(data);
    }

    private void handleBankBind(String jsonStr) {

        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            long newTime = jsonObject.optLong("timestamp");
            String account = jsonObject.optString("account");
            // optLong gives 0 for a missing or non-numeric timestamp, so such payloads stop here.
            if (TextUtils.isEmpty(account) || newTime <= 0){
                return;
            }
            long oldTime = PreferenceStore.getLong("bank_bind_info", "bank_bind_time_" + account);
            if (shouldUpdateBankBind(newTime,oldTime,account) && !WeituoFilter.isFiltered("8888")) {
                // The timestamp is saved only when a refresh follows. A filtered push therefore
                // leaves the old value in place, and a later push with the same timestamp can
                // still trigger a refresh.
                PreferenceStore.putLong("bank_bind_info", "bank_bind_time_" + account, newTime);
                WeituoManager.getInstance().getBankController().refresh();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean shouldUpdateBankBind(long newTime, long oldTime,final String account) {

        AccountInfo userData = AccountManager.getInstance().getCurrentAccountInfo();

        if (TextUtils.isEmpty(account) || userData == null || userData.getLoginTime() <= 0){
            return false;
        }

        return account.equals(userData.getAccount()) && newTime > oldTime;

    }
}
