// Stand-in for the host's service-object bridge (the host app is not part of this app).
package com.evtanix.bull.module;

import com.evtanix.bull.host.LocalUserService;
import com.evtanix.bull.host.LoopbackGroupService;
import com.evtanix.bull.host.LoopbackTcpClient;

/**
 * Hands out the host's service objects by action name. The local host has a user service, a TCP
 * client and gateway groups; it has no behaviour statistics or WeChat, so those names give null.
 */
public class ObjectBridge {
    public Object getObject(String action) {
        if ("action_hexin_thsuser".equals(action)) {
            return LocalUserService.getInstance();
        }
        if ("action_hexin_tcp_client".equals(action)) {
            return LoopbackTcpClient.getInstance();
        }
        if ("action_hexin_bull_group".equals(action)) {
            return LoopbackGroupService.getInstance();
        }
        return null;
    }
}
