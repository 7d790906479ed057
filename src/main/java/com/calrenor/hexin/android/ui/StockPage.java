/*
 * Drives one page built from a view tree: at construction it collects lifecycle components and a
 * title-bar container from the tree. Lifecycle events and runtime parameters are then fanned out
 * to them. Foregrounding stops old real-time data, updates the shared title bar and tab bar
 * height, records this node as the last page, asks components for data, and logs a statistics
 * record. A paused flag suppresses the title bar update and the statistics record. Soft-keyboard
 * managers registered through addListener are dismissed on background and released on remove.
 */
package com.calrenor.hexin.android.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.stat.StatisticsParam;
import com.calrenor.hexin.android.ui.callback.TitleProvider;
import com.calrenor.hexin.android.ui.page.BaseController;
import com.calrenor.hexin.android.ui.page.BaseMenuPage;
import com.calrenor.hexin.android.view.inputmethod.SoftKeyboardManager;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;
import com.calrenor.hexin.app.node.BaseNode;
import com.calrenor.hexin.app.node.PageNode;
import com.calrenor.hexin.app.request.ColumnRequest;
import com.calrenor.hexin.ui.page.column.ColumnEntry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import unnamed.PageComponent;

public class StockPage extends BaseController {
	protected EQBasicStockInfo stockInfo;
	private ComponentContainer titleBar;
	private Vector<PageLifecycle> components = new Vector<PageLifecycle>();
	private ColumnRequest nodeData;
	/**
	 * False until the first foreground after creation, reset or removal; it is passed to
	 * requestFlush, so only later foregrounds flush with true.
	 */
	private boolean resumed = false;
	private List<SoftKeyboardManager> listeners = new ArrayList<SoftKeyboardManager>(5);
	private boolean paused;

	public StockPage(PageNode pageNode, ViewGroup rootView) {
		super(pageNode, rootView);
		initComponents();
		initTitleBar();
		// Runs after initComponents, so the inflate-finished event reaches the collected
		// components.
		dispatchEvent(7); // onPageFinishInflate
		initNodeData();
	}

	@Override
	public void onPageForeground() {
		int pageid = getPageId();

		Logger.tracePage(pageid, -1, -1, 4, "PAGE_FOREGROUND");

		// The previous page is read before setLastPageNode overwrites it with this node, so the
		// log shows where navigation came from.
		PageNode lastPage = MiddlewareProxy.getLastPageNode();
		int fromPage = -1;
		if (lastPage != null) {
			fromPage = lastPage.getVersion();
		}

		if (Logger.isLogEnabled()) {
			Logger.log("info", pageid, -1, -1, "Page_onForeground:fromPage=" + fromPage + ",toPage=" + pageid);
		}
		MiddlewareProxy.requestStopRealTimeData(pageNode);
		updateTitleBar();
		super.onPageForeground();
		MiddlewareProxy.setLastPageNode(pageNode);
		// Sends the request-data event, which only PageComponent instances act on.
		dispatchEvent(6); // onforegroundrequestData
		MiddlewareProxy.requestFlush(resumed);
		MiddlewareProxy.notifyPageJump(pageid);
		resumed = true;
		recordStockHistory();
	}

	private void recordStockHistory() {
		if (isPaused()) {
			return;
		}
		// The page label feeds the group key; the current stock code is attached to the record.
		String pageLable = pageNode != null ? pageNode.getLabel() : null;
		boolean isSameLabel = TextUtils.equals(pageLable, pageLable);
		StatisticsParam param = PageStatistics.getPendingRecord();
		if (null == param) {
			param = new StatisticsParam();
		}
		param.setPageId(String.valueOf(getPageId()));
		// An existing group key on a pending record is kept; otherwise one is built from the
		// label, and none is set when the label is empty.
		if (param.getGroupKey() == null) {
			if (!TextUtils.isEmpty(pageLable)) {
				param.setGroupKey("g_gs_" + pageLable);
			}
		}
		EQBasicStockInfo info = stockInfo;
		String stockCode = info != null ? info.stockCode : null;
		param.setStock(stockCode);
		PageStatistics.removeRecord(param);
		PageStatistics.setCurrentRecord(null);
		if (param.needsExtras() && !PageStatistics.isSpecialPageId(getPageId())) {
			PageStatistics.setExtras(null);
		}
		// Flagged when the previous record's kind is not a special page id but this page's id is.
		if (param.kind != 0) {
			StatisticsParam last = PageStatistics.getLastRecord();
			if (last != null && !PageStatistics.isSpecialPageId(last.getKind()) && PageStatistics.isSpecialPageId(getPageId())) {
				param.flagged = true;
			}
		}
		if (param.kind == 0) {
			if (isSameLabel) {
				PageStatistics.reportStock(null, info);
			} else {
				PageStatistics.reportStock(pageLable, info, false);
			}
		} else if (isSameLabel) {
			PageStatistics.reportStock(param.kind, null, info);
		} else {
			PageStatistics.reportStock(param.kind, pageLable, info, false);
		}
	}

