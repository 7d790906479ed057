// Stand-in for the host's TCP request descriptor (the host app is not part of this app).
package com.evtanix.bull.plugininterface;

/** One framework request: frame id, page id, and a request text or a typed buffer. */
public class TcpRequestParamBuilder {
    private int frameId;
    private int pageId;
    private String requestText;
    private int requestType;
    private byte[] buffer;
    private boolean background;
    private boolean autoRequest;
    private BullTcpClientInterface.BullAccount bullAccount;
    private int requestBuilderType;

    public TcpRequestParamBuilder frameId(int frameId) {
        this.frameId = frameId;
        return this;
    }

    public TcpRequestParamBuilder pageId(int pageId) {
        this.pageId = pageId;
        return this;
    }

    public TcpRequestParamBuilder requestText(String requestText) {
        this.requestText = requestText;
        return this;
    }

    public TcpRequestParamBuilder requestType(int requestType) {
        this.requestType = requestType;
        return this;
    }

    public TcpRequestParamBuilder buffer(byte[] buffer) {
        this.buffer = buffer;
        return this;
    }

    public TcpRequestParamBuilder background(boolean background) {
        this.background = background;
        return this;
    }

    public TcpRequestParamBuilder autoRequest(boolean autoRequest) {
        this.autoRequest = autoRequest;
        return this;
    }

    public TcpRequestParamBuilder bullAccount(BullTcpClientInterface.BullAccount bullAccount) {
        this.bullAccount = bullAccount;
        return this;
    }

    public TcpRequestParamBuilder requestBuilderType(int requestBuilderType) {
        this.requestBuilderType = requestBuilderType;
        return this;
    }

    public int getFrameId() {
        return frameId;
    }

    public int getPageId() {
        return pageId;
    }

    public String getRequestText() {
        return requestText;
    }

    public int getRequestType() {
        return requestType;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public boolean isBackground() {
        return background;
    }

    public boolean isAutoRequest() {
        return autoRequest;
    }

    public BullTcpClientInterface.BullAccount getBullAccount() {
        return bullAccount;
    }

    public int getRequestBuilderType() {
        return requestBuilderType;
    }
}
