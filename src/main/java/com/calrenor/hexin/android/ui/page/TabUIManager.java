/*
 * Manages a row of tabs, each a PageStackController holding a stack of page controllers, and
 * routes page requests, back presses and lifecycle calls to the current tab. syncCurrentTab builds
 * the tabs from the root menu's list handler and posts their infos to the handler as message 4. A
 * tab switch is posted as message 3, and currentTabIndex and lastTabIndex change only when
 * setCurrentTab is later called. handleMessage needs frameInfo set first. Two pieces of state
 * steer going back: pendingTab, which remembers a page reached from tab 1 on another tab, and
 * goBackState, which is armed by requests that need login.
 */
package com.calrenor.hexin.android.ui.page;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.ui.MultiPageController;
import com.calrenor.hexin.android.ui.StockPage;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.app.AppFrameBase;
import com.calrenor.hexin.app.AppSession;
import com.calrenor.hexin.app.event.request.EventActionWithParam;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.request.StopRequest;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.app.event.struct.StockSelectionStruct;
import com.calrenor.hexin.app.handler.BaseHandler;
import com.calrenor.hexin.app.handler.HandlerLocator;
import com.calrenor.hexin.app.handler.ListHandler;
import com.calrenor.hexin.app.handler.ValueHandler;
import com.calrenor.hexin.app.node.BaseNode;
import com.calrenor.hexin.app.node.NodeStore;
import com.calrenor.hexin.app.node.PageNode;
import com.calrenor.hexin.component.model.StockComponentModel;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.model.tab.TabInfo;
import com.calrenor.hexin.plat.android.PlatformFlags;
import com.calrenor.hexin.util.Logger;
import com.ryg.dynamicload.DLBasePluginActivity;

import java.util.ArrayList;
import java.util.List;

public class TabUIManager extends BaseMenuPage
{
    /**
     * Holds the tab shown before the current one, or 0 when the switch came from a swipe; back
     * presses return to it.
     */
    private int lastTabIndex = 0;
    private int currentTabIndex = 0;
    /**
     * Null whenever no page opened from tab 1 is being tracked.
     */
    private PendingTabState pendingTab = null;
    private GoBackState goBackState = new GoBackState();
    /**
     * Copied from each request's skip-cache flag. When it is true, handleBack pops the top page
     * before returning to the last tab.
     */
    private boolean needGoBack = false;
    /**
     * Tabs are addressed by their position in this list.
     */
    protected List<PageStackController> tabs = new ArrayList<PageStackController>(5);
    public ListHandler frameInfo;
    /**
     * Static, so all instances share the last listener set. onDestroy calls it without a null
     * check when PlatformFlags.pendingBack is set.
     */
    private static LoginCallback loginListener;

    /**
     * score holds the tracked page node's total; a later page with a smaller total replaces the
     * tracked page id.
     */
    public class PendingTabState
    {
        public int tabIndex;
        public int pageId;
        public int score;
    }

    public class GoBackState
    {
        public boolean goingBack = false; //是否正在返回
        public boolean needGoBackTab = false; // 是否需要返回到上次tab

        public int curPageId = 0;

        public void setGoingBack(boolean goBack)
        {
            this.goingBack = goBack;
        }

        public void setNeedGoBackTab(boolean needBack)
        {
            Logger.debug("AM_LOG", "setIsNeedGoBackTab(), isNeedGoBackTab=" + needBack);
            needGoBackTab = needBack;
        }

        public void setCurPageId(int curPageId)
        {
            this.curPageId = curPageId;
        }
    }

    public interface LoginCallback
    {
        void onLoginChanged(boolean loggedIn);
    }

    public TabUIManager(Activity activity, DLBasePluginActivity dlparent, Handler handler)
    {
        super(activity, dlparent, handler);
    }

    public void setLoginListener(LoginCallback listener)
    {
        loginListener = listener;
    }