	@Override
	public String getPageTitle() {
		// Order of sources: title bar provider, then the first component that provides titles,
		// then the superclass.
		String title = resolveTitle();
		if (null != title) {
			return title;
		}
		return super.getPageTitle();
	}

	private String resolveTitle() {
		String title = titleFromBar(null);
		if (title != null) {
			return title;
		}
		return titleFromComponents(null);
	}

	private String titleFromBar(String title) {
		if (titleBar instanceof TitleProvider) {
			return ((TitleProvider) titleBar).provideTitle(title);
		}
		return null;
	}

	private String titleFromComponents(String title) {
		if (components != null) {
			int size = components.size();
			for (int i = 0; i < size; i++) {
				PageLifecycle component = components.elementAt(i);
				if (component instanceof TitleProvider) {
					// Only the first TitleProvider component is asked; its answer is returned even
					// if null, and later components are not tried.
					return ((TitleProvider) component).provideTitle(title);
				}
			}
		}
		return title;
	}

	@Override
	public void onPageBackground() {
		Logger.tracePage(getPageId(), -1, -1, 3, "PAGE_BACKGROUND");
		super.onPageBackground();
		MiddlewareProxy.clearRequestPageList();
		notifyListeners(1);
	}

	@Override
	public void onPageRemove() {
		super.onPageRemove();
		MiddlewareProxy.clearRequestPageList();
		resumed = false;
		notifyListeners(3);
		if (listeners != null) {
			listeners.clear();
			listeners = null;
		}
	}

	@Override
	public void onPageReset() {
		super.onPageReset();
		MiddlewareProxy.clearRequestPageList();
		resumed = false;
	}

