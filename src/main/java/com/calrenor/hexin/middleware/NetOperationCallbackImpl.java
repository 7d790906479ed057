package com.calrenor.hexin.middleware;

import com.evtanix.bull.plugininterface.BullTcpClientInterface;

/**
 * The app's network-operation callback given to the host's TCP client. The app reacts to no host
 * network event, so it has no body.
 */
public class NetOperationCallbackImpl implements BullTcpClientInterface.NetOperationCallback {
}
