/*
 * Shows one of several navigation bars, each given as a layout resource id, inflating each on
 * first display and caching it for reuse. setResIds supplies the ids and resets the cache.
 * setNaviBar, also reached when the page queue changes focus, records the new index and posts a
 * message. NaviHandler then inflates the bar if needed and puts it in place of the current one.
 * onForeground and onBackground are passed on to the current bar when it implements PageLifecycle.
 * setResIds must run before any index other than -1 is selected, because both arrays start null.
 */
package com.calrenor.hexin.android.component;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calrenor.hexin.android.ui.PageLifecycle;
import com.calrenor.hexin.android.ui.callback.PageQueueListener;
import com.calrenor.hexin.app.event.param.RuntimeParam;

/**
 * 根据指定资源文件的id列表加载对应的NaviBar，并把父容器的事件下发给当前的NaviBar。
 */
public class MultiPageQueueNaviBar extends LinearLayout implements PageLifecycle,
        PageQueueListener {
    /**
     * -1 means nothing selected; it changes as soon as setNaviBar is called, before the handler
     * attaches the view.
     */
    private int currentIndex = -1;
    private NaviHandler naviHandler = new NaviHandler();
    private int[] resIds;
    /**
     * Holds the inflated view for each entry of resIds at the same index, null until that bar is
     * first shown.
     */
    private View[] naviViews;

    public MultiPageQueueNaviBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiPageQueueNaviBar(Context context) {
        super(context);
    }

    /***
     * 设置navibar的资源，在初始化的时候，指定需要加载的NaviView的id列表
     * 也可根据实际需求，在加载、下载完成后，再setResIds。 重新刷新ui
     *
     * @param resIds
     *            资源id集合
     * @param loadPosition
     *            需要加载的ui，从0开始。
     *
     */
    public void setResIds(int[] resIds, int loadPosition) {
        this.resIds = resIds;
        // A new array drops every cached, already inflated view. currentIndex is reset, so the
        // view at loadPosition is always inflated and shown again.
        naviViews = new View[resIds.length];
        currentIndex = -1;
        setNaviBar(loadPosition);
    }

    /***
     * 显示对应的NavibarView.
     *
     */
    protected void setNaviBar(int position) {
        // Choosing the current position or -1 does nothing; a focus move from 2 to 2 posts no
        // message. position must be a valid index into resIds.
        if (currentIndex != position && position != -1) {
            currentIndex = position;
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("navi_index", position);
            message.setData(bundle);
            message.what = 1;
            // The inflation and view swap happen later on the handler's turn, not inside the
            // caller.
            naviHandler.sendMessage(message);
        }
    }

    @Override
    public void onRemove() {
    }

    @Override
    public void onBackground() {
        // Between setNaviBar and the handler run, naviViews[currentIndex] can still be null;
        // instanceof is then false and nothing is forwarded.
        if (currentIndex != -1 && naviViews[currentIndex] instanceof PageLifecycle) {
            ((PageLifecycle) naviViews[currentIndex]).onBackground();
        }
    }

    @Override
    public void onForeground() {
        if (currentIndex != -1 && naviViews[currentIndex] instanceof PageLifecycle) {
            ((PageLifecycle) naviViews[currentIndex]).onForeground();
        }
    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {
    }

    public int OnNotifyProcess(String notify) {
        return 0;
    }

    class NaviHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            int cmd = message.what;
            if (cmd == 1) {
                int position = message.getData().getInt("navi_index");
                if (naviViews[position] == null) {
                    // The context must be an Activity, or this cast throws.
                    LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
                    // Inflated with no parent; its layout params come from addView below.
                    naviViews[position] = inflater.inflate(MultiPageQueueNaviBar.this.resIds[position], null);
                }
                if (naviViews[position] != null) {
                    // Only one bar is attached at a time; the old one stays cached and is
                    // re-attached later without inflating again.
                    removeAllViews();
                    // -1 is MATCH_PARENT, so the bar fills this layout in both directions.
                    addView(naviViews[position], new LinearLayout.LayoutParams(-1, -1));
                }
            }
        }
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    /**
     * pageQueueViewId and oldPosition are not used.
     */
    @Override
    public void pageQueueFocusPageChange(int pageQueueViewId, int oldPosition, int newPosition) {
        // 根据队列的页号来判断navi的页号，并加载对应的navibar
        setNaviBar(newPosition);
    }

}
