/*
 * Keeps one loading dialog on screen while network requests are outstanding. beginRequest and
 * endRequest adjust an atomic counter from any thread and post show or dismiss messages to a
 * handler on the main looper, so all dialog work runs on the UI thread. Each show restarts a
 * 20-second timer task which, if it fires, posts a dismiss and a timeout toast message and zeroes
 * the counter. The dialog is built on the activity MiddlewareProxy reports as current.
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
 * 通讯等待对话框管理类。
 */
public class CommunicationManager {
    private LoadingDialog dialog;
    private Handler handler = new MessageHandler(Looper.getMainLooper());

    /**
     * Count of outstanding requests; endRequest stops at zero, and reset and the timeout task
     * force it to zero.
     */
    private AtomicInteger refCount = new AtomicInteger(0);
    private Timer timer;

    private TimeoutTask timeoutTask;

    private CommunicationManager() {
        timer = new Timer("timer_AllaLiaCommunicationManager");
    }

    public static CommunicationManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final CommunicationManager instance = new CommunicationManager();
    }

    private void requestShowDialog() {
        handler.obtainMessage(MessageHandler.MSG_SHOW_TIMER).sendToTarget();
    }

    private void requestDismissDialog() {
        handler.obtainMessage(MessageHandler.MSG_DISMISS_TIMER).sendToTarget();
    }

    /**
     * The compare-and-set loop never goes below zero: after two begins the count goes 2 to 1 and
     * the dialog stays, then 1 to 0 and a dismiss is posted; a call at 0 changes nothing.
     */
    public void endRequest() {
        int current;
        do {
            current = refCount.get();
            if (current == 0) {
                return;
            }
        } while (!refCount.compareAndSet(current, current - 1));

        if (current == 1) {
            requestDismissDialog();
        }
    }

    /**
     * Posts a show on each call whose new count is positive, so each begin re-runs the show
     * handler and its timeout restart.
     */
    public void beginRequest() {
        if (refCount.incrementAndGet() > 0) {
            requestShowDialog();
        }
    }

    public void reset() {
        refCount.set(0);
        requestDismissDialog();
    }

    private void cancelTimeout() {
        if (timer != null && timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    private void scheduleTimeout() {
        if (timer != null) {
            timeoutTask = new TimeoutTask();
            // Fires once, 20000 ms later; both handlers cancel the pending task first, so only the
            // latest scheduled task can fire.
            timer.schedule(timeoutTask, 20000);
        }
    }

    @SuppressLint("HandlerLeak")
    public class MessageHandler extends Handler {
        public static final int MSG_SHOW_TIMER = 6;
        public static final int MSG_DISMISS_TIMER = 5;
        public static final int MSG_TIMEOUT = 7;

        MessageHandler(@SuppressWarnings("SameParameterValue") Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SHOW_TIMER:
                    handleRequestDialogShow();
                    break;

                case MSG_DISMISS_TIMER:
                    handleRequestDialogDismiss();
                    break;

                // Follows the dismiss message that the timeout task posts first, so the dialog is
                // gone before the toast shows for 2000 ms.
                case MSG_TIMEOUT: {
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

        private void handleRequestDialogDismiss() {
            CommunicationManager.this.cancelTimeout();
            try {
                // A dialog that exists but is not showing is kept for the next show.
                if (CommunicationManager.this.dialog != null && CommunicationManager.this.dialog.isShowing()) {
                    CommunicationManager.this.dialog.dismiss();
                    CommunicationManager.this.dialog = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void handleRequestDialogShow() {
            try {
                CommunicationManager.this.cancelTimeout();
                Activity context = MiddlewareProxy.getCurrentActivity();
                // Requires an activity whose decor view has a window token; otherwise nothing is
                // shown and no timeout is scheduled.
                if (context != null && context.getWindow() != null &&
                        context.getWindow().getDecorView().getWindowToken() != null) {
                    if (CommunicationManager.this.dialog == null) {
                        CommunicationManager.this.dialog = new LoadingDialog(context, R.style.LJ_HXNoMessageDialogStyle);
                        CommunicationManager.this.dialog.show();

                    } else if (!CommunicationManager.this.dialog.isShowing()) {
                        CommunicationManager.this.dialog.show();
                    }

                    CommunicationManager.this.scheduleTimeout();
                }

            } catch (Exception e) {
                // After a failed show the dialog is dropped so the next request builds a new one.
                if (CommunicationManager.this.dialog != null) {
                    CommunicationManager.this.dialog.stopRotation();
                }
                CommunicationManager.this.dialog = null;
                e.printStackTrace();
            }
        }
    }

    class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so it only posts messages and leaves the dialog work to
            // the main looper.
            handler.obtainMessage(MessageHandler.MSG_DISMISS_TIMER).sendToTarget();
            handler.obtainMessage(MessageHandler.MSG_TIMEOUT).sendToTarget();
            CommunicationManager.this.refCount.set(0);
        }
    }
}
