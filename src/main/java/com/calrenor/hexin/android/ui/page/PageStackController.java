/*
 * Manages one tab's stack of page controllers. The bottom entry is a root built from a model or a
 * request code, and further controllers are pushed, popped or reused as page requests arrive.
 * handleEvent is the central path: it looks for a controller already serving the request code,
 * brings it back to the top through popUntil, or creates and pushes a new one. Tier values decide
 * which controllers are destroyed along the way. Every change ends in refreshTop, which notifies
 * the listener, starts the top controller and reports the visible page id. Back handling, stock
 * selection and pending requests all go through these same push and pop steps, so the stack must
 * first exist via setModel or setRootController.
 */
package com.calrenor.hexin.android.ui.page;

import android.annotation.SuppressLint;
import android.app.DialogFragment;

import com.calrenor.hexin.android.stat.PageStatistics;
import com.calrenor.hexin.android.ui.MultiPageController;
import com.calrenor.hexin.android.ui.NaviPage;
import com.calrenor.hexin.android.ui.PageDialog;
import com.calrenor.hexin.android.ui.StockPage;
import com.calrenor.hexin.android.ui.callback.PageEventListener;
import com.calrenor.hexin.android.ui.callback.PageQueueListener;
import com.calrenor.hexin.android.view.ToastUtils;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.account.WeituoLoginManager;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.request.Request;
import com.calrenor.hexin.app.event.request.StopRequest;
import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;
import com.calrenor.hexin.app.event.struct.StockSelectionStruct;
import com.calrenor.hexin.app.handler.BaseHandler;
import com.calrenor.hexin.component.model.StockComponentModel;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.model.tab.TabInfo;
import com.calrenor.hexin.plat.android.R;
import com.calrenor.hexin.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PageStackController implements PageEventListener,
		PageQueueListener {

	/**
	 * Maps a page id to the page ids that, when found directly below it on back navigation, make
	 * getPageRelation return 3. It is static, so every instance shares it and each constructor
	 * refills it.
	 */
	public static Map<Integer, Integer[]> relatedPages = new HashMap<Integer, Integer[]>();

	public static int[] tradePageIds = new int[] { 2238, 2215, 2217, 2356,
			2356, 2354, 2362, 2363, 2224, 2226, 2369, 2355, 2358, 2353 };

	// 在这些页面之间跳转时，股票信息随请求一起带过去
	public static int[] specialPageIds = new int[] { 2205, 2216, 2210, 2225,
			2221 };
	/**
	 * Set only when setModel receives a handler whose type code is 1019.
	 */
	protected StockComponentModel model;
	/**
	 * Set by markPaused and not cleared in this class; while true, dismissDialogPage and
	 * saveStackState do nothing.
	 */
	protected boolean paused = false;

	/**
	 * Built by createPageRequest from the model; its request code decides the 6629 branches of the
	 * back handling.
	 */
	protected TabInfo pageRequest;
	/**
	 * Id of the bottom controller; resetStack reads it when given 0 and overwrites it with any
	 * other code it resets to.
	 */
	protected int rootPageId = 0;

	/**
	 * Index 0 is the root and the last index is the top. It stays null until setRootController
	 * runs, which replaces it with a fresh list on each call.
	 */
	ArrayList<BaseController> controllerStack;
	protected int tabIndex;

	/**
	 * Snapshot of controller ids, bottom to top, taken by saveStackState.
	 */
	protected int[] stackIds;

	/**
	 * Consumed once and cleared by handlePendingEvent.
	 */
	private Request pendingEvent;
	private DialogFragment dialogFragment;

	private PageStackListener stackListener;

	public void setStackListener(PageStackListener listener) {
		this.stackListener = listener;
	}

	public ArrayList<BaseController> getControllers() {
		return controllerStack;
	}

	/**
	 * Repeated puts overwrite the same three keys, so creating more instances does not grow the
	 * shared map.
	 */
	public PageStackController(int tabIndex) {
		relatedPages.put(2704, new Integer[] { 2713, 2707 });
		relatedPages.put(2729, new Integer[] { 2721, 2722, 2723, 2723 });
		relatedPages.put(2209, new Integer[] { 2222, 2220, 2223 });
		this.tabIndex = tabIndex;
	}

	public void setModel(BaseHandler handler) {
		// Handlers of any other type code, or null, leave all state unchanged.
		if (handler != null && handler.getTypeCode() == 1019) {
			model = (StockComponentModel) handler;
			// When a trading account is logged in, the root is built with code 11605 instead of
			// the model's stock flag; -1 is passed as the stock flag.
			int nRequestCode = WeituoAccountManager.getInstance().getLatestAccount() != null ? 11605
					: model.getStockFlag();
			BaseController viewFrame = MiddlewareProxy.createController(
					nRequestCode, -1);
			// bindController is safe before the null check, because neither instanceof test
			// matches null.
			bindController(viewFrame);
			if (viewFrame != null) {
				// In the else branch the stack stays null, so later stack operations return early.
				setRootController(viewFrame);
			} else {
				System.out
						.println("CEQNavigationController setModel occor an error !!");
			}
			String perferCodeName = model.getStockName();
			// The page request is built only when both names exist; otherwise getRequestCode keeps
			// returning whatever the previous request gave, or -1.
			if (model.getName() == null || perferCodeName == null) {
				return;
			}
			createPageRequest(model.getName(), perferCodeName, handler.getPrimaryValue());
		}
	}

	public void refreshTop(boolean forcePush, int resultCode) {
		// The order is: the listener learns of the new top first, then the controller is started,
		// then the page id is announced. The forcePush argument is not read here.
		BaseController topController = getTopController();
		notifyController(topController, resultCode);
		startController(topController);
		notifyPageChanged();
	}

	public void notifyController(BaseController topController, int resultCode) {
		if (stackListener == null) {
			return;
		}
		// Dialog controllers are shown through the listener's dialog call without a result code;
		// all others receive the result code. Nothing happens while no listener is set.
		if (topController instanceof PageDialog) {
			stackListener.showControllerDialog(topController);
		} else {
			stackListener.onSwitchResult(topController, resultCode);
		}
	}

	public void setRootController(BaseController viewFrame) {
		// The list is replaced even when viewFrame is null, leaving an empty stack with rootPageId
		// unchanged.
		controllerStack = new ArrayList<BaseController>();
		if (viewFrame == null) {
			return;
		}
		rootPageId = viewFrame.getId();
		controllerStack.add(viewFrame);
	}

	/**
	 * 将controller压入栈顶并刷新
	 */
	private boolean pushController(BaseController controller, PageRequest event) {
		// Returns false and changes nothing when there is no controller or no stack.
		if (controller == null || controllerStack == null) {
			return false;
		}
		int size = controllerStack.size();
		if (size > 0) {
			// The current top is paused before any removals, so a controller that is about to be
			// destroyed is paused first.
			pauseController(controllerStack.get(size - 1));// 停止当前最顶层的界面
		}

		removeControllersAbove(controller, event);

		controllerStack.add(controller);
		Logger.info(
				"sendlog",
				"pushUIController mIndexOfTabBar=" + tabIndex
						+ ", newController " + controller.getId());

		// The event's result code reaches the listener through refreshTop.
		refreshTop(true, event.getResultCode());
		return true;
	}

	/**
	 * 从栈顶起销毁等级不低于controller的页面
	 * 
	 * @param controller
	 */
	private void removeControllersAbove(BaseController controller,
			PageRequest event) {
		// Walks down from the top and stops at the first controller with a lower tier. Example:
		// tiers [0, 2, 1] and a pushed tier 1 removes the tier 1 and tier 2 entries, then stops at
		// tier 0.
		int tier = getTier(controller);
		int count = controllerStack.size();
		for (int i = count - 1; i >= 0; i--) {
			BaseController tempController = controllerStack.get(i);
			if (getTier(tempController) < tier) {
				break;
			}
			// A dialog's title bar is updated before the dialog is removed.
			if (tempController instanceof PageDialog) {
				((PageDialog) tempController).updateTitleBar();
			}
			// For a loaded event the loop ends at the first controller not below the tier, so
			// nothing is removed.
			if (event.isLoaded()) {
				break;
			}
			tempController = controllerStack.remove(i);
			destroyController(tempController);
		}
	}

	private int getTier(BaseController controller) {
		// A null controller counts as tier 0.
		return controller != null ? controller.getTier() : 0;
	}

	private void pauseController(BaseController controller) {
		controller.pause();
	}

	protected void startController(BaseController controller) {
		if (controller != null) {
			controller.start();
		}
	}

	private void destroyController(BaseController controller) {
		controller.destroy();
	}

	private void popController(int resultCode, boolean forcePush) {
		// The root is never popped: with one controller this does nothing. The removed top is
		// paused, then destroyed, and the new top is refreshed.
		if (controllerStack.size() > 1) {
			BaseController top = controllerStack
					.remove(controllerStack.size() - 1);
			Logger.debug(
					"sendlog",
					"popUIController mIndexOfTabBar=" + tabIndex
							+ ", when back or Dialog dismiss " + top.getId());
			pauseController(top);
			destroyController(top);
			refreshTop(forcePush, resultCode);
		}
	}

	private boolean popUntil(BaseController popDes, int resultCode,
			boolean forcePush) {
		// Returns false without changes when popDes is null or there is no stack; it also returns
		// false when popDes is not found.
		if (popDes == null || controllerStack == null) {
			return false;
		}
		Logger.debug("sendlog",
				"popUIController mIndexOfTabBar=" + tabIndex
						+ ", remove lower level page than page "
						+ popDes.getId());

		int size = controllerStack.size() - 1;
		int lastDesIdx = -1;
		// Searches from the top and matches by identity, so the topmost occurrence wins.
		for (int i = size; i >= 0; i--) {
			BaseController item = controllerStack.get(i);
			if (item == popDes) {
				lastDesIdx = i;
				break;
			}
		}
		boolean needFresh = false;
		if (lastDesIdx >= 0) {
			needFresh = true;
			// Above popDes, dialogs are always destroyed, while other controllers are destroyed
			// only if their tier is at least popDes's tier. Example: [root(0), A(1), B(0), dialog
			// D] popped to A gives [root, B, A].
			int destroryLevel = popDes.getTier();
			// 只弹出对话框时沿用forcePush
			boolean isTabLevel = true;
			// Removal by object is safe inside this descending loop, because only indices below i
			// are read later. Only the current top (i == size) is paused.
			for (int i = size; i > lastDesIdx; i--) {
				BaseController item = controllerStack.get(i);
				if (i == size) {
					pauseController(item);
				}
				if (item instanceof PageDialog) {
					((PageDialog) item).updateTitleBar();
					controllerStack.remove(item);
					destroyController(item);
				} else {
					if (item.getTier() >= destroryLevel) {
						controllerStack.remove(item);
						destroyController(item);
					}
					
					
					// Any non-dialog above popDes turns the refresh into a forced one.
					isTabLevel = false;
				}
			}
			// Removing and re-adding moves popDes to the top, above any lower-tier controllers
			// that were kept.
			controllerStack.remove(popDes);
			controllerStack.add(popDes);
			refreshTop(forcePush || !isTabLevel, resultCode);
		}
		return needFresh;
	}

	public BaseController getTopController() {
		// Reads the field once into a local, so the size check and the get use the same list.
		ArrayList<BaseController> controllerStack = this.controllerStack;
		if (controllerStack != null && controllerStack.size() > 0) {
			int size = controllerStack.size();
			return controllerStack.get(size - 1);
		}
		return null;
	}

	public BaseHandler getModel() {
		return this.model;
	}

	protected boolean createPageRequest(String pageName, String perferCodeName,
			int flag) {
		TabInfo pageReq = new TabInfo(pageName, perferCodeName,
				flag);
		this.pageRequest = pageReq;
		return true;
	}

	public TabInfo getPageRequest() {
		return pageRequest;
	}

	public int getRequestCode() {
		// -1 means no page request has been built yet.
		int requestCode = -1;
		if (pageRequest != null) {
			requestCode = pageRequest.getRequestCode();
		}
		return requestCode;
	}

	public boolean handleEvent(PageRequest event) {
		boolean needFresh = false;
		if (controllerStack == null) {
			return needFresh;
		}
		needFresh = true;
		boolean findAndSelected = false;
		int reqCode = event.getRequestCode();
		int selectIndex = -1;// 二级导航菜单中跳转页面（可能是TabPage）中的选中页码
		int controllerIdx = -1;// controllerStack 中选中的controller的下标
		// Scans from the bottom, so the lowest matching controller wins. A multi-page controller
		// matches when it contains the requested page; StockPage, PageDialog and NaviPage match by
		// id, and other controller types are skipped.
		for (int i = 0, ns = controllerStack.size(); i < ns; i++) {
			BaseController controller = controllerStack.get(i);
			if (controller instanceof MultiPageController) {
				MultiPageController multiPageController = (MultiPageController) controller;
				selectIndex = multiPageController.indexOfPage(reqCode);
				if (selectIndex >= 0) {
					controllerIdx = i;
					findAndSelected = true;
					break;// 只判断第一个符合的
				}
			} else if (controller instanceof StockPage
					|| controller instanceof PageDialog
					|| controller instanceof NaviPage) {
				if (controller.getId() == reqCode) {
					findAndSelected = true;
					controllerIdx = i;
					selectIndex = -1;
					break;// 只判断第一个符合的
				}
			}
		}
		// Blocking events always create a new controller, even when a match exists.
		if (findAndSelected && !event.isBlocking()) {
			BaseController selectedController = controllerStack
					.get(controllerIdx);
			// True when the current top has the same id as the match, in which case a refresh is
			// enough and no popping is needed.
			boolean alreadyInStack = (getTopController().getId() == selectedController
					.getId());
			if (selectIndex != -1) {
				// For a multi-page match, the controller is reused and switched to the requested
				// sub-page before it is brought up.
				selectedController.onReuse();
				((MultiPageController) selectedController).selectPage(selectIndex, event);
			} else {
				if (selectedController instanceof NaviPage) {
					((NaviPage) selectedController)
							.setPriority(event.getPriority());
				}
				// Without forceRefresh, a matched controller is not reset; it only receives the
				// payload.
				if (event.isForceRefresh()) {
					selectedController.onReuse();
				}
				RuntimeParam payload = event.getPayload();
				if (payload != null) {
					selectedController.dispatchParam(payload);
				}
			}
			if (!alreadyInStack) {
				// popUntil cannot fail here because the match was taken from the stack, so
				// needFresh stays true.
				needFresh = popUntil(selectedController, event.getResultCode(), true);
			} else {
				refreshTop(true, event.getResultCode());
			}
		} else {
			// 找不到则创建一个新的Controller
			BaseController controller = createController(event);
			// needFresh stays true even when no controller could be created. The method returns
			// false only for a null stack, and callers then refresh themselves.
			if (controller != null) {
				pushController(controller, event);
			}
		}
		return needFresh;
	}

	private BaseController createController(PageRequest event) {
		int requestCode = event.getRequestCode();
		// The request's priority is passed as the stock flag. The payload is delivered before
		// binding, and nothing is bound when creation fails.
		int stockFlag = event.getPriority();
		BaseController controller = MiddlewareProxy.createController(
				requestCode, stockFlag);
		RuntimeParam payload = event.getPayload();
		if (controller != null && payload != null) {
			controller.dispatchParam(payload);
		}
		if (controller != null) {
			bindController(controller);
		}
		return controller;
	}

	private void bindController(BaseController controller) {
		// Dialogs get this object as their listener so they can report dismissal via
		// dismissDialogPage; multi-page controllers get a back-reference. Other types are left as
		// they are.
		if (controller instanceof PageDialog) {
			((PageDialog) controller).setListener(this);
		} else if (controller instanceof MultiPageController) {
			((MultiPageController) controller).setPageStackController(this);
		}
	}

	public StockPage getTopPage() {
		// Returns null when the top is a dialog, is of another type, or is missing.
		BaseController controller = getTopController();
		StockPage page = null;
		if (controller instanceof MultiPageController) {
			page = ((MultiPageController) controller).getCurrentPage();
		} else if (controller instanceof StockPage) {
			page = (StockPage) controller;
		}else if(controller instanceof NaviPage){
			page = ((NaviPage)controller).getCurrentPage();
		}
		return page;
	}

	public boolean canGoBack(boolean autoRegTab) {// 是否可响应返回键
		boolean can = true;
		// Back is refused with at most one controller (no stack counts as none), a request code
		// other than 6629, and autoRegTab false.
		if ((controllerStack == null || controllerStack.size() <= 1) && getRequestCode() != 6629
				&& !autoRegTab) {
			can = false;
		}
		return can;
	}

	/**
	 * Before the stack is inspected, the top multi-page controller gets its own back call.
	 */
	public void goBack(TabUIManager manager, boolean autoRegTab) {
		backTopController();

		// Read after backTopController, so any change that call makes to the stack is counted. No
		// stack (the root could not be created) counts as an empty one.
		int stackSize = controllerStack != null ? controllerStack.size() : 0;
		Logger.debug("sendlog",
				"backOnPortrait stackSize=" + stackSize + ",isGobackToFirstTab="
						+ autoRegTab);
		// With more than one controller, the back action goes one step down; at the root, request
		// code 6629 leads to the app-exit path, and autoRegTab switches to tab 0.
		if (stackSize > 1) {
			backToPrevious(manager, stackSize);
		} else if (getRequestCode() == 6629) {
			handleBackAtRoot(stackSize);
		} else if (autoRegTab) {
			// The stop is recorded before the switch to the first tab.
			PageStatistics.recordEvent(new StopRequest(1));
			manager.requestTabChange(0, true);
		}
	}

	private void backTopController() {
		BaseController controller = getTopController();
		// This runs on every back press, whether or not the multi-page controller handled it.
		if (controller instanceof MultiPageController) {
			((MultiPageController) controller).onBack();
		}
	}

	private void backToPrevious(TabUIManager manager, int stackSize) {
		// Expects a non-null stack holding at least two controllers; goBack calls it only then.
		BaseController back = controllerStack.get(stackSize - 1);
		back.getPageId();
		// A dialog on top only has its title bar updated here and stays in the stack.
		if (back instanceof PageDialog) {
			((PageDialog) back).updateTitleBar();
		} else {
			BaseController organiler = controllerStack.get(stackSize - 2);
			// When the page below has id 2999, the top is removed, paused and destroyed without a
			// refreshTop; instead a stop request is executed and the tab manager is reset.
			if (organiler.getPageId() == 2999) {
				controllerStack.remove(back);
				pauseController(back);
				destroyController(back);
				MiddlewareProxy.executorAction(new StopRequest(1));
				if (manager != null) {
					manager.reset();
				}
			} else {
				PageStatistics.recordEvent(new StopRequest(1));
				// The result code is 3 when the two pages are related in relatedPages, otherwise
				// -1.
				popController(getPageRelation(back, organiler), true);
			}
		}
	}

	private void handleBackAtRoot(int stackSize) {
		// Does nothing unless the UI manager, its activity and the runtime data manager all exist.
		if (MiddlewareProxy.getUiManager() != null
				&& MiddlewareProxy.getUiManager().getActivity() != null
				&& MiddlewareProxy.getmRuntimeDataManager() != null) {
			// An empty stack means the root was never created, so a toast is shown; with exactly
			// one controller the app exits.
			if (stackSize == 0) {
				try {
					Logger.error("PageStackController",
							"PageStackController  back error stackSize == 0");
					ToastUtils.showToast(MiddlewareProxy.getUiManager().getActivity(),
							MiddlewareProxy.getUiManager().getActivity().getResources()
									.getString(R.string.lj_init_fail),
							2000, 0);
				} catch (Exception e) {
					// A failure while showing the toast is only printed.
					e.printStackTrace();
				}
			} else {
				MiddlewareProxy.exitApp();
			}
		}
	}

	@SuppressLint("NewApi")
	public void dismissDialog() {
		// Errors from dismiss are swallowed.
		if (dialogFragment != null) {
			try {
				dialogFragment.dismiss();
			} catch (Exception e) {
			}
		}
	}

	public void setPendingEvent(Request pendingEvent) {
		this.pendingEvent = pendingEvent;
	}

	public void handleStockStruct(StockSelectionStruct selectionStruct) {
		// A null struct means no stock change, so any pending page request is run instead.
		if (selectionStruct != null) {
			applyStockStruct(selectionStruct);
		} else {
			handlePendingEvent();
		}
	}

	/**
	 * 对代码结构进行处理
	 * 
	 * @param selectionStruct
	 */
	private void applyStockStruct(StockSelectionStruct selectionStruct) {
		if (selectionStruct == null) {
			return;
		}
		// The current page's stock code, id and name are passed on as the prefetch code, code name
		// and name; all three are null when no stock page is active.
		StockPage currentPage = getActivePage();
		String code = null;
		String id = null;
		String name = null;
		if (currentPage != null) {
			code = currentPage.getStockCode();

			id = currentPage.getStockId();
			name = currentPage.getStockName();
		}
		selectStockPage(selectionStruct.getPageId(), code, id, name,
				null);
	}

	private StockPage getActivePage() {
		// Resolves the visible stock page the same way getTopPage does.
		StockPage activePage = null;
		BaseController controller = getTopController();
		if (controller instanceof StockPage) {
			activePage = (StockPage) controller;
		} else if (controller instanceof MultiPageController) {
			activePage = ((MultiPageController) controller).getCurrentPage();
		}else if(controller instanceof NaviPage){
			activePage = ((NaviPage)controller).getCurrentPage();
		}
		return activePage;
	}

	private void handlePendingEvent() {
		boolean isRefresh = false;
		if (pendingEvent != null) {
			int eventCode = pendingEvent.getEventCode();
			// Only these three event codes are treated as page requests; any other pending event
			// is dropped. It is cleared in every case, so it runs at most once.
			if (eventCode == 7501
					|| eventCode == 7510
					|| eventCode == 7531) {
				PageRequest pageRequest = (PageRequest) pendingEvent;
				// handleEvent returns false only for a missing stack; in that case the top is
				// refreshed here.
				if (!handleEvent(pageRequest)) {
					refreshTop(true, pageRequest.getResultCode());
				}
				isRefresh = true;
			}
			pendingEvent = null;
		}
		// When there is no usable pending request, the current top is refreshed with result code
		// -1.
		if (!isRefresh) {
			refreshTop(true, -1);
		}
	}

	@Override
	public void dismissDialogPage(int requestCode) {
		// Only a top dialog whose id equals requestCode is popped, with result code -1. The root
		// is never popped, and the call is ignored while paused.
		if (!paused && controllerStack != null && controllerStack.size() > 1) {
			BaseController currentcontroller = controllerStack
					.get(controllerStack.size() - 1);
			if (currentcontroller instanceof PageDialog) {
				if (currentcontroller.getId() == requestCode) {
					popController(-1, false);
				}
			}
		}
	}

	public void markPaused() {
		this.paused = true;
	}

	public void saveStackState() {
		// Once marked paused, the top is not paused again and the earlier snapshot is kept.
		if (!paused) {
			BaseController controller = getTopController();
			if (controller != null) {
				pauseController(controller);
			}
			stackIds = getStackIds();
		}
	}

	private void notifyPageChanged() {
		StockPage topPage = findTopPage();
		if (topPage != null) {
			MiddlewareProxy.showPageChanged(topPage.getId());
		}
	}

	private StockPage findTopPage() {
		// Walks down from the top and returns at the first StockPage or multi-page controller,
		// even when that controller's current page is null. Dialogs and NaviPage entries are
		// passed over.
		if (controllerStack == null) {
			return null;
		}
		for (int i = controllerStack.size() - 1; i >= 0; i--) {
			BaseController controller = controllerStack.get(i);
			if (controller instanceof StockPage) {
				return (StockPage) controller;
			} else if (controller instanceof MultiPageController) {
				return ((MultiPageController) controller).getCurrentPage();
			}
		}
		return null;
	}

	/**
	 * 重置ControllerStack中controller的数量
	 * 
	 * @param needFresh是否需要刷新界面
	 * @param requestCode
	 *            要重置的界面的requestCode
	 */
	public void resetStack(boolean needFresh, int requestCode) {
		// needRest records whether anything changed, so the refresh runs only when requested and
		// when the stack actually changed.
		boolean needRest = false;
		if (controllerStack != null && controllerStack.size() > 0) {
			int simpleCX_size = controllerStack.size();
			// 将controller重置为一层
			if (simpleCX_size > 1) {
				// Index 0 is kept, so the root survives the trimming.
				for (int i = simpleCX_size - 1; i > 0; i--) {
					BaseController controller = controllerStack.remove(i);
					needRest = true;
					destroyController(controller);
				}
			}
			// -3 表示不重置根页面
			if (requestCode != -3) {

				// 判断是否需要刷新rootPage
				BaseController controller = controllerStack.get(0);
				// 0 reuses the current root id. Example: with root 2205, code 0 keeps the root,
				// while 2216 destroys it and builds a root for 2216.
				requestCode = requestCode == 0 ? rootPageId : requestCode;
				// rootPageId takes the new code before the root is rebuilt.
				rootPageId = requestCode;

				if (controller.getId() != requestCode) {
					controller = controllerStack.remove(0);
					destroyController(controller);
					controller = MiddlewareProxy.createController(rootPageId,
							-1);
					bindController(controller);
					controllerStack.add(controller);
					if (controller instanceof MultiPageController) {
						((MultiPageController) controller).setPageStackController(this);
					}
					needRest = true;
				}
			}

		}
		if (needFresh && needRest) {
			refreshTop(true, -1);
		}
	}

	public int getStackSize() {
		return controllerStack != null ? controllerStack.size() : 0;
	}

	/**
	 * Ids are listed bottom to top, with the same length as getStackSize.
	 */
	public int[] getStackIds() {
		int size = getStackSize();
		int[] stackIds = new int[size];
		for (int i = 0; i < size; i++) {
			stackIds[i] = controllerStack.get(i).getId();
		}
		return stackIds;
	}

	// 释放当前的Dialog
	public void releaseTopDialog() {
		// A fingerprint login dialog is dismissed first, even when the top is not a dialog.
		if (WeituoLoginManager.getInstance().isFingerprintLogin()) {
			WeituoLoginManager.getInstance().dismissLoginDialog();
		}
		BaseController baseController = getTopController();
		// A top dialog is only taken out of the list and has its title bar updated; no refreshTop
		// follows.
		if (baseController instanceof PageDialog) {
			((PageDialog) controllerStack.remove(controllerStack.size() - 1))
					.updateTitleBar();
		}
	}

	public int getTopPageId() {
		ArrayList<BaseController> stack = controllerStack;
		if (stack != null && stack.size() > 0) {
			int pageId = 0;
			// A StockPage returns at once. Multi-page and NaviPage entries only overwrite pageId
			// and the walk continues, so the lowest of them wins. Example: [multi(current 2205),
			// navi 2700] gives 2205.
			for (int i = stack.size() - 1; i >= 0; i--) {
				BaseController controller = stack.get(i);
				if (controller instanceof StockPage) {
					return controller.getId();
				} else if (controller instanceof MultiPageController) {
					StockPage page = ((MultiPageController) controller).getCurrentPage();
					if (page != null) {
						pageId = page.getId();
					}
				} else if(controller instanceof NaviPage){
					pageId = controller.getId();
				}
			}
			return pageId;
		} else {
			return 0;
		}
	}

	@Override
	public void pageQueueFocusPageChange(int index, int parentId, int pageId) {
		BaseController tc = getTopController();
		// The page change is reported only when the top controller's id equals index.
		if (tc.getId() == index) {
			notifyPageChanged();
		}
	}

	public void selectStockPage(int index, String prefetchCode, String codename,
			String name, RuntimeParam payload) {
		ResultRequest rr = null;
		BaseController tc = getTopController();
		// With a multi-page top, the selected id is stored even if the page is not among its
		// pages.
		if (tc instanceof MultiPageController) {
			int indexAtFrameController = ((MultiPageController) tc)
					.indexOfPage(index);
			((MultiPageController) tc).setSelectedPageId(index);
			// Special ids get a forced stock result even when the controller does not hold the
			// page; the other ids get an unforced result only when the page is present.
			if (isSpecialPage(index)) {
				// A stock result is built only when a code or a code name is present; the name
				// alone is not enough.
				if (prefetchCode != null || codename != null) {
					rr = new ResultRequest(
							1,
							new EQBasicStockInfo(name, prefetchCode, codename));
					rr.markForced();
				}
			} else if (indexAtFrameController != -1) {
				if (prefetchCode != null || codename != null) {
					rr = new ResultRequest(
							1,
							new EQBasicStockInfo(name, prefetchCode, codename));
				}
			}
		} else if (tc instanceof StockPage) {
			// On a single stock page, the same id gets an unforced stock result, while a special
			// id gets a forced one.
			if (tc.getId() == index) {
				if (prefetchCode != null || codename != null) {
					rr = new ResultRequest(
							1,
							new EQBasicStockInfo(name, prefetchCode, codename));
				}
			} else if (isSpecialPage(index)) {
				if (prefetchCode != null || codename != null) {
					rr = new ResultRequest(
							1,
							new EQBasicStockInfo(name, prefetchCode, codename));
					rr.markForced();
				}
			}
		}
		PageRequest pageRequest = new PageRequest(23, index);
		// The caller's payload is used only when no stock result was built.
		if (rr == null) {
			pageRequest.setPayload(payload);
		} else {
			pageRequest.setPayload(rr);
		}
		boolean needFresh = handleEvent(pageRequest);
		// The top is refreshed here only when handleEvent did not act, that is, when there is no
		// stack.
		if (!needFresh) {
			refreshTop(true, pageRequest.getResultCode());
		}
	}

	private boolean isSpecialPage(int index) {
		// Linear scan over specialPageIds.
		int len = specialPageIds.length;
		boolean isSpecialPage = false;
		for (int i = 0; i < len; i++) {
			if (index == specialPageIds[i]) {
				isSpecialPage = true;
				break;
			}
		}
		return isSpecialPage;
	}

	private int getPageRelation(BaseController back, BaseController organiler) {		
		// Each side is resolved to a stock page id, with a multi-page controller using its current
		// page; any other type gives -1. Example: back 2704 over 2713 yields 3, and over 2205
		// yields -1.
		int rgs = -1;
		if (back == null || organiler == null) {
			return rgs;
		}
		int backPageId = -1;
		int organilerPageId = -1;
		if (back instanceof StockPage) {
			backPageId = back.getId();
		} else if (back instanceof MultiPageController) {
			StockPage backPage = ((MultiPageController) back).getCurrentPage();
			backPageId = backPage != null ? backPage.getId() : -1;
		} 
		if (organiler instanceof StockPage) {
			organilerPageId = organiler.getId();
		} else if (organiler instanceof MultiPageController) {
			StockPage organilerPage = ((MultiPageController) organiler).getCurrentPage();
			organilerPageId = organilerPage != null ? organilerPage.getId() : -1;
		}
		
		Integer[] interestArr = relatedPages.get(backPageId);
		if (interestArr != null) {
			for (Integer integer : interestArr) {
				if (organilerPageId == integer.intValue()) {
					rgs = 3;
					break;
				}
			}
		}
				
		return rgs;
	}
}
