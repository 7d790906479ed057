/*
 * Gson fills this holder from the reply; errorCode starts at -1, so a reply without errorcode is
 * told apart from 0.
 */
package com.calrenor.hexin.android.weituo.component;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the bank-card query: {"errorcode": 0, "result": {...}}.
 */
public class BankInfoJson<T> {

    @SerializedName("errorcode")
    private int errorCode = -1;

    @SerializedName("result")
    private T result;

    public int getErrorCode() {
        return errorCode;
    }

    public T getResult() {
        return result;
    }
}
