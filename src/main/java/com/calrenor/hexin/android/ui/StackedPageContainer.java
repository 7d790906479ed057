/*
 * Keeps a stack of page entries, each grouping page controllers of one level with one of them
 * selected, and shows the top entry's selected page inside the container view. Construction finds
 * the button bar and the optional top navigation view, opens the page the bar currently selects,
 * and registers for theme changes. When the bar reports a new page id, switching reuses a
 * controller already in the stack if its id is found, otherwise creates one, then trims or extends
 * the stack by level. Lifecycle calls and runtime parameters are forwarded to the bars and the top
 * page. Several methods assume the stack is not empty.
 */
package com.calrenor.hexin.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.calrenor.hexin.android.theme.ThemeChangeListener;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.controller.PageController;
import com.calrenor.hexin.android.ui.listener.PageSelectionListener;
import com.calrenor.hexin.android.view.ButtonBar;
import com.calrenor.hexin.android.view.TopNaviView;
import com.calrenor.hexin.app.page.PageContext;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 含buttonbar的显示多个pagecontroller的控制器
 */
public class StackedPageContainer extends PageController implements
        ThemeChangeListener, PageSelectionListener {

    private ButtonBar buttonBar;
    private TopNaviView topNaviBar;
    /**
     * Ordered bottom to top; the last element is the entry whose selected page is displayed.
     */
    protected ArrayList<PageStackEntry> pageStack;

    //用于保存runtime parameter
    private RuntimeParam runtimeParam;

    public StackedPageContainer(PageContext pageContext, ViewGroup container,
                                int pageCount) {
        super(pageContext, container);
        initViews(pageCount);
        ThemeManager.addThemeChangeListener(this);
    }

    private void initViews(int pageCount) {
        pageStack = new ArrayList<PageStackEntry>(3);
        buttonBar = (ButtonBar) containerView
                .findViewById(R.id.navi_buttonbar);
        // pageCount is handed to the bar, and below to the top navigation view, to set up their
        // initial selection; the page opened afterwards is whichever page id the bar maps its
        // selected index to.
        buttonBar.initSelectedIndex(pageCount);
        buttonBar.setSelectedChangeListener(this);

        topNaviBar = (TopNaviView) containerView.findViewById(R.id.navi_buttonbar_top);
        if (topNaviBar != null) {
            topNaviBar.initSelectContentPageId(pageCount);
        }

        final int selectedIndex = buttonBar.getCurrentSelectedIndex();
        final int selectedPageId = buttonBar.getDataId(selectedIndex);
        openPage(selectedPageId);
    }

    /**
     * Returns the selected page of the last entry, or null when the stack is null or empty.
     */
    private PageController getTopPage() {
        if (pageStack != null && pageStack.size() > 0) {
            PageStackEntry entry = pageStack.get(pageStack.size() - 1);
            return entry.getSelectedPage();
        } else {
            return null;
        }
    }

    /**
     * Returns null when the stack is empty or the top page is not a SinglePageController.
     */
    public SinglePageController getCurrentController() {
        PageController topPage = getTopPage();
        if (topPage instanceof SinglePageController) {
            return (SinglePageController) topPage;
        }
        return null;
    }

    /**
     * 组装第一组显示的PageController
     *
     * @param pageId
     */
    public void openPage(int pageId) {
        // Like switchToPage, passes -1 as the second argument; the new entry is keyed by the
        // controller's level, holds it as its only page and selects it.
        PageController pageController = MiddlewareProxy.createController(pageId, -1);
        PageStackEntry pageEntry = new PageStackEntry(pageController.getLevel());
        pageEntry.addPage(pageController);
        pageEntry.setSelectedIndex(0);
        pageStack.add(pageEntry);
        // Passing true appends the view without removing any existing child of the container.
        showTopView(true);
    }

    /**
     * 将pageStack的栈顶的Pagecontroller的根控件贴到containerView的显示栈顶view上
     *
     * @param init 是否初始加载page(true:初始page false:替换当前显示的page)
     */
    private void showTopView(boolean init) {
        // Requires a non-empty stack, since getView is called on the top page without a null
        // check.
        final PageController topPage = getTopPage();
        final View childView = topPage.getView();
        if (childView == null || containerView == null) {
            return;
        }
        // For a ScrollView container, pages go into its first child, because the scroll view
        // itself holds a single child.
        final ViewGroup parent = (containerView instanceof ScrollView) ? (ViewGroup) ((ScrollView) containerView)
                .getChildAt(0) : containerView;
        // When replacing, the last child is taken to be the previously shown page and is removed
        // before the new view is appended at match-parent size.
        if (!init) {
            parent.removeViewAt(parent.getChildCount() - 1);
        }
        parent.addView(childView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    public void switchToPage(int pageId) {
        // Prefers the instance already held in the stack so its state is kept; only an id not
        // found anywhere creates a new controller.
        PageController pageController = findPageById(pageId);
        if (pageController == null) {
            pageController = MiddlewareProxy.createController(pageId, -1);
        }

        final int stackSize = pageStack.size();
        // Selecting the page that is already on top does nothing, and any pending runtimeParam
        // stays pending.
        if (pageStack.get(stackSize - 1).getSelectedPage().getPageId() == pageId) {
            return;
        }
        // May pop higher-level entries or push a new one; -1 comes back only when the stack was
        // empty.
        int selectedIndex = findOrPushEntry(pageController);
        if (selectedIndex != -1) {
            int top = pageStack.size();
            PageStackEntry topEntry = pageStack.get(top - 1);
            // After findOrPushEntry the top entry is the one holding this page, so the selection
            // is set there.
            topEntry.setSelectedIndex(selectedIndex);
            // A parameter stored by setRuntimeParam is applied to this page once and then dropped,
            // unless the bar says it applies to every page.
            if (runtimeParam != null) {
                pageController.setRuntimeParam(runtimeParam);
                if (!buttonBar.isParamForAll()) {
                    runtimeParam = null;
                }
            }
			// When the switch is not user-initiated (see selectButton), the stack and selection
			// change but the page is not brought to foreground and the shown view is not replaced.
			if(buttonBar.isUserAction()){
                pageController.onForeground();
				refreshTitleBar();
				showTopView(false);
            }

        }
    }

    /**
     * 释放入口实体
     *
     * @param stkEntry
     */
    private void releaseEntry(PageStackEntry stkEntry) {
        // Calls onRemove on every page in the entry, not only the selected one; the entry is not
        // taken out of the stack here.
        ArrayList<?extends PageController> pageList = stkEntry.getPages();
        for (PageController ctrl : pageList) {
            ctrl.onRemove();
        }
    }

    /**
     * 从顶部向下搜索level相同的进入entry
     *
     * @param ctrlInnerPage
     * @return 页面在其entry中的索引
     */
    private int findOrPushEntry(PageController ctrlInnerPage) {

        final int ctrlLevel = ctrlInnerPage.getLevel();
        int level = -1;
        int index = -1;
        int stackSize = pageStack.size();
        boolean need = true;
        int i;
        // Walks from the top: higher-level entries are popped and released, an equal-level entry
        // is reused, and a lower-level entry stops the walk so a new entry is pushed above it.
        // Example: levels [1, 3] with a level-2 page pops 3, backgrounds the selected page of 1
        // and breaks, then pushes a level-2 entry and returns 0.
        for (i = stackSize - 1; i >= 0; i--) {
            PageStackEntry pageEntry = pageStack.get(i);
            // The entry's pageId field holds the level it was created with.
            level = pageEntry.getPageId();
            PageController selectedPage;
            if (level > ctrlLevel) {
                PageStackEntry tempEntry = pageStack.remove(i);
                releaseEntry(tempEntry);
                // Popping the bottom entry ends the loop with i at 0, so a new entry is still
                // pushed and the stack is not left empty.
                if (i == 0) {
                    break;
                }
                continue;
            }
            selectedPage = pageEntry.getSelectedPage();
            // The surviving entry's selected page goes to background before the switch; popped
            // entries get only onRemove.
            selectedPage.onBackground();

            if (level < ctrlLevel) {
                break;
            }

            if (level == ctrlLevel) {
                // Reuses the position of a page with the same id, otherwise appends the page and
                // returns the new last index.
                index = pageEntry.indexOfPageId(ctrlInnerPage.getPageId());
                if (index == -1) {
                    pageEntry.addPage(ctrlInnerPage);
                    index = pageEntry.getPageCount() - 1;
                }
                need = false;
                break;
            }
        }

        // 未中断地遍历到栈底时不新增entry
        if (i < 0) {
            // i drops below 0 only for an empty stack, since every other path breaks with i at 0
            // or above; then nothing is pushed and -1 is returned.
            need = false;
        }

        if (need) {
            PageStackEntry newEntry = new PageStackEntry(ctrlInnerPage.getLevel());
            newEntry.addPage(ctrlInnerPage);
            pageStack.add(newEntry);
            index = 0;
        }
        return index;
    }

    /**
     * 搜寻pageId
     *
     * @param pageId
     * @return
     */
    public PageController findPageById(int pageId) {
        // Searches from the top entry down and returns the first match, or null; an id held in
        // several entries resolves to the highest one.
        PageController controller = null;
        for (int i = pageStack.size() - 1; i >= 0; i--) {
            PageStackEntry pageEntry = pageStack.get(i);
            int index = pageEntry.indexOfPageId(pageId);
            if (index != -1) {
                controller = pageEntry.getPageAt(index);
                break;
            }
        }
        return controller;
    }

    @Override
    public void onBackground() {
        super.onBackground();
        // The button bar receives lifecycle calls only when it also implements
        // TitleStructProvider.
        if (buttonBar instanceof TitleStructProvider) {
            ((TitleStructProvider) buttonBar).onBackground();
        }
        if (topNaviBar != null) {
            topNaviBar.onBackground();
        }

        // Requires a non-empty stack.
        PageController topPage = getTopPage();
        topPage.onBackground();
    }

    @Override
    public void onRemove() {
        super.onRemove();
        if (buttonBar instanceof TitleStructProvider) {
            ((TitleStructProvider) buttonBar).onRemove();
        }
        // Balances the registration made in the constructor.
        ThemeManager.removeThemeChangeListener(this);
        // Every page in every entry is removed, top entry first; the list itself still holds the
        // entries afterwards.
        for (int i = pageStack.size() - 1; i >= 0; i--) {
            PageStackEntry pageEntry = pageStack.get(i);
            releaseEntry(pageEntry);
        }
        if (topNaviBar != null) {
            topNaviBar.onRemove();
        }
    }

    @Override
    public void onForeground() {
        super.onForeground();
        refreshTheme();
        if (topNaviBar != null) {
            topNaviBar.onForeground();
        }
        PageController topPage = getTopPage();
        topPage.onForeground();
		refreshTitleBar();
        // false removes the container's last child before the top page's view is added again.
        showTopView(false);
    }

    public void refreshTheme() {
        if (buttonBar != null) {
            buttonBar.initThemeAndView();
        }
        if (topNaviBar != null) {
            topNaviBar.initTheme();
        }
    }

    public void selectButton(int runtimePageId) {
        if (buttonBar != null) {
            // The bar's theme and view are reinitialised even when runtimePageId is -1, which only
            // skips the focus change.
            buttonBar.initThemeAndView();
        }
        if (runtimePageId == -1) {
            return;
        }
        // An index above -1 means the bar has a button for this page id.
        int index = buttonBar.getSelectedIndex(runtimePageId);
        if (index > -1) {
            // Clearing the user-action flag around setButtonFocus makes any switchToPage run
            // during it update the stack without calling onForeground or swapping the shown view;
            // the flag is set back to true afterwards.
            buttonBar.setIsUserAction(false);
            buttonBar.setButtonFocus(index);
            buttonBar.setIsUserAction(true);
        }
    }

    @Override
    public void setRuntimeParam(RuntimeParam runtimeParam) {
        // Kept so the next switchToPage hands it to the page being switched to, besides being
        // given to the current top page now.
        this.runtimeParam = runtimeParam;
        if (buttonBar instanceof TitleStructProvider) {
            ((TitleStructProvider) buttonBar).parseRuntimeParam(runtimeParam);
        }
        if (topNaviBar != null) {
            topNaviBar.parseRuntimeParam(runtimeParam);
        }
        PageController topPage = getTopPage();
        topPage.setRuntimeParam(runtimeParam);
    }

    @Override
    public void onPageIdChange(int pageId) {
        // Receives the page id chosen on the bar; the stack is switched first, then the top
        // navigation view is told the new id.
        switchToPage(pageId);
        if (topNaviBar != null) {
            topNaviBar.onSelectContentPageIdChange(pageId);
        }
    }

    @Override
    public void onScrollChanged(int l, int t) {
    }

    @Override
    public void onIndexChanged(int index) {

    }

    @Override
    public void onReload() {
        super.onReload();
        refreshTheme();
        Iterator<PageStackEntry> pageStackIterator = pageStack.iterator();
        while (pageStackIterator.hasNext()) {
            PageStackEntry currentEntry = pageStackIterator.next();
            // Every page of an entry is reloaded, not just the selected one.
            if (currentEntry.getSelectedPage() != null) {
                Iterator<? extends PageController> pageIterator = currentEntry.pages
                        .iterator();
                while (pageIterator.hasNext()) {
                    PageController controller = pageIterator.next();
                    controller.onReload();
                }
            }
        }
    }

    @Override
    public void notifyThemeChanged() {
        refreshTheme();
    }

    private void refreshTitleBar() {
        // Redraws the title bar only when the top navigation view exists and asks for it.
        if (topNaviBar != null && topNaviBar.isRefreshTitleBar()) {
            topNaviBar.initTitleBar();
        }
    }

    /**
     * PageStackEntry is a data container
     *
     */
    class PageStackEntry {
        /**
         * Holds the value passed to the constructor, which callers here pass as the controller's
         * level.
         */
        int pageId;
        private ArrayList<PageController> pages;
        /**
         * Stays -1 until setSelectedIndex succeeds; getSelectedPage throws while it is -1 because
         * the list lookup is out of range.
         */
        private int selectedIndex = -1;

        public PageStackEntry(int id) {
            pageId = id;
            pages = new ArrayList<PageController>(3);
        }

        public int getPageCount() {
            return pages.size();
        }

        public ArrayList<PageController> getPages() {
            return pages;
        }

        public int getPageId() {
            return pageId;
        }

        public void addPage(PageController pc) {
            pages.add(pc);
        }

        public void setSelectedIndex(int index) {
            // Out-of-range indices are ignored and the previous selection is kept.
            if (index >= 0 && index < pages.size()) {
                selectedIndex = index;
            }
        }

        public PageController getSelectedPage() {
            return pages.get(selectedIndex);
        }

        public PageController getPageAt(int index) {
            PageController controller = null;
            // Returns null for any index outside the list.
            if (index >= 0 && index < pages.size()) {
                controller = pages.get(index);
            }
            return controller;
        }

        /**
         * 以pageid搜寻PageController是否有出现在此入口点之下
         *
         * @param pageId
         * @return
         */
        public int indexOfPageId(int pageId) {
            // Returns the first position whose page id matches, or -1 when none does.
            int index = -1;
            for (int i = 0, size = pages.size(); i < size; i++) {
                PageController pc = pages.get(i);
                if (pc.getPageId() == pageId) {
                    index = i;
                    break;
                }
            }
            return index;
        }
    }

}
