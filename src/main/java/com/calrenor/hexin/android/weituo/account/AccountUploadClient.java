/*
 * Uploads the account list with request 4214 and reports the outcome to an AccountListCallback.
 * Each upload increments requestId, marks uploads suspended on the callback and arms an 8-second
 * Timer. Whichever comes first, the reply in receive or the timer task, unregisters this client
 * from TcpInstanceRegistry and reports back with the current requestId. receive cancels the
 * pending task, so a timely reply normally prevents the timeout failure.
 */
package com.calrenor.hexin.android.weituo.account;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.TcpInstanceRegistry;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.BaseStruct;
import unnamed.BinaryStruct;
import unnamed.RequestReceiver;

public class AccountUploadClient implements RequestReceiver {
    private AccountListCallback callback;
    private TimerTask timeoutTask;
    private Timer timer;
    /**
     * Counts this client's uploads and is passed with each result or failure; setRequestId can
     * reseed it.
     */
    private int requestId = 0;

    AccountUploadClient(@NonNull AccountListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void request() {

    }

    /**
     * A BinaryStruct with data goes to handleUploadResult, and a BinaryStruct with null data
     * reports nothing. Any other struct reports failure with the callback's version.
     */
    @Override
    public void receive(BaseStruct bs) {
        TcpInstanceRegistry.removeInstance(this);
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
        timer.cancel();
        timer.purge();

        if (bs instanceof BinaryStruct) {
            byte[] data = ((BinaryStruct) bs).getData();
            if (data != null) {
                callback.handleUploadResult(data, this.requestId);
            }
        } else {
            callback.handleUploadFailure(requestId, callback.getVersion());
        }
    }

    /**
     * An empty list, an empty user id, a null user name or a name starting with "mt_" returns
     * before requestId changes or the timer is armed.
     */
    public void uploadAccountList(String accountList, long version) {
        if (TextUtils.isEmpty(accountList)) {
            return;
        }
        String userId = MiddlewareProxy.getUserId();
        String userName = MiddlewareProxy.getUserName();
        if (TextUtils.isEmpty(userId) || userName == null || userName.startsWith("mt_")) {
            return;
        }
        requestId++;
        // Set before the timer and the request, so the callback is already suspended when either a
        // result or a timeout comes back.
        callback.setUploadSuspended(true);
        scheduleTimeout();

        MiddlewareProxy.request(4214, 1101, TcpInstanceRegistry.acquireInstanceId(this), buildUploadUrl(version, accountList), true, true);
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    private static final String CALL_TYPE_UPLOAD = "upload";
    private static final String REQTYPE = "reqtype";
    private static final String APPNAME = "appname";
    private static final String TOKEN = "token";
    private static final String RCS_VERSION = "version";
    private static final String CLIENTTYPE = "clienttype";
    private static final String MOBILE_ANDROID = "mobileAndroid";
    private static final String RCSURL = "Url=";
    private static final String _RN = "\r\n";
    private static final String APP_NAME_SIMU = "meter";
    private static final String REQUEST_URL_HEAD_POST = "flag=post" + _RN;
    private static final String REQUEST_URL_HEAD_HOST = "Host=cloud_store" + _RN;
    private static final String FILE_NAME = "file";

    private static final String URL_SOTORE_PATH = "storepath";
    private static final String LIEJIN_YYB_STORE_PATH = "/liejinyybinfo";

    /**
     * The list string is appended as is after "file=", so the request is one line of "&"-joined
     * fields ending in CRLF, then the post and host lines.
     */
    private String buildUploadUrl(long version, String str) {

        return RCSURL + REQTYPE + "=" + CALL_TYPE_UPLOAD + "&" + CLIENTTYPE + "=" + MOBILE_ANDROID + "&" + URL_SOTORE_PATH + "=" + LIEJIN_YYB_STORE_PATH + "&" + RCS_VERSION + "=" + String.valueOf(version) + "&"
                + TOKEN + "=" + MiddlewareProxy.getUserId() + "&"
                + APPNAME + "=" + APP_NAME_SIMU + "&"
                + FILE_NAME + "=" + str + _RN
                + REQUEST_URL_HEAD_POST
                + REQUEST_URL_HEAD_HOST;

    }

    private void scheduleTimeout() {
        timer = new Timer();// 实例化Timer类
        // The task captures this upload's own Timer, so it cancels that one even if a later upload
        // has replaced the timer field.
        final Timer taskTimer = timer;
        timeoutTask= new TimerTask() {
            @Override
            public void run() {
                taskTimer.cancel();
                TcpInstanceRegistry.removeInstance(AccountUploadClient.this);
                callback.handleUploadFailure(requestId, callback.getVersion());
            }
        };
        // Fires once, 8000 ms after the upload is sent.
        timer.schedule(timeoutTask, 8000);
    }
}
