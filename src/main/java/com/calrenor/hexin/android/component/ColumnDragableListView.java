/*
 * A list view whose rows also scroll sideways by column. Each row's column area, the header and
 * any extra registered items all move together, while the list still scrolls up and down as usual.
 * onTouchEvent treats a gesture as a horizontal drag once the x distance passes the touch slop and
 * is more than twice the y distance. A drag moves every synced view through itemScrollBy; any
 * other gesture goes to the superclass. On release, a slow drag snaps to a column edge and a fast
 * one flings through the shared Scroller. computeScroll replays that Scroller through
 * computeItemsScroll until it stops, then snaps and updates the right arrows. Column width, column
 * counts, scroll extents and the current offset are all read from the first child that implements
 * ScrollableItem, so each returns 0 (or true for isItemScrollable) when no such child is on
 * screen.
 */
package com.calrenor.hexin.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Scroller;

import com.calrenor.hexin.android.view.HexinAbsListView;
import com.calrenor.hexin.plat.android.LibResources;
import com.calrenor.hexin.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 特殊的ListView，用于实现一个Item内部Column级别的滚动。此控件在功能上类似一个二维的视图，可以在x轴与y轴上均可滚动。
 * X轴的滚动行为，支持滑动与fling，滚动结束后会对齐到列。
 * Y轴的滚动行为。是正常ListView的纵向滚动行为。
 */

