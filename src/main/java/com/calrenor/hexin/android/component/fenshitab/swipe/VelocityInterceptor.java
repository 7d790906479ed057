/*
 * Decides whether a parent view group should take over a touch gesture by comparing pointer
 * speeds. Each event goes into an inherited VelocityTracker, a down event records its position in
 * inherited fields, and a move whose horizontal speed is greater than its vertical speed marks the
 * gesture as intercepted.
 */
package com.calrenor.hexin.android.component.fenshitab.swipe;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;

public class VelocityInterceptor extends SliderInterceptor {
    public VelocityInterceptor(ViewGroup viewGroup) {
        super(viewGroup);
    }

    // Intercepts the move once the horizontal velocity outweighs the vertical one.
    @Override
    public boolean intercept(MotionEvent motionEvent) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(motionEvent);
        // Actions 0, 2 and 3 are MotionEvent's ACTION_DOWN, ACTION_MOVE and ACTION_CANCEL.
        if (motionEvent.getAction() == 0) {
            downX = motionEvent.getX();
            downY = motionEvent.getY();
        } else if (motionEvent.getAction() == 2) {
            // Units of 1000 give speeds in pixels per second.
            velocityTracker.computeCurrentVelocity(1000);
            float xVelocity = velocityTracker.getXVelocity();
            float yVelocity = velocityTracker.getYVelocity();
            // Only the magnitudes are compared, so direction is ignored: x -500 and y 200
            // intercepts, while x 300 and y -400 does not, and equal speeds do not.
            if (Math.abs(xVelocity) - Math.abs(yVelocity) > 0.0f) {
                setIntercepted(true);
                return true;
            }
        } else if (motionEvent.getAction() == 3 && velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        return false;
    }
}
