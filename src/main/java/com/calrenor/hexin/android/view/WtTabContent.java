/*
 * Hosts one cached page controller per tab position and swaps the visible one when told of a tab
 * selection. Controllers are created on demand through MiddlewareProxy, stored by position, and
 * shown by replacing all child views. The new controller comes to the foreground before the old
 * one goes to the background. Lifecycle calls on this view go to the current controller, and a
 * root callback learns which controller is now current.
 */
package com.calrenor.hexin.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.ui.PageLifecycle;
import com.calrenor.hexin.android.ui.StockPage;
import com.calrenor.hexin.android.ui.page.BaseController;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.middleware.MiddlewareProxy;

public class WtTabContent extends LinearLayout implements PageLifecycle, TabSelectionListener {

	/**
	 * 原生页面及相应的UIController的Cache
	 */
	private SparseArray<BaseController> controllers;
	/**
	 * When unset, refreshRootUIControllerData does nothing.
	 */
	private RootViewCallback rootView;
	
	/**
	 * -1 until the first selection, so any first index is accepted.
	 */
	private int currentIndex;
	private int previousIndex; // 暂无用处

	public WtTabContent(Context context) {
		super(context);

		controllers = new SparseArray<>();

		currentIndex = -1;
		previousIndex = -1;
	}

	public WtTabContent(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		controllers = new SparseArray<>();

		currentIndex = -1;
		previousIndex = -1;
	}

	private boolean isValidIndex(int index) {
		return index >= 0;
	}

	/**
	 * Searches by controller id across all cached entries, while the cache itself is keyed by tab
	 * position.
	 */
	private boolean hasController(int wtPageId) {
		if (controllers == null || controllers.size() == 0) {
			return false;
		}

		for (int i = 0; i < controllers.size(); i++) {

			BaseController baseController = controllers.valueAt(i);
			if (baseController.getControllerId() == wtPageId) {
				return true;
			}
		}

		return false;
	}

	private BaseController getCurrentUIController() {
		return controllers.get(currentIndex);
	}

	private BaseController createController(int wtPageId) {
		BaseController controller = MiddlewareProxy.createController(wtPageId, -1);
		// The controller's view is told it belongs to this container before the controller is
		// returned.
		if (controller != null && controller.getView() instanceof ComponentLifecycle) {
			((ComponentLifecycle) controller.getView()).onAttachToRootPage(this);
		}
		// 若是StockPage就将pause状态置为true
		if (controller instanceof StockPage) {
			((StockPage) controller).setPaused(true);
		}
		return controller;
	}

	private void pauseController(int selectedIndex) {
		// Skips negative positions, such as -1 before any selection, and positions with no cached
		// controller.
		if (!isValidIndex(selectedIndex)) {
			return;
		}

		if (controllers.indexOfKey(selectedIndex) < 0) {
			return;
		}

		BaseController controller = controllers.get(selectedIndex);
		if (controller != null) {
			controller.onBackground();
		}
	}

	private void resumeController(int selectedIndex) {
		if (!isValidIndex(selectedIndex)) {
			return;
		}

		if (controllers.indexOfKey(selectedIndex) < 0) {
			return;
		}

		BaseController controller = controllers.get(selectedIndex);
		if (controller != null) {
			// Each resume reports the page to PageStatistics before bringing it to the foreground.
			PageStatistics.reportPage(controller.getStatisticsKey(), true);
			controller.onForeground();
		}
	}

	private void showController(int selectedIndex) {
		// If nothing is cached at the position, the current child view is left in place.
		BaseController controller = controllers.get(selectedIndex);
		if (controller != null) {
			removeAllViews();
			addView(controller.getView(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void onActivity() {
		// empty
	}

	@Override
	public void onBackground() {
		BaseController controller = getCurrentUIController();
		if (controller != null) {
			controller.onBackground();
		}
	}

	@Override
	public void onForeground() {
		BaseController controller = getCurrentUIController();
		if (controller != null) {
			PageStatistics.reportPage(controller.getStatisticsKey(), true);
			controller.onForeground();
		}
	}

	@Override
	public void onRemove() {
		// Every cached controller is told it is removed; the cache itself is not cleared.
		for (int i = 0; i < controllers.size(); i++) {
			BaseController ctrl = controllers.valueAt(i);
			ctrl.onRemove();
		}
	}

	public int OnNotifyProcess(String paramString) {
		return 0;
	}

	@Override
	public void parseRuntimeParam(RuntimeParam arg1) {

	}

	@Override
	public void onPageFinishInflate() {
		// empty
	}

	@Override
	public void lock() {
		// empty
	}

	@Override
	public void unlock() {
		// empty
	}

	public void setRootView(RootViewCallback view) {
		rootView = view;
	}

	public void refreshRootUIControllerData(int uicid) {
		if (rootView != null) {
			rootView.onRefreshData(uicid);
		}
	}

	public void refreshUIControllerData() {
		BaseController currentCtrl = getCurrentUIController();
		if (currentCtrl != null) {
			View view = currentCtrl.getView();
			if (view instanceof ComponentLifecycle) {
				((ComponentLifecycle) view).onRefreshData();
			}
		}
	}

	@Override
	public void onSelectedChange(int oldTabIndex, int newTabIndex, int oldTabId, int newTabId) {

		// Reselecting the shown tab does nothing.
		if (newTabIndex == currentIndex) {
			return;
		}

		previousIndex = oldTabIndex;
		currentIndex = newTabIndex;

		// A controller is created only if no cached one has this tab id; a null result leaves the
		// cache unchanged.
		if (!hasController(newTabId)) {
			BaseController controller = createController(newTabId);
			if (controller != null) {
				controllers.put(currentIndex, controller);
			}
		}

		// The new page is shown and resumed before the old one is backgrounded.
		showController(newTabIndex);
		resumeController(newTabIndex); // 后者可见
		pauseController(oldTabIndex); // 前者不可见
		BaseController current = getCurrentUIController();
		if (current != null) {
			// The root callback receives the id of whichever controller now sits at the current
			// position.
			refreshRootUIControllerData(current.getControllerId());
		}
	}

	@Override
	public void initSelectedItem(int index, int symbol) {
		// Serves the initial selection: it creates and shows the page like onSelectedChange, but
		// it does not resume or pause controllers or tell the root.
		if (index == currentIndex) {
			return;
		}

		previousIndex = currentIndex;
		currentIndex = index;

		if (!hasController(symbol)) {
			BaseController controller = createController(symbol);
			if (controller != null) {
				controllers.put(currentIndex, controller);
			}
		}
		showController(currentIndex);
	}

}
