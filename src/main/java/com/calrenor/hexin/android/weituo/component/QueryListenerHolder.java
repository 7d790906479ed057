/*
 * Declares release and the ResultListener callback that delivers a parsed MessageResponse.
 */
package com.calrenor.hexin.android.weituo.component;

import unnamed.MessageResponse;

public interface QueryListenerHolder {
    void release();

    interface ResultListener {
        void onResult(MessageResponse msg);
    }
}
