package com.calrenor.hexin.android.weituo.jsonbean;

/**
 * 配置类 http 接口的外层 json: {"result": {...}}
 */
public class CommonHTTPResponse<T> {
    public T result;
}