    /**
     * Requires AppSession.getAppFrame() to be non-null. Tabs are posted for display even when no
     * list handler was found.
     */
    public void syncCurrentTab()
    {
        AppFrameBase frame = AppSession.getAppFrame();
        HandlerLocator serviceProvider = frame.getServiceProvider();
        NodeStore dataService = frame.getDataService();
        if (serviceProvider != null && dataService != null)
        {

            BaseNode rootMenu = dataService.getRootMenu();
            if (rootMenu != null)
            {
                ValueHandler rootadapter = serviceProvider.findHandler(rootMenu.getVersion());
                if (rootadapter instanceof ListHandler)
                {
                    ListHandler tabs = (ListHandler) rootadapter;
                    setFrameInfo(tabs);
                }
            }
        }
        displayTabs();
    }

    /**
     * 获取当前显示的TAB控制器。
     */
    public PageStackController getCurrentTab()
    {
        if (tabs != null && currentTabIndex >= 0 && currentTabIndex < tabs.size())
        {
            return tabs.get(currentTabIndex);
        }
        return null;
    }

    public int getCurrentTabIndex()
    {
        return currentTabIndex;
    }

    /**
     * Returns the first tab whose request code equals pageId, or -1 when none does.
     */
    public int indexOfTab(int pageId)
    {
        if (tabs != null && tabs.size() > 0)
        {
            int i = 0, count = tabs.size();
            for (i = 0; i < count; i++)
            {
                PageStackController tab = tabs.get(i);
                if (tab.getRequestCode() == pageId)
                {
                    return i;
                }
            }
        }
        return -1;
    }

    public boolean addTab(PageStackController pageStackController)
    {
        if (pageStackController != null && tabs != null)
        {
            tabs.add(pageStackController);
            return true;
        }
        return false;
    }

    /**
     * The target tab is lastResult, or the current tab when lastResult is -1. From tab 1 a nonzero
     * last tab is preferred, so with current 1, last 3 and lastResult -1, index 3 goes to
     * findMatchingIndex. A result of -1 falls back to the current tab. A request for the current
     * tab is handled in place. For another tab, the current tab's top dialog is released, the
     * event is handled, and a switch is posted. A null tab from getTabAt drops the event.
     */
    @Override
    public void handleMessage(PageRequest event)
    {
        needGoBack = event.isSkipCache();
        PageStackController pageStackController = null;
        int requestCode = event.getRequestCode();
        recordGoBackFlags(event);
        int lastResult = event.getLastResult();
        int tabIndex = (lastResult == -1) ? currentTabIndex : lastResult;
        if (lastResult == -1 && currentTabIndex == 1 && lastTabIndex != 0)
        {
            tabIndex = lastTabIndex;
        }

        tabIndex = frameInfo.findMatchingIndex(requestCode, tabIndex);
        if (tabIndex == -1)
        {
            tabIndex = currentTabIndex;
        }
        pageStackController = getTabAt(tabIndex);
        // Receives the index from before any switch, which is what lets it detect requests that
        // leave tab 1.
        recordPendingTab(tabIndex, currentTabIndex, requestCode);
        if (pageStackController != null && tabIndex == currentTabIndex)
        {
            pageStackController.handleEvent(event);
        }
        else if (null != pageStackController)
        {
            if (currentTabIndex != -1)
            {
                PageStackController currentPageStackController = tabs.get(currentTabIndex);
                currentPageStackController.releaseTopDialog();

            }
            pageStackController.handleEvent(event);
            requestTabChange(tabIndex, false);
        }
    }

    /**
     * Only requests needing login arm the flags; nothing here disarms them.
     */
    private void recordGoBackFlags(PageRequest event)
    {
        if (event.isNeedsLogin())
        {
            goBackState.setNeedGoBackTab(true);
            goBackState.setGoingBack(true);
            goBackState.setCurPageId(event.getRequestCode());
        }
    }

    /**
     * Returns null for an out-of-range index and also for a tab with no model.
     */
    private PageStackController getTabAt(int tabIndex)
    {
        int count = 0;
        if (tabIndex >= 0 && null != tabs && (count = tabs.size()) > 0 && tabIndex < count)
        {
            PageStackController result = tabs.get(tabIndex);
            if (result == null || result.getModel() == null)
            {
                result = null;
            }
            return result;
        }
        return null;
    }

