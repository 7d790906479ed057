/*
 * Carries a server error code and an optional result object inside an IOException. Because it
 * extends IOException, it can travel through any call path that declares IOException.
 */
package cn.com.allalia.netlib.exception;

import android.support.annotation.Keep;

import java.io.IOException;

@Keep
public class ServerException extends IOException {

    private String code;
    private Object resultEntity;

    /**
     * Leaves code, message and resultEntity all null.
     */
    public ServerException() {
    }

    public ServerException(String code) {
        this.code = code;
    }

    public ServerException(String code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    /**
     * resultEntity is typed Object, so callers must cast it to the response type they expect.
     */
    public ServerException(String code, String detailMessage, Object resultEntity) {
        super(detailMessage);
        this.code = code;
        this.resultEntity = resultEntity;
    }

    public String getCode() {
        return code;
    }

    public Object getResultEntity() {
        return resultEntity;
    }

}
