/*
 * Base for pages that route options-menu selections and page requests. handleOptionsItem asks the
 * subclass for the current page and gives that page's title bar container the first chance at the
 * item. For the home item it then hides the keyboard and executes a StopRequest. For other items
 * it looks up the matching ColumnEntry, hides the keyboard and closes the ParentActivity options
 * menu. It then either dispatches a RuntimeParam to the page or builds a PageRequest for the
 * subclass's handleMessage. The title bar and tab widget come from whichever of the activity or
 * plugin activity is a Hexin, and postMessage sends requests through the shared handler.
 */
package com.calrenor.hexin.android.ui.page;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calrenor.hexin.android.ui.ComponentContainer;
import com.calrenor.hexin.android.ui.StockPage;
import com.calrenor.hexin.android.view.TabWidget;
import com.calrenor.hexin.android.view.TitleBar;
import com.calrenor.hexin.app.event.param.ResultRequest;
import com.calrenor.hexin.app.event.param.RuntimeParam;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.request.StopRequest;
import com.calrenor.hexin.app.event.struct.IntPair;
import com.calrenor.hexin.app.event.struct.EQBasicStockInfo;
import com.calrenor.hexin.app.event.struct.StockSelectionStruct;
import com.calrenor.hexin.component.api.ComponentMarker;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.plat.android.Hexin;
import com.calrenor.hexin.plat.android.ParentActivity;
import com.calrenor.hexin.ui.page.column.ColumnEntry;
import com.ryg.dynamicload.DLBasePluginActivity;

public abstract class BaseMenuPage {

    protected Activity activity;

    protected DLBasePluginActivity pluginActivity;

    protected static int menuLimit = 6;

    public BaseMenuPage(Activity activity, DLBasePluginActivity pluginActivity, Handler handler) {
        this.activity = activity;
        this.pluginActivity = pluginActivity;
        this.handler = handler;
    }

    /**
     * Checks the host activity first, then the plugin activity, and returns null when neither is a
     * Hexin.
     */
    public TitleBar getTitleBar() {
        if (getActivity() instanceof Hexin) {
            return ((Hexin) getActivity()).getTitleBar();
        }
        if (getPluginActivity() instanceof Hexin) {
            return ((Hexin) getPluginActivity()).getTitleBar();

        }
        return null;
    }

    public TabWidget getTabWidget() {
        if (getActivity() instanceof Hexin) {
            return ((Hexin) getActivity()).getTabWidget();
        }
        if (getPluginActivity() instanceof Hexin) {
            return ((Hexin) getPluginActivity()).getTabWidget();
        }
        return null;
    }

    public ComponentMarker callback;

    protected Handler handler;

    public void setCallback(ComponentMarker callback) {
        this.callback = callback;
    }

    public Activity getActivity() {
        return activity;
    }

    public DLBasePluginActivity getPluginActivity() {
        return pluginActivity;
    }

    public abstract void initView();

    public void onPageChanged(int show) {

    }

    public abstract BaseController getPresenter();

    public abstract StockPage getCurrentPage();

    public abstract void onActivityCreated();

    public abstract void onDestroy();
    public abstract void handleMessage(PageRequest message);

    /**
     * Does nothing unless pageid equals the current page's id, so selections meant for another
     * page are ignored.
     */
    public void handleOptionsItem(int pageid, MenuItem item) {
        StockPage currentPage = getCurrentPage();
        if (currentPage == null) {
            return;
        }

        if (currentPage.getPageId() == pageid) {
            int itemid = item.getItemId();
            ComponentContainer container = currentPage.getTitleBar();

            // The container acts first, and this class steps in only when the container is absent
            // or returns false.
            if (itemid == android.R.id.home) {
                // without a container the page handles the home item itself
                if (container == null || !container.onMenuItemSelected(item)) {
                    hideSoftInput();
                    MiddlewareProxy.executorAction(new StopRequest(1));
                }

            }
            else if (container == null || !container.onMenuItemSelected(item)) {
                // An item id with no matching ColumnEntry is dropped before the keyboard is
                // hidden.
                ColumnEntry entry = currentPage.getNodeById(itemid);
                if (entry == null) {
                    return;
                }
                // 收起键盘
                hideSoftInput();

                dispatchMenuAction(currentPage, entry);
            }
        }
    }

    /**
     * Closes the options menu before sending anything, then uses isStockAction to choose between a
     * stock request and a simple request.
     */
    private void dispatchMenuAction(StockPage currentPage, ColumnEntry entry) {
        boolean tstk = entry.isStockAction();
        Menu menu = null;
        try {
            if (activity instanceof ParentActivity) {
                menu = ((ParentActivity) activity).getOptionsMenu();
            }
            if (menu != null) {
                menu.close();
            }
            if (tstk) {
                sendStockMenuRequest(currentPage, entry);
            }
            else {
                sendSimpleMenuRequest(currentPage, entry);
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, an entry with key 3 and value 7 reaches the page as RuntimeParam(30, IntPair(3,
     * 7)).
     */
    private void sendSimpleMenuRequest(StockPage currentPage, ColumnEntry entry) {

        IntPair pair = new IntPair(entry.getKey(), entry.getValue());
        currentPage.dispatchParam(new RuntimeParam(30, pair));
    }

    private void sendStockMenuRequest(StockPage currentPage, ColumnEntry entry) {
        // Only type 5 produces a request, and other types send nothing from here.
        int curtype = entry.getType();
        if (curtype == 2) {
        }
        else if (curtype == 5) {
            PageRequest message = new PageRequest(1, entry.getTargetPageId());
            // The stock name and code are attached only when the page has a stock code; otherwise
            // the PageRequest goes out without a payload.
            if (currentPage.getStockCode() != null) {
                EQBasicStockInfo basicInfo = new EQBasicStockInfo(currentPage.getStockName(),
                        currentPage.getStockCode());
                ResultRequest resultMessage = new ResultRequest(1, basicInfo);
                resultMessage.prepare();
                message.setPayload(resultMessage);
            }
            // Goes straight to the subclass's handleMessage on the calling thread instead of
            // through postMessage and the handler.
            handleMessage(message);
        }
    }

    public abstract void handleStructData(StockSelectionStruct data);

    /**
     * Wraps the request as the obj of a Message with what = 8, and drops it when no handler was
     * given.
     */
    public void postMessage(PageRequest message) {
        Message msg = new Message();
        msg.obj = message;
        msg.what = 8;
        if (handler != null)
            handler.sendMessage(msg);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Returns the same handler as getHandler.
     */
    public Handler getUiHandler() {
        return handler;
    }

    /**
     * Needs the focused view's window token, so the call does nothing when there is no activity,
     * no input service or no focused view.
     */
    public void hideSoftInput() {

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = activity.getCurrentFocus();

        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
