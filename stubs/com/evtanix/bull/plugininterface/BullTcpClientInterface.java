// Stand-in for the host's TCP client service interface (the host app is not part of this app).
package com.evtanix.bull.plugininterface;

/** The host's connection to the framework server: instance ids, requests, real-time buffers. */
public interface BullTcpClientInterface {

    /** Receives the reply struct of a request (on the main thread), or the failure. */
    interface TcpClientCallBack {
        void callback(Object struct, int instanceId);

        void callback(Exception e);
    }

    /** Told of the host's network operations. */
    interface NetOperationCallback {
    }

    /** A trade account the requests are sent for. */
    class BullAccount {
        public final String account;
        public final String branchId;

        public BullAccount(String account, String branchId) {
            this.account = account;
            this.branchId = branchId;
        }
    }

    /** A new instance id; ids increase. */
    int getInstanceid();

    void removeTcpClient(int instanceId);

    void request(int instanceId, TcpRequestParamBuilder param, TcpClientCallBack callBack);

    /** Buffers a real-time request (frame, page, instance id, request text) for the next flush. */
    void addToBuff(int frameId, int pageId, int instanceId, String requestText);

    void requestFlush(boolean background);

    void requestStopRealTimeData(int frameId);

    void clearBuff();

    void setLoginStatus(int status);

    int getLoginStatus();

    void loginSuccess(BullAccount account);

    void reset(BullAccount account);

    void logout();

    void setNetOperationCallback(NetOperationCallback callback);
}
