/*
 * Receives the string value pushed for one registered group key.
 */
package com.calrenor.hexin.android.group;

/**
 * 网关下发数据的处理接口
 */
public interface GroupHandler {

    void onReceiveGroup2(String data);
}
