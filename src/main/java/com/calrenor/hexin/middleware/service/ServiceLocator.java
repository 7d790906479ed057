/*
 * Looks up plugin interfaces by action string on the ObjectBridge held by BullBundleManager as
 * service instance 5, using the current activity. Each public getter casts the object it gets back
 * to its interface. Because of Objects.requireNonNull, a getter throws NullPointerException when
 * the bridge is unavailable instead of returning null.
 */
package com.calrenor.hexin.middleware.service;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.evtanix.bull.BullBundleManager;
import com.evtanix.bull.module.ObjectBridge;
import com.evtanix.bull.plugininterface.BullGroupInterface;
import com.evtanix.bull.plugininterface.BullHexinNewCBASInterface;
import com.evtanix.bull.plugininterface.BullTHSUserInterface;
import com.evtanix.bull.plugininterface.BullTcpClientInterface;

import java.util.Objects;

public class ServiceLocator {
    /**
     * Returns null when the peeked service is not an ObjectBridge. A null BullBundleManager
     * instance throws NullPointerException here.
     */
    private static ObjectBridge getObjectBridge() {
        Object obj = Objects.requireNonNull(BullBundleManager.getInstance(MiddlewareProxy.getCurrentActivity()))
                .peekServiceInstance(5);
        if (obj instanceof ObjectBridge) {
            return (ObjectBridge) obj;
        }
        return null;
    }

    public static BullTHSUserInterface getThsUserInterface() {
        return (BullTHSUserInterface) Objects.requireNonNull(getObjectBridge())
                .getObject("action_hexin_thsuser");
    }

    public static BullTcpClientInterface getTcpClientInterface() {
        return (BullTcpClientInterface) Objects.requireNonNull(getObjectBridge())
                .getObject("action_hexin_tcp_client");
    }

    public static BullGroupInterface getBullGroupInterface() {
        return (BullGroupInterface) Objects.requireNonNull(getObjectBridge())
                .getObject("action_hexin_bull_group");
    }

    public static BullHexinNewCBASInterface getNewCbasInterface() {
        return (BullHexinNewCBASInterface) Objects.requireNonNull(getObjectBridge())
                .getObject("action_hexin_new_cbas_client");
    }
}