	public void updateTitleBar() {
		// State 8 and a paused page both leave the shared title bar untouched.
		if (getState() != 8 && !isPaused()) {
			BaseMenuPage mPage = MiddlewareProxy.getUiManager();
			if (mPage != null) {
				if (mPage.getTitleBar() != null) {
					String title = "";
					// With no node title, an empty string is sent.
					if ((pageNode != null) && (pageNode.getTitle() != null)) {
						title = pageNode.getTitle().trim();
					}
					if (titleBar != null) {
						mPage.getTitleBar().setTitleBarStruct(titleBar.getTitleStruct(), title);
					} else {
						mPage.getTitleBar().setTitleBarStruct(null, title);
					}
				}

				/** TabWidget Visibility **/
				if (mPage.getTabWidget() != null) {
					if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getActivity() != null) {
						// The tab widget height is 0 unless the plugin is not loaded in THS and
						// the title bar reports its bottom as visible, in which case the tab bar
						// dimension is used.
						int height = 0;
						if (!MiddlewareProxy.isPluginLoadInTHS()) {
							if (titleBar != null && titleBar.getBottomVisiable()) {
								height = MiddlewareProxy.getUiManager().getActivity().getResources().getDimensionPixelSize(R.dimen.lj_tabbar_height);
							}
						}
						mPage.getTabWidget().getLayoutParams().height = height;
					}
				}
			}
		}
	}

	protected void initComponents() {
		components.clear();
		int version = pageNode.getVersion();
		// pages 2790 and 2301 do not collect their components
		if (version != 2790 && version != 2301) {
			collectComponents(rootView);
		}
	}

	protected void initTitleBar() {
		titleBar = null;
		findTitleBar(rootView);
	}

	private void findTitleBar(ViewGroup root) {
		if (root == null) {
			return;
		}
		// Stops descending at a container, but the loop over siblings continues, so the last
		// container met in depth-first order becomes the title bar.
		if (root instanceof ComponentContainer) {
			titleBar = (ComponentContainer) root;
			return;
		}
		int childCount = root.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = root.getChildAt(i);
			if (child instanceof ViewGroup)
				findTitleBar((ViewGroup) child);
		}
	}

	private void collectComponents(ViewGroup root) {
		if (root == null) {
			return;
		}
		// A lifecycle view is added without searching its subtree, so lifecycle views nested
		// inside another are never collected.
		if (root instanceof PageLifecycle) {
			components.add((PageLifecycle) root);
			return;
		}
		int childCount = root.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = root.getChildAt(i);
			if (child instanceof PageLifecycle) {
				components.add((PageLifecycle) child);
			} else if (child instanceof ViewGroup) {
				collectComponents((ViewGroup) child);
			}
		}
	}

	// event codes: 1 background, 2 foreground, 3 remove, 4 lock, 5 unlock,
	// 6 request data, 7 inflate finished, 9 activity
	@Override
	public void dispatchEvent(int event) {
		// The title bar is foregrounded before the components, and it is backgrounded or removed
		// after them.
		if (titleBar != null && event == 2) {
			titleBar.onComponentContainerForeground();
		}
		if (components != null) {
			int size = components.size();
			for (int i = 0; i < size; i++) {
				PageLifecycle component = components.elementAt(i);
				switch (event) {
					case 1:
						component.onBackground();
						break;
					case 2:
						component.onForeground();
						break;
					case 3:
						component.onRemove();
						break;
					case 4:
						component.lock();
						break;
					case 5:
						component.unlock();
						break;
					case 9:
						component.onActivity();
						break;
					case 7:
						component.onPageFinishInflate();
						break;
				}
				// Event 6 is outside the switch and applies only to PageComponent instances;
				// unlisted codes such as 8 do nothing.
				if (event == 6 && component instanceof PageComponent) {
					((PageComponent) component).request();
				}
			}
		}
		if (titleBar != null && event == 1) {
			titleBar.onComponentContainerBackground();
		}

		if (titleBar != null && event == 3) {
			titleBar.onComponentContainerRemove();
		}
	}

	@Override
	public void dispatchParam(RuntimeParam param) {
		Logger.tracePage(getPageId(), -1, -1, 2, "PAGE_DISPATCH_PARAM");

		int type = param.getType();
		// Only types 1 and 21 replace the stock info, but every component receives the parameter
		// whatever its type.
		if (type == 1 || type == 21) {
			this.stockInfo = (EQBasicStockInfo) param.getValue();
		}
		for (PageLifecycle component : components) {
			component.parseRuntimeParam(param);
		}
	}

	public String getStockCode() {
		EQBasicStockInfo stockInfo = this.stockInfo;
		return stockInfo != null ? stockInfo.stockCode : null;
	}

	public String getStockName() {
		EQBasicStockInfo stockInfo = this.stockInfo;
		return stockInfo != null ? stockInfo.stockName : null;
	}

	public ComponentContainer getTitleBar() {
		return titleBar;
	}

	public String getStockId() {
		EQBasicStockInfo stockInfo = this.stockInfo;
		return stockInfo != null ? stockInfo.stockId : null;
	}


	private void initNodeData() {
		int id;
		if (pageNode != null) {
			// A left id of 0, or no node, means no column data, so the node iterator and lookup
			// below return null.
			id = pageNode.getLeft();
		} else {
			id = 0;
		}
		if (id != 0) {
			BaseNode node = MiddlewareProxy.getNode(id);
			nodeData = new ColumnRequest();
			nodeData.initialize(node);
		}
	}

	public Iterator<com.calrenor.hexin.ui.page.column.PageComponent> getNodeIterator() {
		return nodeData != null ? nodeData.iterateEntries() : null;
	}

	/**
	 * Query node by id
	 */
	public ColumnEntry getNodeById(int id) {
		if (nodeData != null) {
			return nodeData.findEntry(id);
		}
		return null;
	}

	public boolean addListener(SoftKeyboardManager listener) {
		// Recreated here because onPageRemove sets the list to null.
		if (listeners == null) {
			listeners = new ArrayList<SoftKeyboardManager>(5);
		}
		if (listener == null) {
			return false;
		}
		// Adding a listener that is already present moves it to the end instead of duplicating it.
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
		listeners.add(listener);
		return true;
	}

	/**
	 * Event 1 dismisses, 2 hides if showing, 3 releases; null entries are skipped.
	 */
	private void notifyListeners(int event) {
		if (listeners == null) {
			return;
		}
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			SoftKeyboardManager component = listeners.get(i);
			if (component == null) {
				continue;
			}
			switch (event) {
				case 3:
					component.release();
					break;
				case 1:
					component.dismiss();
					break;
				case 2:
					component.hideIfShowing();
					break;
			}
		}
	}

	/**
	 * Also gates recordStockHistory, so a paused page logs no statistics record on foreground.
	 */
	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}
}
