/*
 * Shows one equal-width tab per page title and colors the selected one. Clicking a tab asks the
 * nearest ancestor's queue_scroller to move to that page, and the highlight changes only when
 * pageQueueFocusPageChange later reports the new index. The page lifecycle callbacks do no work.
 */
package com.calrenor.hexin.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.PageLifecycle;
import com.calrenor.hexin.android.ui.callback.PageQueueListener;
import com.calrenor.hexin.android.view.ViewScroller;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.plat.android.R;

/**
 * 页面队列的简单导航条: 每页一个标题, 当前页高亮; 点击标题切到该页
 */
public class SimplePageQueueNaviBar extends LinearLayout implements PageLifecycle, PageQueueListener,
        View.OnClickListener {
    /**
     * -1 means that no tab is selected.
     */
    private int selectedIndex = -1;

    public SimplePageQueueNaviBar(Context context) {
        super(context);
    }

    public SimplePageQueueNaviBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 按页的顺序建立标题, selectedIndex 为当前页 */
    public void setTitles(String[] titles, int selectedIndex) {
        removeAllViews();
        setOrientation(HORIZONTAL);
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                TextView tab = new TextView(getContext());
                tab.setText(titles[i]);
                tab.setGravity(Gravity.CENTER);
                tab.setSingleLine(true);
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                // The tag holds the tab's position, and onClick reads it back as the page index.
                tab.setTag(i);
                tab.setOnClickListener(this);
                // Zero width with weight 1 gives every tab an equal share of the bar.
                addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }
        this.selectedIndex = -1;
        select(selectedIndex);
    }

    /**
     * Theme colors are read again on every call; an index outside the tabs, such as -1, leaves
     * every tab in the normal color.
     */
    private void select(int index) {
        selectedIndex = index;
        int normal = ThemeManager.getColor(getContext(), R.color.lj_color_666666);
        int selected = ThemeManager.getColor(getContext(), R.color.lj_color_b28550_ffae00);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == index);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == index ? selected : normal);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // A click on the tab that is already selected does nothing.
        if (index == selectedIndex) {
            return;
        }
        // 页面容器在导航条的祖先里, 用它的 queue_scroller 滑到该页, 焦点变化会回调 pageQueueFocusPageChange
        ViewParent parent = getParent();
        // At each ancestor, findViewById searches that ancestor's whole subtree, so the nearest
        // ancestor that contains a queue_scroller wins; when none is found, the click has no
        // effect.
        while (parent instanceof View) {
            View scroller = ((View) parent).findViewById(R.id.queue_scroller);
            if (scroller instanceof ViewScroller) {
                ((ViewScroller) scroller).setCurrentView(index);
                return;
            }
            parent = parent.getParent();
        }
    }

    @Override
    public void pageQueueFocusPageChange(int queuePageId, int pageId, int index) {
        // Only the index is used; the queue and page ids are ignored.
        select(index);
    }

    /**
     * The remaining page lifecycle callbacks need no work for this bar.
     */
    @Override
    public void onForeground() {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onRemove() {
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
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
}
