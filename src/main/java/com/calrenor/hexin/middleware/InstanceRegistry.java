/*
 * Maps integer instance ids to PageComponent receivers in a static map, and every read and write
 * of that map synchronizes on one shared lock. createInstanceId either returns the id a component
 * already holds or takes a new id from MiddlewareProxy and stores the pair. acquireInstanceId
 * wraps it and turns a QueueFullException into 0. Both removal paths also release the TCP client
 * for each id they drop, through the bridge ServiceLocator.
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

public class InstanceRegistry {
    private static final String LOG_TAG = "c";
    // Shared with TcpInstanceRegistry, so a reply finds its receiver whichever registry took it.
    static Map<Integer, PageComponent> instances = new HashMap<>(20);
    /**
     * An empty array used only as a monitor; it guards every access to instances in this class.
     */
    static final byte[] lock = new byte[0];

    private InstanceRegistry() {
    }

    /**
     * Matches by identity (==), not equals. Only the first matching entry is released and removed,
     * and the method returns right after it, so an unknown component changes nothing.
     */
    public static void removeInstance(PageComponent contact) {
        synchronized (lock) {
            Iterator<Integer> iterator = instances.keySet().iterator();
            while (iterator.hasNext()) {
                int key = iterator.next();
                PageComponent value = instances.get(key);
                if (value == contact) {
                    releaseTcpClient(key);
                    // Removing through the iterator keeps the keySet walk valid; calling
                    // instances.remove here would break the iteration.
                    iterator.remove();
                    Log.i(LOG_TAG, "remove instatnceId:" + key);
                    return;
                }
            }
        }
    }

    /**
     * Clears the map one entry at a time so that each id's TCP client is released. The releases
     * run while the lock is held.
     */
    public static void removeAllInstances() {
        synchronized (lock) {
            Iterator<Integer> iterator = instances.keySet().iterator();
            while (iterator.hasNext()) {
                int instatnceId = iterator.next();
                iterator.remove();
                releaseTcpClient(instatnceId);
            }
        }
    }

    /**
     * Does nothing when no TCP client interface is available. An exception from removeTcpClient is
     * printed and swallowed, so a removal loop goes on to the next id.
     */
    private static void releaseTcpClient(int instatnceId) {
        BullTcpClientInterface tcpClientInterface =
                ServiceLocator.getTcpClientInterface();
        if (tcpClientInterface != null) {
            try {
                tcpClientInterface.removeTcpClient(instatnceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static PageComponent getInstance(int instatnceId) {
        synchronized (lock) {
            return instances.get(instatnceId);
        }
    }

    /**
     * Returns 0 when createInstanceId lets a QueueFullException escape; otherwise the result is
     * passed through unchanged.
     */
    public static int acquireInstanceId(PageComponent contact) {
        try {
            return createInstanceId(contact);
        } catch (QueueFullException queueFullException) {
            queueFullException.printStackTrace();
            return 0;
        }
    }

    /**
     * A null contact gets 0 without taking the lock.
     */
    public static int createInstanceId(PageComponent contact) {
        if (contact == null) {
            return 0;
        }
        int instatnceId = 0;
        synchronized (lock) {
            // containsValue compares with equals but the loop compares with ==, so an equal but
            // non-identical component reaches the return of 0 below.
            if (instances.containsValue(contact)) {
                Iterator<Integer> iterator = instances.keySet().iterator();
                while (iterator.hasNext()) {
                    int key = iterator.next();
                    PageComponent value = instances.get(key);
                    if (value == contact) {
                        return key;
                    }
                }
                return instatnceId;
            }
            instatnceId = MiddlewareProxy.getInstanceId();
            // -1 and -2 are returned unchanged and nothing is registered, so callers must check
            // for them.
            if (instatnceId != -1 && instatnceId != -2) {
                // Drops any receiver already stored under a reused id before the new one is put.
                instances.remove(instatnceId);
                Log.i(LOG_TAG, "create instatnceId:" + instatnceId);
                instances.put(instatnceId, contact);
                return instatnceId;
            }
            return instatnceId;
        }
    }
}
