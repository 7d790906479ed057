/*
 * Parses the CRLF-separated request text once, at construction, into an instance id and a map from
 * numeric control ids to values. It keeps these with the page ids and send flags for the request's
 * whole life. The first page id becomes realPageId. isGoldVYYB reads the parsed map, so it returns
 * false whenever the text was empty.
 */
package com.calrenor.hexin.middleware.goldvhttp;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.Vector;

public class AllaLiaRequestInfo {

    /**
     * Lines are split only on this CRLF pair, so text separated by a bare LF is treated as one
     * line by both parsers.
     */
    private static final String NEW_LINE = "\r\n";

    private static final String EQUAL = "=";

    private static final String REQ_PAGE = "reqPage" + EQUAL;

    private static final String CTRL_ID = "ctrlid";

    private static final String CTRL_VALUE = "ctrlvalue";

    private static final int PAGE_ID_INDEX = 0;

    /**
     * pageId 集合
     */
    private final Vector<Integer> pageIds;

    /**
     * Key 为 ctrlId，value 为 ctrlValue
     */
    private final SparseArray<String> requestArgs;

    /**
     * 请求 id
     */
    private final int frameId;

    /**
     * 请求文本内容
     */
    private final String requestText;

    /**
     * 是否在后台发送请求
     */
    private final boolean requestInBackground;

    /**
     * 是否关心响应包
     */
    private final boolean isNeedWaitAck;

    /**
     * 页面 id
     */
    private final int realPageId;

    /**
     * 实例 id
     */
    private final int instanceId;

    private final int reqType;

    /**
     * @param pageIds             pageid 集合
     * @param frameId             请求 id
     * @param reqType             请求类型
     * @param requestText         请求文本
     * @param requestInBackground 是否在后台进行
     * @param isNeedWaitAck       是否关心响应结果
     */
    public AllaLiaRequestInfo(Vector<Integer> pageIds, int frameId,
                            int reqType, String requestText, boolean requestInBackground,
                            boolean isNeedWaitAck) {
        this.pageIds = pageIds;
        this.frameId = frameId;
        this.reqType = reqType;
        this.requestText = requestText;
        this.requestInBackground = requestInBackground;
        this.isNeedWaitAck = isNeedWaitAck;
        // Only the first page id is used; with a null or empty list realPageId is -1, the same
        // marker parseInstanceId returns on failure.
        if (pageIds != null && !pageIds.isEmpty()) {
            realPageId = pageIds.get(PAGE_ID_INDEX);
        } else {
            realPageId = -1;
        }
        instanceId = parseInstanceId(requestText);
        this.requestArgs = parseRequestText(requestText);
    }

    /**
     * 根据请求内容解析出对应 instanceId 实例 id
     *
     * @param requestText 请求 text
     * @return 不能成功解析返回 -1
     */
    private int parseInstanceId(String requestText) {
        if (TextUtils.isEmpty(requestText)) {
            return -1;
        }
        String[] requestLines = requestText.split(NEW_LINE);
        int instanceId = -1;
        for (String requestLine : requestLines) {
            // The match uses contains rather than startsWith, so a line such as "x reqPage=7" also
            // counts.
            if (requestLine.contains(REQ_PAGE)) {
                // Splitting on "=" keeps only the text between the first and second equals signs:
                // "reqPage=12" gives 12, "reqPage=12=3" also gives 12, and "reqPage=" yields one
                // element and leaves -1.
                String[] values = requestLine.split(EQUAL);
                if (values.length > 1 && !TextUtils.isEmpty(values[1])) {
                    try {
                        instanceId = Integer.parseInt(values[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // 只看第一条 reqPage 行
                break;
            }
        }
        return instanceId;
    }

    /**
     * 根据 requestText 生成 ctrlId 对应 ctrlValue
     */
    private SparseArray<String> parseRequestText(String requestText) {
        // Empty text yields null rather than an empty map, so callers of getRequestArgs must
        // handle null.
        if (TextUtils.isEmpty(requestText)) {
            return null;
        }
        String[] keyValuePairs = requestText.split(NEW_LINE);
        SparseArray<String> requestArgs = new SparseArray<>();
        // Example: "ctrlid=5\r\nctrlvalue=abc" maps 5 to "abc", while "ctrlid=5\r\nreqPage=1"
        // records nothing for 5.
        for (int i = 0; i < keyValuePairs.length; i++) {
            if (keyValuePairs[i].startsWith(CTRL_ID)) {
                String[] ids = keyValuePairs[i].split(EQUAL);
                String ctrlId = ids.length > 1 ? ids[1] : "";
                // 只有紧跟 ctrlvalue 行时才记录，并跳过该行
                if (i + 1 < keyValuePairs.length && keyValuePairs[i + 1].startsWith(CTRL_VALUE)) {
                    i++;
                    String[] values = keyValuePairs[i].split(EQUAL);
                    // A bare "ctrlvalue" or "ctrlvalue=" line stores an empty string rather than
                    // dropping the pair.
                    String ctrlValue = "";
                    if (values.length > 1) {
                        ctrlValue = values[1];
                    }
                    try {
                        // A missing or non-numeric ctrl id, such as "ctrlid=" followed by a value
                        // line, throws here, so that pair is logged and left out. A repeated id
                        // overwrites the earlier value.
                        requestArgs.put(Integer.parseInt(ctrlId), ctrlValue);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return requestArgs;
    }

    public SparseArray<String> getRequestArgs() {
        return requestArgs;
    }

    public int getFrameId() {
        return frameId;
    }

    public boolean isRequestInBackground() {
        return requestInBackground;
    }

    public boolean isNeedWaitAck() {
        return isNeedWaitAck;
    }

    public int getRealPageId() {
        return realPageId;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public int getReqType() {
        return reqType;
    }

    /**
     * ctrlid 35004 的值是否为 8888
     */
    public boolean isGoldVYYB() {
        // requestArgs is null only when the request text was empty.
        if (requestArgs == null) {
            return false;
        }
        String userId = requestArgs.get(35004, "");
        return "8888".equals(userId);
    }

    @Override
    public String toString() {
        return "AllaLiaRequestInfo{" +
                "requestArgs=" + requestArgs +
                ", pageIds=" + pageIds +
                ", frameId=" + frameId +
                ", requestText='" + requestText + '\'' +
                ", requestInBackground=" + requestInBackground +
                ", isNeedWaitAck=" + isNeedWaitAck +
                ", realPageId=" + realPageId +
                ", instanceId=" + instanceId +
                '}';
    }

}
