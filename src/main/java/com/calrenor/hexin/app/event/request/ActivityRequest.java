/*
 * Describes a request to open another activity: an id looked up in a static map of activity
 * classes, a clear-top flag and an optional string extra. EventDispatcher calls buildIntent when
 * it handles event 7502.
 */
package com.calrenor.hexin.app.event.request;

import android.app.Activity;
import android.content.Intent;

import com.calrenor.hexin.middleware.MiddlewareProxy;

import java.util.HashMap;
import java.util.Map;

public class ActivityRequest extends Request {
    /**
     * Shared by all instances; an id with no entry here makes buildIntent return null.
     */
    private static Map<Integer, Class<?>> activityMap = new HashMap<>();
    private int activityId;
    private boolean clearTop;
    private String extra;

    public ActivityRequest(int eventCode, int activityId, boolean clearTop) {
        super(eventCode);
        this.activityId = activityId;
        this.clearTop = clearTop;
    }

    public ActivityRequest(int eventCode, int activityId, boolean clearTop, String extra) {
        super(eventCode);
        this.activityId = activityId;
        this.clearTop = clearTop;
        this.extra = extra;
    }

    /**
     * The intent is built against the current UI activity; clearTop adds FLAG_ACTIVITY_CLEAR_TOP,
     * and a non-null extra travels under the key "param".
     */
    public Intent buildIntent() {
        Activity source;
        Intent intent = null;
        Class<?> target = activityMap.get(this.activityId);
        if (target != null) {
            if (MiddlewareProxy.getUiManager() != null) {
                source = MiddlewareProxy.getUiManager().getActivity();
            } else {
                source = null;
            }
            if (source != null) {
                intent = new Intent(source, target);
                if (this.clearTop) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                if (this.extra != null) {
                    intent.putExtra("param", this.extra);
                }
            }
        }
        return intent;
    }

    /**
     * Fixed at 7502 whatever code the constructor received, so every instance reaches the
     * dispatcher's activity branch.
     */
    @Override
    public int getEventCode() {
        return 7502;
    }
}
