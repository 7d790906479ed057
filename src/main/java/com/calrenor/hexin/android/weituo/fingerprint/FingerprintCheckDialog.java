/*
 * Runs one biometric check through FingerprintLoginManager and shows a dialog with a tip while the
 * check runs. startCheck starts the check and posts the dialog's display. The AuthCallback turns
 * success, failure and error into calls on the FingerprintCheckListener. The checking flag is
 * shared by the posted runnable, dismiss and isActive, so a check that ends before the runnable
 * runs never shows the dialog.
 */
package com.calrenor.hexin.android.weituo.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.weituo.component.CustomDialog;
import com.calrenor.hexin.android.weituo.component.DialogFactory;
import com.calrenor.hexin.middleware.ThreadPoster;
import com.calrenor.hexin.plat.android.R;
import com.evtanix.biometric.BiometricManager;

/**
 * 指纹验证对话框
 */
public class FingerprintCheckDialog {
    /**
     * Wraps a CustomDialog around a biometric check. After dismiss the listener is cleared, so
     * each instance reports only once.
     */
    private View dialogView;

    private CustomDialog dialog;
    private Context context;
    private FingerprintCheckListener listener;

    /**
     * 是否正在验证
     */
    private boolean checking = false;

    /**
     * Built once in the constructor and passed to startFingerprintCheck on each startCheck call.
     */
    private BiometricManager.AuthCallback callback;

    /**
     * 构造认证对话框.
     *
     * @param context 上下文.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public FingerprintCheckDialog(Context context) {
        this.context = context;
        // The dialog is built before the callback; DialogFactory may return null, which is why
        // later methods guard the dialog field.
        initDialog(context);
        callback = new BiometricManager.AuthCallback() {

            /**
             * 认证成功的回调
             */
            @Override
            public void onSucceeded() {
                // The listener is told before dismiss runs, because dismiss nulls the listener; in
                // the reverse order the success would never be delivered.
                if (listener != null) {
                    listener.onFingerprintCheckSuccess(FingerprintCheckDialog.this);
                }
                dismiss();
            }

            @Override
            public void onFailed() {
                // A failed match keeps the dialog open and the check running; only the tip turns
                // to a red retry message with a shake, and the listener gets false.
                showRetryTip();
                if (listener != null) {
                    listener.onFingerprintCheckFailed(FingerprintCheckDialog.this, false);
                }
            }

            @Override
            public void onHelp(int helpMsgId, String helpString) {

            }

            @Override
            public void onError(int errMsgId, String errString) {
                // Every error is reported first, then the dialog closes if it is still active,
                // which avoids a second dismiss after one already ran.
                if (listener != null) {
                    listener.onFingerprintCheckError(context, errMsgId, errString);
                }
                if (isActive()) {
                    dismiss();
                }
            }
        };
    }

    private void applyTipColor() {
        int color = ThemeManager.getColor(context, R.color.lj_color_222222_dddddd);
        TextView tip = (TextView) dialogView.findViewById(R.id.fingerprint_tip);
        tip.setTextColor(color);
    }

    /**
     * 初始化指纹验证对话框.
     *
     * @param ctx 上下文.
     */
    private void initDialog(Context ctx) {
        final String cancelString = ctx.getResources().getString(R.string.lj_button_cancel);
        dialogView = LayoutInflater.from(ctx).inflate(R.layout.lj_view_check_fingerprint,
                null);
        dialog = DialogFactory.createTwoBtnDialogByView(ctx, "", dialogView, cancelString);
        // Without a dialog, the cancel-button wiring and tip coloring are skipped.
        if (dialog == null) {
            return;
        }
        Button cancel = (Button) dialog.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The title is hidden, so the dialog shows only the inflated tip view and the cancel
        // button.
        dialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        applyTipColor();
    }

    private void showRetryTip() {
        //抖动效果
        Animation shake = AnimationUtils.loadAnimation(context, R.anim.lj_shake);
        TextView textView = (TextView) dialogView.findViewById(R.id.fingerprint_tip);
        textView.setText(R.string.lj_finger_bind_check_try_again);
        textView.setTextColor(ThemeManager.getColor(context, R.color.lj_color_ff0012_ff2433));
        textView.startAnimation(shake);
    }

    public void setListener(FingerprintCheckListener l) {
        listener = l;
    }

    /**
     * 开始指纹验证并显示对话框.
     */
    public void startCheck() {
        // The flag is set before the check starts, so a callback that dismisses early clears it
        // and the posted runnable then skips showing the dialog.
        checking = true;
        FingerprintLoginManager.getInstance().startFingerprintCheck(callback);
        ThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (!checking) {
                    return;
                }
                // The prompt text and color are reset on each show, undoing the red retry tip.
                showPromptTip();
                if (dialog != null) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * 停止指纹验证并关闭对话框.
     */
    public void dismiss() {
        // A second call finds the listener already null, so onFingerprintDismiss fires at most
        // once per listener, while stopFingerprintCheck is still called each time.
        checking = false;
        if (dialog != null) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onFingerprintDismiss();
        }
        listener = null;
        FingerprintLoginManager.getInstance().stopFingerprintCheck();
    }

    /**
     * 查询是否有对话框使用中.
     *
     * @return 是否有对话框使用中.
     */
    public boolean isActive() {
        // True from startCheck onward, even before the posted show runs, or for as long as the
        // dialog is showing.
        return checking || (dialog != null && dialog.isShowing());
    }


    /**
     * 设置对话框是否可取消.
     *
     * @param cancelable 是否可取消.
     */
    public void setCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    private void showPromptTip() {
        TextView textView = (TextView) dialogView.findViewById(R.id.fingerprint_tip);
        textView.setTextColor(ThemeManager.getColor(context, R.color.lj_text_dark_color));
        textView.setText(R.string.lj_finger_check);

    }

}
