/*
 * Appends parts of a line-based request text to a StringBuffer: bracketed section headers and
 * key=value lines, each ended with CRLF.
 */
package com.calrenor.hexin.middleware.config;

/**
 * 生成通信数据的公用函数。
 */
public class RequestTextWriter {
    /**
     * 写入标准请求头部。
     */
    public static void appendFrameHeader(StringBuffer buffer, int id) {
        buffer.append("["); buffer.append("frame"); buffer.append("]"); buffer.append("\r\n");
        buffer.append("id"); buffer.append("="); buffer.append(id); buffer.append("\r\n");
    }

    /**
     * Writes page ids comma-separated, e.g. {3, 7} gives pageList=3,7; a null or empty array gives
     * an empty value.
     */
    public static void appendPageList(StringBuffer buffer, int[] pageIds, boolean keepOriginal, int targetId) {
        buffer.append("pageList"); buffer.append("=");
        if (pageIds != null) {
            int len = pageIds.length;
            for (int i = 0; i < len; i++) {
                buffer.append(pageIds[i]);
                if (i < len - 1) {
                    buffer.append(",");
                }
            }
        }
        buffer.append("\r\n");
    }

    /**
     * Writes nothing when id is -1; otherwise, e.g. id 2, page 1001 and content a=b yield
     * reqPage=1001, reqPageCount=1, [1001], id=2 and a=b, each on its own line.
     */
    public static void appendRequestPage(StringBuffer buffer, int id, int reqPageId, String pageContent) {
        if (-1 == id) {
            return;
        }

        buffer.append("reqPage");      buffer.append("=");       buffer.append(reqPageId);      buffer.append("\r\n");
        buffer.append("reqPageCount"); buffer.append("=");       buffer.append(1);              buffer.append("\r\n");

        buffer.append("[");    buffer.append(reqPageId);   buffer.append("]");   buffer.append("\r\n");
        buffer.append("id");   buffer.append("=");         buffer.append(id);                  buffer.append("\r\n");
        buffer.append(pageContent);     buffer.append("\r\n");
    }
}