    // Remembers a page opened from tab 1 on another tab, so that going back can return to tab 1.
    private void recordPendingTab(int tabIndex, int currentTabIndex, int requestCode)
    {
        // A target of 0 or 1 stops tracking, and a target of 0 also collapses tab 1 to its root.
        if (tabIndex == 1 || tabIndex == 0)
        {
            pendingTab = null;
            if (tabIndex == 0)
            {
                popToRoot();
            }
            return;
        }
        // Leaving tab 1 starts tracking with the node's total as score. If the node is missing,
        // the score stays 0 and no later page can replace it.
        if (currentTabIndex == 1)
        {
            pendingTab = new PendingTabState();
            pendingTab.tabIndex = tabIndex;
            pendingTab.pageId = requestCode;
            PageNode node = getTabNode(requestCode);
            if (node != null)
            {
                pendingTab.score = node.getTotal();
            }
        }
        else if (pendingTab != null)
        {
            // On the tracked tab, score 5 and a new total 3 move pageId to the new request; a
            // total of 7 leaves it. A request on any other tab drops tracking and collapses tab 1.
            if (pendingTab.tabIndex == tabIndex)
            {
                PageNode node = getTabNode(requestCode);
                if (node != null && pendingTab.score > node.getTotal())
                {
                    pendingTab.score = node.getTotal();
                    pendingTab.pageId = requestCode;
                }
            }
            else
            {
                pendingTab = null;
                popToRoot();
            }
        }
    }

    public void reset()
    {
        pendingTab = null;
        popToRoot();
    }

    /**
     * Pops and destroys controllers from the top of tab 1 until only the root is left; nothing to
     * do when there is no tab 1.
     */
    private void popToRoot()
    {
        PageStackController tab1 = getTabAt(1);
        ArrayList<BaseController> page1 = tab1 == null ? null : tab1.getControllers();
        // Removing from the end keeps the root at index 0.
        while (page1 != null && page1.size() > 1)
        {
            BaseController bc = page1.get(page1.size() - 1);
            page1.remove(bc);
            bc.destroy();
        }
    }

    /**
     * 内部消息转发
     */
    public void requestTabChange(int targetIndex, boolean isGoBack)
    {
        if (targetIndex == currentTabIndex)
        {
            return;
        }
        Message message = new Message();
        message.what = 3;
        Bundle bundle = new Bundle();
        bundle.putInt("toTabIndex", targetIndex);
        bundle.putBoolean("isGoBack", isGoBack);
        message.setData(bundle);
        this.handler.sendMessage(message);
    }

    /**
     * frameInfo is stored whatever its type, but tabs are built only for type 3002. Each item of
     * type 1019 becomes a tab built with the item's index i, yet it sits at the next list
     * position. For example, if only items 0 and 2 qualify, they are placed at positions 0 and 1.
     */
    private void setFrameInfo(ListHandler value)
    {
        frameInfo = value;
        HandlerLocator serviceProvider = AppSession.getAppFrame().getServiceProvider();
        if (serviceProvider != null && frameInfo != null && frameInfo.getTypeCode() == 3002)
        {
            int totalCount = frameInfo.getCount();
            for (int i = 0; i < totalCount; i++)
            {
                BaseHandler itemValue = serviceProvider.findAdapter(frameInfo, i);
                if (itemValue != null && itemValue.getTypeCode() == 1019)
                {
                    StockComponentModel model = (StockComponentModel) itemValue;
                    PageStackController controller = new PageStackController(i);
                    controller.setModel(model);
                    addTab(controller);
                }
            }
        }
    }

    /**
     * Gives the same listener to every non-null tab.
     */
    public void setTabData(PageStackListener pageStackListener)
    {
        if (tabs != null && tabs.size() > 0)
        {
            int i = 0, count = tabs.size();
            for (i = 0; i < count; i++)
            {
                PageStackController tab = tabs.get(i);
                if (tab != null)
                {
                    tab.setStackListener(pageStackListener);
                }
            }
        }
    }

