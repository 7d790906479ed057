/*
 * Horizontal pager. Every child is measured to the full width and laid side by side, so screen i
 * starts at scrollX i times width. A move that passes the touch slop and is more sideways than
 * vertical is taken from the children and drags the content. On release, a fast fling moves one
 * screen; otherwise the nearest screen wins, and a Scroller animates the snap through
 * computeScroll. When the width is still zero, the target waits in pendingScreen until onLayout.
 * ViewChangeListener hears selection, scroll position and drag state; PageChangeByScrollListener
 * hears only screen changes caused by a finger.
 */
package com.calrenor.hexin.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.calrenor.hexin.android.ui.listener.PageChangeByScrollListener;
import com.calrenor.hexin.android.ui.listener.ViewChangeListener;

/**
 * 横向分屏容器: 每个子 View 占满一屏, 手指左右滑动切屏, 松手后对齐到最近的一屏
 */
public class ViewScroller extends ViewGroup {

    /**
     * Pixels per second. A release faster than this moves one screen from currentScreen, if a
     * neighbour exists in that direction.
     */
    private static final int SNAP_VELOCITY = 600;

    /**
     * computeScroll reads this every frame. A touch or a direct jump aborts any snap that is still
     * running.
     */
    private Scroller scroller;
    /**
     * Obtained on the first touch event of a gesture and recycled on up or cancel.
     */
    private VelocityTracker velocityTracker;
    private int touchSlop;
    /**
     * X of the last handled event. During a drag, each move scrolls by the distance from this
     * value to the new X.
     */
    private float lastMotionX;
    private float lastMotionY;
    /**
     * Changed only through setDragging, so the listener hears each transition once.
     */
    private boolean dragging = false;

    /**
     * The logical screen. It is set as soon as a snap starts, not when the animation ends.
     */
    private int currentScreen = 0;
    /** 布局前设置的目标屏, -1 表示无 */
    private int pendingScreen = -1;

    private ViewChangeListener viewChangeListener;
    private PageChangeByScrollListener pageChangeByScroll;

    public ViewScroller(Context context) {
        super(context);
        init(context);
    }

    public ViewScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewChangeListener(ViewChangeListener listener) {
        this.viewChangeListener = listener;
    }

    public void setOnPageChangeByScroll(PageChangeByScrollListener listener) {
        this.pageChangeByScroll = listener;
    }

    /**
     * 初始显示第 index 屏, 不做动画; 尚未布局时在布局后定位
     */
    public void initWorkspace(int index) {
        // With no children, clampScreen keeps any non-negative index. Unlike setCurrentView, no
        // listener is called here.
        currentScreen = clampScreen(index);
        // A zero width means the view has not been laid out yet, so the offset waits in
        // pendingScreen for onLayout.
        if (getWidth() > 0) {
            scrollTo(currentScreen * getWidth(), 0);
        } else {
            pendingScreen = currentScreen;
        }
    }

    /**
     * 滑动到第 whichScreen 屏
     */
    public void setCurrentView(int whichScreen) {
        snapToScreen(whichScreen);
    }

    /**
     * 外部已切换屏幕时同步位置, 不做动画
     */
    public void onScreenChange(int whichScreen) {
        // Stops a snap that is running, so its next frame cannot pull the view away from the new
        // position.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        currentScreen = clampScreen(whichScreen);
        if (getWidth() > 0) {
            scrollTo(currentScreen * getWidth(), 0);
        } else {
            pendingScreen = currentScreen;
        }
        invalidate();
    }

