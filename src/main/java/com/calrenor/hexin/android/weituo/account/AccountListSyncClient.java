/*
 * Downloads the account list for the logged-in user with request 4215 and hands the raw bytes to
 * an AccountListCallback. requestAccountList records the two flags and the current user id.
 * receive drops any reply that arrives after the user id has changed, so a download for an earlier
 * user never reaches the callback.
 */
package com.calrenor.hexin.android.weituo.account;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.TcpInstanceRegistry;

import unnamed.BaseStruct;
import unnamed.BinaryStruct;
import unnamed.RequestReceiver;

class AccountListSyncClient implements RequestReceiver {
    private static final String TAG = "SyncUdataYybClient";

    private AccountListCallback callback;
    /**
     * Copied from the last requestAccountList call and passed back unchanged with the reply.
     */
    private boolean forceRefresh = false;
    private boolean showResult = true;
    private String userIdCache = "";

    AccountListSyncClient(@NonNull AccountListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void request() {

    }

    @Override
    public void receive(BaseStruct bs) {
        Log.i(TAG, "accountlist receive start!");
        if (bs instanceof BinaryStruct) {
            String userId = MiddlewareProxy.getUserId();
            if (!TextUtils.equals(userId, userIdCache)) {
                return;
            }
            byte[] data = ((BinaryStruct) bs).getData();
            if (data != null) {
                Log.i(TAG, "accountlist receive finish!");
                callback.handleDownloadResult(data, forceRefresh, showResult);
            }
        }
    }

    /**
     * The flags and the cached user id are overwritten before the checks, so a skipped request
     * still replaces them for any reply that comes later.
     */
    void requestAccountList(boolean forceRefresh, boolean showResult) {
        this.showResult = showResult;
        this.forceRefresh = forceRefresh;

        userIdCache = MiddlewareProxy.getUserId();
        String userName = MiddlewareProxy.getUserName();
        if (TextUtils.isEmpty(userIdCache) || userName == null || userName.startsWith("mt_")) {
            return;
        }
        Log.i(TAG, "accountlist requestGet start!");
        MiddlewareProxy.request(4215, 1101, TcpInstanceRegistry.acquireInstanceId(this), buildDownloadUrl(0), true, true);
    }

    /**
     * Always asks for version 0. The fields are joined with "&" after "Url=", followed by
     * CRLF-separated post-flag and host lines.
     */
    private String buildDownloadUrl(long version) {
        return "Url=" + "reqtype=download" + "&clienttype=" + "mobileAndroid" + "&storepath=" + "/liejinyybinfo" + "&version="
                + String.valueOf(version) + "&token=" + MiddlewareProxy.getUserId() + "&appname=meter"
                + "\r\n" + "flag=post" + "\r\n" + "Host=cloud_store" + "\r\n";
    }
}
