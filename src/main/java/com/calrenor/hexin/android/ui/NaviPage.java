/*
 * Hosts a navigation button bar above a stack of page controllers and swaps the shown page as the
 * bar's selection changes. Each stack entry holds the controllers that share one priority level.
 * Selecting a data id removes entries above the target's level, then reuses or extends an entry of
 * equal level or pushes a new one. The top entry's current controller is the page on screen, and
 * lifecycle, theme and parameter calls go to the bars and to that controller. A parameter from
 * dispatchParam is kept and handed to the next page that selectPage switches to.
 */
package com.calrenor.hexin.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.calrenor.hexin.android.theme.ThemeChangeListener;
import com.calrenor.hexin.android.theme.ThemeManager;
import com.calrenor.hexin.android.ui.callback.SelectionListener;
import com.calrenor.hexin.android.ui.page.BaseController;
import com.calrenor.hexin.android.view.ButtonBar;
import com.calrenor.hexin.android.view.ContentPageHost;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.app.node.PageNode;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;

import java.util.ArrayList;

public class NaviPage extends BaseController implements ThemeChangeListener, SelectionListener {
	/**
	 * Entries run bottom to top in insertion order, and findOrPushEntry only ever removes from the
	 * top down.
	 */
	protected ArrayList<PageStackEntry> stack;
	private ButtonBar naviBar;
	private ContentPageHost topBar;
	/**
	 * Set by dispatchParam and delivered by selectPage to the page it switches to; it is cleared
	 * after one delivery unless the bar reports the parameter is for all pages.
	 */
	private RuntimeParam pendingParam;

	public NaviPage(PageNode pageNode, ViewGroup rootView, int selectId) {
		super(pageNode, rootView);
		initNavi(selectId);
		ThemeManager.addThemeChangeListener(this);
	}

	private void initNavi(int selectId) {
		stack = new ArrayList<PageStackEntry>(3);
		naviBar = (ButtonBar) rootView.findViewById(R.id.navi_buttonbar);
		naviBar.initSelectedIndex(selectId);
		naviBar.setSelectedChangeListener(this);
		topBar = (ContentPageHost) rootView.findViewById(R.id.navi_buttonbar_top);
		if (topBar != null) {
			topBar.initSelectContentPageId(selectId);
		}
		// Read back from the bar rather than using selectId, so whatever index initSelectedIndex
		// settled on decides the first page pushed.
		int currentSelected = naviBar.getCurrentSelectedIndex();
		pushController(naviBar.getDataId(currentSelected));
	}

	private BaseController getCurrentController() {
		// Returns null on an empty or not yet built stack, so callers that dereference the result
		// rely on the constructor having pushed one entry.
		if (stack != null && stack.size() > 0) {
			PageStackEntry top = stack.get(stack.size() - 1);
			return top.getCurrentController();
		}
		return null;
	}

	public StockPage getCurrentPage() {
		BaseController controller = getCurrentController();
		if ((controller instanceof StockPage)) {
			return (StockPage) controller;
		}
		return null;
	}

	public void pushController(int pagetype) {
		BaseController controller = MiddlewareProxy.createController(pagetype, -1);
		PageStackEntry entry = new PageStackEntry(controller.getPriority());
		entry.addController(controller);
		// Must follow addController, because setCurrentIndex ignores an index outside the current
		// list size.
		entry.setCurrentIndex(0);
		stack.add(entry);
		updateView(true);
	}