    /**
     * 立即结束未完成的滑动
     */
    public void scrollToFinish() {
        // Jumps to where the running snap would have ended and reports that page. Does nothing if
        // no snap is running.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            scrollTo(scroller.getFinalX(), scroller.getFinalY());
            notifyScrolled();
        }
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Clips the index to 0..count-1: with three children, 5 gives 2 and -1 gives 0.
     */
    private int clampScreen(int index) {
        int count = getChildCount();
        if (count == 0) {
            return Math.max(0, index);
        }
        return Math.max(0, Math.min(index, count - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each visible child gets exactly the container's width. Its height follows its layout
        // params against the parent spec, and missing params count as MATCH_PARENT.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = 0;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp != null ? lp.height : LayoutParams.MATCH_PARENT);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // An exact height spec is used as given. Otherwise the tallest child is resolved against
        // the spec: a tallest child of 300 under AT_MOST 250 gives 250.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : resolveSize(maxHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int left = 0;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(left, 0, left + width, child.getMeasuredHeight());
            }
            // Advances even for GONE children, so child i always sits at i times width and screen
            // indices match child indices.
            left += width;
        }
        // Applies a target that was set before layout, clamped now that the children are known.
        if (pendingScreen >= 0) {
            currentScreen = clampScreen(pendingScreen);
            pendingScreen = -1;
        }
        // Re-anchors the scroll to the current screen, for example after a width change. A running
        // snap is left alone so it is not cut short.
        if (scroller.isFinished()) {
            scrollTo(currentScreen * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        // Returns true while a snap runs. Each frame scrolls, reports, and requests another
        // redraw, which calls computeScroll again.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            notifyScrolled();
            postInvalidate();
        }
    }

    private void notifyScrolled() {
        if (viewChangeListener != null && getWidth() > 0) {
            // Reports the screen under the centre: width 1000 and scrollX 1600 give (1600 + 500) /
            // 1000 = screen 2.
            viewChangeListener.onPageScrolled((getScrollX() + getWidth() / 2) / getWidth());
        }
    }

    private void setDragging(boolean drag) {
        if (dragging != drag) {
            dragging = drag;
            if (viewChangeListener != null) {
                viewChangeListener.onDragStateChanged(drag);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once dragging, every move belongs to this view without further checks.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && dragging) {
            return true;
        }
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = x;
                lastMotionY = y;
                // 正在滑动时按下直接接管
                setDragging(!scroller.isFinished());
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - lastMotionX);
                float dy = Math.abs(y - lastMotionY);
                // Takes the gesture only when horizontal travel beats both the slop and the
                // vertical travel, so mostly vertical moves stay with the children.
                if (dx > touchSlop && dx > dy) {
                    lastMotionX = x;
                    setDragging(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setDragging(false);
                break;
            default:
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no children there is nothing to scroll, so the gesture is declined.
        if (getChildCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Starts a drag for events that reach here without the intercept check having set
                // dragging.
                if (!dragging && Math.abs(x - lastMotionX) > touchSlop) {
                    setDragging(true);
                    lastMotionX = x;
                }
                if (dragging) {
                    // A finger moving left gives a positive delta and scrolls toward higher
                    // screens.
                    int deltaX = (int) (lastMotionX - x);
                    lastMotionX = x;
                    int maxX = (getChildCount() - 1) * getWidth();
                    // Keeps the scroll within the first and last screen: with three screens of
                    // width 1000, scrollX stays in 0..2000.
                    int target = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
                    scrollTo(target, 0);
                    notifyScrolled();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocityX = (int) velocityTracker.getXVelocity();
                    int width = getWidth();
                    // Starts from the screen nearest the centre, or from currentScreen if the
                    // width is zero.
                    int nearest = width > 0 ? (getScrollX() + width / 2) / width : currentScreen;
                    // A positive velocity means a rightward fling, which goes back one screen from
                    // currentScreen, not from the nearest screen. At screen 2 with scrollX 2300,
                    // width 1000 and velocity 800, the target is 1.
                    if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
                        nearest = currentScreen - 1;
                    } else if (velocityX < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
                        nearest = currentScreen + 1;
                    }
                    snapToScreenByScroll(nearest);
                }
                setDragging(false);
                // Released at every gesture end; the next gesture obtains a fresh tracker.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    /** 手指滑动引起的切屏, 另外通知 PageChangeByScrollListener */
    private void snapToScreenByScroll(int whichScreen) {
        // The old screen is kept so the scroll listener fires only when the snap really changed
        // the screen.
        int old = currentScreen;
        snapToScreen(whichScreen);
        if (currentScreen != old && pageChangeByScroll != null) {
            pageChangeByScroll.onPageSwitched(currentScreen);
        }
    }

    private void snapToScreen(int whichScreen) {
        whichScreen = clampScreen(whichScreen);
        int width = getWidth();
        // Decided before currentScreen is overwritten. A snap back to the same screen still
        // animates but reports no selection.
        boolean changed = whichScreen != currentScreen;
        currentScreen = whichScreen;
        // Without a width, the scroll waits for onLayout, but currentScreen and the selection
        // callback change now.
        if (width <= 0) {
            pendingScreen = whichScreen;
        } else {
            int delta = whichScreen * width - getScrollX();
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            // Duration is 2 ms per pixel, capped at 500 ms: a 180 px snap takes 360 ms, and any
            // snap of 250 px or more takes 500 ms.
            scroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 500));
            invalidate();
        }
        if (changed && viewChangeListener != null) {
            viewChangeListener.onPageSelected(whichScreen);
        }
    }
}
