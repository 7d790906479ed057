/*
 * Handles TCP client callbacks: each result first ends one request on LoadingDialogManager, even
 * when no receiver is found, then goes to the PageComponent registered under instanceId, passed as
 * null unless it is a BaseStruct. Exceptions are only printed.
 */
package com.calrenor.hexin.middleware;

import com.evtanix.bull.plugininterface.BullTcpClientInterface;

import unnamed.BaseStruct;
import unnamed.PageComponent;

public class TcpCallback implements BullTcpClientInterface.TcpClientCallBack {
    private static final String TAG = "g";
    @Override
    public synchronized void callback(Object struct, int instanceId) {
        PageComponent receiver = TcpInstanceRegistry.getInstance(instanceId);

        LoadingDialogManager.getInstance().endRequest();
        if (receiver != null) {
            receiver.receive(struct instanceof BaseStruct ? (BaseStruct) struct : null);
        }
    }

    @Override
    public void callback(Exception e) {
        e.printStackTrace();
    }
}