	private void updateView(boolean add) {
		BaseController controller = getCurrentController();
		View view = controller.getView();
		if (view != null && rootView != null) {
			ViewGroup parent = rootView;
			// A ScrollView takes only one direct child, so page views go into that child instead.
			if (rootView instanceof ScrollView) {
				parent = (ViewGroup) rootView.getChildAt(0);
			}
			// On a switch the last child is taken to be the previous page view and is removed
			// before the new one is added; on the first push nothing is removed.
			if (!add) {
				parent.removeViewAt(parent.getChildCount() - 1);
			}
			parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
	}

	public void selectPage(int pagetype) {
		// The target is reused from any entry in the stack if one has that page id; otherwise a
		// fresh controller is made.
		BaseController toController = findControllerById(pagetype);
		if (toController == null) {
			toController = MiddlewareProxy.createController(pagetype, -1);
		}
		int size = stack.size();
		PageStackEntry top = stack.get(size - 1);
		int oldPageId = top.getCurrentController().getPageId();
		// Reselecting the page already on top does nothing, not even parameter delivery.
		if (oldPageId != pagetype) {
			int index = findOrPushEntry(toController);
			if (index != -1) {
				// The stack is read again because findOrPushEntry may have removed entries or
				// pushed a new one, and the current index is set on whatever is now on top.
				int nsize = stack.size();
				top = stack.get(nsize - 1);
				top.setCurrentIndex(index);
				// Delivery is attempted only when a switch actually happened and findOrPushEntry
				// returned a valid index.
				if (pendingParam != null) {
					toController.dispatchParam(pendingParam);
					if (!naviBar.isParamForAll())
						pendingParam = null;
				}
				// When the bar is not in a user action, the stack and index still change, but the
				// page is neither foregrounded nor shown.
				if (naviBar.isUserAction()) {
					toController.onPageForeground();
					refreshTitleBar();
					updateView(false);
				}
			}
		}
	}

	/**
	 * Only notifies the entry's controllers; the caller is responsible for taking the entry out of
	 * the stack.
	 */
	private void destroyEntry(PageStackEntry entry) {
		ArrayList<BaseController> controllers = entry.getControllers();
		for (BaseController con : controllers) {
			con.onPageRemove();
		}
	}

	/**
	 * Walks from the top, discarding entries whose level is above the target's priority and
	 * backgrounding the first one that is not. Example: levels [1,2,3] and target priority 2
	 * removes the level 3 entry, then reuses the level 2 entry, adding the controller there if its
	 * page id is absent. With levels [1] and target 0, the only entry is removed and a new one is
	 * pushed. Returns the controller's index inside the top entry, which is 0 for a new entry.
	 */
	private int findOrPushEntry(BaseController controller) {
		int targetLevel = controller.getPriority();
		int size = stack.size();
		boolean pushNew = false;
		int index = -1;
		for (int i = size - 1; i >= 0; i--) {
			PageStackEntry entry = stack.get(i);
			int level = entry.getLevel();
			if (level > targetLevel) {
				entry = stack.remove(i);
				destroyEntry(entry);
				// Reaching the bottom with everything removed leaves an empty stack, so a new
				// entry must be pushed.
				if (i == 0) {
					pushNew = true;
					break;
				}
				continue;
			}

			// Any entry that survives has its current page sent to the background, both when the
			// walk stops below the target's level and when it stops at an equal level.
			entry.getCurrentController().onPageBackground();
			if (level < targetLevel) {
				pushNew = true;
				break;
			}
			if (level == targetLevel) {
				pushNew = false;
				index = entry.indexOfPage(controller.getPageId());
				if (index == -1) {
					entry.addController(controller);
					index = entry.getControllerCount() - 1;
				}
				break;
			}
		}
		if (pushNew) {
			PageStackEntry entry = new PageStackEntry(controller.getPriority());
			entry.addController(controller);
			stack.add(entry);
			index = 0;
		}
		return index;
	}

	/**
	 * Searches from the top entry down and returns the first controller with that page id, or
	 * null.
	 */
	public BaseController findControllerById(int id) {
		int size = stack.size();
		BaseController controller = null;
		for (int i = size - 1; i >= 0; i--) {
			PageStackEntry entry = stack.get(i);
			int index = entry.indexOfPage(id);
			if (index != -1) {
				controller = entry.getControllerAt(index);
				break;
			}
		}
		return controller;
	}

	@Override
	public void onPageBackground() {
		super.onPageBackground();
		if (naviBar instanceof PageLifecycle) {
			naviBar.onBackground();
		}
		if (topBar != null) {
			topBar.onBackground();
		}
		BaseController currentController = getCurrentController();
		currentController.onPageBackground();
	}

	@Override
	public void onPageRemove() {
		super.onPageRemove();
		if (naviBar instanceof PageLifecycle) {
			naviBar.onRemove();
		}
		ThemeManager.removeThemeChangeListener(this);
		// Entries are destroyed top first but stay in the list.
		int size = stack.size();
		for (int i = size - 1; i >= 0; i--) {
			PageStackEntry entry = stack.get(i);
			destroyEntry(entry);
		}
		if (topBar != null) {
			topBar.onRemove();
		}
	}

	@Override
	public void onPageForeground() {
		super.onPageForeground();
		refreshTheme();
		if (topBar != null) {
			topBar.onForeground();
		}
		BaseController current = getCurrentController();
		current.onPageForeground();
		refreshTitleBar();
		updateView(false);
	}

	public void refreshTheme() {
		if (null != naviBar) {
			naviBar.initThemeAndView();
		}
		if (topBar != null) {
			topBar.initTheme();
		}
	}

	/**
	 * The stack hands a request for this page its sub page id (EventActionWithParam) here: that sub
	 * page is shown and its button focused.
	 */
	@Override
	public void setPriority(int priority) {
		super.setPriority(priority);
		// While stack is still null during construction, the call only reaches the superclass.
		if (stack != null && priority > 0) {
			selectPage(priority);
			selectNaviIndex(priority);
		}
	}

	public void selectNaviIndex(int index) {
		if (naviBar != null) {
			naviBar.initThemeAndView();
		}
		if (index != -1) {
			int selectedId = naviBar.getSelectedIndex(index);
			if (selectedId > -1) {
				// The user-action flag is cleared while focus moves. Any selection callback raised
				// by setButtonFocus then reaches selectPage as a non-user action, so it does not
				// foreground the page or swap the view again.
				naviBar.setIsUserAction(false);
				naviBar.setButtonFocus(selectedId);
				naviBar.setIsUserAction(true);
			}
		}
	}

	@Override
	public void dispatchParam(RuntimeParam param) {
		// Kept for the next page switch as well as passed at once to the bars and the current
		// page.
		pendingParam = param;
		if (naviBar instanceof PageLifecycle) {
			naviBar.parseRuntimeParam(param);
		}
		if (topBar != null) {
			topBar.parseRuntimeParam(param);
		}
		BaseController current = getCurrentController();
		current.dispatchParam(param);
	}

	@Override
	public void onDataIdSelected(int dataId) {
		// The top bar is told of the new id after the stack has switched.
		selectPage(dataId);
		if (topBar != null) {
			topBar.onSelectContentPageIdChange(dataId);
		}
	}

	@Override
	public void dispatchEvent(int event) {
	}

	@Override
	public void onSelectionChanged(int leftType, int rightType) {
	}

	@Override
	public void onPageReset() {
		super.onPageReset();
		refreshTheme();
		for (PageStackEntry entry : stack) {
			if (entry.getCurrentController() == null) {
				continue;
			}
			for (BaseController con : entry.getControllers()) {
				con.onPageReset();
			}
		}
	}

	@Override
	public void notifyThemeChanged() {
		refreshTheme();
	}

	private void refreshTitleBar() {
		if (topBar != null && topBar.isRefreshTitleBar()) {
			topBar.initTitleBar();
		}
	}

	/**
	 * Groups the controllers that share one priority level. The level is fixed at construction,
	 * and currentIndex picks which of them is shown.
	 */
	class PageStackEntry {
		private ArrayList<BaseController> controllers;
		int level;
		/**
		 * Starts at -1, so getCurrentController throws until a valid index has been set.
		 */
		private int currentIndex = -1;

		public PageStackEntry(int level) {
			this.level = level;
			controllers = new ArrayList<BaseController>(3);
		}

		public int getControllerCount() {
			return controllers.size();
		}

		public ArrayList<BaseController> getControllers() {
			return controllers;
		}

		public int getLevel() {
			return level;
		}

		public void addController(BaseController controller) {
			controllers.add(controller);
		}

		/**
		 * Out-of-range values are ignored and leave the previous index in place.
		 */
		public void setCurrentIndex(int index) {
			if (index >= 0 && index < controllers.size()) {
				currentIndex = index;
			}
		}

		public BaseController getCurrentController() {
			return controllers.get(currentIndex);
		}

		public BaseController getControllerAt(int index) {
			if (index >= 0 && index < controllers.size()) {
				return controllers.get(index);
			}
			return null;
		}

		/**
		 * Linear search by page id; if two controllers share an id, the first one wins.
		 */
		public int indexOfPage(int pageId) {
			int controllerSize = controllers.size();
			for (int i = 0; i < controllerSize; i++) {
				if (controllers.get(i).getPageId() == pageId) {
					return i;
				}
			}
			return -1;
		}
	}
}
