/*
 * Holds the services a frame builds and declares the lifecycle and dispatch operations that
 * subclasses implement. The fields are protected and filled in by the subclass, so the getters
 * return null before initialization or after a subclass clears them.
 */
package com.calrenor.hexin.app;

import com.calrenor.hexin.android.ui.page.BaseMenuPage;
import com.calrenor.hexin.android.ui.page.PageDataSource;
import com.calrenor.hexin.app.event.request.PageRequest;
import com.calrenor.hexin.app.event.struct.StockSelectionStruct;
import com.calrenor.hexin.app.handler.HandlerLocator;
import com.calrenor.hexin.app.node.NodeStore;
import com.calrenor.hexin.util.jump.AppResources;

public abstract class AppFrameBase {
    protected AppResources utilService;
    protected NodeStore dataService;
    protected RuntimeDataManager fileService;
    /**
     * The page manager. Each dispatch path here checks it for null, because it is set after
     * construction and can be cleared.
     */
    protected BaseMenuPage uiManager;
    protected AppFeature appFeature;
    protected HandlerLocator serviceProvider;
    protected PageJumpManager eventService;
    protected PageDataSource uiService;

    public abstract void initFrame();

    public abstract void dispatchEvent(PageRequest request);

    public abstract void dispatchStructEvent(StockSelectionStruct data);

    public abstract void startFrame();

    public abstract void notifyUiRefresh();

    public abstract void exitApp();

    public abstract void onAppPause();

    public abstract void onAppResume();

    public AppResources getUtilService() {
        return this.utilService;
    }

    public NodeStore getDataService() {
        return this.dataService;
    }

    /**
     * Always posts to the page manager's queue instead of handling the request on the calling
     * thread. Nothing happens without a manager.
     */
    public void dispatchUiEvent(PageRequest request) {
        if (this.uiManager != null) {
            this.uiManager.postMessage(request);
        }
    }

    /**
     * Back for the current tab; the UI manager's onDestroy does the back work.
     */
    public void handleBack() {
        if (this.uiManager != null) {
            this.uiManager.onDestroy();
        }
    }

    public HandlerLocator getServiceProvider() {
        return this.serviceProvider;
    }
}
