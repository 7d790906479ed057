/*
 * Picks a fingerprint implementation once at construction and forwards every BiometricAuth call to
 * it, with each forward guarded by an API 23 check. isFingerprintSupported returns false, so API
 * 23 and later get a FingerprintAuthenticator, while older releases leave delegate null. On those
 * older releases the version guard keeps that null from being dereferenced, so callers get no-ops
 * and false results. Keyguard security is read directly from the system service instead.
 */
package com.evtanix.biometric;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.annotation.NonNull;

import com.evtanix.biometric.util.Preconditions;

/**
 * 指纹认证管理类，自动创建不同的认证实现
 */
public class BiometricManager implements BiometricAuth {
    private static final String TAG = "a";
    /**
     * Null below API 23; it is only read behind isMarshmallowOrLater.
     */
    private BiometricAuth delegate;
    private Context context;

    public BiometricManager(@NonNull Context context) {
        this.context = Preconditions.requireNonNull(context);
        // isFingerprintSupported is fixed to false, so this branch is not taken and the else-if
        // decides the delegate.
        if (isFingerprintSupported()) {
            this.delegate = new UnsupportedBiometric(context);
        } else if (isMarshmallowOrLater()) {
            this.delegate = new FingerprintAuthenticator(context);
        }
    }


    /**
     * 创建实例
     */
    public static BiometricManager create(@NonNull Context context) {
        return new BiometricManager(context);
    }

    /**
     * 全功能调用
     */
    @Override
    public void authenticate(@NonNull CancellationSignal cancel, @NonNull AuthCallback callback) {
        if (isMarshmallowOrLater()) {
            delegate.authenticate(cancel, callback);
        }
    }

    /**
     * 取消指纹
     */
    @Override
    public void cancel() {
        if (isMarshmallowOrLater()) {
            delegate.cancel();
        }
    }

    /**
     * 指纹认证方法
     */
    public void authenticate(@NonNull final AuthCallback callback) {
        if (isMarshmallowOrLater()) {
            // Passes a null signal; FingerprintAuthenticator then creates its own, which cancel()
            // can still reach.
            delegate.authenticate(null, callback);
        }
    }

    @Override
    public boolean hasEnrolledFingerprints() {
        if (isMarshmallowOrLater()) {
            return delegate.hasEnrolledFingerprints();
        }
        return false;
    }

    @Override
    public boolean isHardwareDetected() {
        if (isMarshmallowOrLater()) {
            return delegate.isHardwareDetected();
        }
        return false;
    }

    @Override
    public boolean hasFingerprintsChanged(@NonNull String idsKey) {
        if (isMarshmallowOrLater()) {
            return delegate.hasFingerprintsChanged(idsKey);
        }
        return false;
    }


    /**
     * 获取具体的指纹实现类
     */
    public BiometricAuth getDelegate() {
        // Returns null on releases below API 23.
        return delegate;
    }


    /**
     * 设备是否设置密码
     */
    public boolean isDeviceSecure() {
        KeyguardManager keguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Reports false when the keyguard service is unavailable.
        if (keguardManager != null) {
            return keguardManager.isKeyguardSecure();
        }
        return false;
    }

    public boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }


    public boolean isFingerprintSupported() {
        return false;
    }


    public interface AuthCallback {
        public void onSucceeded();

        public void onFailed();

        public void onError(int errorCode, String errorMessage);

        public void onHelp(final int helpCode, final String helpMessage);
    }

}
