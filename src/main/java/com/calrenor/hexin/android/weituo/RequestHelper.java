/*
 * Runs a blocking-style HTTP GET: a cancelable loading dialog is shown, the URL is fetched on
 * AsyncExecutor, and the outcome is posted back to the main looper. Subclasses override onResponse
 * to handle a non-null result. Canceling the dialog sets a flag that discards the late result. A
 * null result only shows a failure toast.
 */
package com.calrenor.hexin.android.weituo;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrenor.hexin.android.view.LoadingDialog;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.AsyncExecutor;
import com.calrenor.hexin.util.HexinUtils;
import com.calrenor.hexin.util.Logger;

/**
 * 阻塞请求辅助类
 *
 */
public class RequestHelper {

    /**
     * Bound to the main looper. handleMessage just delegates to super, so this handler is used
     * only through post().
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 阻塞请求
     */
    public static abstract class WaitingRequest {
        /**
         * One dialog per request object; each showLoading call replaces it.
         */
        private LoadingDialog progressDialog;
        /**
         * Resolved from the current activity when the request object is constructed, not when
         * request() runs.
         */
        private String loadingMessage = MiddlewareProxy.getCurrentActivity().getString(R.string.lj_please_wait);
        /**
         * Set by the dialog's cancel listener and read in the main-thread callback. Both run on
         * the main thread.
         */
        private boolean cancelled = false;

        public void request(final String url) {
            showLoading();
            // Reset on every call, so reusing an object after an earlier cancel still delivers the
            // next result.
            cancelled = false;
            AsyncExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor thread; the null check below treats a null result as a
                    // failed request.
                    final String result = HexinUtils.requestJsonStringWithUA(url);
                    com.calrenor.hexin.util.Logger.log("WaitingRequestManager", "result=" + result);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // After a cancel the dialog is already gone, so the result is
                            // discarded and onResponse is not called.
                            if (cancelled) {
                                return;
                            }
                            dismissLoading();
                            // Only null counts as failure. An empty string still reaches
                            // onResponse, and subclasses must handle it.
                            if (result == null) {
                                ToastUtils.show(MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_request_failed));
                            } else {
                                onResponse(result);
                            }
                        }
                    });
                }
            });
        }

        public void showLoading() {
            Activity activity = MiddlewareProxy.getCurrentActivity();
            // With no live activity no dialog is shown, but the request in request() still runs
            // and its result is still delivered.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Dismisses any previous dialog so that repeated request() calls do not stack dialogs.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = new LoadingDialog(activity, R.style.LJ_HXProgressBarDialogStyle);
            progressDialog.setMessage(loadingMessage);
            // A touch outside the dialog cancels it, which triggers the cancel listener below.
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                    ToastUtils.show(MiddlewareProxy.getCurrentActivity().getResources().getString(R.string.lj_operation_canceled));
                }
            });
            progressDialog.show();
        }

        private void dismissLoading() {
            if (progressDialog != null) {
                // The reference is kept after dismissal; the next showLoading replaces it.
                progressDialog.dismiss();
            }
        }

        /**
         * Does nothing by default. It is called on the main thread with a non-null result and only
         * if the request was not canceled.
         */
        public void onResponse(String result) {

        }
    }
}
