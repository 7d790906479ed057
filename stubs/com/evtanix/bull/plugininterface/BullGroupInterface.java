// Stand-in for the host's user-group service interface (the host app is not part of this app).
package com.evtanix.bull.plugininterface;

import java.util.List;
import java.util.Map;

/** The host's per-user group settings, asked for by key. */
public interface BullGroupInterface {

    interface GroupCallBack {
        void callback(Map<String, String> groupJson);
    }

    void putGroup(List<String> liejinKeys, List<String> riskKeys, GroupCallBack callBack);
}
