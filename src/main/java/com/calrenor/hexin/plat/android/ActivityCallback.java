/*
 * Callback contract for reporting an Activity lifecycle event as an int code.
 */
package com.calrenor.hexin.plat.android;

import android.app.Activity;

public interface ActivityCallback {
	/**
	 *  当Activity发生不同的生命周期变化时调用该方法
	 */
	void onActivityEvent(Activity activity, int activityEvent);
}
