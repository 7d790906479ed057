/*
 * Callbacks for a fingerprint check run through FingerprintCheckDialog: success, failure with a
 * locked flag, an indexed error message, and dismissal.
 */
package com.calrenor.hexin.android.weituo.fingerprint;

import android.content.Context;

public interface FingerprintCheckListener {
    void onFingerprintCheckSuccess(FingerprintCheckDialog dialog);

    void onFingerprintCheckFailed(FingerprintCheckDialog dialog, boolean locked);

    void onFingerprintCheckError(Context context, int index, CharSequence message);

    void onFingerprintDismiss();
}
