package com.calrenor.hexin.android.ui;

import android.view.View;

/**
 * What a page's ComponentContainer asks of the shared title bar. Views left null get the bar's
 * default back button and page title; a null or empty title means the page title.
 */
public class TitleStruct {
    private boolean titleBarVisible = true;
    private boolean leftVisible = true;
    private boolean middleVisible = true;
    private boolean rightVisible = true;
    private View leftView;
    private View middleView;
    private View rightView;
    private String title;

    /**
     * true: back to the bar's own look (all parts shown, default views and page title).
     */
    public void setDefaultStyle(boolean defaultStyle) {
        if (defaultStyle) {
            titleBarVisible = leftVisible = middleVisible = rightVisible = true;
            leftView = middleView = rightView = null;
            title = null;
        }
    }

    public boolean isTitleBarVisible() {
        return titleBarVisible;
    }

    public void setTitleBarVisible(boolean visible) {
        this.titleBarVisible = visible;
    }

    public boolean isLeftVisible() {
        return leftVisible;
    }

    public boolean isMiddleVisible() {
        return middleVisible;
    }

    public void setMiddleVisible(boolean visible) {
        this.middleVisible = visible;
    }

    public boolean isRightVisible() {
        return rightVisible;
    }

    public View getLeftView() {
        return leftView;
    }

    public void setLeftView(View leftView) {
        this.leftView = leftView;
    }

    public View getMiddleView() {
        return middleView;
    }

    public void setMiddleView(View middleView) {
        this.middleView = middleView;
    }

    public View getRightView() {
        return rightView;
    }

    public void setRightView(View rightView) {
        this.rightView = rightView;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
