package com.calrenor.hexin.android.ui;

import android.view.View;
import android.view.ViewGroup;

import com.calrenor.hexin.android.stat.StatisticsEvent;
import com.calrenor.hexin.android.stat.StatisticsHelper;
import com.calrenor.hexin.android.component.MultiPageQueueNaviBar;
import com.calrenor.hexin.android.component.NoOpUiListener;
import com.calrenor.hexin.android.component.SimplePageQueueNaviBar;
import com.calrenor.hexin.android.theme.ThemeChangeListener;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.controller.PageController;
import com.calrenor.hexin.android.ui.listener.PageChangeByScrollListener;
import com.calrenor.hexin.android.ui.listener.PageChangeListener;
import com.calrenor.hexin.android.ui.listener.QueueFocusListener;
import com.calrenor.hexin.android.ui.listener.ScrollStateListener;
import com.calrenor.hexin.android.ui.listener.ViewChangeListener;
import com.calrenor.hexin.android.view.ViewScroller;
import com.calrenor.hexin.app.page.PageContext;
import com.calrenor.hexin.app.event.action.RuntimeEvent;
import com.calrenor.hexin.app.event.param.PageTargetParam;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class PageQueueController extends PageController implements
        ThemeChangeListener, ViewChangeListener, PageChangeByScrollListener,
        ScrollStateListener {

    private ArrayList<PageController>pages;
    private ViewScroller scroller;
    /**
     * Used as the initial index when no page matches runtimePageId in setPages.
     */
    private int selectedIndex = 1;
    private TitleStructProvider naviBar;

    private ArrayList<PageChangeListener>pageChangeListeners;
    private ArrayList<QueueFocusListener>queueFocusListeners;

    public PageQueueController(PageContext pageContext, ViewGroup container) {
        super(pageContext, container);

        scroller = (ViewScroller)container.findViewById(R.id.queue_scroller);
        scroller.setViewChangeListener(this);
        scroller.setOnPageChangeByScroll(this);

        pages = new ArrayList<PageController>();
        pageChangeListeners = new ArrayList<PageChangeListener>(3);
        queueFocusListeners = new ArrayList<QueueFocusListener>(3);

        ThemeManager.addThemeChangeListener(this);
    }

    /**
     * Pages join the scroller in array order, each at full width and content height.
     * refreshNaviBar runs after selectedIndex is known because the bars receive it. It must also
     * run before anything uses naviBar.
     */
    public void setPages(PageController[] controllers,int runtimePageId){
        if(controllers!=null){
            for(int i=0,len=controllers.length;i<len;i++){
                PageController controller = controllers[i];
                int titleResId = controller.getTitleResId();
                if(controller!=null){
                    pages.add(controller);
                    scroller.addView(controller.getView(),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                if(controller.getPageId() == runtimePageId){
                    selectedIndex = i;
                }
            }
        }
        scroller.initWorkspace(selectedIndex);
        refreshNaviBar();

        // Listeners registered by refreshNaviBar receive the initial focus.
        notifyQueueFocusChange(runtimePageId, selectedIndex);
    }

    @Override
    public void onPageSelected(int whichScreen) {
        // Reselecting the current screen is ignored.
        if (selectedIndex != whichScreen) {
            PageController oldPage = pages.get(selectedIndex);
            // The old page is backgrounded and statistics are flushed before the index moves.
            oldPage.onBackground();
            StatisticsHelper.flush();
            selectedIndex = whichScreen;
            PageController newPage = pages.get(selectedIndex);
            Logger.d("sendlog", "PageQueue onViewChange old pageid="+oldPage.getPageId()+",new PageId="+newPage.getPageId());
            // The new page is foregrounded only while SinglePageController.runState is 3.
            if (SinglePageController.runState==3) {
                newPage.onForeground();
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
        Iterator<QueueFocusListener> ite = queueFocusListeners.iterator();
        while(ite.hasNext()){
            QueueFocusListener listener = ite.next();
            // Passes this queue's own page id along with the focused page id and index.
            listener.pageQueueFocusPageChange(getPageId(), pageId, index);
        }
    }

    /**
     * 取得pageId指定页对应的索引值，返回-1表示找不到
     * @param pageId
     * @return
     */
    public int indexOfPageId(int pageId){
        for(int i=0,len=pages.size();i<len;i++){
            PageController controller = pages.get(i);
            if(controller!=null && controller.getPageId()==pageId){
                return i;
            }
        }
        return -1;
    }

    @Override
    public void setRuntimeParam(RuntimeParam param){
        // naviBar is set only by setPages, so this method and the lifecycle methods below require
        // setPages to have run.
        naviBar.parseRuntimeParam(param);

        for(PageController controller:pages){
            if(param instanceof PageTargetParam){
                PageTargetParam targetParam = (PageTargetParam)param;
                // A targeted param goes to every page for ALL_PAGES, or to the first page with a
                // matching id and then stops. Params of other classes reach every page.
                if (targetParam.targetPageId == PageTargetParam.ALL_PAGES) {
                    controller.setRuntimeParam(param);
                } else if (targetParam.targetPageId == controller.getPageId()) {
                    controller.setRuntimeParam(param);
                    break;
                }
            }else{
                controller.setRuntimeParam(param);
            }
        }

    }

    @Override
    public void onBackground() {
        super.onBackground();
        naviBar.onBackground();

        pages.get(selectedIndex).onBackground();
    }

    @Override
    public void logPageSwitch(int index) {
        // Out-of-range indexes log nothing. A null page logs an empty name and id.
        if (index < 0 || index >= pages.size()) {
            return;
        }

        String name = "";
        String pid = "";
        PageController pc = pages.get(index);
        if (pc != null) {
            name = "switch" + pc.getName();
            pid = String.valueOf(pc.getPageId());
        }
        StatisticsHelper.log(
                2, name,
                new StatisticsEvent(pid), true);
    }

    @Override
    public void onForeground() {
        super.onForeground();
        naviBar.onForeground();
        int backgroundColor = ThemeManager.getColor(
                MiddlewareProxy.getCurrentActivity(), R.color.lj_guijinshu_global_bg);
        if (scroller != null) {
            scroller.setBackgroundColor(backgroundColor);
        }
        PageController controller = pages.get(selectedIndex);
        controller.onForeground();
        notifyQueueFocusChange(controller.getPageId(), selectedIndex);
    }

    @Override
    public void onRemove() {
        super.onRemove();
        naviBar.onRemove();

        Iterator<PageController> ite = pages.iterator();
        while(ite.hasNext()){
            PageController pc = ite.next();
            pc.onRemove();
        }
        ThemeManager.removeThemeChangeListener(this);
    }

    @Override
    public void onReload() {
        Iterator<PageController> ite = pages.iterator();
        while(ite.hasNext()){
            PageController pc = ite.next();
            pc.onReload();
        }
    }

    public SinglePageController getCurrentController() {
        PageController controller = pages.get(selectedIndex);
        // A nested StackedPageContainer is unwrapped to its own top page.
        if (controller instanceof StackedPageContainer) {
            return ((StackedPageContainer) controller).getCurrentController();
        } else if (controller instanceof SinglePageController) {
            return (SinglePageController) controller;
        }
        return null;
    }

    public void addQueueFocusListener(QueueFocusListener focusLis){
        queueFocusListeners.add(focusLis);
    }

    public boolean onPageEvent(int parentPageId,RuntimeEvent event) {

        if (event != null) {
            RuntimeParam runtimeParam = event.getParam();
            if (runtimeParam != null) {
                final int type = runtimeParam.getType();
                // Only params of type 1 or 21 that carry data are forwarded.
                if ((type == 1 || type == 21)
                        && runtimeParam.getData() != null) {

                    setRuntimeParam(runtimeParam);
                }
            }
        }

        // parentPageId is compared with, and used as, a screen index. Always returns true.
        if (selectedIndex != parentPageId) {
            showPageView(parentPageId);
        }
        return true;
    }

    private void refreshNaviBar(){
        naviBar=(TitleStructProvider)containerView.findViewById(R.id.navi_bar);
        // With no navi_bar view, a NoOpUiListener stands in so later naviBar calls need no null
        // check.
        if(naviBar==null){
            naviBar = new NoOpUiListener();
            return;
        }
        if(naviBar instanceof SimplePageQueueNaviBar){
            SimplePageQueueNaviBar navi = (SimplePageQueueNaviBar)naviBar;
            // Titles come from pageInfo, so its count and order must match the pages.
            int size = pageInfo.getCount();
            String[]titles = new String[size];
            for(int i=0;i<size;i++){
                titles[i]=pageInfo.getItem(i).getTitle();
            }
            navi.setTitles(titles, selectedIndex);
            addQueueFocusListener(navi);
        }else if(naviBar instanceof MultiPageQueueNaviBar){
            int size=pageInfo.getCount();
            // When pageInfo and pages differ in count, the bar gets no ids and is not registered
            // for focus changes.
            if(size==pages.size()){
                MultiPageQueueNaviBar navi = (MultiPageQueueNaviBar)naviBar;
                int[]ids=new int[size];
                Iterator<PageController> ite = pages.iterator();
                int i=0;
                while(ite.hasNext()){
                    PageController pc = ite.next();
                    int id=PageResIdMapper.mapTitleResId(pc.getTitleResId());
                    ids[i++]=id;
                }
                navi.setResIds(ids, selectedIndex);
                addQueueFocusListener(navi);
            }
        }else if(naviBar instanceof QueueFocusListener){
            QueueFocusListener focusLis = (QueueFocusListener)naviBar;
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
        Iterator<PageChangeListener> ite = pageChangeListeners.iterator();
        while(ite.hasNext()){
            PageChangeListener pageChange = ite.next();
            pageChange.onScrollStateChanged(isScroll);
        }
    }

    @Override
    public void notifyThemeChanged() {
        int backgroundColor = ThemeManager.getColor(
                MiddlewareProxy.getCurrentActivity(), R.color.lj_guijinshu_global_bg);

        // Only a bar that is a View is recolored.
        if(naviBar!=null && naviBar instanceof View){
            View naviBarView = (View)naviBar;
            naviBarView.setBackgroundColor(backgroundColor);
        }
        if (scroller != null) {
            scroller.setBackgroundColor(backgroundColor);
        }
    }

    public ArrayList<PageController> getPageList(){
        // Returns the live list, not a copy.
        return pages;
    }

    @Override
    public void onPageSwitched(int pageIndex) {
        // Out-of-range indexes are ignored.
        if(pageIndex<0 || pages==null || pageIndex >= pages.size()){
            return;
        }

        PageController newPage = pages.get(pageIndex);
        if(newPage!=null){
            notifyQueueFocusChange(newPage.getPageId(), pageIndex);
        }
    }

}
