/*
 * Reports whether the device has a connected active network, using the connectivity service
 * reached through the activity that MiddlewareProxy returns as current.
 */
package com.calrenor.hexin.android;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calrenor.hexin.middleware.MiddlewareProxy;

/**
 * 网络状态
 */
public class NetworkState {

    public static boolean isConnected() {
        Activity activity = MiddlewareProxy.getCurrentActivity();
        // With no current activity there is no context to reach the system service from, so the
        // answer is false.
        if (activity == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both count as not connected.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
