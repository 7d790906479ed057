package com.evtanix.biometric;

import android.os.CancellationSignal;
import android.support.annotation.NonNull;

/**
 *     指纹认证接口
 */
public interface BiometricAuth {

    /**
     * 取消指纹识别
     */
    void cancel();

    /**
     * 指纹认证方法
     */
    void authenticate(@NonNull final CancellationSignal cancel, @NonNull final BiometricManager.AuthCallback callback);

    /**
     * 判断指纹是否有变化
     */
    boolean hasFingerprintsChanged(@NonNull String idsKey);

    /**
     * 是否设置指纹
     */
    boolean hasEnrolledFingerprints();


    /**
     * 是指是否支持指纹
     */
    boolean isHardwareDetected();

}
