/*
 * Keeps MiddlewareProxy's global current activity in step with the activity lifecycle once these
 * callbacks are registered with the application. Each resume makes that activity the current one.
 * Destroying the current activity clears it to null, so a destroyed activity is not left as
 * current. All other callbacks do nothing.
 */
package com.calrenor.hexin.plat.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.calrenor.hexin.middleware.MiddlewareProxy;

/**
 * 应用内 Activity 生命周期监听: 记录当前处于前台的 Activity
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        MiddlewareProxy.setGlobalCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compared by identity, so an activity destroyed after another one has resumed does not
        // clear the newer current activity.
        if (MiddlewareProxy.getGlobalCurrentActivity() == activity) {
            MiddlewareProxy.setGlobalCurrentActivity(null);
        }
    }
}
