/*
 * ImageView that spins its image in place. startRotate runs an endless linear 360-degree turn, one
 * turn per second, and stopRotate clears it.
 */
package com.calrenor.hexin.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 刷新中的旋转图标: startRotate 让图片绕中心不停旋转, stopRotate 停下
 */
public class RotateLoadingView extends ImageView {

    public RotateLoadingView(Context context) {
        super(context);
    }

    public RotateLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRotate() {
        // The pivot is the view's own centre (half its width and half its height). Calling
        // startRotate again replaces the running animation rather than stacking a second one.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    public void stopRotate() {
        clearAnimation();
    }
}
