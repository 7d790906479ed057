/*
 * Resizes an Activity's root layout to the visible window height while the soft keyboard is up,
 * and restores it afterwards. registerListener stores the height without keyboard and hooks a
 * global layout listener on the first child of android.R.id.content. Each layout pass measures the
 * visible display frame and writes the new height into the view's layout params when the change
 * passes a size filter. unregisterListener posts a reset to MATCH_PARENT and detaches the
 * listener.
 */
package com.calrenor.hexin.android.component;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.calrenor.hexin.util.Logger;

/**
 * 软键盘弹起时调整Activity内容高度
 *
 */
public class SoftInputAdjuster {
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private View contentView;
    /**
     * Used as divisors of contentHeight: 4 gives the quarter that marks a keyboard-sized change,
     * while 10 and 100 bound a small-change band between 1% and 10%.
     */
    private final int heightDivisorLarge = 4;
    private final int heightDivisorSmall = 10;
    private final int heightThreshold = 100;
    private int contentHeight;
    /**
     * Last height written to the layout params; it starts equal to contentHeight so the first
     * layout pass has a baseline.
     */
    private int appliedHeight;

    /**
     * 注册监听
     *
     * @param contentHeight 软键盘未弹起时内容的高度
     */
    public void registerListener(Activity activity, int contentHeight) {
        if (activity == null || contentHeight <= 0) {
            Logger.error("WebViewSoftInputCompact",
                    "registerListener: activity=" + activity + ", contentHeight=" + contentHeight);
            return;
        }
        // The first child of the content frame is the Activity's root layout, whose layout height
        // is what gets adjusted.
        contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (layoutListener == null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    adjustContentHeight();
                }
            };
            if (contentView != null) {
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }

        }
        Logger.debug("WebViewSoftInputCompact", "registerListener: contentHeight=" + contentHeight);
        this.contentHeight = contentHeight;
        appliedHeight = this.contentHeight;
    }

    public boolean isListening() {
        return layoutListener != null;
    }

    /**
     * 卸载监听
     */
    public void unregisterListener() {
        // The reset is posted to the view's queue, so it runs after the listener below is removed
        // and is not adjusted again by it.
        resetContentHeight();
        if (contentView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        }
        layoutListener = null;
    }

    /**
     * 判断软键盘是否弹出
     */
    public boolean isKeyboardShown() {
        int usableHeight = computeUsableHeight();
        if (usableHeight == 0) {
            return false;
        }
        // Shown when the visible height lost more than a quarter of contentHeight, e.g. 2000 px
        // content and 1200 visible: 800 > 500.
        return contentHeight - usableHeight > contentHeight / heightDivisorLarge;
    }

    private void adjustContentHeight() {
        int usableHeight = computeUsableHeight();
        // Returning on no change ends the cycle the requestLayout below starts, since that
        // relayout fires another global layout.
        if (usableHeight == appliedHeight) {
            return;
        }
        if (contentView == null) {
            return;
        }
        int deltaHeight = Math.abs(usableHeight - appliedHeight);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // With contentHeight 2000 the limits are 500, 20 and 200 by integer division: a delta of
        // 800 or 100 is applied, while 300 or 20 is ignored.
        if (deltaHeight > contentHeight / heightDivisorLarge
                || deltaHeight > contentHeight / heightThreshold && deltaHeight < contentHeight / heightDivisorSmall) {
            layoutParams.height = usableHeight;
            appliedHeight = usableHeight;
            contentView.requestLayout();
        }
    }

    private void resetContentHeight() {
        if (contentView != null) {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    contentView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    contentView.requestLayout();
                }
            });
        }
    }

    private int computeUsableHeight() {
        if (contentView == null) {
            return 0;
        }
        Rect contentRect = new Rect();
        contentView.getWindowVisibleDisplayFrame(contentRect);
        // From KitKat the frame's bottom alone is used, so the area above frame.top counts toward
        // the height; older versions subtract top.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Logger.debug("WebViewSoftInputCompact", "computeUsableHeight: bottom=" + contentRect.bottom + ", top=" + contentRect.top);
            return contentRect.bottom;
        } else {
            return contentRect.bottom - contentRect.top;
        }
    }

}
