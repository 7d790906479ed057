/*
 * Wraps a BiometricManager and its FingerprintAuthenticator delegate in one shared instance. It
 * answers whether fingerprint login can run, starts and cancels a check, records or clears
 * fingerprint data for the current user id, and shows at most one confirmation dialog at a time.
 * Both biometric objects are built when the class is first used, from whatever activity
 * MiddlewareProxy reports as current at that moment. The delegate methods return false or do
 * nothing when the delegate is null. The dialog field tracks the dialog on screen and is cleared
 * on its dismissal.
 */
package com.calrenor.hexin.android.weituo.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.calrenor.hexin.android.weituo.component.DialogFactory;
import com.calrenor.hexin.android.weituo.component.CustomDialog;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.evtanix.biometric.BiometricManager;
import com.evtanix.biometric.FingerprintAuthenticator;

public class FingerprintLoginManager {
    private static final FingerprintLoginManager INSTANCE = new FingerprintLoginManager();
    private BiometricManager fingerprintManager = BiometricManager.create(MiddlewareProxy.getCurrentActivity());
    /**
     * The cast assumes the delegate is a FingerprintAuthenticator, yet the methods below still
     * allow it to be null.
     */
    private FingerprintAuthenticator fingerprintService = (FingerprintAuthenticator)fingerprintManager.getDelegate();
    private CustomDialog dialog;

    public static FingerprintLoginManager getInstance() {
        return INSTANCE;
    }

    private FingerprintLoginManager() {
    }

    private boolean checkFingerprintUsable() {
        return fingerprintManager.isMarshmallowOrLater() && fingerprintManager.isHardwareDetected();
    }

    public boolean isFingerprintUsable() {
        return checkFingerprintUsable();
    }

    public boolean hasFingerprintLogin() {
        return fingerprintManager.isMarshmallowOrLater() && fingerprintManager.isDeviceSecure();
    }

    @TargetApi(23)
    public boolean isFingerprintLoginReady() {
        return checkFingerprintUsable() && fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Returns what hasFingerprintsChanged reports for the current user id, and false below
     * Marshmallow.
     */
    public boolean isUserBoundToFingerprint() {
        return fingerprintManager.isMarshmallowOrLater() && fingerprintManager.hasFingerprintsChanged(MiddlewareProxy.getUserId());
    }

    /**
     * Below Marshmallow nothing starts and the callback is never invoked, so callers must not wait
     * on it there.
     */
    public void startFingerprintCheck(@NonNull BiometricManager.AuthCallback callback) {
        if (fingerprintManager.isMarshmallowOrLater()) {
            this.fingerprintManager.authenticate(callback);
        }
    }

    public void stopFingerprintCheck() {
        if (fingerprintManager.isMarshmallowOrLater()) {
            this.fingerprintManager.cancel();
        }
    }

    /**
     * Returns what saveEnrolledFingerprints reports for the current user id, and false when there
     * is no delegate.
     */
    public boolean isFingerprintRegistered() {
        return this.fingerprintService != null && this.fingerprintService.saveEnrolledFingerprints(MiddlewareProxy.getUserId());
    }

    public void unregisterFingerprint() {
        if (this.fingerprintService != null) {
            this.fingerprintService.clearLocalFingerprintIds(MiddlewareProxy.getUserId());
        }
    }

    public boolean hasStoredFingerprint() {
        return this.fingerprintService != null && this.fingerprintService.hasFingerprintsChanged(MiddlewareProxy.getUserId());
    }

    /**
     * Passes verify as true, so any dialog already showing is replaced.
     */
    public void showFingerprintDialog(Context activity, String title, String okText, String cancelText, String message, final ConfirmCallback callback) {
        showFingerprintDialog(activity, title, okText, cancelText, message, callback, true);
    }

    /**
     * With verify false, a dialog already on screen wins and this request is dropped; with verify
     * true, the open dialog is dismissed first. An empty okText builds a prompt dialog, where only
     * ok_btn gets a listener, and that listener reports true. Nothing is shown without an
     * activity.
     */
    public void showFingerprintDialog(Context activity, String title, String okText, String cancelText, String message, final ConfirmCallback callback, boolean verify) {
        if (this.dialog != null && this.dialog.isShowing()) {
            if (verify) {
                this.dialog.dismiss();
                this.dialog = null;
            } else {
                return;
            }
        }
        if (activity == null) {
            return;
        }
        if (TextUtils.isEmpty(okText)) {
            this.dialog = DialogFactory.createPromptDialog(activity, title, (CharSequence) message, cancelText);
        } else {
            this.dialog = DialogFactory.createConfirmDialog(activity, title, message, okText, cancelText);
        }
        if (this.dialog != null) {
            this.dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The ok path reports its result before dismissing, while the cancel path
                    // below dismisses first.
                    if (callback != null) {
                        callback.onResult(true);
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });
            if (!TextUtils.isEmpty(okText)) {
                this.dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                });
            }
            // The dialog is not cancelable, so back presses do not close it, and closing goes
            // through the button listeners.
            this.dialog.setCancelable(false);
            this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The parameter shadows the field, hence the qualified name. The equality
                    // check keeps a late dismissal of an older dialog from clearing a newer one.
                    if (FingerprintLoginManager.this.dialog == dialog) {
                        FingerprintLoginManager.this.dialog = null;
                    }
                }
            });
            this.dialog.show();
        }
    }

    // Expires 15 days (in milliseconds) after the given timestamp.
    public static boolean isTimestampExpired(long timestamp) {
        // The bound is inclusive: a timestamp t counts as expired from t + 1,296,000,000 ms
        // onward, which is 15 × 86,400,000.
        return System.currentTimeMillis() >= timestamp + 1296000000L;
    }
}