public class ColumnDragableListView extends HexinAbsListView implements
        AbsListView.OnScrollListener {
    /**
     * 同时的滚动视图必须实现ScrollableItem这个接口，使ListView能正确控制X轴方向的滚动。
     */
    interface ScrollableItem {
        View getScrollableView(); //返回此Item中可以在X轴滚动的视图，用于进行滚动，通常是ViewGroup。其getScrollX()与getScrollY()会决定滚动的Pos

        int getColumnCount(); //获取列总数

        int getFixCount(); //获取列定数，可以为0

        int getScrollColumnCount(); //获取滚动列数

        int getColumnWidth(); //获取列宽

        int availableToScroll();//获取向右可滚动的距离

        int totalToScroll();//获取X轴需要的总滚动长度

        boolean isCanScrollAble();//判断是否能滚动
    }

    public interface OnItemLongClickListener {
        /**
         * Callback method to be invoked when an item in this view has been
         * clicked and held.
         *
         * @param view     The view within the AbsListView that was clicked
         * @param position The position of the view in the list
         * @return true if the callback consumed the long click, false otherwise
         */
        boolean onItemLongClick(View view, int position);
    }


    /**
     * 固定的列数目
     */
    int fixColumnCount;

    /**
     * 被加入到内部的可滚动子Item
     */
    private List<ScrollableItem> scrollableItems;

    /**
     * 外部设置的headerItem
     */
    private ScrollableItem listHeader;

    /**
     * 手指按下时的X
     */
    private float downX;
    /**
     * 手指按下时的Y
     */
    private float downY;
    /**
     * 上次touch的X，手指移动时会重新覆盖
     */
    private float lastX;

    /**
     * 是否正在横向拖动
     */
    private boolean isDragging;

    /**
     * 是否快速滚动
     */
    boolean fastScrollEnabled;

    /**
     * 判断滚动的方向
     */
    private int scrollDirection;

    /**
     * 缺省方向 无
     */
    private static final int DIRECTION_NONE = 0;

    /**
     * 缺省方向 向左
     */
    private static final int DIRECTION_PREV = 1;

    /**
     * 缺省方向 向右
     */
    private static final int DIRECTION_NEXT = 2;

    /**
     * 横向滚动的Scroller
     */
    private Scroller scroller;

    /**
     * 记录当前列
     */
    private int currentColumn;

    /**
     * 缺省滚动动画时长
     */
    int scrollDuration;

    /**
     * 目标列
     */
    private int targetColumn = -1;

    /**
     * 绘制用的画笔
     */
    private Paint dividerPaint;

    int initialPosition;
    /**
     * Adapter position under the finger at ACTION_DOWN, taken from pointToPosition, or -1 when no
     * row is hit; performItemLongClick turns it into a child index.
     */
    private int pressedPosition = -1;

    float savedScrollRatio;

    /**
     * ListView的touch时的滑动，由于触屏误差，此Error代表一个大致的原始滑动距离，如果超过此数值才开始真的滑动，否则尝试去CLick其中的Item
     */
    private int touchSlop;

    /**
     * Item在X轴方向的滚动位移
     */
    private int itemScrollX = 0;

    /**
     * 手指是否已移动超过touchSlop
     */
    private boolean moved = false;

    /**
     * 是否响应y轴的touch滚动
     */
    private boolean canScrollY = true;

    /**
     * 是否disable掉Touch事件，如果disable掉此事件，那么此ListView会变得不可滚动操作
     */
    private boolean touchDisabled;

    /**
     * touch事件的回调
     */
    private List<OnDragTouchListener> touchListeners;
    /**
     * touch中，用于判断速度
     */
    private VelocityTracker velocityTracker;

    /**
     * Posted on ACTION_DOWN and fired after the long-press timeout. It acts only if
     * startLongPressed is still true, so an up, a cancel or movement past the slop stops it. When
     * the listener consumes the long press, longPressed makes onTouchEvent ignore the rest of the
     * gesture.
     */
    class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            if (isStartLongPressed() && performItemLongClick()) {
                longPressed = true;
            }
        }
    }

    /**
     * True from ACTION_DOWN until up, cancel, movement past the slop, or a consumed long click
     * clears it.
     */
    private boolean startLongPressed = false;
    /**
     * While true, onTouchEvent neither drags the columns nor forwards the event to the superclass.
     */
    private boolean longPressed;

    /**
     * 长按事件的实现
     */
    private LongPressRunnable longPressRunnable;

    /**
     * The delay is the system long-press timeout minus delayOffset; the only caller passes 0. A
     * single runnable is reused so that setStartLongPressed(false) can remove the pending post.
     */
    private void postLongPressCheck(int delayOffset) {
        if (isLongClickable()) {
            longPressed = false;
            if (longPressRunnable == null) {
                longPressRunnable = new LongPressRunnable();
            }
            postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout() - delayOffset);
        }
    }

    /**
     * The child index is pressedPosition minus the first visible position; for example, pressed
     * row 12 with row 10 at the top gives child 2. If the row has scrolled off screen, getChildAt
     * returns null and nothing happens.
     */
    private boolean performItemLongClick() {
        View child;
        if (longClickListener != null && (pressedPosition != -1)
                && (child = getChildAt(pressedPosition - getFirstVisiblePosition())) != null) {
            final int position = pressedPosition;

            final boolean handled = longClickListener.onItemLongClick(child, position);
            // A consumed long click cancels any pending check and clears the row's pressed look.
            if (handled) {
                setStartLongPressed(false);
                child.setPressed(false);
            }
            return handled;
        }
        return false;
    }

    private OnItemLongClickListener longClickListener;

    public ColumnDragableListView(Context context) {
        super(context);
        // With no attributes, readAttributes returns early, so scrollDuration and fixColumnCount
        // keep the Java default of 0 rather than the XML defaults.
        readAttributes(context, null);
        initView();
    }

    public ColumnDragableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView();
    }

    public ColumnDragableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initView();
    }

    /**
     * Reads indices 0, 1 and 2 of the styleable array, with defaults false, 1500 and 1. It runs
     * before initView so that setFastScrollEnabled there sees the XML value.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (context == null || attrs == null) {
            return;
        }
        TypedArray a =
                context.obtainStyledAttributes(attrs, LibResources.ShapeAttrs.LJ_ColumnDragableListView);
        fastScrollEnabled = a.getBoolean(0, false);
        scrollDuration = a.getInteger(1, 1500);
        fixColumnCount = a.getInteger(2, 1);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initView runs again after inflation, which replaces the Scroller and paint and resets
        // currentColumn to 0.
        initView();
    }

    /**
     * 初始化相关变量
     */
    private void initView() {
        scroller = new Scroller(getContext());
        currentColumn = 0;

        dividerPaint = new Paint();
        dividerPaint.setDither(false);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        setFastScrollEnabled(fastScrollEnabled);

        initialPosition = -1;
        savedScrollRatio = -1.0f;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * 设置是否可以滚动 true 可以
     *
     * @param b
     */
    public void setIsCanScrollY(boolean b) {
        // The flag only changes how onMeasure sizes the list; the scrollbar and fading edge are
        // turned off whichever value is passed.
        canScrollY = b;
        //设置滚动条的显示
        setVerticalScrollBarEnabled(false);
        setVerticalFadingEdgeEnabled(false);
    }

    /**
     * 获取是否可以滚动
     *
     * @return
     */
    public boolean isCanScrollY() {
        return canScrollY;
    }

    /**
     * 获取List的Header
     *
     * @return
     */
    public ScrollableItem getListHeader() {
        return listHeader;
    }

    /**
     * 设置头
     *
     * @param header
     */
    public void setListHeader(ScrollableItem header) {
        listHeader = header;
    }

    /**
     * 针对性能的优化，开启滚动期间的Draw Cache机制
     */
    private void enableDrawnWithCache() {
        // Every child is cast to ViewGroup, so each row view must be a ViewGroup. computeScroll
        // undoes this through disableDrawnWithCache once a snap reaches a new column.
        int count = getChildCount();
        for (int a = 0; a < count; a++) {
            ((ViewGroup) getChildAt(a)).setAlwaysDrawnWithCacheEnabled(true);
        }
        if (listHeader != null && listHeader.getScrollableView() instanceof ViewGroup) {
            ((ViewGroup) listHeader.getScrollableView()).setAlwaysDrawnWithCacheEnabled(true);
        }
    }

    void disableDrawnWithCache() {
        int count = getChildCount();
        for (int a = 0; a < count; a++) {
            ((ViewGroup) getChildAt(a)).setAlwaysDrawnWithCacheEnabled(false);
        }
        if (listHeader != null && listHeader.getScrollableView() instanceof ViewGroup) {
            ((ViewGroup) listHeader.getScrollableView()).setAlwaysDrawnWithCacheEnabled(false);
        }
    }

    /**
     * 获取水平方向上移动的距离
     *
     * @return
     */
    public int getItemScrollX() {
        return itemScrollX;
    }

    /**
     * Touch listeners see every event that reaches this point before it is processed. A disabled
     * touch consumes everything, so neither the listeners nor the list react.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchDisabled) {
            return true;
        }
        if (touchListeners != null) {
            for (OnDragTouchListener listener : touchListeners) {
                listener.onTouch(ev); //由于ListView不支持事件分发，所以无法直接在ListView级别拦截，在此提供一个接口类供外层Focus用
            }
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        int action = ev.getAction();
        float x = ev.getX(), y = ev.getY();
        switch (action) {
            // Any running snap or fling stops here, so the finger takes over from the current
            // offset.
            case MotionEvent.ACTION_DOWN: {
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                setStartLongPressed(true);
                postLongPressCheck(0);
                moved = false;
                longPressed = false;
                pressedPosition = pointToPosition((int) x, (int) y);

                isDragging = false;
                lastX = x;
                downX = x;
                downY = y;
                break;
            }
            case MotionEvent.ACTION_UP: {
                setStartLongPressed(false);
                if (isDragging) {
                    VelocityTracker vel = velocityTracker;
                    // Velocity is in px/s. Below 500 the columns snap. Otherwise the fling
                    // velocity is negated: a leftward swipe has negative vx, which gives a
                    // positive fling that raises scrollX and shows columns further right.
                    vel.computeCurrentVelocity(1000);//初始化速率的单位 px/s
                    int vx = (int) vel.getXVelocity();
                    if (isItemScrollable()) {
                        if (Math.abs(vx) < 500) {
                            snapToNearestColumn();
                        } else {
                            fling(-vx);
                        }
                    }
                    // The tracker is recycled only at the end of a horizontal drag; other gestures
                    // keep adding to the same tracker.
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    isDragging = false;
                    //手动让super认为done了，如果Touch到子Item，可以防止其它List Item出现触发的情况
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                isDragging = false;
                setStartLongPressed(false);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // For example, with a slop of 8: moving 30 px in x and 10 px in y starts a drag
                // (30 > 8 and 30 > 20). Moving 30 px in x and 20 px in y does not (30 > 40 fails),
                // so the list handles it vertically. Once set, isDragging stays true until up or
                // cancel.
                int xDiff = (int) Math.abs(x - downX);
                int yDiff = (int) Math.abs(y - downY);
                if (xDiff > touchSlop && xDiff > yDiff * 2) {
                    isDragging = true;
                }
                // Any movement past the slop in either axis cancels the pending long press.
                if (!moved && (xDiff > touchSlop || yDiff > touchSlop)) {
                    moved = true;
                    setStartLongPressed(false);
                }
                if (isDragging && !longPressed) {
                    /*计算移动的距离*/
                    if (x > lastX) {//往回滚动
                        scrollDirection = DIRECTION_NEXT;
                    } else {
                        scrollDirection = DIRECTION_PREV;
                    }
                    // deltaX is positive when the finger moves left, which raises the scroll
                    // offset. Backward moves are clamped so the offset never goes below 0: at
                    // offset 40 with deltaX -60, it scrolls by -40. Forward moves are capped by
                    // the first item's availableToScroll.
                    int deltaX = (int) (lastX - x);
                    lastX = x;
                    // 同步左右移动
                    if (isItemScrollable()) {
                        if (deltaX < 0) {
                            // 往右拖动，向回滚动
                            if (getMoveItemScrollX() > 0) {
                                itemScrollBy(Math.max(-getMoveItemScrollX(), deltaX), 0);
                            }
                        } else if (deltaX > 0) {
                            int availableToScroll = getAvailableToScroll();
                            if (availableToScroll > 0) {
                                itemScrollBy(Math.min(availableToScroll, deltaX), 0);
                            }
                        }
                    }
                    // Returning here keeps the superclass from also scrolling the list vertically
                    // during a sideways drag.
                    return true;

                }
                break;
            }
        }
        if (!isDragging && !longPressed) {
            super.onTouchEvent(ev);
        }

        return true;
    }

    /**
     * Clearing the flag also removes the pending long-press runnable.
     */
    protected void setStartLongPressed(boolean pressed) {
        startLongPressed = pressed;
        if (!pressed) {
            removeCallbacks(longPressRunnable);
        }
    }

    protected boolean isStartLongPressed() {
        return startLongPressed;
    }


    /**
     * Jumps straight back to offset 0 without animation; returns whether there was any offset to
     * undo.
     */
    public boolean scrollXRestore() {
        int scrollX = getMoveItemScrollX();
        if (scrollX > 0) {
            itemScrollBy(-scrollX, 0);
            return true;
        }
        return false;
    }

    /**
     * The target is clamped to 0 through scrollColumnCount minus 1; with no columns it ends up 0.
     * DIRECTION_PREV puts the column's right edge at the right edge of the visible area. With
     * width 100, target 3, offset 250 and visible width 180, the distance is 400 - 250 - 180 =
     * -30. Other directions put the column's left edge at the start: 300 - 250 = 50. The animation
     * lasts 2 ms per pixel.
     */
    private void snapToColumn(int targetColumnIndex) {
        enableDrawnWithCache();
        targetColumnIndex = Math.max(0, Math.min(targetColumnIndex, getScrollColumnCount() - 1));
        targetColumn = targetColumnIndex;
        int relativeTargetX = targetColumnIndex * getColumnWidth();
        int distance = relativeTargetX - getMoveItemScrollX();
        switch (scrollDirection) {
            case DIRECTION_PREV: {
                distance = (targetColumnIndex + 1) * getColumnWidth() - getMoveItemScrollX() - getVisiableForScroll();
                break;
            }
            case DIRECTION_NEXT: {
                distance = relativeTargetX - getMoveItemScrollX();
                break;
            }
        }
        // With the direction reset, the snapToNearestColumn call that computeScroll makes at the
        // end of this animation does nothing, so the snap does not repeat.
        scrollDirection = DIRECTION_NONE;
        scroller.startScroll(getMoveItemScrollX(), 0, distance, 0, Math.abs(distance) * 2);
        invalidate(); //手动刷新
    }

    /**
     * With no direction from a drag it does nothing. For DIRECTION_PREV, the right edge is
     * rounded: offset 250, visible width 180 and width 100 give (250 + 180 + 50) / 100 - 1 = 3.
     * For DIRECTION_NEXT, the left edge is rounded: (250 + 50) / 100 = 3.
     */
    private void snapToNearestColumn() {
        int columnWidth = getColumnWidth();
        if (columnWidth <= 0) {
            return;
        }
        if (!isItemScrollable()) {
            return;
        }
        switch (scrollDirection) {
            case DIRECTION_PREV: // 往右边滑
                int column = (getMoveItemScrollX() + getVisiableForScroll() + columnWidth
                        / 2) / columnWidth - 1;
                snapToColumn(column);
                break;
            case DIRECTION_NEXT: // 往左边滑
                column = (getMoveItemScrollX() + columnWidth / 2) / columnWidth;
                snapToColumn(column);

                break;
            default: //无方向，不处理
        }
    }

    /**
     * The total scroll length is rounded to a column, for example (420 + 50) / 100 = 4. The snap
     * happens only when that index is below the scroll column count, and it uses whatever
     * scrollDirection was last set.
     */
    public void snapToTheLastColumn() {
        int count = getScrollColumnCount();
        int columnWidth = getColumnWidth();
        if (columnWidth > 0) {
            int column = (getTotalToScroll() + columnWidth / 2) / columnWidth;
            if (column < count) {
                snapToColumn(column);
            }
        }
    }

    public void snapToTheFirstColumn() {
        snapToColumn(0);
    }

    /**
     * If the content is narrower than the viewport, it returns to 0. If the visible area runs past
     * the content's end, it pulls back: content 600, viewport 250 and offset 400 give 650 > 600,
     * so the target is 350. A zero distance still starts a zero-length scroll.
     */
    public void snapToWindowDestination() {
        int targetX = getMoveItemScrollX();
        int visiableXWidth = getScrollableViewPort();
        int scrollItemWidth = getScrollItemWidth();
        if (targetX > 0) {
            if (visiableXWidth > scrollItemWidth) {
                targetX = 0;
            } else {
                if (targetX + visiableXWidth > scrollItemWidth && scrollItemWidth > visiableXWidth) { //会出现内容往右半截的情况，尝试往回拉
                    targetX = scrollItemWidth - visiableXWidth;
                }
            }
        }
        /*Cache机制*/
        enableDrawnWithCache();

        int distance = targetX - getMoveItemScrollX();
        scroller.startScroll(getMoveItemScrollX(), 0, distance, 0, Math.abs(distance) * 2);
        invalidate(); //手动刷新
    }

    /**
     * 滑动指定数值
     *
     * @param dx 滚轴在X轴的位移 正数为往右展示，负数为往左展示
     * @param dy 没有意义，y轴始终为0
     */
    public void itemScrollBy(int dx, int dy) {
        // The new offset is based on the first scrollable child's real scrollX, not on the
        // itemScrollX field. Each view keeps its own scrollY, and dy is ignored.
        itemScrollX = getMoveItemScrollX() + dx;
        if (listHeader != null) {
            View scrollable = listHeader.getScrollableView();
            scrollable.scrollTo(itemScrollX, scrollable.getScrollY());
        }
        int count = getChildCount();
        for (int a = 0; a < count; a++) {
            View child = getChildAt(a);
            if (child instanceof ScrollableItem) {
                View scrollable = ((ScrollableItem) child).getScrollableView();
                if (scrollable != null) {
                    //该函数在滚动过程中还在做移动，滚动结束后自动对齐
                    scrollable.scrollTo(itemScrollX, scrollable.getScrollY());
                }
            }
        }
        scrollItemsTo(itemScrollX);
        postInvalidate();
    }

    @Override
    public void fling(int velocityX) {
        enableDrawnWithCache();
        scroller.fling(getMoveItemScrollX(), 0, velocityX, 0, 0, getTotalToScroll(), 0, 0);
        invalidate();
    }


    /**
     * 在Scroller进行回弹动画时，对其行为进行响应
     */
    public void computeItemsScroll() {
        // Applies the Scroller's current x to the header, the rows and the extra items. Rows also
        // take the Scroller's y, which every scroll started in this class sets to 0, while the
        // header and extra items keep their own scrollY.
        if (scroller == null) {
            return;
        }
        int x = scroller.getCurrX();
        int y = scroller.getCurrY();
        if (listHeader != null) {
            View scrollable = listHeader.getScrollableView();
            scrollable.scrollTo(x, scrollable.getScrollY());
        }
        int count = getChildCount();
        for (int a = 0; a < count; a++) {
            View child = getChildAt(a);
            if (child instanceof ScrollableItem) {
                View scrollable = ((ScrollableItem) child).getScrollableView();
                scrollable.scrollTo(x, y);
            }
        }
        scrollItemsTo(x);
        itemScrollX = x;
        postInvalidate();
    }

    /**
     * Keeps views added through addScrollableListItems in step; these need not be children of the
     * list.
     */
    private void scrollItemsTo(int x) {
        if (scrollableItems != null) {
            for (ScrollableItem item : scrollableItems) {
                View scrollable = item.getScrollableView();
                if (scrollable != null) {
                    scrollable.scrollTo(x, scrollable.getScrollY());
                }
            }

        }
    }

    //滑动或者松开手指，都会走的方法
    @Override
    public void computeScroll() {
        if (scroller == null) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            computeItemsScroll();
        } else {
            if (!isDragging) { // 完成当前左右滑，对齐到列
                snapToNearestColumn();
            }
            if (targetColumn != -1) { //在动画结束后，重置执行状态
                int count = getChildCount();
                count = Math.max(0, Math.min(targetColumn, count - 1));
                if (currentColumn != count) {
                    currentColumn = count;
                    targetColumn = -1;
                    disableDrawnWithCache();
                }
            }
        }
        updateRightArrows();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a wider view is corrected, so the column area does not end with an empty gap on the
        // right.
        if (w > oldw) {//宽度变大时
            snapToWindowDestination();
        }
    }

    /**
     * Width of the first scrollable child's scrolling view; DIRECTION_PREV snapping uses it as the
     * visible width.
     */
    private int getVisiableForScroll() {
        int count = getChildCount();
        ScrollableItem item = null;
        for (int a = 0; a < count; a++) {
            if (getChildAt(a) instanceof ScrollableItem) {
                item = (ScrollableItem) getChildAt(a);
                break;
            }
        }
        if (item != null) {
            return item.getScrollableView().getWidth();
        }
        return 0;
    }



    /**
     * Each arrow shows only at offset 0 and when at least one column width remains to scroll; the
     * header and each registered extra item are checked the same way.
     */
    private void updateRightArrows() {
        //更新header右箭头
        if (listHeader instanceof DragableListViewItemExt) {
            DragableListViewItemExt header = (DragableListViewItemExt) listHeader;
            if (getMoveItemScrollX() <= 0 && getTotalToScroll() >= header.getColumnWidth()) {
                header.setRightArrowVisiable(true);
            } else {
                header.setRightArrowVisiable(false);
            }
        }
        //更新item右箭头
        if (scrollableItems != null) {
            for (ScrollableItem item : scrollableItems) {
                if (item instanceof DragableListViewItemExt) {
                    DragableListViewItemExt ext = (DragableListViewItemExt) item;
                    if (getMoveItemScrollX() <= 0 && getTotalToScroll() >= ext.getColumnWidth()) {
                        ext.setRightArrowVisiable(true);
                    } else {
                        ext.setRightArrowVisiable(false);
                    }
                }
            }
        }
    }

    /**
     * 往后可以滚动的距离
     *
     * @return
     */
    private int getAvailableToScroll() {
        int count = getChildCount();
        ScrollableItem item = null;
        for (int a = 0; a < count; a++) {
            if (getChildAt(a) instanceof ScrollableItem) {
                item = (ScrollableItem) getChildAt(a);
                break;
            }
        }
        if (item != null) {
            return item.availableToScroll();
        }
        return 0;
    }

    /**
     * 获取可滚动的总长度
     *
     * @return
     */
    private int getTotalToScroll() {
        ScrollableItem item = getScrollableItem();
        if (item != null && item.getScrollableView() != null) {
            return item.totalToScroll();
        }
        return 0;
    }

    /**
     * Defaults to true when no scrollable child is visible, so onTouchEvent still tries to scroll
     * and snap.
     */
    private boolean isItemScrollable() {
        ScrollableItem item = getScrollableItem();
        boolean flag = true;
        if (item != null && item.getScrollableView() != null) {
            flag = item.isCanScrollAble();
        }
        return flag;
    }


    /**
     * sub-view的可滚动列数
     *
     * @return
     */
    private int getScrollColumnCount() {
        ScrollableItem item = getScrollableItem();
        if (item != null && item.getScrollableView() != null) {
            return item.getScrollColumnCount();
        }
        return 0;
    }

    /**
     * sub-view的列宽，不是dip，是px
     *
     * @return
     */
    private int getColumnWidth() {
        ScrollableItem item = getScrollableItem();
        if (item != null && item.getScrollableView() != null) {
            return item.getColumnWidth();
        }
        return 0;
    }

    /**
     * ScrollableView可见的可滚动宽度
     *
     * @return
     */
    private int getScrollableViewPort() {
        ScrollableItem item = getScrollableItem();
        if (item != null && item.getScrollableView() != null) {
            return getWidth() - item.getScrollableView().getLeft();
        }
        return 0;
    }

    /**
     * 此Item在X轴方向移动的像素数量
     *
     * @return
     */
    public int getMoveItemScrollX() {
        ScrollableItem item = getScrollableItem();
        if (item != null && item.getScrollableView() != null) {
            return item.getScrollableView().getScrollX();
        }
        return 0;
    }

    /**
     * View可滚动区域总长度
     *
     * @return
     */
    private int getScrollItemWidth() {
        ScrollableItem item = getScrollableItem();
        if (item != null && item.getScrollableView() != null) {
            return (item.getColumnCount() - item.getFixCount()) * item.getColumnWidth();
        }
        return 0;
    }

    /**
     * 获取滚动视图view
     *
     * @return
     */
    private ScrollableItem getScrollableItem() {
        int count = getChildCount();
        ScrollableItem item = null;
        for (int a = 0; a < count; a++) {
            if (getChildAt(a) instanceof ScrollableItem) {
                item = (ScrollableItem) getChildAt(a);
                break;
            }
        }
        return item;
    }

    /**
     * When vertical scrolling is off, the list is measured with a very large AT_MOST height
     * (MAX_VALUE >> 2 fits in MeasureSpec's size bits) so that every row lays out. A result no
     * taller than the page content height is then stretched to exactly that height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (canScrollY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        /*判断最大高度*/
            int height = MeasureSpec.getSize(getMeasuredHeight());
            int maxHeight = HexinUtils.getTransactionPageContentHeight(getContext());
            if (height <= maxHeight) {
                setMeasuredDimension(getMeasuredWidth(),
                        MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
            }
        }
    }


    /**
     * 添加触屏touch回调监听
     *
     * @param touchListener
     */
    public void setDragableListViewTouchListener(OnDragTouchListener touchListener) {
        if (touchListeners == null) {
            touchListeners = new ArrayList<OnDragTouchListener>();
        }
        if (!touchListeners.contains(touchListener)) {
            touchListeners.add(touchListener);
        }
    }

    /**
     * 删除触屏touch回调监听
     *
     * @param touchListener
     */
    public void removeDragableListViewTouchListener(OnDragTouchListener touchListener) {
        if (touchListeners != null) {
            touchListeners.remove(touchListener);
        }
    }

    /**
     * 添加需要同步X轴滚动的Item
     *
     * @param item
     */
    public void addScrollableListItems(ScrollableItem item) {
        if (item == null) {
            return;
        }
        if (scrollableItems == null) {
            scrollableItems = new ArrayList<ScrollableItem>();
        }
        if (!scrollableItems.contains(item)) {
            scrollableItems.add(item);
        }
    }

    /**
     * 移除需要同步X轴滚动的Item
     *
     * @param item
     */
    public void removeScrollableListItems(ScrollableItem item) {
        if (scrollableItems != null) {
            scrollableItems.remove(item);
        }
    }


    /**
     * LongPressRunnable calls this listener; with null, long presses are never consumed.
     */
    public void setOnHexinItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Receives every event that reaches onTouchEvent while touch is enabled, before the list acts
     * on it.
     */
    public interface OnDragTouchListener {

        public void onTouch(MotionEvent te);
    }
}
