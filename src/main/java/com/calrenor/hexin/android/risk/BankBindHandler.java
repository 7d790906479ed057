/*
 * Handles bank binding push data. It parses a timestamp and an account, compares the timestamp
 * with the last one stored for that account, and when the push is newer and belongs to the
 * logged-in account, it stores the new value and refreshes the bank trade component. The stored
 * value per account works as a high-water mark, so repeated or older pushes are dropped.
 */
package com.calrenor.hexin.android.risk;

import android.text.TextUtils;

import com.calrenor.hexin.android.group.GroupHandler;
import com.calrenor.hexin.android.weituo.BankTradeManager;
import com.calrenor.hexin.android.weituo.GoldContractUtils;
import com.calrenor.hexin.android.weituo.account.WeituoAccount;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.util.storage.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Purpose:处理银行绑定推送
 */
public class BankBindHandler implements GroupHandler {
    private static final String TAG = "a";

    @Override
    public void onReceiveGroup2(String data) {
        handleBankBindInfo(data);
    }

    private void handleBankBindInfo(String value) {
        // Null or empty data is ignored.
        if (TextUtils.isEmpty(value)) return;
        try {
            JSONObject json = new JSONObject(value);
            long timeStamp = json.optLong("timestamp");
            String account = json.optString("account");
            // optLong gives 0 for a missing or unparseable timestamp, so such pushes are
            // discarded, as are pushes with an empty account.
            if (TextUtils.isEmpty(account) || timeStamp <= 0) {
                return;
            }
            String key = "bank_bind_time_" + account;
            long latestStamp = PreferenceStore.getLong("bank_bind_info", key);
            if (isNewerBankBind(timeStamp, latestStamp, account)) {
                // If this account type check is true, the timestamp is not stored and no refresh
                // happens, so the same push passes the newness check again next time.
                if (!GoldContractUtils.isAccountType("8888")) {
                    // The stored value changes before the refresh: with 1000 stored, a push of
                    // 1000 is dropped and a push of 1001 is stored and refreshes.
                    PreferenceStore.putLong("bank_bind_info", key, timeStamp);
                    BankTradeManager.getInstance().getTradeComponent().refresh();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //判断账号已登录且一致，并且是新的timeStamp
    private boolean isNewerBankBind(long timeStamp, long latestStampNew, String account) {
        boolean result = false;
        WeituoAccount latestAccount = WeituoAccountManager.getInstance().getLatestAccount();
        // A login time above 0 is required, and the comparison is strict, so an equal timestamp
        // returns false.
        if (!TextUtils.isEmpty(account) && latestAccount != null && latestAccount.getLoginTime() > 0) {
            if (account.equals(latestAccount.getAccount()) && (timeStamp > latestStampNew)) {
                result = true;
            }
        }
        return result;
    }

}
