// Stand-in for the host's behaviour-statistics service interface (the host app is not part of this app).
package com.evtanix.bull.plugininterface;

public interface BullHexinNewCBASInterface {
    void saveBehaviorStr(String tag, int value);

    void saveBehaviorStandard(String message, int key);
}
