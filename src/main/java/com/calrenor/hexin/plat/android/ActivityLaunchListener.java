/*
 * Callback that receives a launched Activity and an integer event ID.
 */
package com.calrenor.hexin.plat.android;

import android.app.Activity;

public interface ActivityLaunchListener {
    public void onLaunch(Activity activity, int eventID);
}
