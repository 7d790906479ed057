/*
 * Shows toasts one at a time on the main thread, built from the current activity. A new toast
 * cancels the previous one. Before showing, reflection swaps the toast's internal handler for a
 * wrapper that swallows exceptions raised while its messages are dispatched. If the reflective
 * lookup fails, toasts still show without the wrapper.
 */
package com.calrenor.hexin.android.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.ThreadPoster;
import com.calrenor.hexin.util.Logger;

import java.lang.reflect.Field;

public class ToastUtils {

    /**
     * Only showToastNow reads or replaces it, and that always runs on the main thread, so
     * cancel-and-replace needs no locking.
     */
    private static Toast currentToast = null;

    private static Field tnField = null;
    private static Field handlerField = null;

    static {

        try {
            tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            // A failed lookup leaves the field null; hookHandler then fails inside its own try,
            // and the toast is shown unwrapped.
            handlerField = tnField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
        } catch (Exception e) {
            //do nothing
        }
    }


    public static void show(CharSequence text) {
        //获取最上层的Activity
        Activity activity = MiddlewareProxy.getCurrentActivity();
        showToast(activity, text, 2000, 0);
    }

    public static void show(final Context context, final CharSequence text) {
        showToast(context, text, 2000, 0);
    }

    public static void showWithDuration(final Context context, final CharSequence text, final int duration) {
        showToast(context, text, duration, 0);
    }


    public static void showToast(final Context context, final CharSequence text, final int duration,
                              final int showType) {

        int toastType = 0;
        // Only 4000 selects LENGTH_LONG; 2000 and any other value, such as 3000, fall back to
        // LENGTH_SHORT.
        if (duration != 2000 && duration == 4000) {
            toastType = 1;
        }

        Logger.log("HXToast:", "makeTextAndShow muui (nomal)toast");
        // Both paths run showToastNow on the main thread and build the toast from
        // MiddlewareProxy.getCurrentActivity().
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToastNow(MiddlewareProxy.getCurrentActivity(), text, toastType);
        } else {
            final int type = toastType;
            ThreadPoster.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showToastNow(MiddlewareProxy.getCurrentActivity(), text, type);
                }
            });
        }
    }


    private static void showToastNow(Context context, CharSequence message, int toastType) {

        if (currentToast != null) {
            currentToast.cancel();
        }

        currentToast = Toast.makeText(context, message, toastType == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        try {
            hookHandler(currentToast);
            currentToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * It is created on the main thread inside showToastNow, so it uses the main looper.
     * handleMessage forwards to the original handler, and dispatchMessage drops any exception that
     * forwarding raises.
     */
    private static class ToastSafeHandler extends Handler {
        private Handler target;

        public ToastSafeHandler(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                // do nothing
            }
        }

        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }

    }

    private static void hookHandler(Toast toast) {
        try {
            Object tn = tnField.get(toast);
            Object handler = handlerField.get(tn);
            handlerField.set(tn, new ToastSafeHandler((Handler) handler));

        } catch (Exception e) {
            //do nothing
        }
    }


}