    /**
     * The message's obj is null when there are no tabs.
     */
    public void displayTabs()
    {
        Logger.info("sendlog", "TabUIManager display");
        Message message = new Message();
        message.obj = getTabInfos();
        message.what = 4;
        handler.sendMessage(message);
    }

    /**
     * Returns null for an empty tab list, and calls each tab without a null check.
     */
    public List<TabInfo> getTabInfos()
    {
        List<TabInfo> result = null;
        if (tabs != null && tabs.size() != 0)
        {
            int count = tabs.size();
            result = new ArrayList<TabInfo>(count);
            for (int i = 0; i < count; i++)
            {
                PageStackController pageStackController = tabs.get(i);
                result.add(pageStackController.getPageRequest());
            }
        }
        return result;
    }

    @Override
    public StockPage getCurrentPage()
    {
        PageStackController controller = getCurrentTab();
        StockPage page = null;
        if (controller != null)
        {
            page = controller.getTopPage();
        }
        return page;
    }

    @Override
    public BaseController getPresenter()
    {
        PageStackController controller = getCurrentTab();
        BaseController baseController = null;
        if (controller != null)
        {
            baseController = controller.getTopController();
        }
        return baseController;
    }

    /**
     * When PlatformFlags.pendingBack is set, the login listener is told true and the flag is
     * cleared; otherwise this acts as a back press.
     */
    @Override
    public void onDestroy()
    {
        if (PlatformFlags.pendingBack)
        {
            loginListener.onLoginChanged(true);
            PlatformFlags.pendingBack = false;
        }
        else
        {
            handleBack();
        }
    }

    /**
     * Marks every tab paused, the current one first, and requires currentTabIndex to be a valid
     * index.
     */
    @Override
    public void onActivityCreated()
    {
        if (tabs != null)
        {
            PageStackController stackController = tabs.get(currentTabIndex);
            stackController.markPaused();
            int i = 0, count = tabs.size();
            for (i = 0; i < count; i++)
            {
                if (i != currentTabIndex)
                {
                    stackController = tabs.get(i);
                    stackController.markPaused();
                }
            }
        }
    }

    /**
     * tabId is a request code, mapped to a position through indexOfTab.
     */
    @Override
    public void onPageChanged(int tabId)
    {
        if (tabs == null)
        {
            return;
        }
        int tabIndex = indexOfTab(tabId);
        PageStackController tab = null;

        if (!isValidIndex(tabIndex))
        {
            return;
        }
        tab = tabs.get(tabIndex);
        if (tab != null)
        {
            onTabClicked(tabIndex);
        }

    }

    /**
     * Tab 0 goes through the login checks when a runtime data manager exists, and otherwise resets
     * to page 11602. Every other tab resets with page id -3.
     */
    public void onTabClicked(int tabIndex)
    {
        if (tabIndex == 0)
        {
            if (MiddlewareProxy.getmRuntimeDataManager() != null)
            {
                checkLoginAndExecute(tabIndex);
            }
            else
            {
                int pageid = 11602;
                updateTabState(tabIndex, pageid);
            }
        }
        else
        {
            int pageid = -3;
            updateTabState(tabIndex, pageid);
        }
    }

    /**
     * Covers three cases. Temporary user info requests page 11602 directly. With no saved account,
     * tab 0 resets to 11602 unless that page is already showing. Otherwise page 11605 opens with
     * parameter 11606 and auto refresh off, unless 11605 is already showing.
     */
    private void checkLoginAndExecute(int tabIndex)
    {
        if (MiddlewareProxy.isUserInfoTemp())
        {
            MiddlewareProxy.executorAction(new PageRequest(1, 11602));
        }
        else if (WeituoAccountManager.getInstance().getLatestAccount() == null)
        {
            if (MiddlewareProxy.getCurrentPageId() == 11602)
            {
                return;
            }
            int pageid = 11602;
            updateTabState(tabIndex, pageid);
        }
        else
        {
            if (MiddlewareProxy.getCurrentPageId() == 11605)
            {
                return;
            }
            PageRequest requestWithParam = new EventActionWithParam(1, 11605, 11606);
            requestWithParam.setPayload(new RuntimeParam(1, null));
            requestWithParam.setAutoRefresh(false);
            MiddlewareProxy.executorAction(requestWithParam);
        }
    }

