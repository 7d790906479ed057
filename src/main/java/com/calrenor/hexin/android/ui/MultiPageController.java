/*
 * Shows a queue of child page controllers side by side in a ViewScroller, with one child selected
 * at a time. setChildren must run first: it fills the pages, picks the selected index and sets up
 * naviBar. The lifecycle and dispatchParam overrides all call naviBar without a null check.
 * Lifecycle calls go from this frame to naviBar and then to the selected child. Remove and reset
 * go to every child. Focus changes reach each PageQueueListener with this queue's page id, the
 * focused page id and its index. Scroll-state changes are passed on to the scroll listeners.
 */
package com.calrenor.hexin.android.ui;

import android.view.View;
import android.view.ViewGroup;

import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.stat.StatisticsParam;
import com.calrenor.hexin.android.component.MultiPageQueueNaviBar;
import com.calrenor.hexin.android.component.NoOpUiListener;
import com.calrenor.hexin.android.component.SimplePageQueueNaviBar;
import com.calrenor.hexin.android.theme.ThemeChangeListener;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.callback.PageQueueListener;
import com.calrenor.hexin.android.ui.page.BaseController;
import com.calrenor.hexin.android.ui.page.PageStackController;
import com.calrenor.hexin.android.ui.listener.PageChangeByScrollListener;
import com.calrenor.hexin.android.ui.listener.ScrollStateListener;
import com.calrenor.hexin.android.ui.listener.ViewChangeListener;
import com.calrenor.hexin.android.view.ViewScroller;
import com.calrenor.hexin.app.event.param.PageTargetParam;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.request.Request;
import com.calrenor.hexin.app.node.PageNode;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class MultiPageController extends BaseController implements
        ThemeChangeListener, ViewChangeListener, PageChangeByScrollListener,
        ScrollStateListener {

    /**
     * Children in the order they were added; each index matches the scroller's child view index,
     * because both are added in the same loop.
     */
    private ArrayList<BaseController>pages;
    private ViewScroller scroller;
    /**
     * Index into pages of the shown child; it stays 0 when no child matched the runtime page id.
     */
    private int selectedIndex = 0;
    /**
     * Null until refreshNaviBar runs. After that it is the navi_bar view or a NoOpUiListener,
     * never null.
     */
    private PageLifecycle naviBar;

    private ArrayList<ScrollStateListener>pageChangeListeners;
    /**
     * Filled by refreshNaviBar and setPageStackController.
     */
    private ArrayList<PageQueueListener>queueFocusListeners;

    /**
     * The theme listener added here is removed in onPageRemove.
     */
    public MultiPageController(PageNode pageNode, ViewGroup container) {
        super(pageNode, container);

        scroller = (ViewScroller)container.findViewById(R.id.queue_scroller);
        scroller.setViewChangeListener(this);
        scroller.setOnPageChangeByScroll(this);

        pages = new ArrayList<BaseController>();
        pageChangeListeners = new ArrayList<ScrollStateListener>(3);
        queueFocusListeners = new ArrayList<PageQueueListener>(3);

        ThemeManager.addThemeChangeListener(this);
    }

    /**
     * Null entries are skipped, so indexes stay dense. If several children match runtimePageId,
     * the last one wins. Example: [A(id 10), null, B(id 20)] with 20 gives pages [A, B] and
     * selectedIndex 1.
     */
    public void setChildren(BaseController[] controllers,int runtimePageId){
        if(controllers!=null){
            for(int i=0,len=controllers.length;i<len;i++){
                BaseController controller = controllers[i];
                if(controller!=null){
                    pages.add(controller);
                    scroller.addView(controller.getView(),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    if(controller.getPageId() == runtimePageId){
                        selectedIndex = pages.size() - 1;
                    }
                }
            }
        }
        // Runs after every view is added. refreshNaviBar needs the filled pages list, because the
        // MultiPageQueueNaviBar branch compares counts with it.
        scroller.initWorkspace(selectedIndex);
        refreshNaviBar();

        // Listeners get runtimePageId even when no child matched it.
        notifyQueueFocusChange(runtimePageId, selectedIndex);
    }

    @Override
    public void onPageSelected(int whichScreen) {
        // Selecting the current index does nothing, so a page is never backgrounded and
        // foregrounded again for the same screen. The old page is backgrounded and reported before
        // the index moves.
        if (selectedIndex != whichScreen) {
            BaseController oldPage = pages.get(selectedIndex);
            oldPage.onPageBackground();
            PageStatistics.reportCurrent();
            selectedIndex = whichScreen;
            BaseController newPage = pages.get(selectedIndex);
            Logger.d("sendlog", "PageQueue onViewChange old pageid="+oldPage.getPageId()+",new PageId="+newPage.getPageId());
            // The new page is foregrounded only while this frame is in the foreground.
            if (getState() == STATE_FOREGROUND) {
                newPage.onPageForeground();
            }
        }
    }

    @Override
    public void onPageScrolled(int scrollingPage) {

    }

    @Override
    public void onDragStateChanged(boolean isDrag) {

    }

    private void notifyQueueFocusChange(int pageId,int index){
        Iterator<PageQueueListener> ite = queueFocusListeners.iterator();
        while(ite.hasNext()){
            PageQueueListener listener = ite.next();
            // The first argument is this controller's own page id, which names the queue.
            listener.pageQueueFocusPageChange(getPageId(), pageId, index);
        }
    }

    /**
     * 取得pageId指定页对应的索引值，返回-1表示找不到
     * @param pageId
     * @return
     */
    public int indexOfPage(int pageId){
        for(int i=0,len=pages.size();i<len;i++){
            BaseController controller = pages.get(i);
            if(controller!=null && controller.getPageId()==pageId){
                return i;
            }
        }
        return -1;
    }

    @Override
    public void dispatchParam(RuntimeParam param){
        // The nav bar sees every param, targeted or not.
        naviBar.parseRuntimeParam(param);

        for(BaseController controller:pages){
            // A PageTargetParam aimed at ALL_PAGES goes to every child. One aimed at a single id
            // goes to the first matching child only, and the loop then stops. Any other param goes
            // to every child.
            if(param instanceof PageTargetParam){
                PageTargetParam targetParam = (PageTargetParam)param;
                if (targetParam.targetPageId == PageTargetParam.ALL_PAGES) {
                    controller.dispatchParam(param);
                } else if (targetParam.targetPageId == controller.getPageId()) {
                    controller.dispatchParam(param);
                    break;
                }
            }else{
                controller.dispatchParam(param);
            }
        }

    }

    @Override
    public void onPageBackground() {
        super.onPageBackground();
        naviBar.onBackground();

        // Only the selected child is backgrounded, since it is the only one foregrounded by
        // onPageForeground.
        pages.get(selectedIndex).onPageBackground();
    }

    public void logPageSwitch(int index) {
        // Out-of-range indexes report nothing. A null child still reports, with an empty name and
        // id.
        if (index < 0 || index >= pages.size()) {
            return;
        }

        String name = "";
        String pid = "";
        BaseController pc = pages.get(index);
        if (pc != null) {
            // Example: a child titled "Hold" with id 2205 is reported as name "switchHold" and pid
            // "2205", with type 2.
            name = "switch" + pc.getPageTitle();
            pid = String.valueOf(pc.getPageId());
        }
        PageStatistics.report(
                2, name,
                new StatisticsParam(pid), true);
    }

    @Override
    public void onPageForeground() {
        super.onPageForeground();
        naviBar.onForeground();
        // The background color is read from ThemeManager on each foreground, not cached.
        int backgroundColor = ThemeManager.getColor(
                MiddlewareProxy.getCurrentActivity(), R.color.lj_guijinshu_global_bg);
        if (scroller != null) {
            scroller.setBackgroundColor(backgroundColor);
        }
        BaseController controller = pages.get(selectedIndex);
        controller.onPageForeground();
        // Focus listeners hear about the selected child each time the frame comes forward.
        notifyQueueFocusChange(controller.getPageId(), selectedIndex);
    }

    @Override
    public void onPageRemove() {
        super.onPageRemove();
        naviBar.onRemove();

        // Every child is removed, not only the selected one.
        Iterator<BaseController> ite = pages.iterator();
        while(ite.hasNext()){
            BaseController pc = ite.next();
            pc.onPageRemove();
        }
        ThemeManager.removeThemeChangeListener(this);
    }

    @Override
    public void onPageReset() {
        // Only the children are reset; the frame and the nav bar get no reset call.
        Iterator<BaseController> ite = pages.iterator();
        while(ite.hasNext()){
            BaseController pc = ite.next();
            pc.onPageReset();
        }
    }

    public StockPage getCurrentPage() {
        BaseController controller = pages.get(selectedIndex);
        // A nested NaviPage is unwrapped to its own top page.
        if (controller instanceof NaviPage) {
            return ((NaviPage) controller).getCurrentPage();
        } else if (controller instanceof StockPage) {
            return (StockPage) controller;
        }
        // Null when the selected child is neither a NaviPage nor a StockPage.
        return null;
    }

    public void addQueueFocusListener(PageQueueListener focusLis){
        queueFocusListeners.add(focusLis);
    }

    public boolean onPageEvent(int parentPageId,Request event) {

        if (event != null) {
            RuntimeParam runtimeParam = event.getPayload();
            if (runtimeParam != null) {
                final int type = runtimeParam.getType();
                // The payload is dispatched only for types 1 and 21 with a non-null value; other
                // events only move the view.
                if ((type == 1 || type == 21)
                        && runtimeParam.getValue() != null) {

                    dispatchParam(runtimeParam);
                }
            }
        }

        // parentPageId is passed to showPageView as a screen index. The method always returns
        // true.
        if (selectedIndex != parentPageId) {
            showPageView(parentPageId);
        }
        return true;
    }

    private void refreshNaviBar(){
        naviBar=(PageLifecycle)rootView.findViewById(R.id.navi_bar);
        if(naviBar==null){
            // With no nav bar view, no listener is registered and the lifecycle calls go nowhere.
            naviBar = new NoOpUiListener();
            return;
        }
        if(naviBar instanceof SimplePageQueueNaviBar){
            SimplePageQueueNaviBar navi = (SimplePageQueueNaviBar)naviBar;
            // Titles come from the node's items, so their count and order must match the pages.
            int size = pageNode.getItemCount();
            String[]titles = new String[size];
            for(int i=0;i<size;i++){
                titles[i]=pageNode.getItem(i).getTitle();
            }
            // The selected index is passed too, so the bar starts on the same page as the
            // scroller.
            navi.setTitles(titles, selectedIndex);
            addQueueFocusListener(navi);
        }else if(naviBar instanceof MultiPageQueueNaviBar){
            int size=pageNode.getItemCount();
            // When the node items and pages differ in count, the bar gets no ids and is not registered
            // for focus changes.
            if(size==pages.size()){
                MultiPageQueueNaviBar navi = (MultiPageQueueNaviBar)naviBar;
                int[]ids=new int[size];
                Iterator<BaseController> ite = pages.iterator();
                int i=0;
                while(ite.hasNext()){
                    BaseController pc = ite.next();
                    // The navi layout of each page is the PageKinds entry under its node's index.
                    int id=PageKinds.kindOf(pc.getCurrentPageNode().getIndex());
                    ids[i++]=id;
                }
                navi.setResIds(ids, selectedIndex);
                addQueueFocusListener(navi);
            }
        }else if(naviBar instanceof PageQueueListener){
            PageQueueListener focusLis = (PageQueueListener)naviBar;
            addQueueFocusListener(focusLis);
        }
    }

    private void showPageView(int whichScreen) {
        scroller.setCurrentView(whichScreen);
    }

    public void notifyScreenChange(int whichScreen) {
        scroller.onScreenChange(whichScreen);
    }

    public void finishScrolling() {
        scroller.scrollToFinish();
    }

    @Override
    public void onScrollStateChanged(boolean isScroll) {
        // Each registered scroll listener gets the same flag, in registration order.
        Iterator<ScrollStateListener> ite = pageChangeListeners.iterator();
        while(ite.hasNext()){
            ScrollStateListener pageChange = ite.next();
            pageChange.onScrollStateChanged(isScroll);
        }
    }

    @Override
    public void notifyThemeChanged() {
        int backgroundColor = ThemeManager.getColor(
                MiddlewareProxy.getCurrentActivity(), R.color.lj_guijinshu_global_bg);

        // The nav bar is recolored only when it is a View; the scroller is recolored either way.
        if(naviBar!=null && naviBar instanceof View){
            View naviBarView = (View)naviBar;
            naviBarView.setBackgroundColor(backgroundColor);
        }
        if (scroller != null) {
            scroller.setBackgroundColor(backgroundColor);
        }
    }

    public ArrayList<BaseController> getChildren(){
        return pages;
    }

    @Override
    public void onPageSwitched(int pageIndex) {
        // Out-of-range indexes are ignored. Only focus listeners are told; selectedIndex and the
        // page lifecycle are left alone.
        if(pageIndex<0 || pages==null || pageIndex >= pages.size()){
            return;
        }

        BaseController newPage = pages.get(pageIndex);
        if(newPage!=null){
            notifyQueueFocusChange(newPage.getPageId(), pageIndex);
        }
    }


    /**
     * Shows the page at index; the request's payload goes to that page first.
     */
    public void selectPage(int index, PageRequest event) {
        if (index < 0 || index >= pages.size()) {
            return;
        }
        // A null event or payload skips dispatch. Unlike dispatchParam, the param goes only to the
        // chosen page and not to the nav bar.
        RuntimeParam param = event != null ? event.getPayload() : null;
        if (param != null) {
            pages.get(index).dispatchParam(param);
        }
        // The lifecycle switch happens before the scroller moves to the chosen screen.
        onPageSelected(index);
        showPageView(index);
    }

    public void setSelectedPageId(int pageId) {
        // An unknown page id leaves the selection unchanged.
        int index = indexOfPage(pageId);
        if (index != -1) {
            onPageSelected(index);
            showPageView(index);
        }
    }

    /** The tab's stack hears focus changes of this queue. */
    public void setPageStackController(PageStackController controller) {
        // The contains check stops the same stack from being registered twice, which would notify
        // it twice per change.
        if (!queueFocusListeners.contains(controller)) {
            addQueueFocusListener(controller);
        }
    }

    /** Called before the stack goes back: an unfinished scroll is completed first. */
    public void onBack() {
        finishScrolling();
    }

    /** Pages get their lifecycle calls directly from this class's overrides. */
    @Override
    public void dispatchEvent(int event) {
    }

}
