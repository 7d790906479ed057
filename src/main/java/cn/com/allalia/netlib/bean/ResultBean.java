/*
 * Response envelope with a header, a code, a message and typed data. isSucceeded accepts three
 * codes, and only "HJ0000" is matched ignoring case. The session checks match three SE codes
 * exactly.
 */
package cn.com.allalia.netlib.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class ResultBean<T> implements Serializable {
    public HeadBean head;
    public String rsp_code;
    public String rsp_msg;
    public T data;

    public boolean isSucceeded() {
        return "HJ0000".equalsIgnoreCase(rsp_code)
                || "1".equals(rsp_code)
                || "000000".equals(rsp_code);
    }

    public boolean isSessionException() {
        return "SE0001".equals(rsp_code)
                || "SE0002".equals(rsp_code)
                || "SE0003".equals(rsp_code);
    }

    /**
     * Static form for callers that hold only a code; a null code gives false.
     */
    public static boolean isSessionException(String rsp_code) {
        return "SE0001".equals(rsp_code)
                || "SE0002".equals(rsp_code)
                || "SE0003".equals(rsp_code);
    }
}
