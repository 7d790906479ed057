// Stand-in for the host's plug-in bundle manager (the host app is not part of this app). It lends
// the local host's services (see com.evtanix.bull.host) as service instance 5.
package com.evtanix.bull;

import android.app.Activity;

import com.evtanix.bull.host.LoopbackTcpClient;
import com.evtanix.bull.module.ObjectBridge;

public class BullBundleManager {
    private static final BullBundleManager INSTANCE = new BullBundleManager();
    /** Service instance 5: the bridge to the host's service objects. */
    private final ObjectBridge bridge = new ObjectBridge();

    private BullBundleManager() {
    }

    /**
     * The one manager. A non-null activity also gives the host its application context (for the
     * app's assets, see {@link LoopbackTcpClient}).
     */
    public static BullBundleManager getInstance(Activity activity) {
        if (activity != null) {
            LoopbackTcpClient.getInstance().attach(activity.getApplicationContext());
        }
        return INSTANCE;
    }

    /** Service instance by number; only 5 (the object bridge) exists. */
    public Object peekServiceInstance(int service) {
        return service == 5 ? bridge : null;
    }
}
