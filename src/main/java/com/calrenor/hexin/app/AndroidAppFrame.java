/*
 * Builds the application's service objects, hands them to MiddlewareProxy, and routes page
 * requests, refresh signals, pause, resume and exit to the current BaseMenuPage. startFrame runs
 * initFrame before the session setup, because the session step reads the user id and the runtime
 * data manager through MiddlewareProxy. The three callback objects are static, so every frame
 * registers the same instances with the user and network interfaces. exitApp tears the frame down
 * and nulls the services that initFrame's guard checks, so a later start rebuilds them.
 */
package com.calrenor.hexin.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrenor.hexin.android.permission.SecurityGuard;
import com.calrenor.hexin.android.group.GroupManager;
import com.calrenor.hexin.android.ui.callback.RefreshCallback;
import com.calrenor.hexin.android.ui.page.BaseMenuPage;
import com.calrenor.hexin.android.ui.page.TabPageFactory;
import com.calrenor.hexin.android.weituo.DepositSelectorManager;
import com.calrenor.hexin.android.weituo.account.WeituoAccountManager;
import com.calrenor.hexin.android.weituo.fingerprint.FingerprintBindingStore;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.struct.StockSelectionStruct;
import com.calrenor.hexin.app.handler.HandlerLocator;
import com.calrenor.hexin.app.node.NodeStore;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.middleware.NetOperationCallbackImpl;
import com.calrenor.hexin.middleware.UserChangeCallbackImpl;
import com.calrenor.hexin.middleware.WTLoginCallbackImpl;
import com.calrenor.hexin.middleware.bridge.ServiceLocator;
import com.calrenor.hexin.plat.android.PlatformHelper;
import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.jump.AppResources;
import com.evtanix.bull.plugininterface.BullTHSUserInterface;
import com.evtanix.bull.plugininterface.BullTcpClientInterface;

import java.util.ArrayList;
import java.util.List;

public class AndroidAppFrame extends AppFrameBase {
    private static final BullTHSUserInterface.THSUserChangeCallBackWithUserId userChangeCallback = new UserChangeCallbackImpl();
    private static final BullTHSUserInterface.THSWTLoginStruct wtLoginCallback = new WTLoginCallbackImpl();
    private static final BullTcpClientInterface.NetOperationCallback netOperationCallback = new NetOperationCallbackImpl();
    /**
     * Set once initFrame has built the services. initFrame repeats only when this flag is false or
     * when a service checked beside it has been nulled by exitApp.
     */
    private boolean initialized;
    private List<RefreshCallback> lifecycleListeners;

    @Override
    public void initFrame() {
        if (this.initialized && this.utilService != null && this.dataService != null) {
            return;
        }
        // Properties load before anything else is built. MiddlewareProxy.init runs last so that it
        // receives every service just created, while uiManager and appFeature are passed as they
        // are, which may still be null.
        this.utilService = new AppResources();
        this.utilService.loadProperties();
        AppCallback appCallback = new AppCallback();
        appCallback.init();
        this.dataService = new NodeStore();
        this.dataService.loadDefault();
        this.serviceProvider = new HandlerLocator(this);
        this.eventService = new PageJumpManager();
        this.fileService = new PlatformHelper();
        this.uiService = new TabPageFactory();
        DepositSelectorManager.getInstance().load();
        this.initialized = true;
        MiddlewareProxy.init(this.utilService, this.dataService, this.uiManager, this.appFeature, this.fileService, this.eventService, this.uiService, appCallback);
    }

    public void startFrame() {
        initFrame();
        initUserSession();
    }

    /**
     * Listeners are registered for every user. Accounts, the cached flag and fingerprint bindings
     * are loaded only when the user interface exists and the current user is not temporary.
     * Bindings load last, for the user id MiddlewareProxy reports.
     */
    private void initUserSession() {
        registerUserChangeListener();
        registerWTLoginListener();
        registerNetCallback();
        BullTHSUserInterface thsUserInterface = ServiceLocator.getThsUserInterface();
        if (thsUserInterface != null && !thsUserInterface.isTHSCurrentUserTemp()) {
            GroupManager.getInstance().register();
            WeituoAccountManager.getInstance().reloadAccounts();
            RuntimeDataManager fileManager = MiddlewareProxy.getmRuntimeDataManager();
            if (fileManager != null) {
                fileManager.setCachedFlag(true);
            }
            WeituoAccountManager.getInstance().reloadAccount();
            FingerprintBindingStore.getInstance().loadBindings(MiddlewareProxy.getUserId());
        }
    }

