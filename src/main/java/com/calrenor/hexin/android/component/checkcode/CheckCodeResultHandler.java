/*
 * Turns check-code results into user feedback. Each factory returns a ResultListener that shows a
 * toast chosen by error code and then hands requestType and errorCode to a Callback. The listeners
 * are passed to the check-code clients, which call onResult with the server code, message and
 * mobile. The Callback is then posted through ThreadPoster rather than called inside onResult.
 */
package com.calrenor.hexin.android.component.checkcode;

import android.content.Context;
import android.text.TextUtils;

import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.middleware.ThreadPoster;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.Logger;

public class CheckCodeResultHandler {

    /**
     * 用户登录/注册/注册部分情况
     */
    public static ResultListener createLoginResultHandler(final Context
                                                                  context, final Callback callback) {
        // A null context gives a null listener. A client built with it returns from receive before
        // calling any listener, so the Callback never fires.
        if (context == null) {
            Logger.error("CheckCodeResultHandler", "context == null");
            return null;
        }
        return new ResultListener() {

            @Override
            public void onResult(int requestType, int errorCode, String errorMsg, String extra) {
                // Codes are grouped by message. The first group shows the try-tomorrow text, -3102
                // shows nothing, -2 is only logged, and 0 shows that the code was sent. Unknown
                // codes fall back to the server message, or to a generic failure text when that is
                // empty. Every branch ends at notifyResult.
                if (errorCode == -3111 || errorCode == -10 || errorCode == -7 || errorCode == 2
                        || errorCode == -3004 || errorCode == -3003 || errorCode == -3002) {
                    showToast(context, context.getString(R.string
                            .lj_ths_login_please_try_tomorrow));
                } else if (errorCode == -3102) {
                    // 不提示
                } else if (errorCode == -2) {
                    Logger.error("CheckCodeResultHandler", "msg = " + errorMsg + "  errorCode = " + errorCode);
                } else if (errorCode == -3103) {
                    // 用户名不能设置为手机号
                    showToast(context, context.getString(R.string
                            .lj_ths_login_username_cannot_be_mobile));
                } else if (errorCode == -3104) {
                    // 帐号已存在，请设置其他帐号
                    showToast(context, context.getString(R.string
                            .lj_ths_login_username_existed));
                } else if (errorCode == -5 || errorCode == -3105 || errorCode == -3001) {
                    showToast(context, context.getString(R.string
                            .lj_ths_login_mobile_invalid));

                } else if (errorCode == 0) {
                    // 您的验证短信已发送，请注意查收
                    showToast(context, context.getString(R.string
                            .lj_ths_login_tips_checkcode_has_send));
                } else if (!TextUtils.isEmpty(errorMsg)) {
                    showToast(context, errorMsg);
                } else {
                    showToast(context, context.getString(R.string
                            .lj_ths_login_operate_failed));
                }
                notifyResult(callback, requestType, errorCode);
            }
        };

    }

    /**
     * 验证验证码时返回
     */
    public static ResultListener createVerifyResultHandler(final Context
                                                                   context, final Callback callback) {
        if (context == null) {
            Logger.error("CheckCodeResultHandler", "context == null");
            return null;
        }
        return new ResultListener() {

            @Override
            public void onResult(int requestType, int errorCode, String errorMsg, String extra) {
                // Codes -6, -2, -3202 and -3201 mean a wrong code. For requestType 10 this is only
                // logged, with no toast. Each branch, including this one, notifies the callback
                // exactly once.
                if (errorCode == -6 || errorCode == -2 || errorCode == -3202 || errorCode == -3201) {
                    // 提示验证码错误
                    if (requestType == 10) {
                        // 验证码不对
                        Logger.error("CheckCodeResultHandler", "验证码不对， requestType == LoginUtils" +
                                ".TYPE_MODIFY_PSD");
                    } else {
                        showToast(context, context.getString(R.string
                                .lj_ths_login_checkcode_is_wrong));
                    }
                    notifyResult(callback, requestType, errorCode);
                } else if (errorCode == 0) {
                    // 验证码验证成功
                    showToast(context, context.getString(R.string
                            .lj_ths_login_checkcode_verify_suc));
                    notifyResult(callback, requestType, errorCode);
                    return;
                } else if (!TextUtils.isEmpty(errorMsg)) {
                    showToast(context, errorMsg);
                    notifyResult(callback, requestType, errorCode);
                    return;
                } else {
                    showToast(context, context.getString(R.string
                            .lj_ths_login_operate_failed));
                    notifyResult(callback, requestType, errorCode);
                    return;
                }
            }
        };
    }

    /**
     * A null context or empty text skips the toast and only logs an error.
     */
    private static void showToast(Context context, String msg) {
        if ((context == null) || TextUtils.isEmpty(msg)) {
            Logger.error("CheckCodeResultHandler", "context == null || TextUtils.isEmpty(msg)");
            return;
        }
        ToastUtils.showToast(context, msg, 2000, 1);
    }

    /**
     * The callback is posted rather than called directly; a null callback simply skips
     * notification.
     */
    private static void notifyResult(final Callback callback, final int requestType, final int
            errorCode) {
        if (callback != null) {
            ThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(requestType, errorCode);
                }
            });
        }
    }

    /**
     * Receives only the request type and the numeric result, after the toast has been requested.
     */
    public interface Callback {

        public void onResult(int requestType, int errorCode);
    }

    /**
     * extra carries the mobile attribute from the reply's item tag when the client found one,
     * otherwise null.
     */
    public interface ResultListener {

        public void onResult(int requestType, int errorCode, String errorMsg, String extra);
    }
}
