// Stand-in for the host's WeChat service interface (the host app is not part of this app).
package com.evtanix.bull.plugininterface;

public interface BullWXSDKInterface {
    /** Opens a mini program; false when it could not be opened. */
    boolean launchWXMiniProgram(String userName, int type, String path);
}