    /**
     * tabType is a list position, and tabs.get throws when it is out of range. resetStack is told
     * whether that tab is the current one.
     */
    public void updateTabState(int tabType, int tabId)
    {
        if (tabs != null)
        {
            PageStackController tab = tabs.get(tabType);
            if (tab != null)
            {
                tab.resetStack((currentTabIndex == tabType), tabId);
            }
        }
    }

    public void refreshCurrentTab()
    {
        // Assumes currentTabIndex is valid, since there is no range check.
        tabs.get(currentTabIndex).handleStockStruct((StockSelectionStruct) null);
    }

    public void pauseCurrentTab()
    {
        // Only closes the tab's dialog, and does nothing when the current index is out of range.
        PageStackController tab = currentTab();

        if (tab != null)
        {
            tab.dismissDialog();
        }
    }

    private boolean isValidIndex(int tabIndex)
    {
        return tabs != null && tabIndex >= 0 && tabIndex < tabs.size();
    }

    private PageStackController currentTab()
    {
        if (isValidIndex(currentTabIndex))
        {
            return tabs.get(currentTabIndex);
        }
        return null;
    }

    @Override
    public void initView()
    {
        PageStackController tab = currentTab();
        if (tab != null)
        {
            tab.saveStackState();
        }
    }

    @Override
    public void handleStructData(StockSelectionStruct struct)
    {
        PageStackController tab = currentTab();

        if (tab != null)
        {
            tab.handleStockStruct(struct);
        }
    }

    /**
     * Only msgId 4 is acted on, logged as back source 2 before going back.
     */
    public void handleTabAction(int msgId)
    {
        if (msgId == 4)
        {
            PageStatistics.recordBack(2);
            handleBack();
        }
    }

    /**
     * Either returns to the last tab, returns to tab 1 when the tracked page is on top, or lets
     * the tab step back itself. With no valid current tab, it goes to tab 0.
     */
    private void handleBack()
    {
        PageStackController tabController = getCurrentTab();
        if (tabController != null)
        {
            // A tab that can't go back returns to the last tab; the armed login flag is checked,
            // and consumed, only when it can.
            if (!tabController.canGoBack((lastTabIndex == 0)) || shouldGoBackToLastTab(tabController))
            {
                Logger.info("sendlog", "goback changeTab mLastSelectedTabIndex=" + lastTabIndex);
                // The pop needs at least two controllers, so the root is never removed.
                if (needGoBack)
                {
                    ArrayList<BaseController> controllers = tabController.getControllers();
                    if (controllers != null && controllers.size() > 1)
                    {
                        BaseController stockPage = controllers.remove(controllers.size() - 1);
                        stockPage.pause();
                        stockPage.destroy();
                    }
                }
                PageStatistics.recordEvent(new StopRequest(1));
                requestTabChange(lastTabIndex, true);
            }
            else
            {

                BaseController topPage = tabController.getTopController();
                // The tracked page is popped even when it is the only controller, and tracking
                // ends before switching back to tab 1.
                if (pendingTab != null && containsPage(topPage, pendingTab.pageId))
                {
                    pendingTab = null;
                    ArrayList<BaseController> controllers = tabController.getControllers();
                    if (controllers != null && controllers.size() > 0)
                    {
                        BaseController stockPage = controllers.remove(controllers.size() - 1);
                        stockPage.pause();
                        stockPage.destroy();
                    }
                    PageStatistics.recordEvent(new StopRequest(1));
                    requestTabChange(1, true);
                }
                else
                {
                    tabController.goBack(this, lastTabIndex == 0);
                }
            }
        }
        else
        {
            PageStatistics.recordEvent(new StopRequest(1));
            requestTabChange(0, true);
            // Clears the login back flag, since there was no tab to consume it.
            resetGoBack();
        }
    }