    /**
     * Static, so it can be called without a frame instance. Like the two methods below, it does
     * nothing when its service interface is unavailable.
     */
    public static void registerUserChangeListener() {
        BullTHSUserInterface thsUserInterface = ServiceLocator.getThsUserInterface();
        if (thsUserInterface != null) {
            thsUserInterface.setTHSUserChangeListener(userChangeCallback);
        }
    }

    public static void registerWTLoginListener() {
        BullTHSUserInterface thsUserInterface = ServiceLocator.getThsUserInterface();
        if (thsUserInterface != null) {
            thsUserInterface.setTHSWTLoginStructListener(wtLoginCallback);
        }
    }

    public static void registerNetCallback() {
        BullTcpClientInterface tcpClientInterface = ServiceLocator.getTcpClientInterface();
        if (tcpClientInterface != null) {
            tcpClientInterface.setNetOperationCallback(netOperationCallback);
        }
    }

    /**
     * Keeps the frame and MiddlewareProxy pointing at the same page manager.
     */
    public void setUiManager(BaseMenuPage uiManager) {
        this.uiManager = uiManager;
        MiddlewareProxy.setUIManager(uiManager);
    }

    @Override
    public void dispatchEvent(PageRequest request) {
        // Replies arrive on network threads (a login's reply opens the trade frame): pages change on the main thread.
        if (this.uiManager != null && Looper.myLooper() != Looper.getMainLooper()) {
            this.uiManager.postMessage(request);
        } else if (this.uiManager != null) {
            this.uiManager.handleMessage(request);
        }
    }

    @Override
    public void notifyUiRefresh() {
        // Sends message code 7 to the page manager's handler; nothing is sent without a manager or
        // a handler.
        if (this.uiManager != null) {
            Handler handler = this.uiManager.getHandler();
            if (handler != null) {
                Message msg = new Message();
                msg.what = 7;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Walks from the end so that each remove(i) leaves the lower indices in place, and notifies
     * each listener after removing it, so the list ends empty. For example, with three listeners,
     * indices 2, 1 and 0 are removed and refreshed in that order, the reverse of registration.
     */
    private void releaseListeners() {
        List<RefreshCallback> list = this.lifecycleListeners;
        if (list != null) {
            int count = list.size();
            for (int i = count - 1; i >= 0; i--) {
                RefreshCallback sensor = this.lifecycleListeners.remove(i);
                sensor.onRefresh();
            }
        }
    }

    /**
     * Requires a uiManager, which is dereferenced without a check. Listeners are released and auth
     * listeners dropped while the page manager is still set. The activity is then finished, and
     * the manager's initView and onActivityCreated run before the references are cleared. Nulling
     * utilService and dataService makes initFrame's guard fail, so the next start rebuilds them.
     */
    public void exitApp() {
        Logger.log("AndroidAppFrame", "onExitApp");
        releaseListeners();
        MiddlewareProxy.removeAllAuthProcessListener();
        this.uiManager.getActivity().finish();
        this.uiManager.initView();
        this.uiManager.onActivityCreated();
        this.uiManager = null;
        this.utilService = null;
        this.dataService = null;
        this.serviceProvider = null;
        this.appFeature = null;
    }

    @Override
    public void onAppPause() {
        if (this.uiManager == null) {
            return;
        }
        // Pauses the top page and saves the stack; onDestroy would perform a back.
        this.uiManager.initView();
    }

    @Override
    public void onAppResume() {
        BaseMenuPage basePage;
        // The assignment inside the condition reads uiManager once. Resume is skipped while
        // SecurityGuard is active.
        if (SecurityGuard.getInstance().isActive() || (basePage = this.uiManager) == null) {
            return;
        }
        basePage.initView();
    }

    @Override
    public void dispatchStructEvent(StockSelectionStruct stockSelectionStruct) {
        // While SecurityGuard is active, the event is handed to it and never reaches the page
        // manager.
        if (SecurityGuard.getInstance().isActive()) {
            SecurityGuard.getInstance().handleBlockedEvent();
            return;
        }
        BaseMenuPage basePage = this.uiManager;
        if (basePage != null) {
            basePage.handleStructData(stockSelectionStruct);
        }
    }

    /**
     * The list is created lazily. A listener already present by equals is not added again, so it
     * is refreshed only once at exit.
     */
    public void addLifecycleListener(RefreshCallback listener) {
        if (this.lifecycleListeners == null) {
            this.lifecycleListeners = new ArrayList();
        }
        if (!this.lifecycleListeners.contains(listener)) {
            this.lifecycleListeners.add(listener);
        }
    }
}
