/*
 * Fetches plugin interfaces from the Bull framework: it takes the bundle manager for the current
 * activity, peeks its service instance 5 as an ObjectBridge, and looks each interface up in that
 * bridge by an action key.
 */
package com.calrenor.hexin.middleware.bridge;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.evtanix.bull.BullBundleManager;
import com.evtanix.bull.module.ObjectBridge;
import com.evtanix.bull.plugininterface.BullGroupInterface;
import com.evtanix.bull.plugininterface.BullHexinNewCBASInterface;
import com.evtanix.bull.plugininterface.BullTHSUserInterface;
import com.evtanix.bull.plugininterface.BullTcpClientInterface;
import com.evtanix.bull.plugininterface.BullWXSDKInterface;

import java.util.Objects;

public class ServiceLocator {
    private static ObjectBridge getBullBridge() {
        BullBundleManager bundleManager = BullBundleManager.getInstance(MiddlewareProxy.getCurrentActivity());
        // Throws NullPointerException if the bundle manager is null; a service of any other type
        // yields null.
        Object bullManager = Objects.requireNonNull(bundleManager).peekServiceInstance(5);
        return bullManager instanceof ObjectBridge ? (ObjectBridge) bullManager : null;
    }

    public static BullTHSUserInterface getThsUserInterface() {
        // Each getter throws NullPointerException when no bridge is available and
        // ClassCastException if the key maps to an object of another type.
        return (BullTHSUserInterface) Objects.requireNonNull(getBullBridge()).getObject("action_hexin_thsuser");
    }

    public static BullTcpClientInterface getTcpClientInterface() {
        return (BullTcpClientInterface) Objects.requireNonNull(getBullBridge()).getObject("action_hexin_tcp_client");
    }

    public static BullGroupInterface getBullGroupInterface() {
        return (BullGroupInterface) Objects.requireNonNull(getBullBridge()).getObject("action_hexin_bull_group");
    }

    public static BullHexinNewCBASInterface getCbasInterface() {
        return (BullHexinNewCBASInterface) Objects.requireNonNull(getBullBridge()).getObject("action_hexin_new_cbas_client");
    }

    public static BullWXSDKInterface getWxSdkInterface() {
        return (BullWXSDKInterface) Objects.requireNonNull(getBullBridge()).getObject("action_wxsdk");
    }
}
