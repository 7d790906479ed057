/*
 * No-op BiometricAuth: scans never start, cancel does nothing, and every query answers false.
 */
package com.evtanix.biometric;

import android.content.Context;
import android.os.CancellationSignal;
import android.support.annotation.NonNull;

public class UnsupportedBiometric implements BiometricAuth{

    private Context context;

    public UnsupportedBiometric(Context context) {
        this.context = context;
    }

    @Override
    public void cancel() {

    }

    @Override
    public void authenticate(@NonNull CancellationSignal cancel, @NonNull BiometricManager.AuthCallback callback) {

    }

    @Override
    public boolean hasFingerprintsChanged(@NonNull String idsKey) {
        return false;
    }

    @Override
    public boolean hasEnrolledFingerprints() {
        return false;
    }

    @Override
    public boolean isHardwareDetected() {
        return false;
    }
}
