/*
 * Shows one shared loading dialog for as long as any request is outstanding. beginRequest raises
 * an atomic pending count and posts a show message; endRequest lowers it and posts a dismiss only
 * on the step from 1 to 0. All dialog work runs in MessageHandler on the main looper, so callers
 * may use any thread. Each show restarts a 20-second Timer. When it fires, TimeoutTask dismisses
 * the dialog, asks for a timeout toast and zeroes the count.
 */
package com.calrenor.hexin.middleware;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrenor.hexin.android.view.LoadingDialog;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.plat.android.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loading窗管理
 */
public class LoadingDialogManager {

    /**
     * Touched only on the main thread. Set to null after a dismiss, so the next show builds a
     * dialog for whatever activity is current then.
     */
    private LoadingDialog loadingDialog;
    /**
     * Holds at most one scheduled timeout, because the show path cancels the old task before it
     * schedules a new one.
     */
    private TimerTask timeoutTask;
    private Handler handler = new MessageHandler(Looper.getMainLooper());
    /**
     * Number of outstanding requests. endRequest never takes it below 0.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);

    /**
     * The Timer has its own background thread. Its task only posts messages and sets the count,
     * and never touches views.
     */
    private Timer timer = new Timer("timer_AllaLiaCommunicationManager");
    /**
     * Holder idiom: the instance is created on first getInstance, and class initialization makes
     * that thread-safe.
     */
    private static class SingletonHolder {
        private static final LoadingDialogManager INSTANCE = new LoadingDialogManager();
    }

    public static LoadingDialogManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LoadingDialogManager() {
    }

    /**
     * Message codes used by MessageHandler: 6 shows the dialog, 5 dismisses it and 7 shows the
     * timeout toast.
     */
    private void showDialog() {
        handler.obtainMessage(6).sendToTarget();
    }

    private void dismissDialog() {
        handler.obtainMessage(5).sendToTarget();
    }


    /**
     * Compare-and-set loop: a call made when the count is already 0 returns at once, and a lost
     * race re-reads and retries. Example: with count 2 one call leaves 1 and keeps the dialog; the
     * next leaves 0 and dismisses it.
     */
    public void endRequest() {
        int count;
        do {
            count = pendingCount.get();
            if (count == 0) {
                return;
            }
        } while (!pendingCount.compareAndSet(count, count - 1));
        if (count == 1) {
            dismissDialog();
        }
    }

    /**
     * The count is never negative, so this test is always true and every call posts a show.
     * Repeated shows are absorbed by the isShowing check.
     */
    public void beginRequest() {
        if (pendingCount.incrementAndGet() > 0) {
            showDialog();
        }
    }

    /**
     * Forces the count to 0 and dismisses, whatever requests are still open.
     */
    public void reset() {
        pendingCount.set(0);
        dismissDialog();
    }

    private void cancelTimeout() {
        if (timer != null && timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    /**
     * The task fires 20000 ms (20 s) after the latest show.
     */
    private void scheduleTimeout() {
        if (timer != null) {
            timeoutTask = new TimeoutTask();
            timer.schedule(timeoutTask, 20000L);
        }
    }

    @SuppressLint("HandlerLeak")
    public class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 显示Loading窗
                case 6: {
                    // The timeout is cancelled first, so the 20-second window is measured from the
                    // most recent show. The method returns early when there is no activity or its
                    // window has no token, because a dialog cannot be attached there.
                    try {
                        cancelTimeout();
                        Activity activity = MiddlewareProxy.getCurrentActivity();
                        if (activity == null || activity.getWindow() == null
                                || activity.getWindow().getDecorView().getWindowToken() == null) {
                            return;
                        }
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog(activity, R.style.LJ_HXNoMessageDialogStyle);
                            loadingDialog.show();
                        } else if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        scheduleTimeout();
                    } catch (Exception e) {
                        // After a failure the dialog reference is dropped, so the next show
                        // creates a new one.
                        if (loadingDialog != null) {
                            loadingDialog.stopRotation();
                        }
                        loadingDialog = null;
                        e.printStackTrace();
                    }
                }
                break;
                // 关闭Loading窗
                case 5: {
                    // The reference is cleared only when the dialog was showing; a dialog that is
                    // not showing is kept for reuse.
                    cancelTimeout();
                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                // 请求超时提示
                case 7: {
                    // The toast lasts 2000 ms and is skipped when no activity is current.
                    Activity current = MiddlewareProxy.getCurrentActivity();
                    if (current != null) {
                        ToastUtils.showWithDuration(current,
                                current.getResources().getString(R.string.lj_network_request_timeout_message), 2000);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the Timer thread. Zeroing the count makes later endRequest calls for the timed-out
     * requests return early.
     */
    class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            handler.obtainMessage(5).sendToTarget();
            handler.obtainMessage(7).sendToTarget();
            pendingCount.set(0);
        }
    }
}