    /**
     * curPageId is only logged; the result depends solely on needGoBackTab, which is cleared with
     * the stored page id so it fires once.
     */
    private boolean shouldGoBackToLastTab(PageStackController controller)
    {
        if (controller == null || goBackState == null)
        {
            return false;
        }

        BaseController currentPage = controller.getTopController();
        int curPageId = controller.getTopPageId();
        if (currentPage instanceof MultiPageController)
        {
            curPageId = currentPage.getPageId();
        }
        Logger.debug("AM_LOG", " curPageId=" + curPageId + " ,mGoBack2LastTabModel.curPageId=" + goBackState.curPageId);

        if (goBackState.needGoBackTab)
        {
            goBackState.setCurPageId(0);
            goBackState.setNeedGoBackTab(false);
            return true;
        }
        return false;
    }

    /**
     * A StockPage matches by its own id and a MultiPageController by any child's id; any other
     * controller gives false. The children list is assumed non-null.
     */
    private boolean containsPage(BaseController controller, int curPageId)
    {
        if (controller == null)
        {
            return false;
        }

        if (controller instanceof StockPage)
        {
            return (controller.getPageId() == curPageId);
        }
        else if (controller instanceof MultiPageController)
        {
            ArrayList<BaseController> children = ((MultiPageController) controller).getChildren();
            BaseController page = null;
            for (int i = 0; i < children.size(); i++)
            {
                page = children.get(i);
                if (page.getPageId() == curPageId)
                {
                    return true;
                }
            }
        }
        return false;
    }

    public void setCurrentTab(int tabIndex, boolean bFromSwip)
    {
        // Leaving for a tab other than 1 consumes goingBack if set and keeps needGoBackTab armed;
        // otherwise the login back state is cleared.
        if (tabIndex != 1)
        {
            if (goBackState.goingBack)
            {
                goBackState.goingBack = false;
            }
            else
            {
                resetGoBack();
            }
        }

        if (currentTabIndex != tabIndex)
        {
            // Before the switch, the previous tab's dialog is released and its stack state saved.
            if (currentTabIndex != -1)
            {
                PageStackController previous = tabs.get(currentTabIndex);
                previous.releaseTopDialog();
                previous.saveStackState();
            }

            hideSoftInput();
            // Going from tab 2 to tab 4 sets lastTabIndex to 2, but a swipe sets it to 0, so back
            // then leads to tab 0.
            lastTabIndex = (bFromSwip ? 0 : currentTabIndex);

            currentTabIndex = tabIndex;
            // The new tab is refreshed with a null struct.
            tabs.get(currentTabIndex).handleStockStruct((StockSelectionStruct) null);
        }
    }

    /**
     * Leaves goingBack as it is.
     */
    public void resetGoBack()
    {
        goBackState.setNeedGoBackTab(false);
        goBackState.setCurPageId(0);
    }

    /**
     * Returns null when there is no data service or the id is not a PageNode.
     */
    private PageNode getTabNode(int nodeId)
    {
        AppFrameBase frame = AppSession.getAppFrame();
        NodeStore dataService = frame.getDataService();

        if (dataService != null)
        {
            BaseNode baseNode = dataService.getNode(nodeId);

            if (baseNode instanceof PageNode)
            {
                return (PageNode) baseNode;
            }
        }
        return null;
    }

    //返回目标tab的top页面的pageid
    public int getTabPageId(int tabType)
    {
        // Returns -1 for an out-of-range index or a null tab.
        if (tabs == null)
        {
            return -1;
        }
        if (tabType < 0 || tabType >= tabs.size())
        {
            return -1;
        }
        int id = -1;
        PageStackController tab = tabs.get(tabType);
        if (tab != null)
        {
            id = tab.getTopPageId();
        }
        return id;
    }
}
