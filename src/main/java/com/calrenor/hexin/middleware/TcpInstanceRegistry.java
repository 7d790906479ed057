/*
 * Maps integer instance ids to the PageComponent receivers of TCP results, using the map and lock
 * object taken from InstanceRegistry so both classes see the same entries. New ids come from
 * MiddlewareProxy, TcpCallback looks receivers up by id, and removing an entry also removes the
 * TCP client of that id through ServiceLocator. Every map access holds the shared lock.
 */
package com.calrenor.hexin.middleware;

import android.util.Log;

import com.calrenor.hexin.exception.QueueFullException;
import com.calrenor.hexin.middleware.bridge.ServiceLocator;
import com.evtanix.bull.plugininterface.BullTcpClientInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.PageComponent;

public class TcpInstanceRegistry {
    private static final String logTag = "c";

    private static Map<Integer, PageComponent> instances = InstanceRegistry.instances;
    private static final byte[] lock = InstanceRegistry.lock;

    private TcpInstanceRegistry() {
    }

    /**
     * Matches by identity and stops at the first match; the TCP client is removed before the
     * entry, and the iterator's remove keeps the loop valid while the map changes.
     */
    public static void removeInstance(PageComponent receiver) {
        synchronized (lock) {
            Iterator<Integer> it = instances.keySet().iterator();
            while (it.hasNext()) {
                int instanceId = it.next();
                if (instances.get(instanceId) == receiver) {
                    removeFromTcp(instanceId);
                    it.remove();
                    Log.i(logTag, "remove instatnceId:" + instanceId);
                    break;
                }
            }
        }
    }

    public static void removeAll() {
        synchronized (lock) {
            Iterator<Integer> it = instances.keySet().iterator();
            while (it.hasNext()) {
                int instanceId = it.next();
                it.remove();
                removeFromTcp(instanceId);
            }
        }
    }

    /**
     * Does nothing when no TCP client or service bridge is available. Exceptions from the locator
     * and the client are printed and swallowed.
     */
    private static void removeFromTcp(int instanceId) {
        try {
            BullTcpClientInterface btci = ServiceLocator.getTcpClientInterface();
            if (btci != null) {
                btci.removeTcpClient(instanceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PageComponent getInstance(int instanceId) {
        synchronized (lock) {
            return instances.get(instanceId);
        }
    }

    /**
     * Returns 0 when QueueFullException is caught, otherwise whatever getOrAssignInstanceId
     * returns, including -1 or -2.
     */
    public static int acquireInstanceId(PageComponent receiver) {
        int instanceId = 0;
        try {
            instanceId = getOrAssignInstanceId(receiver);

        } catch (QueueFullException e) {
            e.printStackTrace();
        }

        return instanceId;
    }

    public static int getOrAssignInstanceId(PageComponent receiver) {
        if (receiver == null) {
            return 0;
        }

        synchronized (lock) {
            // containsValue compares with equals but the loop below uses ==, so a receiver equal
            // to but not identical with a stored one falls through to return 0.
            if (instances.containsValue(receiver)) {
                Iterator<Integer> it = instances.keySet().iterator();
                while (it.hasNext()) {
                    int instanceId = it.next();
                    if (instances.get(instanceId) == receiver) {
                        return instanceId;
                    }
                }

            } else {
                int instanceId = MiddlewareProxy.getInstanceId();

                // These two values from MiddlewareProxy are handed back without registering the
                // receiver.
                if (instanceId == -1 || instanceId == -2) {
                    return instanceId;
                }

                // Any receiver already stored under the new id is replaced.
                instances.remove(instanceId);
                Log.i(logTag, "create instatnceId:" + instanceId);
                instances.put(instanceId, receiver);

                return instanceId;
            }
        }

        return 0;
    }
}
