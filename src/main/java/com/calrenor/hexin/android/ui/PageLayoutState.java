/*
 * Mutable holder with no logic of its own: each setter stores its argument as given and each
 * getter returns the stored value. A view read before it is set comes back null.
 */
package com.calrenor.hexin.android.ui;

import android.view.View;

/**
 * 页面布局状态类，主要保存页面各组件的显示情况与组件引用
 * 其中，header,content,footer为组件引用
 * 而isTitleEnabled,isToolbarEnabled,isFooterEnabled为各界面
 * 组件的显示/隐藏状态标识，它们的初值为显示
 */
public class PageLayoutState {

    /**
     * All three view references start null and stay null until the matching setter is called.
     */
    private View headerView = null;
    private View contentView = null;
    private View footerView = null;

    /**
     * The header flag is separate from the title flag, so changing one leaves the other as it was.
     */
    private boolean headerEnabled = true;
    private boolean titleEnabled = true;
    private boolean toolbarEnabled = true;
    private boolean footerEnabled = true;

    /**
     * Starts null; getLabel returns whatever is held here.
     */
    private String label = null;

    public boolean isTitleEnabled() {
        return titleEnabled;
    }

    public boolean isToolbarEnabled() {
        return toolbarEnabled;
    }

    public boolean isFooterEnabled() {
        return footerEnabled;
    }

    public void setTitleEnabled(boolean flag) {
        this.titleEnabled = flag;
    }

    public boolean isHeaderEnabled() {
        return headerEnabled;
    }

    public void setHeaderEnabled(boolean flag) {
        this.headerEnabled = flag;
    }

    public View getHeaderView() {
        return headerView;
    }

    public View getContentView() {
        return contentView;
    }

    public View getFooterView() {
        return footerView;
    }

    public void setHeaderView(View view) {
        this.headerView = view;
    }

    public void setContentView(View view) {
        this.contentView = view;
    }

    public void setFooterView(View view) {
        this.footerView = view;
    }

    public String getLabel() {
        return label;
    }
}
