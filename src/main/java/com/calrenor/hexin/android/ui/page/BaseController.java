package com.calrenor.hexin.android.ui.page;

import android.view.View;
import android.view.ViewGroup;

import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.app.node.PageNode;

/**
 * A page built from a page node and its inflated layout. The stack drives it with start, pause,
 * destroy and onReuse; subclasses pass the lifecycle on to their components through
 * dispatchEvent (1 background, 2 foreground, 3 remove) and params through dispatchParam.
 */
public abstract class BaseController {
    public static final int STATE_CREATED = 1;
    public static final int STATE_FOREGROUND = 3;
    public static final int STATE_BACKGROUND = 4;
    public static final int STATE_REMOVED = 8;

    protected PageNode pageNode;
    protected ViewGroup rootView;
    private int state = STATE_CREATED;
    private int priority;
    private int themeType;

    public BaseController(PageNode pageNode, ViewGroup rootView) {
        this.pageNode = pageNode;
        this.rootView = rootView;
    }

    /** The page id is the node's id (its version). */
    public int getPageId() {
        return pageNode != null ? pageNode.getVersion() : 0;
    }

    public int getId() {
        return getPageId();
    }

    /** The node this page was made from. */
    public PageNode getCurrentPageNode() {
        return pageNode;
    }

    public String getCbasId() {
        return pageNode != null ? pageNode.getLabel() : null;
    }

    /** Names a tab page (WtTabContent) uses for the page id, its statistics key and its lifecycle. */
    public int getControllerId() {
        return getPageId();
    }

    public String getStatisticsKey() {
        return getCbasId();
    }

    public void onForeground() {
        onPageForeground();
    }

    public void onBackground() {
        pause();
    }

    public void onRemove() {
        destroy();
    }

    /** Stack tier: pushing a page removes pages of the same or a higher tier above it. */
    public int getTier() {
        return pageNode != null ? pageNode.getTotal() : 0;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getState() {
        return state;
    }

    public int getThemeType() {
        return themeType;
    }

    public View getView() {
        return rootView;
    }

    /** True when the page uses the menu key itself. */
    public boolean handlesBack() {
        return false;
    }

    public String getPageTitle() {
        return pageNode != null ? pageNode.getTitle() : null;
    }

    public void start() {
        onPageForeground();
    }

    public void pause() {
        if (state == STATE_FOREGROUND) {
            onPageBackground();
        }
    }

    public void destroy() {
        if (state != STATE_REMOVED) {
            onPageRemove();
        }
    }

    /** Called when the stack shows this page again for a new request. */
    public void onReuse() {
        onPageReset();
    }

    public void onPageForeground() {
        state = STATE_FOREGROUND;
        dispatchEvent(2);
    }

    public void onPageBackground() {
        state = STATE_BACKGROUND;
        dispatchEvent(1);
    }

    public void onPageRemove() {
        state = STATE_REMOVED;
        dispatchEvent(3);
    }

    public void onPageReset() {
    }

    public abstract void dispatchEvent(int event);

    public abstract void dispatchParam(RuntimeParam param);
}
