/*
 * Holds, in final fields, the description of one request: its request object and page, the method
 * name, the argument mappings for sending and receiving, the response type, and the name of the
 * list field in the reply. Observers pass it along with each result, and the processors read it.
 * receiveArgs drives columns and tips, listFieldName locates the row list, and requestMethodName
 * becomes the table name.
 */
package com.calrenor.hexin.middleware.goldvhttp;

import com.calrenor.hexin.middleware.goldvhttp.util.IdMappingBean;

import java.util.List;

public class NetBeanInfo {
    private final AllaLiaRequestInfo requestInfo;
    private final int pageId;
    private final String requestMethodName;
    private final List<IdMappingBean> requestArgs;
    /**
     * One entry per output column or tip; its size sets the column count in TableDataProcessor and
     * the control count in CtrlDataProcessor.
     */
    private final List<IdMappingBean> receiveArgs;
    /**
     * When handed to DataProcessorFactory.createProcessor, only 0, 1 and 2 produce a processor.
     */
    private final int responseType;
    /**
     * Must name a field declared directly on the reply class; null or empty makes
     * TableDataProcessor return null.
     */
    private final String listFieldName;

    /**
     * The lists are stored by reference, so later changes made by the caller show through the
     * getters.
     */
    public NetBeanInfo(AllaLiaRequestInfo requestInfo, int pageId, String requestMethodName, List<IdMappingBean> requestArgs, List<IdMappingBean> receiveArgs, int responseType, String listFieldName) {
        this.requestInfo = requestInfo;
        this.pageId = pageId;
        this.requestMethodName = requestMethodName;
        this.requestArgs = requestArgs;
        this.receiveArgs = receiveArgs;
        this.responseType = responseType;
        this.listFieldName = listFieldName;
    }

    public AllaLiaRequestInfo getRequestInfo() {
        return requestInfo;
    }

    public int getPageId() {
        return pageId;
    }

    public String getRequestMethodName() {
        return requestMethodName;
    }

    public List<IdMappingBean> getRequestArgs() {
        return requestArgs;
    }

    public List<IdMappingBean> getReceiveArgs() {
        return receiveArgs;
    }

    public int getResponseType() {
        return responseType;
    }

    public String getListFieldName() {
        return listFieldName;
    }

    @Override
    public String toString() {
        return "NetBeanInfo{" +
                "requestInfo=" + requestInfo +
                ", pageId=" + pageId +
                ", requestMethodName='" + requestMethodName + '\'' +
                ", requestArgs=" + requestArgs +
                ", receiveArgs=" + receiveArgs +
                ", responseType=" + responseType +
                ", listFieldName='" + listFieldName + '\'' +
                '}';
    }
}
