package com.calrenor.hexin.app;

import com.calrenor.hexin.app.handler.HandlerFactory;
import com.calrenor.hexin.app.node.NodeStore;
import com.calrenor.hexin.util.jump.AppResources;

/**
 * Holds the one application frame and the handler factory. The node loader and the string
 * configuration are the frame's AppResources; the node store is the frame's NodeStore.
 */
public class AppSession {
    private static AppSession instance;
    private static AndroidAppFrame appFrame;
    private static HandlerFactory handlerFactory;

    private AppSession() {
    }

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    /**
     * Creates the frame on first use; after clear() the next call creates a new one.
     */
    public static synchronized AppFrameBase getAppFrame() {
        if (appFrame == null) {
            appFrame = new AndroidAppFrame();
        }
        return appFrame;
    }

    public static synchronized HandlerFactory getHandlerFactory() {
        if (handlerFactory == null) {
            handlerFactory = new HandlerFactory();
        }
        return handlerFactory;
    }

    public static synchronized void clear() {
        appFrame = null;
        handlerFactory = null;
    }

    /** Null until the frame has built its AppResources in initFrame. */
    public AppResources getNodeLoader() {
        return getAppFrame().getUtilService();
    }

    public AppResources getStringConfig() {
        return getAppFrame().getUtilService();
    }

    public NodeStore getNodeStore() {
        return getAppFrame().getDataService();
    }
}
